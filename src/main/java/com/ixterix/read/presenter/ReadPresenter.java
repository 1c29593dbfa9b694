/*
 * Fetches a book's chapter list and chapter texts over HTTP with OkHttpUrls and parses the JSON
 * replies by hand. loadCategory and loadBuyCategory build the same BookChapterBean list and differ
 * only in which view method receives it. loadChapter starts one request per chapter and saves each
 * body through BookRepository. It uses the shared counter loadFinshNums and a cancellable
 * mChapterSub so that only the latest batch reports finishChapter. detachView cancels that batch.
 */
package com.ixterix.read.presenter;

import android.content.SharedPreferences;
import android.util.Log;

import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.ChapterInfoBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.presenter.contract.ReadContract;
import com.ixterix.read.ui.base.RxPresenter;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.widget.page.TxtChapter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

public class ReadPresenter extends RxPresenter<ReadContract.View> implements ReadContract.Presenter {
    private static final String TAG = "ReadPresenter";
    /**
     * Not a real reactive stream: it only wraps the cancelled flag of the current loadChapter
     * batch, so cancel() silences that batch's callbacks.
     */
    private Subscription mChapterSub;
    private SharedPreferences spf;
    private String accessToken;
    /**
     * Number of chapter callbacks counted for the current batch; it is reset by every loadChapter
     * call and compared with the batch size to decide when to call finishChapter.
     */
    int loadFinshNums = 0;

