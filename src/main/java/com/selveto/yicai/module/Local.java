/*
 * Native module, registered with the Weex engine in App, whose @JSMethod methods mini-program JS
 * calls. getChanel and getVersion return fixed values. shareDTalk and shareWx pass the JS options
 * to ShareUtils and answer {"success": boolean}. oauthWx starts WeChat authorization through
 * WxOauth and relays its result. The share and auth methods do nothing when no callback is given.
 */
package com.selveto.yicai.module;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class Local extends WXModule {

    private final String[] Apps = {"","__UNI__C42D570","__UNI__BA4061D"};





    /**
     * Runs off the UI thread; it only returns a constant.
     */
    @JSMethod(uiThread = false)
    public void getChanel (JSCallback callback) {
        String unionpackage = "selveto";
        callback.invoke(unionpackage);
    }

    @JSMethod(uiThread = false)
    public void getVersion (JSCallback callback) {
        Map<String,Object> versionData = new HashMap<String,Object>();
        // The version data is built from constants, not read from the installed package.
        versionData.put("versionCode",54);
        versionData.put("versionName","1.3.23");
        versionData.put("chanel","selveto");
        versionData.put("platform","android");
        callback.invoke(versionData);
    }

    /**
     * Runs on the UI thread, where ShareUtils may show toasts.
     */
    @JSMethod(uiThread = true)
    public void shareDTalk (JSONObject jsonObject, JSCallback callback) {
        if (callback != null) {
            Context currentContext = mWXSDKInstance.getContext();
            int type = jsonObject.getIntValue("type");
            Map<String,Object> condition = new HashMap<>();
            // type 1 shares a local image at "path"; any other value, including a missing key read
            // as 0, shares a web page built from url, title, content and picUrl.
            if (1 == type) {
                condition.put("success",ShareUtils.sendLocalImage(currentContext,jsonObject));
            } else {
                condition.put("success",ShareUtils.sendWebPageMessage(currentContext,jsonObject));
            }

            callback.invoke(condition);
        }
    }

    @JSMethod(uiThread = true)
    public void shareWx (JSONObject jsonObject, JSCallback callback) {
        if (callback != null) {
            Context currentContext = mWXSDKInstance.getContext();
            Map<String,Object> condition = new HashMap<>();
            // The image goes to WeChat chat when "type" is 0 and to the timeline otherwise, as
            // chosen in ShareUtils.
            condition.put("success",ShareUtils.sendWXLocalImage(currentContext,jsonObject));
            callback.invoke(condition);
        }
    }

	@JSMethod(uiThread = true)
    public void oauthWx (JSCallback callback) {
        if (callback != null) {
            // The anonymous subclass overrides callBack, so the token response, or "" on failure,
            // goes to JS instead of LiveDataBus "WXToken".
            WxOauth wxOauth = new WxOauth() {
                @Override
                public void callBack(String s) {
                    callback.invoke(s);
                }
            };
            // exec stores this instance as WxOauth.current, so the WeChat response can be routed
            // back to it.
            wxOauth.exec(this.mWXSDKInstance.getContext());
        }
    }



}
