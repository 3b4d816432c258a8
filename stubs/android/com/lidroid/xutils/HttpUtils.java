// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served): a real HTTP request through HttpURLConnection
// on a background thread, the answer handed to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final int TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private static final AtomicInteger OUT = new AtomicInteger();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Requests sent whose answer is not yet posted to the main thread (a test waits for none before it ends). */
    public static int inFlight() {
        return OUT.get();
    }

    /**
     * Sends the request: the params go in the body as a UTF-8 form (POST).
     * onSuccess / onFailure are called on the main thread.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        // Unlike xUtils, whose send returns an HttpHandler and also calls onStart and onLoading,
        // this returns nothing and only ever calls onSuccess or onFailure.
        OUT.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseInfo<String> info = null;
                HttpException error = null;
                try {
                    info = execute(method, url, params);
                } catch (HttpException e) {
                    error = e;
                }
                final ResponseInfo<String> fInfo = info;
                final HttpException fError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (fError == null) {
                            callBack.onSuccess(fInfo);
                        } else {
                            callBack.onFailure(fError, fError.getMessage());
                        }
                    }
                });
                OUT.decrementAndGet();
            }
        });
    }

    private static ResponseInfo<String> execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        String body = params == null ? "" : params.getBody();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            byte[] bytes = body.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            if (code >= 300) {
                String text = read(conn.getErrorStream(), conn.getContentType());
                // xUtils' HttpException carries the status code; here onFailure gets only the
                // error body or the reason phrase.
                throw new HttpException(text.length() > 0 ? text : conn.getResponseMessage(), null);
            }
            return new ResponseInfo<String>(read(conn.getInputStream(), conn.getContentType()));
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in, String contentType) throws IOException {
        if (in == null) {
            return "";
        }
        String charset = "UTF-8";
        if (contentType != null) {
            int i = contentType.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                charset = contentType.substring(i + 8).replace("\"", "").split(";")[0].trim();
            }
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString(charset);
        } finally {
            in.close();
        }
    }
}
