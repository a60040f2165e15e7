/*
 * Handles a launch URI with page and app_id query parameters, then falls through to the base
 * autoOpenApp. When the target app is running and has a cached user, the page goes to it as an
 * openURL event and this activity closes. When only a cached user exists, page and app_id are
 * stored in CacheCallBack's jumpData before the base method runs. When neither holds, LoginAct
 * opens and this activity closes.
 */
package com.selveto.yicai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selveto.yicai.module.CacheCallBack;
import com.selveto.yicai.utils.ACache;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.HashMap;
import java.util.Map;

public class RouteActivity extends MainAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    // 处理路由中的 page 和 app_id 参数
    @Override
    protected void autoOpenApp() {
        Intent data = getIntent();
        Uri uri = data.getData();
        if (uri != null) {
            String path = uri.getQueryParameter("page");
            String appid = uri.getQueryParameter("app_id");
            if (!TextUtils.isEmpty(appid)) {
                String runningAppid = DCUniMPSDK.getInstance().getRuningAppid();
                String userKey = appid + "_USER";
                String user = ACache.get(this).getAsString(userKey);
                // A running app without a cached user passes this test but stores nothing, so it
                // falls through to the base autoOpenApp.
                if (appid.equals(runningAppid) || !TextUtils.isEmpty(user)) {
                    if (!TextUtils.isEmpty(user)) {
                        if (appid.equals(runningAppid)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("app_id", appid);
                            map.put("page", path);
                            try {
                                DCUniMPSDK.getInstance().sendUniMPEvent("openURL", map);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // finish runs even if sending the event threw, so the route activity
                            // never stays on screen.
                            finish();
                            return;
                        }
                        CacheCallBack.getInstance().jumpData.put("page", path);
                        CacheCallBack.getInstance().jumpData.put("app_id", appid);
                    }
                } else {//先登录
                    Intent startIntent = new Intent(this, LoginAct.class);
                    // Login always opens as app type 2 here, whatever app_id was.
                    startIntent.putExtra("appType", 2);
                    startActivity(startIntent);
                    finish();
                    return;
                }
            }
        }
        super.autoOpenApp();
    }
}
