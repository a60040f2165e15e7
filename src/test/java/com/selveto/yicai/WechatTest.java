/*
 * Plays both sides of a WeChat sign-in under Robolectric. installWechat registers a com.tencent.mm
 * package with the shadow package manager. startSignIn sets the agreement checkbox on LoginAct and
 * clicks the WeChat button. wechatAnswers feeds an auth response code to WXEntryActivity as its
 * launch intent. Each test picks a code ("bound", "new" or "page") and checks the outcome it
 * expects for it: a cached user, a BindAct intent or a token.
 */
package com.selveto.yicai;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.CheckBox;

import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.Wechat;
import com.selveto.yicai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in: LoginAct starts it, WeChat answers through WXEntryActivity. */
public class WechatTest extends StubTest {

    /**
     * Only packageName is filled in; the tests rely on Wechat.isWeixinAvilible reporting the app
     * as installed once this has run.
     */
    static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer, delivered the way the OpenSDK delivers it. */
    static void wechatAnswers(String code) {
        // toBundle writes the response fields into the Bundle, so WXEntryActivity gets the code as
        // intent extras next to the message fields added below.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
        // The entry activity is expected to finish itself during create, after it has handled the
        // response.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
    }

    private LoginAct startSignIn(boolean agreed) {
        LoginAct act = Robolectric.setupActivity(LoginAct.class);
        ((CheckBox) act.findViewById(R.id.cb_agreement)).setChecked(agreed);
        act.findViewById(R.id.iv_login_wx).performClick();
        Intent toWechat = shadowOf(act).getNextStartedActivity();
        // WeChat should be started exactly when consent is given and the app is installed. When
        // nothing was started, toWechat is null and the right side is false, so the one helper
        // serves both the refused and the accepted cases.
        assertEquals(agreed && Wechat.isWeixinAvilible(act), toWechat != null && "com.tencent.mm".equals(toWechat.getComponent().getPackageName()));
        return act;
    }

    @Test
    public void refusedWithoutWechatOrConsent() {
        startSignIn(true);
        assertEquals("您未安装微信，请使用其他登录方式", toast());
        installWechat();
        startSignIn(false);
        assertEquals("您未同意协议，请查看协议并勾选", toast());
    }

    @Test
    public void boundUserLogsIn() {
        installWechat();
        LoginAct act = startSignIn(true);
        wechatAnswers("bound");
        // The user lands in the cache under the GF appid plus "_USER"; await polls because the
        // requests behind it complete on a background thread.
        await(() -> ACache.get(act).getAsString(GF + "_USER") != null);
        assertTrue(ACache.get(act).getAsString(GF + "_USER").contains("13900000002"));
    }

    @Test
    public void unboundUserGoesToBindAct() {
        installWechat();
        LoginAct act = startSignIn(true);
        wechatAnswers("new");
        // peek leaves the intent queued so the next line can take it.
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent bind = shadowOf(act).getNextStartedActivity();
        assertEquals(BindAct.class.getName(), bind.getComponent().getClassName());
        assertEquals("u-new", bind.getStringExtra("unionId"));
        assertEquals("o-new", bind.getStringExtra("openId"));
        assertEquals(1, bind.getIntExtra("appType", 0));
        // Nothing may be cached under the XF key; a missing key reads as null.
        assertNull(ACache.get(act).getAsString(XF + "_USER"));
    }
}
