/*
 * Checks the server for a newer wgt package, downloads and installs it through DCUniMPSDK, and
 * reports the outcome through the overridable call hook. check posts the request. onHttpFinish
 * reads the first entry of the returned data list and compares its versionCode with the version
 * saved in SpfUtils under the matching app id. When the server's version is newer or the app is
 * not installed, update downloads the .wgt into the external cache and clears the old run
 * directory. It then releases the package and saves the new version only after the release
 * succeeds.
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.autonavi.base.amap.mapcore.FileUtil;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新wgt管理类
 */
public class WgtVersion implements IWXHttpAdapter.OnHttpListener {
    private Context context;
    private AppCompatActivity activity;
    /**
     * One shared instance, so its isShow flag keeps repeated failure dialogs from stacking.
     */
    private ToastUtils toastUtils = new ToastUtils();
    // 与更新类型顺序保持一致
    private final String[] Apps = new String[]{"", "__UNI__C42D570", "__UNI__BA4061D"};

    /**
     * 构造
     *
     * @param context Context
     */
    public WgtVersion(Context context) {
        this.context = context;
        SpfUtils.init(context);
    }

    /**
     * Only this constructor sets activity, which enables failure dialogs and changes how a
     * finished update is reported.
     */
    public WgtVersion(AppCompatActivity activity) {
        this.activity = activity;
        this.context = activity;
        SpfUtils.init(activity);
    }

    /**
     * 检查更新
     */
    public void check() {
        WXRequest request = new WXRequest();
        Map map = new HashMap();
        map.put("systemName", "android");
        map.put("updateType", 0);
        map.put("versionName", "1.3.23");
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
        // A non-200 HTTP status reports 2 with appType 0; the dialog appears only when built with
        // an activity.
        if (!"200".equals(wxResponse.statusCode)) {
            if (activity != null) {
                activity.runOnUiThread(() -> toastUtils.showDialog(activity, "无网络,请检查网络(1)", "确定", null));
            }
            call(2, 0);
            return;
        }

        final JSONObject obj = JSON.parseObject(new String(wxResponse.originalData));
        final String code = obj.getString("code");
        if ("200".equals(code)) {
            final JSONArray arr = obj.getJSONArray("data");
            // Only the first entry is used; an empty or missing list means nothing to update and
            // reports 1 with appType 0.
            if (arr != null && arr.size() > 0) {
                final JSONObject arrObj = arr.getJSONObject(0);
                final int appType = arrObj.getIntValue("appType");
                final String url = arrObj.getString("url");
                final int versionCode = arrObj.getIntValue("versionCode");

                // appType indexes Apps directly, so only 0, 1 and 2 are valid.
                String appId = Apps[appType];
                // An id never saved reads as 0, and setParam stored the version as an Integer, so
                // the cast holds.
                int localVersion = (Integer) SpfUtils.getParam(appId, 0);
                // Example: stored 3 and server 5 starts a download; stored 5 and server 5 with the
                // app installed reports 1 with this appType.
                boolean exists = DCUniMPSDK.getInstance().isExistsApp(appId);
                // 有新版本或本地不存在时下载,否则直接放行
                if (versionCode > localVersion || !exists) {
                    update(url, versionCode, appType);
                } else {
                    call(1, appType);
                }
            } else {
                call(1, 0);
            }
        } else {
            call(2, 0);
        }
    }

    /**
     * 下载
     */
    private void update(String url, int versionCode, int appType) {
        String appId = Apps[appType];
        String wgtPath = context.getExternalCacheDir().getPath() + "/" + appId + ".wgt";
        // 参数说明: 1.网络路径, 2.sd卡全路径, 3.接口回调
        DownloadUtil.get().download(url, wgtPath, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The old run directory of this app is deleted first, so the release starts from
                // an empty directory.
                FileUtil.deleteFile(new File(DCUniMPSDK.getInstance().getAppBasePath(context) + "/" + appId));
                DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(appId, wgtPath, (i, o) -> {
                    // A release result other than 1 is a failure; the version is not saved, so the
                    // next check downloads again.
                    if (i != 1) {
                        call(2, appType);
                        return null;
                    }
                    //将wgt资源包释放到应用运行目录
                    //记录版本号
                    SpfUtils.setParam(Apps[appType], versionCode);
                    // With only a Context, the hook fires, as 15, only if the updated app is the
                    // one now running, otherwise nothing is reported; with an activity, 1 is
                    // reported.
                    if (activity == null) {
                        if (appId.equals(DCUniMPSDK.getInstance().getRuningAppid())) {
                            call(15, appType);
                        }
                    } else {
                        call(1, appType);
                    }
                    return null;
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                // A download failure reports 2 with the app type; the dialog needs an activity.
                if (activity != null) {
                    activity.runOnUiThread(() -> toastUtils.showDialog(activity, "无网络,请检查网络(1)", "确定", null));
                }
                call(2, appType);
            }
        });
    }

    /**
     * 回调结果值
     * 1 可继续
     * 2 请求、下载或释放失败
     * 15 正在运行的小程序已更新
     */
    public void call(int result, final int appType) {

    }
}
