// Stand-in for the DCloud SDK's SDK flags (not served by any registry).
package io.dcloud.feature.internal.sdk;

public class SDK {
    public static boolean isUniMPSdk = true;

    public enum IntegratedMode {
        WEBAPP, MINIAPP
    }
}
