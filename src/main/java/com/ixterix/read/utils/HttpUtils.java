/*
 * Wraps OkHttp to send asynchronous GET requests, form POSTs, multipart uploads and file
 * downloads, and hands each outcome to an OnRequestCallback on the Android main thread through one
 * shared main-looper Handler. Each public method builds a new OkHttpClient and Request, registers
 * the Call under the caller's Class tag so cancelCall can cancel every call for that tag, and then
 * enqueues it. All but uploadFilepicture first check connectivity with Utils.isNetworkConnected.
 * On OkHttp's worker thread, the Response goes to one of the private send* helpers, which parse
 * the body as JSON and post onSuccess when errcode is 0 and onError otherwise. The POST overloads
 * turn a params map into a fixed set of form fields, using parseParams for the JSON "params"
 * field, and some of them open and close a LoadingDialog around the request.
 */
package com.ixterix.read.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixterix.read.App;
import com.ixterix.read.bean.ErrorCode;
import com.ixterix.read.bean.HttpInfo;
import com.ixterix.read.weight.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpUtils {

    /**
     * Lazily created by getInstance. Every field of the class is static, so all instances share
     * the same call registry and Handler.
     */
    private static HttpUtils mHttpUtils;
    /**
     * Maps a caller's tag class to the calls started under it. Entries are added by putCall and
     * removed only by cancelCall, so calls that finish normally stay listed until their tag is
     * cancelled.
     */
    private static Map<Class<?>, List<Call>> callsMap = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, whichever
     * OkHttp worker thread produced the result.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public final static int MESSAGE_POST_SUCCESS = 1;

    /**
     * Synchronized so that two threads calling at the same time cannot each see null and create
     * separate instances.
     */
    public static synchronized HttpUtils getInstance() {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
        return mHttpUtils;
    }

    /**
     * 添加Calls
     *
     * @param info
     * @param call
     */
    public static void putCall(HttpInfo info, Call call) {
        // A call whose HttpInfo has no tag is never registered, so cancelCall cannot reach it. The
        // first call for a tag creates a new list, and later calls are appended to it. For
        // example, two get() calls tagged with the same Activity class leave one list holding both
        // calls.
        if (info.getTag() != null) {
            List<Call> calls = callsMap.get(info.getTag());
            if (calls == null) {
                List<Call> callsValues = new LinkedList<>();
                callsValues.add(call);
                callsMap.put(info.getTag(), callsValues);
            } else {
                calls.add(call);
            }
        }
    }

    /**
     * 根据tag取消请求
     *
     * @param tag
     */
    public void cancelCall(Class<?> tag) {
        // Cancels each listed call that is not already cancelled, then removes the tag so that a
        // later putCall starts a fresh list. An unknown tag, or one already cancelled, does
        // nothing.
        List<Call> calls = callsMap.get(tag);
        if (calls != null) {
            for (Call call : calls) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
            callsMap.remove(tag);
        }
    }

    /**
     * Runs on the OkHttp thread and does nothing when callback is null, not even reading the body.
     * Example: the body {"errcode":0,"data":…} posts onSuccess with the parsed object;
     * {"errcode":5} posts onError(CODE_REQUEST, generic text); a non-JSON body such as an HTML
     * error page makes the JSONObject constructor throw and leads to onError(res.code(), body),
     * for example 500 with the raw text.
     */
    private void sendSuccessResultCallback(final Call mCall, final Response res, final OnRequestCallback callback) throws IOException {
        if (callback != null) {
            // string() reads the whole body, so the body is consumed here and cannot be read
            // again from res; the text is kept for the error callback.
            final String body = res.body().string();
            try {
                final JSONObject obj = new JSONObject(body);
                // optInt returns 0 when the key is missing or not numeric, so any JSON object
                // without an errcode field counts as success.
                if (obj.optInt("errcode") == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(obj);
                        }
                    });
                } else {
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The status code is still readable after the body has been
                                // consumed. If the call to the listener throws, it gets one more
                                // onError with the generic message.
                                callback.onError(res.code(), body);
                            } catch (Exception e) {
                                callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Posts a Runnable that reports an error to the callback. The code and text it sends come from
     * calling execute() on the same Call again, and whenever anything in that Runnable throws, the
     * listener gets CODE_REQUEST and the generic request-failed message instead.
     */
    private void sendErrorResultCallback(final Call mCall, final OnRequestCallback callback) throws IOException {
        if (callback != null) {
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onError(mCall.execute().code(), mCall.execute().body().string());
                        } catch (Exception e) {
                            callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                        }
                    }
                });
            } catch (Exception e) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onError(mCall.execute().code(), mCall.execute().body().string());
                            } catch (Exception e) {
                                callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Used when building or enqueueing a request throws before any Call exists, so it always sends
     * the generic CODE_REQUEST message. It checks callback for null inside the Runnable and
     * discards any exception the listener throws.
     */
    private void sendErrorResultCallback(final OnRequestCallback callback) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * num carries the percentage as text and file carries the total content length as text, both
     * built by the download loops. For example, "42" and "1048576" mean 42 percent of a 1 MB body.
     */
    private void sendDownloadProcessCallback(final String num, final String file, final OnRequestCallback callback) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onProgress(num, file);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A download has no JSON body to parse, so completion is reported with a new, empty
     * JSONObject.
     */
    private void sendDownloadSuccessResultCallback(final OnRequestCallback callback) throws IOException {
        try {
            if (callback != null) {
                final JSONObject obj = new JSONObject();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(obj);
                    }
                });
            } else {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ErrorCode.CODE_DOWNLOAD, "文件下载失败");
                        }
                    });
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onError(ErrorCode.CODE_DOWNLOAD, "文件下载失败");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Shared error path for both download methods: it posts CODE_DOWNLOAD with the download-failed
     * text and ignores a null callback or an exception from the listener.
     */
    private void sendDownloadErrorResultCallback(final OnRequestCallback callback) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onError(ErrorCode.CODE_DOWNLOAD, "文件下载失败");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Static because the static upload methods call it. It sends CODE_UPLOAD with the
     * upload-failed text.
     */
    private static void sendUploadErrorResultCallback(final OnRequestCallback callback) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.onError(ErrorCode.CODE_UPLOAD, "文件上传失败");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same parsing rules as sendSuccessResultCallback, in a static form for the upload methods. A
     * non-zero errcode is reported with CODE_REQUEST, not CODE_UPLOAD.
     */
    private static void sendUploadSuccessResultCallback(final Call mCall, final Response res, final OnRequestCallback callback) throws IOException {
        if (callback != null) {
            final String body = res.body().string();
            try {
                final JSONObject obj = new JSONObject(body);
                if (obj.optInt("errcode") == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(obj);
                        }
                    });
                } else {
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onError(res.code(), body);
                            } catch (Exception e) {
                                callback.onError(ErrorCode.CODE_REQUEST, "数据请求失败");
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Streams the response body into a file named "test" inside the directory fileUrl, posting
     * progress after every chunk it reads. A transport failure goes to sendErrorResultCallback.
     * When offline, onError runs right away on the caller's thread instead of being posted to the
     * main thread.
     */
    public void DownloadFile(Class<?> tag, String url, final String fileUrl, final OnRequestCallback callback) {
        try {
            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                final Call mCall = okHttpClient.newCall(request);
                putCall(new HttpInfo(url, tag), mCall);
                // The Call is registered before it is enqueued, so cancelCall can reach it while
                // it is still in flight.
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (call != null) {
                                sendErrorResultCallback(call, callback);
                            }
                        } catch (Exception e1) {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        // Each read returns at most 2048 bytes, so progress is posted at least
                        // once per 2 KB. A 1 MB body produces at least 512 progress Runnables.
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        String savePath = fileUrl;
                        try {
                            is = response.body().byteStream();
                            // A non-2xx status is reported as a download error before any file is
                            // opened. The byte stream already obtained is closed in the finally
                            // block.
                            if (!response.isSuccessful()) {
                                sendDownloadErrorResultCallback(callback);
                                return;
                            }
                            // Worked example: with total 10000, after the first 2048 bytes sum *
                            // 1.0f / total * 100 is 20.48, which the int cast turns into 20. The
                            // float step is there because integer division would give 0 until the
                            // last chunk.
                            long total = response.body().contentLength();
                            File file = new File(savePath, "test");
                            // FileOutputStream without the append flag truncates, so every
                            // download replaces the previous "test" file in that directory.
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                int progress = (int) (sum * 1.0f / total * 100);
                                //下载中
                                sendDownloadProcessCallback(progress + "", total + "", callback);
                            }
                            // Flushed before success is reported. The stream itself is closed
                            // afterwards, in the finally block.
                            fos.flush();
                            //下载完成
                            sendDownloadSuccessResultCallback(callback);
                        } catch (Exception e) {
                            // Any exception from reading, writing or opening the file, including
                            // an IOException from read, ends up as a single download error.
                            sendDownloadErrorResultCallback(callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                            // Each close has its own try, so a failure closing the input stream
                            // does not stop the output stream from being closed.
                            try {
                                if (is != null)
                                    is.close();
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built, such as the
            // IllegalArgumentException Request.Builder.url throws for a malformed URL. The error
            // is posted to the main thread.
            sendDownloadErrorResultCallback(callback);
        }
    }

    /**
     * Works like DownloadFile, with two differences: progress posts happen only when isProcess is
     * true, and a transport failure is reported as a download error instead of going through
     * sendErrorResultCallback.
     */
    public void downloadFile(Class<?> tag, String url, final String fileUrl, final boolean isProcess, final OnRequestCallback callback) {
        try {
            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                final Call mCall = okHttpClient.newCall(request);
                putCall(new HttpInfo(url, tag), mCall);
                mCall.enqueue(new Callback() {
                    // Unlike DownloadFile, a transport failure here goes straight to the
                    // CODE_DOWNLOAD error.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (call != null) {
                                sendDownloadErrorResultCallback(callback);
                            }
                        } catch (Exception e1) {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        String savePath = fileUrl;
                        try {
                            is = response.body().byteStream();
                            if (!response.isSuccessful()) {
                                sendDownloadErrorResultCallback(callback);
                                return;
                            }
                            long total = response.body().contentLength();
                            File file = new File(savePath, "test");
                            fos = new FileOutputStream(file);
                            long sum = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // The percentage is computed for every chunk even when isProcess
                                // is false. Only the post depends on the flag.
                                int progress = (int) (sum * 1.0f / total * 100);
                                // 下载中
                                if (isProcess) {
                                    sendDownloadProcessCallback(progress + "", total + "", callback);
                                }
                            }
                            fos.flush();
                            // 下载完成
                            sendDownloadSuccessResultCallback(callback);
                        } catch (Exception e) {
                            sendDownloadErrorResultCallback(callback);
                        } finally {
                            // Both streams are closed before the cancel check, the reverse of the
                            // order in DownloadFile.
                            try {
                                if (is != null)
                                    is.close();
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            sendDownloadErrorResultCallback(callback);
        }
    }

    /**
     * Builds a multipart POST in which each filemap value is a file path and each hashMap entry
     * becomes a text part. hashMap must be non-null whenever filemap has entries, because it is
     * read for "imgname". Otherwise the NullPointerException lands in the outer catch and comes
     * back as an upload error.
     */
    public static void uploadFile(Class<?> tag, String url, HashMap<String, String> hashMap, HashMap<String, String> filemap, final OnRequestCallback callback) {
        try {
            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();

                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
                // Setting FORM makes the body multipart/form-data. Without it, OkHttp's
                // MultipartBody.Builder defaults to multipart/mixed.
                multipartBodyBuilder.setType(MultipartBody.FORM);//不能少
                MediaType.parse("multipart/form-data; charset=utf-8");
                if (filemap != null && filemap.size() > 0) {
                    for (Map.Entry<String, String> entry : filemap.entrySet()) {
                        File file = new File(entry.getValue());
                        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                        String imgname = hashMap.get("imgname");
                        // Both a missing value and the literal text "null" fall back to "idImage".
                        // Example: imgname "avatar" names every file part "avatar". All files
                        // share one part name, and each part's filename is the full path taken
                        // from filemap.
                        if (imgname != null && !"null".equals(imgname)) {
                            multipartBodyBuilder.addFormDataPart(imgname, entry.getValue(), fileBody);
                        } else {
                            multipartBodyBuilder.addFormDataPart("idImage", entry.getValue(), fileBody);
                        }
                    }
                }
                // Every hashMap entry, including imgname itself, is also sent as a plain text
                // field.
                if (hashMap != null && hashMap.size() > 0) {
                    for (String s : hashMap.keySet()) {
                        multipartBodyBuilder.addFormDataPart(s, hashMap.get(s));
                    }
                }
                Request request = new Request.Builder().post(multipartBodyBuilder.build()).url(url).build();
                final Call mCall = okHttpClient.newCall(request);
                putCall(new HttpInfo(url, tag), mCall);
                // Failures and responses go to the static upload helpers. Here an exception while
                // reading the body is reported with CODE_UPLOAD.
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (callback != null) {
                                sendUploadErrorResultCallback(callback);
                            }
                        } catch (Exception e1) {
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        // sendUploadSuccessResultCallback handles errcode and non-JSON bodies
                        // itself. Only an IOException from reading the body reaches this catch.
                        try {
                            if (call != null) {
                                sendUploadSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendUploadErrorResultCallback(callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    // Offline: the callback runs right away on the caller's thread and nothing is
                    // registered or enqueued.
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                sendUploadErrorResultCallback(callback);
            }
        }
    }

    /**
     * 上传图像
     *
     * @param tag
     * @param url
     * @param hashMap
     * @param filemap
     * @param callback
     */
    public static void uploadFilepicture(Class<?> tag, String url, HashMap<String, String> hashMap, HashMap<String, Object> filemap, final OnRequestCallback callback) {
        try {

            OkHttpClient okHttpClient = new OkHttpClient();

            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);//不能少
            MediaType.parse("multipart/form-data; charset=utf-8");
            if (filemap != null && filemap.size() > 0) {
                for (Map.Entry<String, Object> entry : filemap.entrySet()) {
                    Object object = entry.getValue();
                    RequestBody fileBody = null;
                    if (object instanceof File) {
                        fileBody = RequestBody.create(MediaType.parse("image/*"), (File) object);
                        multipartBodyBuilder.addFormDataPart("file", "aa.jpg", fileBody);
                    }
                }
            }

            // Text fields are added after the file parts, in the map's iteration order.
            if (hashMap != null && hashMap.size() > 0) {
                for (String s : hashMap.keySet()) {
                    multipartBodyBuilder.addFormDataPart(s, hashMap.get(s));
                }
            }
            Request request = new Request.Builder().post(multipartBodyBuilder.build()).url(url).build();
            final Call mCall = okHttpClient.newCall(request);
            putCall(new HttpInfo(url, tag), mCall);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        if (callback != null) {
                            sendUploadErrorResultCallback(callback);
                        }
                    } catch (Exception e1) {
                    } finally {
                        if (mCall.isCanceled()) {
                            mCall.cancel();
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {
                    try {
                        if (call != null) {
                            sendUploadSuccessResultCallback(call, res, callback);
                        }
                    } catch (Exception e) {
                        sendUploadErrorResultCallback(callback);
                    } finally {
                        if (mCall.isCanceled()) {
                            mCall.cancel();
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                sendUploadErrorResultCallback(callback);
            }
        }


    }


    /**
     * A body-less GET whose JSON response goes through sendSuccessResultCallback. Transport
     * failures, and exceptions while reading the body, go through sendErrorResultCallback(call,
     * callback).
     */
    public void get(Class<?> tag, String url, final OnRequestCallback callback) {
        try {

            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("content-type", "application/json;charset:utf-8");
                builder.get();
                final Call mCall = okHttpClient.newCall(builder.build());
                putCall(new HttpInfo(url, tag), mCall);
                // In every callback path, the finally block runs after the result has been posted,
                // and it does nothing while the call is still uncancelled.
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (call != null) {
                                sendErrorResultCallback(call, callback);
                            }
                        } catch (Exception e1) {
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        try {
                            if (call != null) {
                                sendSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendErrorResultCallback(call, callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            // Reached when building or enqueueing throws, for example for a malformed URL. The
            // generic request error is posted.
            sendErrorResultCallback(callback);
        }
    }

    /**
     * POST with no form fields. OkHttp's Request.Builder.post needs a non-null body for POST, so
     * an empty FormBody is built.
     */
    public void post(Class<?> tag, String url, final OnRequestCallback callback) {
        try {

            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();//创建OkHttpClient对象。
                FormBody.Builder formbody = new FormBody.Builder();//创建表单请求体
                FormBody formBody = formbody.build();//创建表单对象

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("content-type", "application/json;charset:utf-8");
                builder.post(formBody);
                //创建Call
                final Call mCall = okHttpClient.newCall(builder.build());
                putCall(new HttpInfo(url, tag), mCall);
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (call != null) {
                                sendErrorResultCallback(call, callback);
                            }
                        } catch (Exception e1) {
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        try {
                            if (call != null) {
                                sendSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendErrorResultCallback(call, callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            sendErrorResultCallback(callback);
        }
    }

    /**
     * Sends a fixed form: service and method copied from params, a constant source, type "1", and
     * params holding parseParams' JSON of the map. FormBody.Builder.add does not accept null, so a
     * map without "service" or "method" throws here and the outer catch reports the generic
     * request error.
     */
    public void post(Class<?> tag, String url, Map<String, String> params, final OnRequestCallback callback) {
        try {

            if (Utils.isNetworkConnected(App.getAppContext())) {
                OkHttpClient okHttpClient = new OkHttpClient();// 创建OkHttpClient对象。
                // Example: {service:"user", method:"login", phone:"123"} yields service=user,
                // method=login, the fixed source, type=1, and
                // params={"service":"user","method":"login","phone":"123"}.
                FormBody.Builder formbody = new FormBody.Builder()//创建表单请求体
                        .add("service", params.get("service"))
                        .add("method", params.get("method"))
                        .add("source", "yuenimei")
                        .add("type", "1")
                        .add("params", parseParams(params));
                FormBody formBody = formbody.build();//创建表单对象

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("content-type", "application/json;charset:utf-8");
                builder.post(formBody);

                //创建Call
                final Call mCall = okHttpClient.newCall(builder.build());
                putCall(new HttpInfo(url, tag), mCall);
                mCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            if (call != null) {
                                sendErrorResultCallback(call, callback);
                            }
                        } catch (Exception e1) {
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        try {
                            if (call != null) {
                                sendSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendErrorResultCallback(call, callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }
        } catch (Exception e) {
            sendErrorResultCallback(callback);
        }
    }

    /**
     * Same form as the four-argument overload but without the type field. When isShowLoading is
     * true, the dialog is shown before the connectivity check and closed on every path that
     * follows: offline, transport failure, response, and any exception thrown while building.
     */
    public void post(Class<?> tag, String url, Map<String, String> params, boolean isShowLoading, final OnRequestCallback callback) {
        try {
            // 显示加载
            if (isShowLoading) {
                LoadingDialog.showDialog(App.getAppContext(), "");
            }

            if (Utils.isNetworkConnected(App.getAppContext())) {

                OkHttpClient okHttpClient = new OkHttpClient();// 创建OkHttpClient对象。

                FormBody.Builder formbody = new FormBody.Builder()//创建表单请求体
                        .add("service", params.get("service"))
                        .add("method", params.get("method"))
                        .add("source", "yuenimei")
                        .add("params", parseParams(params));
                FormBody formBody = formbody.build();//创建表单对象

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("content-type", "application/json;charset:utf-8");
                builder.post(formBody);

                //创建Call
                final Call mCall = okHttpClient.newCall(builder.build());
                putCall(new HttpInfo(url, tag), mCall);
                mCall.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            // 请求失败关闭加载
                            if (isShowLoading) {
                                LoadingDialog.close();
                            }

                            if (call != null) {
                                sendErrorResultCallback(call, callback);
                            }
                        } catch (Exception e1) {
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        try {
                            // 请求成功后关闭加载
                            if (isShowLoading) {
                                LoadingDialog.close();
                            }
                            if (call != null) {
                                sendSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendErrorResultCallback(call, callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                // The dialog was already shown above, so the offline branch has to close it too.
                if (isShowLoading) {
                    LoadingDialog.close();
                }

                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }


        } catch (Exception e) {
            // 请求异常需要关闭加载
            if (isShowLoading) {
                LoadingDialog.close();
            }

            sendErrorResultCallback(callback);
        }
    }

    /**
     * Same as the five-argument overload, with isCache forwarded to LoadingDialog.showDialog. Its
     * onFailure has no finally block and catches only around sendErrorResultCallback, so an
     * exception while closing the dialog there is not caught.
     */
    public void post(Class<?> tag, String url, Map<String, String> params, boolean isShowLoading, boolean isCache, final OnRequestCallback callback) {
        try {
            // 显示加载
            if (isShowLoading) {
                LoadingDialog.showDialog(App.getAppContext(), "", isCache);
            }

            if (Utils.isNetworkConnected(App.getAppContext())) {

                OkHttpClient okHttpClient = new OkHttpClient();// 创建OkHttpClient对象。

                FormBody.Builder formbody = new FormBody.Builder()//创建表单请求体
                        .add("service", params.get("service"))
                        .add("method", params.get("method"))
                        .add("source", "yuenimei")
                        .add("params", parseParams(params));
                FormBody formBody = formbody.build();//创建表单对象

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                builder.addHeader("content-type", "application/json;charset:utf-8");
                builder.post(formBody);

                //创建Call
                final Call mCall = okHttpClient.newCall(builder.build());
                putCall(new HttpInfo(url, tag), mCall);
                mCall.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                        // 请求失败关闭加载
                        if (isShowLoading) {
                            LoadingDialog.close();
                        }

                        if (call != null) {
                            // sendErrorResultCallback declares IOException, so it is wrapped even
                            // though nothing else in this callback is.
                            try {
                                sendErrorResultCallback(call, callback);
                            } catch (Exception e1) {
                            }
                        }


                    }

                    @Override
                    public void onResponse(Call call, Response res) throws IOException {
                        try {

                            // 请求成功后关闭加载
                            if (isShowLoading) {
                                LoadingDialog.close();
                            }
                            if (call != null) {
                                sendSuccessResultCallback(call, res, callback);
                            }
                        } catch (Exception e) {
                            sendErrorResultCallback(call, callback);
                        } finally {
                            if (mCall.isCanceled()) {
                                mCall.cancel();
                            }
                        }
                    }
                });
            } else {
                if (isShowLoading) {
                    LoadingDialog.close();
                }

                if (callback != null) {
                    callback.onError(ErrorCode.CODE_ININTENT, "请检查网络连接");
                }
            }


        } catch (Exception e) {
            // 请求异常需要关闭加载
            if (isShowLoading) {
                LoadingDialog.close();
            }
            sendErrorResultCallback(callback);
        }
    }

    /**
     * 将参数转为Json串，跳过值为 service 或 method 的项
     *
     * @return
     */
    public static String parseParams(Map<String, String> params) {
        // Converts every entry to a JSON field, skipping an entry only when its value is "service"
        // or "method". Keys named service or method are kept. Because the return sits in finally,
        // any exception, including a NullPointerException from a null map, is discarded and the
        // fields built so far are returned; an empty or null map gives "{}".
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Example: {a:"service", b:"x"} becomes {"b":"x"}, because the entry is dropped
                // for its value, not its key.
                if (!TextUtils.equals("service", entry.getValue())) {
                    if (!TextUtils.equals("method", entry.getValue())) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return jsonObject.toString();
        }
    }

    /**
     * Results reach these methods through the main-thread Handler. onSuccess receives the parsed
     * response, or an empty object when a download completes; onError receives a code and a
     * message; onProgress receives the percentage and total length as strings. The offline onError
     * calls are the exception: they run directly on the thread that started the request.
     */
    public interface OnRequestCallback {
        void onStart();

        void onSuccess(JSONObject backObject);

        void onError(int error_code, String error_msg);

        void onProgress(String num, String file);
    }

}
