/*
 * Sets fields on the server before each launch to choose the version answers MainAct gets, then
 * follows the resulting dialog or launch. launch presets the agreement, so startup goes straight
 * to the checks, and awaitDialog pumps the looper until a dialog shows. The wgt test drives
 * WgtVersion directly through a subclass that records the versionCode passed to call. There, 1 is
 * what it waits for after a check that ended well, and 2 after one that failed.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selveto.yicai.utils.SpfUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainAct's AppVersion and WgtVersion checks, once the agreement was confirmed. */
public class VersionTest extends StubTest {

    private MainAct launch() {
        agreementConfirmed();
        return Robolectric.setupActivity(MainAct.class);
    }

    /**
     * Waits for any showing dialog, so it returns whichever dialog was created last, not
     * necessarily the one the test expects.
     */
    private Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerOptionalAppVersionShowsUpdateDialog() {
        // The test treats 60 as newer; ModuleTest expects the app's own versionCode to be 54.
        server.appVersion = 60;
        MainAct act = launch();
        Dialog dialog = awaitDialog();
        assertEquals(server.appRemark, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.isNotMust).getVisibility());
        // In the optional case, clicking positiveTextView1 is expected to open the apk URL with
        // ACTION_VIEW and to close the dialog.
        dialog.findViewById(R.id.positiveTextView1).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/app/yicai.apk"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterOnOptionalUpdateGoesOnToLaunch() {
        server.appVersion = 60;
        launch();
        awaitDialog().findViewById(R.id.negativeTextView).performClick();
        await(() -> XF.equals(DCUniMPSDK.getInstance().getRuningAppid()));
    }

    @Test
    public void mustUpdateOffersOnlyUpdate() {
        server.appVersion = 60;
        // appNecessary 1 is expected to show positiveTextView and to hide the isNotMust view.
        server.appNecessary = 1;
        launch();
        Dialog dialog = awaitDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.positiveTextView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.isNotMust).getVisibility());
    }

    @Test
    public void wgtIsDownloadedOnlyForANewerVersionAndFailuresAreReported() throws Exception {
        MainAct act = launch();
        await(() -> XF.equals(DCUniMPSDK.getInstance().getRuningAppid()));
        // A marker file inside the installed XF directory shows whether a later check replaced
        // that directory.
        java.io.File marker = new java.io.File(DCUniMPSDK.getInstance().getAppBasePath(act), XF + "/www/marker");
        assertTrue(marker.createNewFile());
        int[] result = {0};
        com.selveto.yicai.utils.WgtVersion wgt = new com.selveto.yicai.utils.WgtVersion(act) {
            @Override
            public void call(int versionCode, int type) {
                result[0] = versionCode;
            }
        };
        // The first check runs against the server's unchanged version: a result of 1 with the
        // marker kept means nothing was downloaded.
        wgt.check();
        await(() -> result[0] == 1);
        assertTrue(marker.exists());
        result[0] = 0;
        // A newer wgtVersion is expected to download and install: the marker disappears and 101 is
        // stored under XF.
        server.wgtVersion = 101;
        wgt.check();
        await(() -> result[0] == 1);
        assertFalse(marker.exists());
        assertEquals(101, SpfUtils.getParam(XF, 0));
        java.io.File base = new java.io.File(DCUniMPSDK.getInstance().getAppBasePath(act));
        // Replacing the app base directory with a plain file should make installing 102 fail: the
        // result is 2 and the stored version stays 101.
        com.autonavi.base.amap.mapcore.FileUtil.deleteFile(base);
        assertTrue(base.createNewFile());
        result[0] = 0;
        server.wgtVersion = 102;
        wgt.check();
        await(() -> result[0] == 2);
        assertEquals(101, SpfUtils.getParam(XF, 0));
        result[0] = 0;
        // With the server stopped, the request itself fails, which is also expected to give 2.
        server.stop();
        wgt.check();
        await(() -> result[0] == 2);
    }

    @Test
    public void noNetworkShowsDialogAndDoesNotLaunch() {
        server.stop();
        launch();
        Dialog dialog = awaitDialog();
        // With the server down before launch, the no-network text must show, and after 3 s of
        // looper time no mini-program may be running.
        assertEquals("无网络,请检查网络(1)", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        idleFor(3000);
        assertNull(DCUniMPSDK.getInstance().getRuningAppid());
    }
}
