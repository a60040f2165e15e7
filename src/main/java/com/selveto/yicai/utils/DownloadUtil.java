/*
 * Downloads a URL to a file on a new thread per call. Every callback is handed to the main thread
 * through one shared Handler. Progress calls arrive during the copy, followed by one of
 * onDownloadSuccess or onDownloadFailed.
 */
package com.selveto.yicai.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载: 后台线程下载,主线程回调
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadUtil get() {
        return INSTANCE;
    }

    /**
     * @param url        下载地址
     * @param targetPath 保存的完整路径
     * @param listener   下载监听
     */
    public void download(final String url, final String targetPath, final OnDownloadListener listener) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                if (conn.getResponseCode() != 200) {
                    // Any status other than 200 becomes an exception, so it ends in
                    // onDownloadFailed.
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                // This is -1 when there is no Content-Length header, and progress then stays 0.
                long total = conn.getContentLengthLong();
                File file = new File(targetPath);
                // A path without a parent directory throws here and is reported as a failure.
                file.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    for (int len; (len = in.read(buf)) != -1; ) {
                        out.write(buf, 0, len);
                        sum += len;
                        // Progress is a whole percent, e.g. 4096 of 8192 bytes gives 50. The
                        // effectively final local gives each posted callback its own value.
                        int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                        handler.post(() -> listener.onDownloading(progress));
                    }
                }
                conn.disconnect();
                handler.post(listener::onDownloadSuccess);
            } catch (Exception e) {
                // Every exception from connecting to writing ends here. Bytes already written stay
                // in the file.
                handler.post(listener::onDownloadFailed);
            }
        }).start();
    }

    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }
}
