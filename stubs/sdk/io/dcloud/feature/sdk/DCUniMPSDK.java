// Stand-in for the DCloud uni mini-program SDK (not served by any registry). It keeps released
// mini-programs under the app's files dir, unzips a wgt into its run path and marks a started app
// as running; there is no mini-program runtime, so what would reach one is logged.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DCUniMPSDK {
    private static final String TAG = "DCUniMPSDK";
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;
    private String runningAppid;
    private IOnUniMPEventCallBack eventCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        AndroidResources.init(this.context);
        runningAppid = null;
        callback.onInitFinished(true);
    }

    public boolean isInitialize() {
        return context != null;
    }

    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "apps").getPath();
    }

    public boolean isExistsApp(String appid) {
        return context != null && new File(getAppBasePath(context), appid + "/www").isDirectory();
    }

    /** Unzips the wgt into the app's run path, then calls back on the main thread (code 1 done, -1 failed). */
    public void releaseWgtToRunPathFromePath(String appid, String wgtPath, ICallBack callBack) {
        int code = 1;
        File www = new File(getAppBasePath(context), appid + "/www");
        try (ZipFile zip = new ZipFile(wgtPath)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File out = new File(www, entry.getName());
                if (!out.getCanonicalPath().startsWith(www.getCanonicalPath())) continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "release " + appid + " failed", e);
            code = -1;
        }
        int result = code;
        new Handler(Looper.getMainLooper()).post(() -> callBack.onCallBack(result, null));
    }

    public void startApp(Context context, String appid, Class<? extends IDCUniMPAppSplashView> splashClass,
                         String redirectPath, org.json.JSONObject arguments) throws Exception {
        splashClass.newInstance().getSplashView(context, appid);
        runningAppid = appid;
        Log.i(TAG, "startApp " + appid + " path=" + redirectPath + " arguments=" + arguments);
    }

    public String getRuningAppid() {
        return runningAppid;
    }

    public void sendUniMPEvent(String event, Object data) throws Exception {
        Log.i(TAG, "sendUniMPEvent " + event + " " + data);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    /** What the running mini-program does to send its host an event. */
    public void onUniMPEvent(String event, Object data) {
        if (eventCallBack != null) {
            eventCallBack.onUniMPEventReceive(event, data, new DCUniMPJSCallback());
        }
    }
}
