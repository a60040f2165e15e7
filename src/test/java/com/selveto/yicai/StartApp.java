package com.selveto.yicai;

import android.app.Dialog;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (see README): plays the host's part only. Robolectric starts App and the
 * launcher MainAct, the agreement is accepted, and what the screen shows is printed. Run it with
 * the stub server up and -Dstub.origin pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        Log.i("StartApp", "stub.origin=" + System.getProperty("stub.origin"));
        Robolectric.setupActivity(MainAct.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        print(agreement.getWindow().getDecorView());
        agreement.findViewById(R.id.tv_agree).performClick();
        for (int i = 0; i < 500 && DCUniMPSDK.getInstance().getRuningAppid() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != agreement && latest.isShowing()) print(latest.getWindow().getDecorView());
        System.out.println("running mini-program: " + DCUniMPSDK.getInstance().getRuningAppid());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println("screen: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
