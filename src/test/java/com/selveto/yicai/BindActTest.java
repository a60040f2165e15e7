/*
 * Drives BindAct under Robolectric. Each case requests an SMS code for a mobile, types the code
 * the test server issued and presses a bind button. It then checks the cached user, the started
 * mini-program or the refusal dialog.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selveto.yicai.utils.ACache;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Binding a WeChat account to a mobile (BindAct), as LoginAct opens it for an unbound user. */
public class BindActTest extends StubTest {
    private BindAct act;

    /**
     * The activity is built once per test with appType 1 and the union and open ids, so the loop
     * below reuses one screen. The code field is emptied before each bind.
     */
    private void bind(String mobile, int button) {
        if (act == null) {
            Intent intent = new Intent().putExtra("appType", 1).putExtra("unionId", "u-new").putExtra("openId", "o-new");
            act = Robolectric.buildActivity(BindAct.class, intent).setup().get();
        }
        ((EditText) act.findViewById(R.id.et_sms_code)).setText("");
        ((EditText) act.findViewById(R.id.et_phone)).setText(mobile);
        act.findViewById(R.id.tv_password_sms_code).performClick();
        // Waits for a type 5 code for this mobile and for the latest dialog to close.
        await(() -> server.code(mobile, 5) != null && !ShadowDialog.getLatestDialog().isShowing());
        // The button stays off until the issued code is typed.
        assertFalse(act.findViewById(button).isEnabled());
        ((EditText) act.findViewById(R.id.et_sms_code)).setText(server.code(mobile, 5));
        assertTrue(act.findViewById(button).isEnabled());
        act.findViewById(button).performClick();
    }

    private String cached(String appid) {
        return ACache.get(act).getAsString(appid + "_USER");
    }

    @Test
    public void bindAsConsumer() {
        // The XF www folder makes the mini-program count as present, so binding goes on to start
        // it.
        new File(DCUniMPSDK.getInstance().getAppBasePath(RuntimeEnvironment.getApplication()), XF + "/www").mkdirs();
        // btn_login binds as a consumer and caches userType 2 under XF. btn_login_1, used below,
        // binds as a supplier and caches userType 1 under GF.
        bind("13600000006", R.id.btn_login);
        await(() -> cached(XF) != null);
        assertTrue(cached(XF).contains("\"userType\":2"));
        assertEquals(XF, DCUniMPSDK.getInstance().getRuningAppid());
        assertTrue(logged("DCUniMPSDK", "\"userType\":2"));
        // The code link is now counting down from 60s.
        assertTrue(((TextView) act.findViewById(R.id.tv_password_sms_code)).getText().toString().matches("(60|59)s"));
    }

    @Test
    public void bindAsSupplier() {
        bind("13600000007", R.id.btn_login_1);
        await(() -> cached(GF) != null);
        assertTrue(cached(GF).contains("\"userType\":1"));
    }

    @Test
    public void refusedBindsShowTheirDialogs() {
        String[][] cases = {
                {"13700000003", "该手机号已绑定其他微信，请更换要绑定的微信或手机号。"},
                {"13500000005", "该手机号已认证供应商，和您当前选择不符。"},
                {"13800000001", "该手机号已认证采购商，和您当前选择不符。"}};
        for (String[] c : cases) {
            // Each refused mobile shows its own message. 13800000001 is tried as a supplier and
            // the others as consumers.
            bind(c[0], "13800000001".equals(c[0]) ? R.id.btn_login_1 : R.id.btn_login);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(c[1], ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
            // The positive view has to close the dialog before the next case starts.
            dialog.findViewById(R.id.positiveTextView).performClick();
            assertFalse(dialog.isShowing());
        }
        // No refusal may leave a consumer user cached.
        assertEquals(null, cached(XF));
    }
}
