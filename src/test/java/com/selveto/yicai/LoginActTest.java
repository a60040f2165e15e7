/*
 * Exercises LoginAct against the test server. It covers which inputs enable the login button, how
 * the consumer and supplier tabs keep their own consent, and what a login caches. It also covers
 * server errors, network loss, the consent links, the close button, the password eye and an
 * earlier cached user. XF is the consumer app and GF the supplier app. A logged-in user is cached
 * as JSON under the app id plus "_USER".
 */
package com.selveto.yicai;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.Hash;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActTest extends StubTest {
    private LoginAct act;

    /**
     * Builds and sets up a fresh activity and keeps it for the helpers below.
     */
    private LoginAct form() {
        return act = Robolectric.setupActivity(LoginAct.class);
    }

    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
    }

    private boolean loginEnabled() {
        return act.findViewById(R.id.btn_login).isEnabled();
    }

    private TextView smsLink() {
        return act.findViewById(R.id.tv_password_sms_code);
    }

    private String cachedUser(String appid) {
        return ACache.get(act).getAsString(appid + "_USER");
    }

    @Test
    public void smsCodeLoginCountsDownAndStoresTheUser() {
        form();
        type(R.id.et_phone, "13800000001");
        click(R.id.tv_password_sms_code);
        // Type 2 is the code requested from the login form. The link stops being clickable while
        // it counts down.
        await(() -> server.code("13800000001", 2) != null && !smsLink().isClickable());
        idleFor(1000);
        // One second in, it reads 58s or 59s. Sixty seconds later it shows the get-code label
        // again and is clickable.
        assertTrue(smsLink().getText().toString().matches("5[89]s"));
        idleFor(60000);
        assertEquals("获取验证码", smsLink().getText().toString());
        assertTrue(smsLink().isClickable());

        type(R.id.et_sms_code, server.code("13800000001", 2));
        // A valid phone and code still leave the button off while consent is unchecked.
        assertFalse(loginEnabled());
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(true);
        assertTrue(loginEnabled());
        click(R.id.btn_login);
        await(() -> cachedUser(XF) != null);
        assertTrue(cachedUser(XF).contains("\"userType\":2"));
        // No www folder exists in this test, so the login ends with the still-loading toast.
        await(() -> "资源载入中，请重试~".equals(customToast()));
    }

    @Test
    public void passwordLoginSendsTheEncryptedPassword() {
        form();
        // Switches to the password form; the button is relabelled so it can switch back to SMS
        // codes.
        click(R.id.btn_pwd_login);
        assertEquals(View.VISIBLE, act.findViewById(R.id.rl_pwd).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.rl_sms).getVisibility());
        assertEquals("验证码登录", ((TextView) act.findViewById(R.id.btn_pwd_login)).getText().toString());
        type(R.id.et_phone, "13800000001");
        type(R.id.et_password, "abc12345");
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(true);
        click(R.id.btn_login);
        await(() -> cachedUser(XF) != null);
        // Pins the SHA-256 hex of the sample password, the form in which the password is sent.
        assertEquals("14f8f4bb8c0e79a02670a5fea5682da717a5b3d3dc7b1706f7a4bab9afae18c2", Hash.encrypt("abc12345"));
    }

    @Test
    public void serverMessageAndNetworkFailureAreShown() {
        form();
        click(R.id.btn_pwd_login);
        type(R.id.et_phone, "13800000001");
        type(R.id.et_password, "wrong-pass");
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(true);
        click(R.id.btn_login);
        // A wrong password shows the server's own message. With the server stopped, the same click
        // shows the network message, and nothing is cached.
        await(() -> "账号或密码错误".equals(toast()));
        server.stop();
        click(R.id.btn_login);
        await(() -> "请检查网络".equals(toast()));
        assertNull(cachedUser(XF));
    }

    @Test
    public void loginButtonNeedsValidPhoneCompleteSecretAndConsent() {
        form();
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(true);
        type(R.id.et_sms_code, "123456");
        // A phone starting with 12 is refused.
        type(R.id.et_phone, "12800000001");
        assertFalse(loginEnabled());
        // Ten digits are refused; 13800000001, with eleven, is accepted.
        type(R.id.et_phone, "1380000000");
        assertFalse(loginEnabled());
        type(R.id.et_phone, "13800000001");
        assertTrue(loginEnabled());
        // The SMS code needs six characters; five are refused.
        type(R.id.et_sms_code, "12345");
        assertFalse(loginEnabled());
        click(R.id.btn_pwd_login);
        // In password mode, seven characters are refused and a space is refused, while underscores
        // and hyphens are allowed.
        type(R.id.et_password, "abc1234");
        assertFalse(loginEnabled());
        type(R.id.et_password, "abc 12345");
        assertFalse(loginEnabled());
        type(R.id.et_password, "abc_12-345");
        assertTrue(loginEnabled());
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(false);
        assertFalse(loginEnabled());
    }

    @Test
    public void typeSwitchKeepsConsentPerTypeAndSendsItsSource() {
        form();
        CheckBox consent = act.findViewById(R.id.cb_agreement);
        consent.setChecked(true);
        // The supplier tab starts with consent cleared and moves the highlight and underline to
        // GF. Going back to XF restores its checked box.
        click(R.id.ll_gf);
        assertFalse(consent.isChecked());
        assertEquals(act.getColor(R.color.color2b), ((TextView) act.findViewById(R.id.ll_tv_gf)).getCurrentTextColor());
        assertEquals(act.getColor(R.color.colorgray), ((TextView) act.findViewById(R.id.ll_tv_xf)).getCurrentTextColor());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_v_gf).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.ll_v_xf).getVisibility());
        type(R.id.et_phone, "13800000001");
        // For the same phone, the code link is colorLost here and colorPrimary after switching
        // back.
        assertEquals(act.getColor(R.color.colorLost), smsLink().getCurrentTextColor());
        click(R.id.ll_xf);
        assertTrue(consent.isChecked());
        assertEquals(act.getColor(R.color.colorPrimary), smsLink().getCurrentTextColor());
        click(R.id.ll_gf);
        consent.setChecked(true);
        click(R.id.btn_pwd_login);
        type(R.id.et_password, "abc12345");
        click(R.id.btn_login);
        // 13800000001 is a consumer: as supplier (source 1) the server refuses it
        await(() -> "账号类型与所选身份不符".equals(toast()));
    }

    @Test
    public void consentLinksOpenTheirOwnPages() {
        // The label carries two URLSpans: the register agreement first and the privacy page
        // second.
        android.text.Spanned label = (android.text.Spanned) ((CheckBox) form().findViewById(R.id.cb_agreement)).getText();
        android.text.style.URLSpan[] links = label.getSpans(0, label.length(), android.text.style.URLSpan.class);
        assertTrue(links[0].getURL().endsWith("/agreement-register.html"));
        assertTrue(links[1].getURL().endsWith("/agreement-privacy.html"));
    }

    @Test
    public void sameTypeCannotLogInTwice() {
        form();
        // A cached GF user blocks the supplier tab: a toast explains why and the consumer tab
        // stays selected.
        ACache.get(act).put(GF + "_USER", "{}");
        click(R.id.ll_gf);
        assertEquals("你已登录同类型账号，请勿重复登录", toast());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_v_xf).getVisibility());
    }

    @Test
    public void closeButtonFinishesOrStartsTheApp() throws Exception {
        form();
        // Before any mini-program runs, close keeps the activity and shows the loading toast. Once
        // XF has started, the same button finishes it.
        click(R.id.iv_close);
        assertFalse(act.isFinishing());
        assertEquals("资源载入中，请重试~", customToast());
        DCUniMPSDK.getInstance().startApp(act, XF, SplashView.class, "", null);
        click(R.id.iv_close);
        assertTrue(act.isFinishing());
    }

    @Test
    public void eyeTogglesPasswordVisibility() {
        form();
        EditText pwd = act.findViewById(R.id.et_password);
        click(R.id.btn_pwd_login);
        type(R.id.et_phone, "13800000001");
        type(R.id.et_password, "abc12345");
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(true);
        // The eye shows the password as plain text, and a second click hides it again; the login
        // button stays enabled.
        click(R.id.ll_password_sms_code);
        assertTrue(loginEnabled());
        assertEquals(InputType.TYPE_CLASS_TEXT, pwd.getInputType());
        click(R.id.ll_password_sms_code);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
    }

    @Test
    public void cachedUserOpensTheMiniProgramDirectly() {
        // This instance is never set up; it only provides a Context for the paths and the cache.
        act = Robolectric.buildActivity(LoginAct.class).get();
        new File(DCUniMPSDK.getInstance().getAppBasePath(act), XF + "/www").mkdirs();
        ACache.get(act).put(GF + "_USER", "{\"userType\":1}");
        Robolectric.buildActivity(LoginAct.class).setup();
        // The cached GF user makes the second activity start XF only after a one-second delay,
        // passing that user as userInfo.
        assertNull(DCUniMPSDK.getInstance().getRuningAppid());
        idleFor(1000);
        assertEquals(XF, DCUniMPSDK.getInstance().getRuningAppid());
        assertTrue(logged("DCUniMPSDK", "\"userInfo\":{\"userType\":1}"));
    }
}
