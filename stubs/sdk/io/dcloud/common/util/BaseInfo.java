// Stand-in for the DCloud SDK's BaseInfo (not served by any registry): the runtime's start settings.
// This stand-in has no control file to parse, so parseControl sets the defaults.
package io.dcloud.common.util;

import io.dcloud.feature.internal.sdk.SDK;

public class BaseInfo {
    public static SDK.IntegratedMode sRuntimeMode;
    public static String sDefaultBootApp;
    public static boolean SyncDebug;

    public static void parseControl() {
        sRuntimeMode = SDK.IntegratedMode.WEBAPP;
        SyncDebug = false;
    }
}
