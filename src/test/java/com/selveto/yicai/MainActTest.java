/*
 * Drives MainAct's first run through the agreement dialog it shows when no answer is stored yet.
 * startFirstRun launches the activity and hands back the showing dialog. Each test then clicks one
 * view in it and checks the effects: the stored preference, the push client id, the running
 * mini-program or the next started activity. The base class supplies the local server, await,
 * logged and the XF appid.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.selveto.yicai.utils.SpfUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActTest extends StubTest {

    /**
     * Fails unless the launch leaves a dialog showing, so every test starts from the agreement
     * prompt.
     */
    private Dialog startFirstRun() {
        Robolectric.setupActivity(MainAct.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptStartsPushUpdatesWgtAndLaunchesTheApp() {
        Dialog dialog = startFirstRun();
        // The client id is checked before the click, so the later non-null check shows that
        // accepting is what initializes push.
        assertNull(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Acceptance is stored as the string "1" under confirmAgreement, while the decline test
        // expects the default "" to stay.
        assertEquals("1", SpfUtils.getParam("confirmAgreement", ""));
        assertTrue(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()) != null);
        // The mini-program starts from background work, so await pumps the main looper until the
        // running appid equals XF, or fails after 15 seconds.
        await(() -> XF.equals(DCUniMPSDK.getInstance().getRuningAppid()));
        assertTrue(DCUniMPSDK.getInstance().isExistsApp(XF));
        // Expects 100 to be stored under the XF key once the update has finished; VersionTest
        // checks the same key after raising server.wgtVersion.
        assertEquals(100, SpfUtils.getParam(XF, 0));
        assertTrue(logged("DCUniMPSDK", "startApp " + XF));
    }

    @Test
    public void declineOnlyClosesTheDialog() {
        Dialog dialog = startFirstRun();
        dialog.findViewById(R.id.tv_disagree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", SpfUtils.getParam("confirmAgreement", ""));
    }

    @Test
    public void agreementLinksOpenInH5Act() {
        // The agreement text must be a Spanned, and links[1] is the second ClickableSpan that
        // getSpans returns, which the test expects to open the privacy agreement page.
        TextView content = startFirstRun().findViewById(R.id.tv_content);
        android.text.Spanned text = (android.text.Spanned) content.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        links[1].onClick(content);
        // The link must start H5Act. The test then builds H5Act from that same intent and reads
        // the URL last loaded by its WebView, the first child of the content view.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5Act.class.getName(), intent.getComponent().getClassName());
        H5Act h5 = Robolectric.buildActivity(H5Act.class, intent).setup().get();
        assertEquals("https://m.shop.example/agreement/agreement-privacy.html",
                shadowOf((android.webkit.WebView) ((android.view.ViewGroup) h5.findViewById(android.R.id.content))
                        .getChildAt(0)).getLastLoadedUrl());
    }
}
