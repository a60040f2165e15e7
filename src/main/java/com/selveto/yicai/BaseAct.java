/*
 * Launches the main uni mini-program and relays its events. startMPSYNC records the install in
 * ACache and starts the app at once, or waits for App's "initializeOK" signal. startApp passes
 * cached user info to the mini-program and registers a callback that answers update checks, push
 * client-id requests and pending jump data from CacheCallBack. It then finishes this activity two
 * seconds later. checkUpdate chains an app-version check with a widget-version check and reports
 * results back as "checkUpdate" events.
 */
package com.selveto.yicai;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.module.CacheCallBack;
import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.AppVersion;
import com.selveto.yicai.utils.LiveDataBus;
import com.selveto.yicai.utils.Tip;
import com.selveto.yicai.utils.WgtVersion;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAct extends AppCompatActivity {

    /**
     * Built with no explicit Looper, so it posts to the looper of the thread that first loads this
     * class; used only to delay finish().
     */
    static final Handler HANDLER = new Handler();

    /**
     * Index 0 is unused; firstInstallType selects index 1 or 2, and startApp falls back to the
     * other one.
     */
    protected final String[] Apps = {"","__UNI__C42D570","__UNI__BA4061D"};

    protected final String firstInstallKey="firstInstall";
    protected final String firstInstallKeyV2="firstInstallV2";
    /**
     * Chooses which app id's cached "_USER" entry startApp reads first.
     */
    protected int firstInstallType=1;
    protected byte directOpenFlag= 0;
    /**
     * Page path passed to the next startApp call; it is cleared right after that launch, so it
     * applies once.
     */
    protected String defaultMain="";

    protected void startMPSYNC () {
        // Marks first install before starting; MainAct.start removes this key when the widget is
        // absent.
        ACache.get(this).put(firstInstallKey,1);

        String appId=Apps[1];
        if(DCUniMPSDK.getInstance().isInitialize()){
            startApp(appId);
        }else{
            // When the SDK is not yet initialized, the launch runs with the same id once App posts
            // the ready signal.
            LiveDataBus.get().with("initializeOK").observe(this, s -> startApp(appId));
        }
    }

    protected final void startApp(String appId) {
        // If the widget is not installed, a retry toast is shown and the activity stays open.
        if(!DCUniMPSDK.getInstance().isExistsApp(appId)){
            Tip.toastV1(this,"资源载入中，请重试~");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            String key = Apps[1]+"_USER";
            // If the main mini-program is already running and a login is cached, the login is sent
            // to it as an event instead of relaunching, and this activity closes.
            if(Apps[1].equals(DCUniMPSDK.getInstance().getRuningAppid())){
                String userInfo = ACache.get(this).getAsString(key);
                if (!TextUtils.isEmpty(userInfo)) {
                    DCUniMPSDK.getInstance().sendUniMPEvent("event_login_data", userInfo);
                    finish();
                    return;
                }
            }

            // Example: with firstInstallType 1 this reads Apps[1]+"_USER" first, then
            // Apps[2]+"_USER"; type 2 reverses the order.
            key = Apps[firstInstallType]+"_USER";
            String userInfo = ACache.get(this).getAsString(key);
            if (userInfo == null) {
                userInfo = ACache.get(this).getAsString(Apps[firstInstallType == 1 ? 2 : 1]+"_USER");
            }
            if (userInfo != null) {
                // The cached text must be valid JSON; otherwise JSONException skips the launch
                // through the outer catch.
                jsonObject.put("userInfo", new JSONObject(userInfo));
            }


            DCUniMPSDK.getInstance().startApp(this,appId,SplashView.class,defaultMain,jsonObject);
            defaultMain="";
            // The callback is registered after each launch; the type strings are the event names
            // the mini-program sends.
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack((type, data, callback) -> {
                if ("checkUpdate".equals(type)) {
                    checkUpdate();
                }else if (type.equals("getCid")) {
                    try {
                        // The push client id is returned through the callback as {"cid": ...}.
                        String cid = PushManager.getInstance().getClientid(this);
                        JSONObject object = new JSONObject();
                        object.put("cid",cid);
                        callback.invoke(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("openURLV1".equals(type)) {
                    Log.i("XXXXXX","openURL事件");
                    try {
                        // jumpData is held in the shared CacheCallBack singleton; it is delivered
                        // only when it has an app_id, then cleared so it is sent once.
                        Map<String, String> jumpData = CacheCallBack.getInstance().jumpData;
                        String app_id = jumpData.get("app_id");

                        if(!TextUtils.isEmpty(app_id)){
                            // invokeAndKeepAlive keeps the JS callback usable for later openURLV1
                            // events.
                            callback.invokeAndKeepAlive(jumpData);
                            CacheCallBack.getInstance().jumpData.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // This activity finishes two seconds after a successful launch.
            HANDLER.postDelayed(()->finish(),2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AppVersion code 15 sends {"type":2,"url":...}; code 1 runs the widget check, whose code 15
     * sends {"type":1}; other codes send nothing.
     */
    private void checkUpdate() {
        // The widget checker is built first so the AppVersion callback can call it.
        WgtVersion wgtVersion = new WgtVersion(getBaseContext()) {
            @Override
            public void call(int versionCode, int type) {
                super.call(versionCode, type);
                if (versionCode == 15) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", 1);
                        DCUniMPSDK.getInstance().sendUniMPEvent("checkUpdate",jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AppVersion appVersion = new AppVersion(getBaseContext()) {
            @Override
            public void call(int versionCode) {
                super.call(versionCode);
                if (versionCode == 15) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", 2);
                        jsonObject.put("url",getUrl());
                        DCUniMPSDK.getInstance().sendUniMPEvent("checkUpdate",jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (versionCode == 1) {
                    wgtVersion.check();
                }
            }
        };
        appVersion.check();
    }
}
