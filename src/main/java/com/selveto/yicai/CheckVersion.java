/*
 * Asks a remote update service whether a newer build exists and, if so, shows an update dialog.
 * check() posts a JSON body through the Weex HTTP adapter with this object as the listener.
 * onHttpFinish parses the reply and stores the link, remark and forced flag in instance fields,
 * then passes the instance to a static Handler, which calls show() to build the dialog on that
 * Handler's thread. The positive button opens the link through an ACTION_VIEW intent.
 */
package com.selveto.yicai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckVersion implements IWXHttpAdapter.OnHttpListener {

    private Activity activity;

    private boolean isMust;
    private String msg;
    private String url;

    /**
     * Shared by every instance and bound to the looper of the thread that first initializes this
     * class; each message's obj must be a CheckVersion whose fields were already filled.
     */
    private static final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckVersion cv = (CheckVersion)msg.obj;
            cv.show(cv.isMust,cv.msg,cv.url);
        }
    };
    public CheckVersion(Activity activity) {
        this.activity = activity;
    }
    public void check() {
        WXRequest wxRequest = new WXRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("systemName", "android");
        params.put("updateType", 1);
        params.put("appType", 1);
        // The fixed value 8 is also the threshold onHttpFinish compares the server's versionCode
        // against.
        params.put("versionCode", 8);
        wxRequest.body = JSON.toJSONString(params);
        // The map is reused for headers only after the body has been serialized to a string, so
        // clearing it leaves the body intact.
        params.clear();
        params.put("Content-Type", "application/json");
        wxRequest.paramMap = params;
        wxRequest.method = "POST";
        wxRequest.url = "https://m.update-server.example/capp/info/check/update";
        // The call returns without waiting; the result arrives later through onHttpFinish.
        WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(wxRequest, this);
    }


    @Override
    public void onHttpStart() {

    }

    @Override
    public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

    }

    @Override
    public void onHttpUploadProgress(int uploadProgress) {

    }

    @Override
    public void onHttpResponseProgress(int loadedLength) {

    }

    @Override
    public void onHttpFinish(WXResponse response) {
        // Both the HTTP status and the body's code field must equal "200"; otherwise nothing is
        // shown.
        if ("200".equals(response.statusCode)) {
            String text = new String(response.originalData);
            if (text != null) {
                try {
                    JSONObject ret = JSON.parseObject(text);
                    if ("200".equals(ret.getString("code"))) {
                        JSONObject dt = ret.getJSONObject("data");
                        if (dt != null) {
                            url = dt.getString("url");
                            int  versionCode = dt.getIntValue("versionCode");
                            // Example: a server versionCode of 9 with a url shows the dialog,
                            // while 8 or a missing value (getIntValue yields 0) does nothing.
                            if (url != null&&versionCode> 8) {
                                msg = dt.getString("remark");
                                // Only necessary equal to 1 makes the update mandatory; any other
                                // value or a missing key makes it optional.
                                isMust = dt.getIntValue("necessary") == 1 ;
                                Message msg = Message.obtain();
                                msg.obj = this;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A mandatory dialog cannot be cancelled by back or outside touch and offers no negative
     * action; an optional one gets a negative button that just dismisses it.
     */
    private void show(boolean isMust,String msg,String url) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setPositiveButton((dialog, which) -> {
            Uri link = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            activity.startActivity(intent);
        });
        builder.setMessage(msg);
        if (isMust) {
            Dialog dialog = builder.create(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            builder.setNegativeButton((dialog,which)->{
                dialog.dismiss();
            });
            Dialog dialog = builder.create(false);
            dialog.show();
        }

    }
}
