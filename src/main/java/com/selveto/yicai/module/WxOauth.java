/*
 * Runs the WeChat login flow. exec(Context) reads the app id and secret from manifest metadata,
 * registers with the WeChat SDK, sends a userinfo auth request and stores itself as the static
 * current instance. The WeChat response handler reaches it through current() and onResp, which on
 * success passes the auth code to exec(String). That method builds the access-token URL and sends
 * a GET through Weex's HTTP adapter. onHttpFinish forwards the body on status "200", or ""
 * otherwise, to callBack, which by default posts to LiveDataBus "WXToken"; Local overrides it.
 */
package com.selveto.yicai.module;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selveto.yicai.utils.LiveDataBus;

import io.dcloud.common.adapter.util.AndroidResources;

import java.util.List;
import java.util.Map;

public class WxOauth implements IWXAPIEventHandler, IWXHttpAdapter.OnHttpListener {

    private String APPID;
    private String SECRET ;
    /**
     * The placeholders are filled in order with the app id, the secret and the auth code.
     */
    private final String URL_GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private IWXAPI api;
    // 发起授权的实例,微信回调(WXEntryActivity)交给它
    private static WxOauth current;

    /**
     * Returns null until exec(Context) has run in this process; each new exec replaces the
     * instance.
     */
    public static WxOauth current() {
        return current;
    }

    public WxOauth() {
    }

    public void exec (Context context) {
        // Stored before the request is sent, so the response can be routed back to this instance.
        current = this;
        APPID = AndroidResources.getMetaValue("WX_APPID");
        SECRET = AndroidResources.getMetaValue("WX_SECRET");
        api = WXAPIFactory.createWXAPI(context, APPID,false);
        api.registerApp(APPID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }


    @Override
    public void onHttpFinish(WXResponse wxResponse) {
        // statusCode is compared as the text "200"; any other status yields "".
        if ("200".equals(wxResponse.statusCode)) {
            callBack(new String(wxResponse.originalData));
        } else {
            callBack("");
        }
    }

    public void callBack(String data) {
        LiveDataBus.get().with("WXToken").postValue(data);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK continues; any other result code produces no callBack, so the JS side gets
        // no answer.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast assumes every successful response reaching here is a SendAuth.Resp.
            exec(((SendAuth.Resp) baseResp).code);
        }
    }

    public void exec (String code) {
        // An empty code reports "" at once, without a network call.
        if (TextUtils.isEmpty(code)) {
            callBack("");
            return;
        }
        // Credentials are reloaded when exec(Context) never ran on this instance.
        if (TextUtils.isEmpty(APPID)) {
            APPID = AndroidResources.getMetaValue("WX_APPID");
            SECRET = AndroidResources.getMetaValue("WX_SECRET");
        }
        String tokenUrl = String.format(URL_GET_ACCESS_TOKEN, APPID, SECRET, code);
        WXRequest wxRequest = new WXRequest();
        wxRequest.method = "GET";
        wxRequest.url = tokenUrl;
        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(wxRequest,this);
    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onHttpUploadProgress(int i) {

    }

    @Override
    public void onHeadersReceived(int i, Map<String, List<String>> map) {

    }

    @Override
    public void onHttpResponseProgress(int i) {

    }

}
