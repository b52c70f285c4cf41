/* Stand-in for xUtils 2's HttpUtils: HttpURLConnection on a thread, callbacks on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.*;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.*;
import java.net.*;

public class HttpUtils {
    private final int connTimeout;
    private final Handler main = new Handler(Looper.getMainLooper());

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        request(method.name(), url + "?" + params.getQueryString(), null, callBack);
    }

    /**
     * autoResume is ignored, so this stub always rewrites the whole file. Real xUtils with
     * autoResume true continues a partial download with a Range request.
     */
    public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        request("GET", url, new File(target), callBack);
    }

    private <T> void request(String method, String url, File target, RequestCallBack<T> callBack) {
        new Thread(() -> {
            main.post(callBack::onStart);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connTimeout);
                conn.setRequestMethod(method);
                if (conn.getResponseCode() / 100 != 2) {
                    throw new HttpException(conn.getResponseCode(), conn.getResponseMessage());
                }
                long total = conn.getContentLengthLong();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream(); OutputStream out = target == null ? text : new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        long loaded = current += n;
                        main.post(() -> callBack.onLoading(total, loaded, false));
                    }
                }
                Object result = target == null ? text.toString("UTF-8") : target;
                main.post(() -> callBack.onSuccess(new ResponseInfo<>((T) result)));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString());
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }
}
