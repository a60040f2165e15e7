// Stand-in for the DCloud SDK's AndroidResources (not served by any registry): reads the
// application's meta-data.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AndroidResources {
    static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static String getMetaValue(String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
