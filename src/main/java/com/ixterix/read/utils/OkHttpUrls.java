/*
 * Runs HTTP requests on OkHttp's own threads and hands the outcome to a DataCallBack on the main
 * thread. getAsync and postAsync only build a Request. deliver enqueues it on one shared client,
 * and each OkHttp callback posts a Runnable to a main-looper Handler. A null callBack is allowed,
 * and the outcome is then dropped.
 */
package com.ixterix.read.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET and form POST. Both callbacks run on the main thread; whatever requestSuccess
 * throws is caught and logged. The body is handed to requestSuccess whatever the HTTP status.
 */
public class OkHttpUrls {
    /**
     * Shared by every request, so all calls go through one dispatcher and connection pool.
     */
    private static OkHttpClient mClient = new OkHttpClient();
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DataCallBack {
        void requestFailure(Request request, IOException e);

        void requestSuccess(String result) throws Exception;
    }

    public static void getAsync(String url, DataCallBack callBack) {
        Request request = new Request.Builder().url(url).build();
        deliver(request, callBack);
    }

    /**
     * Sends params as form fields; a null value is left out.
     */
    public static void postAsync(String url, Map<String, String> params, DataCallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map, or one holding only null values, still sends a POST, with an empty form
        // body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        deliver(request, callBack);
    }

    private static void deliver(final Request request, final DataCallBack callBack) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Posted to the main thread so the callback can touch views directly.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.requestFailure(request, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's background thread, because string() blocks on
                // the network. Only the finished string is passed to the main thread.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callBack != null) {
                                callBack.requestSuccess(result);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                });
            }
        });
    }
}
