// Stand-in for the DCloud uni mini-program SDK's event callback (not served by any registry):
// the running mini-program sends the host an event.
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.sdk.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String event, Object data, DCUniMPJSCallback callback);
}
