/*
 * Passes the intent delivered by the WeChat SDK back to the SDK, with WxOauth.current() as the
 * handler and the "WX_APPID" meta value as the app id. It then finishes at once without showing
 * anything.
 */
package com.selveto.yicai.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.selveto.yicai.module.WxOauth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.common.adapter.util.AndroidResources;

/**
 * 微信回调: 把微信的授权结果交给发起授权的 WxOauth
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, AndroidResources.getMetaValue("WX_APPID"), false);
        api.handleIntent(getIntent(), WxOauth.current());
        finish();
    }
}
