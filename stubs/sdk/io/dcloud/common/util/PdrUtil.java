// Stand-in for the DCloud SDK's PdrUtil (not served by any registry): the orientation that a
// mini-program's manifest.json asks for.
package io.dcloud.common.util;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;

public class PdrUtil {
    public static int getConfigOrientation(JSONObject manifest) {
        String orientation = manifest.optString("screenOrientation", "portrait");
        return orientation.startsWith("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
