// Stand-in for the DCloud uni mini-program SDK's answer to a mini-program event (not served by any
// registry): there is no mini-program runtime here, so the answer is logged.
package io.dcloud.feature.sdk;

import android.util.Log;

public class DCUniMPJSCallback {
    public void invoke(Object data) {
        Log.i("DCUniMPJSCallback", "invoke " + data);
    }

    public void invokeAndKeepAlive(Object data) {
        Log.i("DCUniMPJSCallback", "invokeAndKeepAlive " + data);
    }
}
