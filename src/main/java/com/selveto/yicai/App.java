/*
 * Initializes the uni mini-program SDK with a native module registered, sets up shared
 * preferences, and starts push only when the stored consent flag equals "1". SDK readiness goes
 * out on the LiveDataBus channel "initializeOK", and BaseAct waits on that channel when it has to
 * start a mini-program before the SDK is ready. Both memory callbacks can call killer(), which
 * kills every process in the running-process list except the current one.
 */
package com.selveto.yicai;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.selveto.yicai.module.Local;
import com.selveto.yicai.utils.LiveDataBus;
import com.selveto.yicai.utils.SpfUtils;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The SDK is set up before SpfUtils.init, so SDK setup does not depend on preferences.
        initUniMP();

        SpfUtils.init(this);
        String confirmAgreement=(String) SpfUtils.getParam("confirmAgreement","");

        // Until consent is stored, push stays off here; on first run MainAct's agreement dialog
        // initializes it when the user accepts.
        if ("1".equals(confirmAgreement)) {
            PushManager.getInstance().initialize(this);
        }
    }

    private void initUniMP() {
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                .setEnableBackground(false)
                .setCapsule(false)
                .build();
        try {
            // Registering under this name before SDK initialization lets mini-program JS call
            // Local's @JSMethod methods; a WXException is only printed and startup continues.
            WXSDKEngine.registerModule("UNI_Selveto", Local.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        // Posting 1 on completion wakes any observer that BaseAct.startMPSYNC registered while the
        // SDK was not yet initialized.
        DCUniMPSDK.getInstance().initialize(this.getBaseContext(), config, (i)->{
            LiveDataBus.get().with("initializeOK").postValue(1);
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE triggers the kill; every level is still logged below.
        if (level == TRIM_MEMORY_MODERATE) {
            killer();
        }

        Log.i("内存不足",level+"");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("内存不足","onLowMemory");
        killer();
    }

    private void killer() {
        ActivityManager mActivityManager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mList=mActivityManager.getRunningAppProcesses();

        // getRunningAppProcesses may return null, in which case nothing is killed.
        if (mList == null) {
            return;
        }
        for(ActivityManager.RunningAppProcessInfo mAppProcess:mList){
            // Skipping our own pid keeps the process running this code alive.
            if (mAppProcess.pid != Process.myPid()) {
                Process.killProcess(mAppProcess.pid);
            }
        }
    }
}
