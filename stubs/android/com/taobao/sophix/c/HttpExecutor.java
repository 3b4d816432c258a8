// Stand-in for the Sophix hotfix SDK's HTTP client (not served), written from PatchHandler's calls: a synchronous GET
// (call it off the main thread) and a download saved to savePath/fileName.
package com.taobao.sophix.c;

import android.text.TextUtils;

import com.taobao.sophix.d.HmacUtils;
import com.taobao.sophix.d.LogUtils;
import com.taobao.sophix.listener.DownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HttpExecutor {

    /** status, headers and body; null when the connection fails */
    public static NetResponse execute(NetRequest req, String tag) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(req.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            for (Map.Entry<String, String> h : req.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            int code = conn.getResponseCode();
            Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    headers.put(h.getKey(), h.getValue());
                }
            }
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] body = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                body = out.toByteArray();
            }
            LogUtils.debug("HttpExecutor", tag, "url", req.url, "status", code);
            return new NetResponse(code, headers, body);
        } catch (IOException e) {
            LogUtils.warn("HttpExecutor", tag + " request failed", "url", req.url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** on success passes the local path and the file's HMAC (appSecret) to listener */
    public static void download(NetRequest req, DownloadListener listener, String appSecret) {
        NetResponse resp = execute(req, "download");
        if (resp == null || resp.statusCode != 200 || resp.body == null) {
            listener.onFailure(req.url, resp == null ? -1 : resp.statusCode,
                    resp == null ? "network error" : "http status " + resp.statusCode);
            return;
        }
        File file = new File(req.savePath, TextUtils.isEmpty(req.fileName) ? "patch" : req.fileName);
        String path;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(resp.body);
            } finally {
                out.close();
            }
            path = file.getCanonicalPath();
        } catch (IOException e) {
            listener.onFailure(req.url, -2, String.valueOf(e));
            return;
        }
        listener.onSuccess(path, HmacUtils.sign(resp.body, appSecret));
    }
}
