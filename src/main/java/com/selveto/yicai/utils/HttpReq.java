/*
 * Sends login-related POST requests through the Weex SDK's HTTP adapter, and this object is the
 * listener for every one of them. Each request method serializes its fields into a JSON body. It
 * then clears the same map and reuses it as the header map, with a JSON content type and an
 * x-client-id taken from XIDS by the source field. onHttpStart shows a loading dialog.
 * onHttpFinish dismisses it and routes the response to call on success or to errCall otherwise,
 * passing the type set by setType; subclasses override call to receive the response's data object.
 */
package com.selveto.yicai.utils;

import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.selveto.yicai.compose.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HttpReq implements IWXHttpAdapter.OnHttpListener {
    // 请求类型,回调时原样传回
    private int type = 0;
    /**
     * Indexes XIDS for the x-client-id header, and pwdLogin, smsLogin and sendSms also send it as
     * the body's source, so it must stay within 0 to 2.
     */
    private int source = 2;
    /**
     * When null, no loading dialog or tip appears; sendSms reads the device id through it, so
     * setActivity must run before sendSms.
     */
    private AppCompatActivity activity;
    private LoadingDialog loadingDialog;
    /**
     * Looked up with source as the index; entry 0 is null, so source 0 sends a null x-client-id.
     */
    private static final String[] XIDS = new String[]{null, "B2B_Supplier_APP", "B2B_Consumer_APP"};

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Tags the next response: onHttpFinish passes it to call or errCall and resets it to 0 only
     * after a failure, so after a success it carries over to later responses.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 用户使用 用户名 + 密码登录
     */
    public void pwdLogin(String username, String pwd) {
        WXRequest request = new WXRequest();

        Map map = new HashMap();
        map.put("source", source);
        map.put("username", username);
        map.put("password", pwd);
        map.put("channel", "APP");
        map.put("platformType", "APP");

        request.body = JSON.toJSONString(map);
        // The body string is already built here, so clearing lets the same map become the header
        // map without changing what is sent.
        map.clear();
        map.put("Content-Type", "application/json");
        map.put("x-client-id", XIDS[source]);
        request.paramMap = map;
        request.method = "POST";
        request.url = "https://m.shop.example/login/app/loginByPassword";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    /**
     * 微信绑定手机号并登录
     */
    public void wxBind(String mobile, String code, String unionId, String openId, String type) {
        WXRequest request = new WXRequest();
        // The body's source comes from the String parameter type, which shadows the type field,
        // while the x-client-id header still follows the source field.
        Map map = new HashMap();
        // 指定体系类型
        map.put("source", type);
        map.put("mobile", mobile);
        map.put("smsCode", code);
        map.put("codeType", 5);
        map.put("unionId", unionId);
        map.put("openId", openId);
        map.put("loginType", "app");
        map.put("platformType", "APP");

        request.body = JSON.toJSONString(map);
        map.clear();
        map.put("Content-Type", "application/json");
        map.put("x-client-id", XIDS[source]);
        request.paramMap = map;
        request.method = "POST";
        request.url = "https://m.shop.example/login/wx/login/bind";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    /**
     * 通过微信授权登录
     */
    public void wxLogin(String openId, String unionId, String accessToken) {
        WXRequest request = new WXRequest();
        // No source, channel or platformType is sent for this login; all values are strings, so
        // the typed map serves for both body and headers.
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("unionId", unionId);
        map.put("accessToken", accessToken);
        map.put("loginType", "app");

        request.body = JSON.toJSONString(map);
        map.clear();
        map.put("Content-Type", "application/json");
        map.put("x-client-id", XIDS[source]);
        request.paramMap = map;
        request.method = "POST";
        request.url = "https://m.shop.example/login/wx/login/app";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    /**
     * 验证码登录
     */
    public void smsLogin(String mobile, String code) {
        WXRequest request = new WXRequest();

        Map map = new HashMap();
        // 指定体系类型
        map.put("source", source);
        map.put("channel", "APP");
        map.put("platformType", "APP");
        map.put("codeType", 2);
        map.put("code", code);
        map.put("mobile", mobile);
        request.body = JSON.toJSONString(map);
        map.clear();
        map.put("Content-Type", "application/json");
        map.put("x-client-id", XIDS[source]);
        request.paramMap = map;
        request.method = "POST";
        request.url = "https://m.shop.example/login/app/loginByCode";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    /**
     * 验证能不能登录
     */
    public void verifyCanLogin(String mobile) {
        WXRequest request = new WXRequest();

        // The body holds only the mobile; the server's answer arrives through call or errCall like
        // every other request here.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("mobile", mobile);
        request.body = JSON.toJSONString(reqMap);
        reqMap.clear();
        reqMap.put("Content-Type", "application/json");
        reqMap.put("x-client-id", XIDS[source]);
        request.paramMap = reqMap;
        request.method = "POST";
        request.url = "https://m.shop.example/login/app/verifyCanLogin";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    /**
     * 获取短消息验证码
     *
     * @param codeType 验证码类型
     */
    public void sendSms(String mobile, int codeType) {
        WXRequest request = new WXRequest();

        Map map = new HashMap();
        map.put("codeType", codeType);
        map.put("mobile", mobile);
        // 毫秒值
        long tmp = System.currentTimeMillis();
        map.put("ts", tmp);
        // An empty ANDROID_ID is replaced by a fixed placeholder, so the t field, and the
        // signature built from it, always has a value.
        String androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        map.put("t", TextUtils.isEmpty(androidId) ? "can't get values." : androidId);
        // 按键名排序后拼接参数并签名
        TreeMap ks = new TreeMap(map);
        StringBuilder str = new StringBuilder("");
        Set<Map.Entry> entrySet = ks.entrySet();
        // TreeMap orders the keys alphabetically, so with codeType 2 this gives
        // codeType=2&mobile=<mobile>&t=<id>&ts=<millis>& before the K part is appended.
        for (Map.Entry entry : entrySet) {
            str.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String k = "K=" + Hash.digest(mobile);
        str.append(k);
        // The signature s covers only codeType, mobile, t, ts and the K part; source, channel and
        // platformType are added afterwards and are not signed.
        String s = Hash.digest(str.toString());
        map.put("s", s);
        // 指定体系类型
        map.put("source", source);
        map.put("channel", "APP");
        map.put("platformType", "APP");
        request.body = JSON.toJSONString(map);
        map.clear();
        map.put("Content-Type", "application/json");
        map.put("x-client-id", XIDS[source]);
        request.paramMap = map;

        request.method = "POST";
        request.url = "https://m.shop.example/login/sendCode";
        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    @Override
    public void onHttpStart() {
        if (activity != null) {
            // Creation is posted to the UI thread, as is the dismiss in onHttpFinish, so both run
            // on that thread in the order they were posted.
            activity.runOnUiThread(() -> {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            });
        }
    }

    @Override
    public void onHeadersReceived(int i, Map<String, List<String>> map) {

    }

    @Override
    public void onHttpUploadProgress(int i) {

    }

    @Override
    public void onHttpResponseProgress(int i) {

    }

    @Override
    public void onHttpFinish(WXResponse wxResponse) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            });
        }

        // Success needs both HTTP status "200" and a body whose code is "200"; anything else,
        // including a 200 status with another code, falls through to errCall.
        if ("200".equals(wxResponse.statusCode)) {
            final JSONObject obj = JSON.parseObject(new String(wxResponse.originalData));
            final String code = obj.getString("code");
            if ("200".equals(code)) {
                JSONObject data = obj.getJSONObject("data");
                call(type, data);
                return;
            }
        }

        errCall(type, wxResponse);
        type = 0;
    }

    /**
     * 请求失败时的处理
     */
    public void errCall(int type, WXResponse response) {
        // A non-200 status, or a body that parses to null, gives the network tip; otherwise the
        // server's message is shown, or "===" when it is missing or empty.
        if (!"200".equals(response.statusCode)) {
            tip("请检查网络");
            return;
        }
        final JSONObject obj = JSON.parseObject(new String(response.originalData));
        if (obj == null) {
            tip("请检查网络");
            return;
        }
        String message = obj.getString("message");
        message = TextUtils.isEmpty(message) ? "===" : message;
        tip(message);
    }

    /**
     * 提示
     */
    protected void tip(String message) {
        // Without an activity the tip is dropped; the toast itself is posted to the UI thread.
        if (activity != null) {
            activity.runOnUiThread(() -> Tip.toast(activity, message));
        }
    }

    /**
     * 请求成功的回调
     */
    public void call(int type, JSONObject data) {

    }
}
