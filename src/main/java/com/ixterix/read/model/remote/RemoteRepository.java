/*
 * Overview: Loads post details and comment lists from HOST over HTTP with OkHttp and maps the JSON
 * onto PostDetailBean and CommentBean. Each public method returns a Single that builds its result
 * inside fromCallable, through getData and then toPost or toComments. A bad code, a network error
 * or a missing key reaches the subscriber as an error.
 */
package com.ixterix.read.model.remote;

import com.ixterix.read.model.bean.CommentBean;
import com.ixterix.read.model.bean.PostDetailBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 帖子详情与评论；请求在订阅所在的线程上同步执行
 */
public class RemoteRepository {
    /**
     * Base address that getData puts before every path.
     */
    private static final String HOST = "https://m.api.reader.example";
    private static RemoteRepository sInstance;
    /**
     * One OkHttpClient shared by all requests of the instance.
     */
    private OkHttpClient client = new OkHttpClient();

    public static synchronized RemoteRepository getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteRepository();
        }
        return sInstance;
    }

    public Single<PostDetailBean> getHelpsDetail(String id) {
        // fromCallable defers the request until subscription and repeats it on each new
        // subscription.
        return Single.fromCallable(() -> toPost(new JSONObject(getData("/mobile/post/helpsDetail/" + id))));
    }

    public Single<PostDetailBean> getReviewDetail(String id) {
        return Single.fromCallable(() -> toPost(new JSONObject(getData("/mobile/post/reviewDetail/" + id))));
    }

    public Single<List<CommentBean>> getBestComments(String id) {
        // Here data must be a JSON array; an object makes the JSONArray constructor throw, which
        // ends the Single with an error.
        return Single.fromCallable(() -> toComments(new JSONArray(getData("/mobile/post/bestComments/" + id))));
    }

    public Single<List<CommentBean>> getDetailBookComments(String id, int start, int limit) {
        // start and limit are added to the query string as given; nothing here checks their range.
        return Single.fromCallable(() -> toComments(new JSONArray(
                getData("/mobile/post/comments/" + id + "?start=" + start + "&limit=" + limit))));
    }

    /**
     * GET 请求，返回 {"code":"200","data":...} 中的 data
     */
    private String getData(String path) throws Exception {
        // execute blocks the calling thread until the response arrives.
        Response response = client.newCall(new Request.Builder().url(HOST + path).build()).execute();
        try {
            JSONObject obj = new JSONObject(response.body().string());
            // optString turns a numeric 200 into "200", so a string or number code both pass. A
            // missing code gives "" and fails.
            if (!"200".equals(obj.optString("code"))) {
                // The message is errorMsg if present, otherwise msg, otherwise an empty string.
                throw new IOException(obj.optString("errorMsg", obj.optString("msg")));
            }
            // Returns data as text, which each caller parses again as a JSONObject or JSONArray.
            return obj.getString("data");
        } finally {
            // Closed in finally so the connection is released on both the success and the error
            // path.
            response.close();
        }
    }

    /**
     * getString throws on any missing key, so one absent field fails the whole detail.
     */
    private PostDetailBean toPost(JSONObject obj) throws Exception {
        PostDetailBean bean = new PostDetailBean();
        bean.setId(obj.getString("id"));
        bean.setTitle(obj.getString("title"));
        bean.setContent(obj.getString("content"));
        bean.setAuthor(obj.getString("author"));
        bean.setCreatedAt(obj.getString("createdAt"));
        return bean;
    }

    private List<CommentBean> toComments(JSONArray array) throws Exception {
        List<CommentBean> list = new ArrayList<>();
        // Keeps the array's order; an empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            CommentBean bean = new CommentBean();
            bean.setId(obj.getString("id"));
            bean.setAuthor(obj.getString("author"));
            bean.setContent(obj.getString("content"));
            bean.setLikeCount(obj.getInt("likeCount"));
            bean.setCreatedAt(obj.getString("createdAt"));
            list.add(bean);
        }
        return list;
    }
}
