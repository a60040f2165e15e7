/*
 * Asks the update service whether a build newer than VERSION_CODE exists. check() posts a JSON
 * body through the Weex HTTP adapter, with this object as the listener. onHttpFinish parses the
 * reply and keeps the download address in url. It then either passes a result code to call() or,
 * when built with an activity, shows the update dialog on the UI thread. The codes are the ones
 * listed above call().
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selveto.yicai.CustomDialog;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新安装包管理类
 */
public class AppVersion implements IWXHttpAdapter.OnHttpListener {
    // 与 module.Local.getVersion 一致
    private static final int VERSION_CODE = 54;
    private static final String VERSION_NAME = "1.3.23";
    private AppCompatActivity activity;
    private String url;

    /**
     * 无界面: 有新版本时 call(15), 地址见 getUrl()
     */
    public AppVersion(Context context) {
    }

    public AppVersion(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * 检查更新
     */
    public void check() {
        WXRequest request = new WXRequest();
        // One raw map serves first as the body and is serialized to a string at once. It is then
        // cleared and reused as paramMap with the Content-Type header; clearing it before
        // toJSONString would send "{}".
        Map map = new HashMap();
        map.put("systemName", "android");
        map.put("updateType", 1);
        map.put("versionCode", VERSION_CODE);
        map.put("versionName", VERSION_NAME);
        request.body = JSON.toJSONString(map);
        map.clear();
        map.put("Content-Type", "application/json");
        request.paramMap = map;
        request.method = "POST";
        request.url = "https://m.shop.example/capp/info/update/check";

        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, this);
    }

    @Override
    public void onHttpStart() {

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

    /**
     * 回调
     */
    @Override
    public void onHttpFinish(WXResponse wxResponse) {
        // Only status "200" is parsed. Any other status, or a body code other than "200", reports
        // 2.
        JSONObject obj = "200".equals(wxResponse.statusCode) ? JSON.parseObject(new String(wxResponse.originalData)) : null;
        if (obj == null || !"200".equals(obj.getString("code"))) {
            call(2);
            return;
        }
        JSONArray arr = obj.getJSONArray("data");
        // No data, an empty array, or a first versionCode of at most 54 reports 1. A server value
        // of 54 stops here, while 60 goes on to the update path.
        if (arr == null || arr.isEmpty() || arr.getJSONObject(0).getIntValue("versionCode") <= VERSION_CODE) {
            call(1);
            return;
        }
        JSONObject dt = arr.getJSONObject(0);
        url = dt.getString("url");
        if (activity == null) {
            call(15);
        } else {
            // The dialog is posted to the UI thread. A necessary value of 1 makes the update
            // mandatory.
            activity.runOnUiThread(() -> show(dt.getIntValue("necessary") == 1, dt.getString("remark")));
        }
    }

    private void show(boolean isMust, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setPositiveButton((dialog, which) ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        CustomDialog dialog;
        // A mandatory dialog ignores back and outside touches and gets no negative button, so its
        // only action is the positive one that opens url.
        if (isMust) {
            dialog = builder.create(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            builder.setNegativeButton((d, which) -> {
                // Declining an optional update dismisses the dialog and reports 1 so the caller
                // can continue.
                d.dismiss();
                call(1);
            });
            dialog = builder.create(false);
        }
        dialog.show();
    }

    /**
     * 新版本的下载地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 回调结果值
     * 1 可继续
     * 2 请求失败
     * 15 有新版本(无界面时)
     */
    public void call(int result) {

    }
}