    /**
     * Requests up to 10000 chapters in one page, then rebuilds the list from the reply. On failure
     * the view gets errorChapter; on success it gets showCategory.
     */
    @Override
    public void loadCategory(final String bookId, String accessToken) {
        final List<BookChapterBean> bookChapterBeen = new ArrayList<>();
        OkHttpUrls.getAsync("https://api.reader.example/mobile/book/chapterList/" + bookId + "?accessToken=" + accessToken + "&pageSize=10000",
                new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        Log.d("TAG", "章节列表==" + e);
                        mView.errorChapter("章节加载失败");
                    }

                    @Override
                    public void requestSuccess(String result) throws Exception {
                        Log.d("TAG", "章节列表==》》" + result);
                        JSONObject object1 = new JSONObject(result);
                        // A reply that has no "code" key, or a code other than "200", leaves the
                        // view without any callback.
                        if (object1.has("code")) {
                            if ("200".equals(object1.getString("code"))) {
                                // The list is emptied before filling, so the view receives only
                                // this reply's chapters.
                                bookChapterBeen.clear();
                                String data = object1.getString("data");
                                JSONObject object2 = new JSONObject(data);
                                String content = object2.getString("content");
                                JSONArray jsonArray = new JSONArray(content);
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String chapterId = object.getString("chapterId"); // 章节id
                                    // This book id is read from each JSON entry and shadows the
                                    // method parameter, so the stored id comes from the server.
                                    String bookId = object.getString("bookId"); // 书id
                                    String title = object.getString("title"); // 章节名称
                                    String ordinal = object.getString("ordinal"); // 排序字段
                                    String charge = object.getString("charge"); // 是否计费
                                    String pay = object.getString("pay"); // 是否购买
                                    String needPay = object.getString("needPay"); // 是否需要钱购买
                                    String volumeId = object.getString("volumeId"); // 分卷的id
                                    String fee = object.getString("fee");

                                    BookChapterBean beanResult = new BookChapterBean();
                                    // The bean id is a hash of the chapter id computed by
                                    // MD5Utils.strToMd5By16, so the same chapter always gets the
                                    // same id. The chapter id itself is also kept as the link.
                                    beanResult.setId(MD5Utils.strToMd5By16(chapterId));
                                    beanResult.setBookId(bookId);
                                    beanResult.setTitle(title);
                                    beanResult.setChapterId(chapterId);
                                    beanResult.setNeedPay(needPay);
                                    beanResult.setPay(pay);
                                    beanResult.setFee(fee);
                                    beanResult.setCharge(charge);
                                    beanResult.setLink(chapterId);
                                    bookChapterBeen.add(beanResult);


                                }
                                // Called once after the whole array is parsed; an empty array
                                // still calls showCategory with an empty list.
                                mView.showCategory(bookChapterBeen);
                            }
                        }
                    }
                });


    }

    /**
     * Same request and parsing as loadCategory, but the finished list goes to showBuyCategory, so
     * the view can tell a purchase-list load from a reading-list load.
     */
    @Override
    public void loadBuyCategory(String bookId, String accessToken) {
        final List<BookChapterBean> bookChapterBeen = new ArrayList<>();
        OkHttpUrls.getAsync("https://api.reader.example/mobile/book/chapterList/" + bookId + "?accessToken=" + accessToken + "&pageSize=10000",
                new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        Log.d("TAG", "章节列表==" + e);
                        mView.errorChapter("章节加载失败");
                    }

                    @Override
                    public void requestSuccess(String result) throws Exception {
                        Log.d("TAG", "章节列表==》》" + result);
                        JSONObject object1 = new JSONObject(result);
                        if (object1.has("code")) {
                            if ("200".equals(object1.getString("code"))) {
                                bookChapterBeen.clear();
                                String data = object1.getString("data");
                                JSONObject object2 = new JSONObject(data);
                                String content = object2.getString("content");
                                JSONArray jsonArray = new JSONArray(content);
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject object = jsonArray.getJSONObject(i);
                                    String chapterId = object.getString("chapterId"); // 章节id
                                    String bookId = object.getString("bookId"); // 书id
                                    String title = object.getString("title"); // 章节名称
                                    String ordinal = object.getString("ordinal"); // 排序字段
                                    String charge = object.getString("charge"); // 是否计费
                                    String pay = object.getString("pay"); // 是否购买
                                    String needPay = object.getString("needPay"); // 是否需要钱购买
                                    String volumeId = object.getString("volumeId"); // 分卷的id
                                    String fee = object.getString("fee");

                                    BookChapterBean beanResult = new BookChapterBean();
                                    beanResult.setId(MD5Utils.strToMd5By16(chapterId));
                                    beanResult.setBookId(bookId);
                                    beanResult.setTitle(title);
                                    beanResult.setChapterId(chapterId);
                                    beanResult.setNeedPay(needPay);
                                    beanResult.setPay(pay);
                                    beanResult.setFee(fee);
                                    beanResult.setCharge(charge);
                                    beanResult.setLink(chapterId);
                                    bookChapterBeen.add(beanResult);


                                }
                                mView.showBuyCategory(bookChapterBeen);
                            }
                        }
                    }
                });


    }

    /**
     * Fires all chapter requests at once, without waiting for one to finish before starting the
     * next, and counts their callbacks. finishChapter fires when the count reaches the number of
     * chapters passed in. With an empty list no request is made and finishChapter is never called.
     */
    @Override
    public void loadChapter(final String bookId, List<TxtChapter> bookChapters, String accessToken) {


        final int size = bookChapters.size();// 要下载的章节数量
        loadFinshNums = 0; // 记录 下载完成数

        // Cancelling the previous batch first sets its flag, so late replies from it return before
        // touching loadFinshNums, which was just reset for this batch.
        if (mChapterSub != null) mChapterSub.cancel();
        // 取消后，之前请求的回调不再计数，也不再通知界面
        final boolean[] cancelled = {false};
        // A one-element array is used so the anonymous callbacks can share and later see the flag
        // that cancel() sets.
        mChapterSub = new Subscription() {
            @Override
            public void request(long n) {
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        final List<ChapterInfoBean> chapterInfos = new ArrayList<>(bookChapters.size());
        final Queue<String> titles = new ArrayDeque<>(bookChapters.size());
        // Replies may arrive in any order, so chapterInfos fills in completion order, not in the
        // order of bookChapters.
        for (int i = 0; i < size; ++i) {
            final TxtChapter bookChapter = bookChapters.get(i);
            // 网络请求并缓存章节
            OkHttpUrls.getAsync("https://api.reader.example/mobile/book/content/" + bookId + "/" + bookChapter.getChapterId() + "?accessToken=" + accessToken,
                    new OkHttpUrls.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            Log.d("TAG", "章节==" + e);
                            // A failed request still counts toward the total; otherwise one
                            // network error would stop finishChapter from ever firing.
                            if (cancelled[0]) return;
                            loadFinshNums++;
                            // Example: with three chapters where the first two succeed and the
                            // third fails, the counts run 1, 2, 3, and the failure callback is the
                            // one that calls finishChapter.
                            if (loadFinshNums == size) {
                                mView.finishChapter();
                            }
                        }

                        @Override
                        public void requestSuccess(String result) throws Exception {
                            Log.d("TAG", "章节内容==》" + result);
                            if (cancelled[0]) return;
                            // The count is raised before the reply is parsed, so a reply with a
                            // non-200 code still counts as finished.
                            loadFinshNums++;
                            JSONObject object1 = new JSONObject(result);
                            if (object1.has("code")) {
                                if ("200".equals(object1.getString("code"))) {
                                    String data = object1.getString("data");
                                    JSONObject object2 = new JSONObject(data);

                                    String chapterName = object2.getString("chapterName");
                                    String content = object2.getString("content");
                                    String fee = object2.getString("fee");

                                    ChapterInfoBean infoBean = new ChapterInfoBean();
                                    infoBean.setBody(content);
                                    infoBean.setTitle(chapterName);
                                    infoBean.setFee(fee);
                                    chapterInfos.add(infoBean); // 当前章节信息
                                    // The title is added and polled at once, so the saved chapter
                                    // is keyed by this callback's own chapter title.
                                    titles.add(bookChapter.getTitle());
                                    BookRepository.getInstance().saveChapterInfo(bookId, titles.poll(), infoBean.getBody());



                                }
                            } else {
                                mView.errorChapter(object1.getString("errorMsg"));
                            }
                            // Checked after every success callback, whatever the code. Only the
                            // callback that brings the count up to size calls finishChapter.
                            if (loadFinshNums == size) {
                                mView.finishChapter();
                            }

                        }
                    });
        }

    }

    /**
     * Cancelling after the base detach makes any callbacks still pending return early instead of
     * calling the detached view.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (mChapterSub != null) {
            mChapterSub.cancel();
        }
    }

}
