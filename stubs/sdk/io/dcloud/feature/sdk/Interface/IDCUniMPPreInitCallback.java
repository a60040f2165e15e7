// Stand-in for the DCloud uni mini-program SDK's init callback (not served by any registry).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
