/*
 * Calls the module registered under a name with WXSDKEngine the way a page would, collecting every
 * callback answer in order in the answers list. bind creates a fresh instance per test and
 * attaches a WXSDKInstance over a launched MainAct. share wraps the two share methods and pops the
 * first answer's success flag. Tests read answers by position, so they rely on each call answering
 * once and in call order.
 */
package com.selveto.yicai;

import com.alibaba.fastjson.JSONObject;
import com.selveto.yicai.module.Local;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Weex module "UNI_Selveto" as the page calls it. */
public class ModuleTest extends StubTest {
    private Local module;
    /**
     * Both invoke and invokeAndKeepAlive add to it, so a test cannot tell which one the module
     * used.
     */
    private final List<Object> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };

    @Before
    public void bind() throws Exception {
        // newInstance needs a public no-argument constructor on the registered class; if the name
        // was never registered, getModule returns null and this line throws.
        module = (Local) WXSDKEngine.getModule("UNI_Selveto").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.setupActivity(MainAct.class));
    }

    private Object share(boolean dingTalk, String json) {
        if (dingTalk) module.shareDTalk(JSONObject.parseObject(json), callback);
        else module.shareWx(JSONObject.parseObject(json), callback);
        // Removing the answer lets consecutive share calls in one test each read their own result;
        // an answer that is not a Map fails the cast.
        return ((Map<?, ?>) answers.remove(0)).get("success");
    }

    @Test
    public void chanelAndVersion() {
        module.getChanel(callback);
        module.getVersion(callback);
        assertEquals("selveto", answers.get(0));
        Map<?, ?> version = (Map<?, ?>) answers.get(1);
        assertEquals(54, version.get("versionCode"));
        assertEquals("1.3.23", version.get("versionName"));
    }

    @Test
    public void sharingFailsWithoutTheAppOrTheImage() {
        // The first call must give both a false result and a toast naming the missing path.
        assertEquals(false, share(true, "{\"type\":1,\"path\":\"/missing.png\"}"));
        assertEquals("no pic path = /missing.png", toast());
        assertEquals(false, share(true, "{\"type\":2,\"url\":\"https://m.shop.example/\",\"title\":\"t\"}"));
        assertEquals(false, share(false, "{\"type\":0,\"path\":\"/missing.png\"}"));
    }

    @Test
    public void oauthWxAnswersWithTheToken() {
        // Reuses WechatTest's helpers: the package is installed before oauthWx, and the "page"
        // code is delivered afterwards, so the token JSON should carry unionid "u-page".
        WechatTest.installWechat();
        module.oauthWx(callback);
        WechatTest.wechatAnswers("page");
        await(() -> !answers.isEmpty());
        JSONObject token = JSONObject.parseObject((String) answers.get(0));
        assertEquals("u-page", token.getString("unionid"));
        assertTrue(token.containsKey("access_token"));
    }
}
