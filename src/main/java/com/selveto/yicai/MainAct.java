/*
 * Launcher activity that blocks startup until the user accepts the agreement, then runs the app
 * and widget version checks and starts the mini-program once both allow it. The first run under
 * the V2 marker wipes ACache. Accepting the dialog stores the flag, starts push and reruns init.
 * start() is called from both version callbacks and launches only when the widget exists,
 * versionOk is set and the widget state is 1 or 2, so the launch happens in whichever callback
 * finds both conditions met.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.AgreementDialog;
import com.selveto.yicai.utils.AppVersion;
import com.selveto.yicai.utils.SpfUtils;
import com.selveto.yicai.utils.WgtVersion;

import io.dcloud.feature.sdk.DCUniMPSDK;

public class MainAct extends BaseAct {

    private WgtVersion wgtVersion;
    private AppVersion appVersion;
    /**
     * Becomes true only when the app version check reports 1.
     */
    private boolean versionOk=false;
    /**
     * Holds the most recent widget check code; 1 or 2 counts as ready.
     */
    private int wgtVersionState=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);
        SpfUtils.init(this);
        autoOpenApp();
    }

    protected void initView() {
    }

    protected void autoOpenApp() {
        init();
    }

    private void init() {

        // A missing V2 marker clears all cached data once, then sets the marker so later starts
        // keep the cache.
        if(ACache.get(this).getAsString(firstInstallKeyV2) == null){
            ACache.get(this).clear();
            ACache.get(this).put(firstInstallKeyV2, "1");
        }

        ACache.get(this).getAsObject(firstInstallKey);

        String confirmAgreement=(String) SpfUtils.getParam("confirmAgreement","");

        if (TextUtils.isEmpty(confirmAgreement) || !"1".equals(confirmAgreement)) {
            showConfirmAgreementDialog();
        }else {

            appVersion = new AppVersion(this) {
                @Override
                public void call(int versionCode) {
                    // start() runs for every app-version result, but versionOk only turns true on
                    // 1.
                    if (versionCode == 1) {
                        versionOk=true;
                    }
                    start();
                }
            };
            appVersion.check();
            wgtVersion = new WgtVersion(this) {
                @Override
                public void call(int versionCode, int type) {
                    wgtVersionState=versionCode;
                    if (versionCode == 1 || versionCode == 2) {
                        // Only type-1 results call start(); other types just record the state.
                        if (1 == type) {
                            start();
                        }
                    }
                }
            };
            wgtVersion.check();

        }

    }

    private void start() {
        String appId;
        appId=Apps[1];

        boolean isWGT = DCUniMPSDK.getInstance().isExistsApp(appId);
        if (isWGT && versionOk && (wgtVersionState==1 || wgtVersionState==2)) {
            startMPSYNC();
            return;
        }

        // Without the widget, the first-install mark is removed and the activity stays on its
        // layout.
        if (!isWGT) {
            ACache.get(this).remove(firstInstallKey);
        }


    }


    private void showConfirmAgreementDialog() {
        AgreementDialog.Builder builder = new AgreementDialog.Builder(MainAct.this);

        builder.setPositiveButton(( dialog, which)-> {
            SpfUtils.setParam("confirmAgreement","1");
            // Push is started here because App.onCreate only starts it when consent was already
            // stored.
            PushManager.getInstance().initialize(this.getApplication());
            init();
        });
        builder.setNegativeButton((dialog, which) -> {
        });

        Dialog agreementDialog = builder.create();
        // The dialog cannot be cancelled, and the negative handler does nothing, so startup does
        // not proceed until the user accepts.
        agreementDialog.setCancelable(false);
        agreementDialog.show();
    }

}
