// Stand-in for Weex's default HTTP adapter (not served by any registry): sends the request with
// HttpURLConnection on a background thread and answers the listener on the main thread.
// The system property stub.origin (for example http://127.0.0.1:8080) sends every request to that
// origin instead, path and query kept.
package com.taobao.weex.adapter;

import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void sendRequest(WXRequest request, OnHttpListener listener) {
        listener.onHttpStart();
        // This stub only ever calls onHttpStart and onHttpFinish; Weex's adapter also reports the
        // status and header fields through onHeadersReceived, which never happens here.
        new Thread(() -> {
            WXResponse response = new WXResponse();
            response.statusCode = "-1";
            response.originalData = new byte[0];
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(target(request.url)).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                conn.setRequestMethod(request.method == null ? "GET" : request.method);
                if (request.paramMap != null) {
                    for (Map.Entry<String, ?> header : request.paramMap.entrySet()) {
                        conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                    }
                }
                if (request.body != null && !"GET".equals(conn.getRequestMethod())) {
                    conn.setDoOutput(true);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                response.originalData = in == null ? new byte[0] : readAll(in);
                response.statusCode = String.valueOf(status);
                conn.disconnect();
            } catch (Exception e) {
                response.statusCode = "-1";
            }
            main.post(() -> listener.onHttpFinish(response));
        }).start();
    }

    static String target(String url) {
        String origin = System.getProperty("stub.origin");
        if (origin == null || origin.isEmpty()) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return origin.replaceAll("/+$", "") + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
