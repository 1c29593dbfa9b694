/*
 * Overview: Caches a shelf book's chapters for offline reading. createDownloadTask fetches the
 * server's chapter list, stores it through BookRepository and then calls downloadChapters. That
 * method fires one request per chapter and saves each returned text as a file. finishOne counts
 * the callbacks in the two shared counters and reports to the view once every chapter has
 * answered.
 */
package com.ixterix.read.presenter;

import android.content.Context;
import android.util.Log;

import com.ixterix.read.App;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.presenter.contract.BookShelfContract;
import com.ixterix.read.ui.base.RxPresenter;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.OkHttpUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mView comes from RxPresenter and must be attached before createDownloadTask runs, because every
 * callback reports to it.
 */
public class BookShelfPresenter extends RxPresenter<BookShelfContract.View> implements BookShelfContract.Presenter {
    /**
     * Chapters that have answered, successful or not. downloadChapters resets it, so it counts
     * only the latest call's requests.
     */
    private int loadFinshNums;
    /**
     * Chapters that failed, either on the network or with a non-200 code. finishOne reads it once
     * all have answered.
     */
    private int loadFailNums;

    /**
     * 缓存书中的章节：先从服务器取章节列表，存为本地目录，再缓存书带来的章节（如购买的章节），没有时缓存整个列表。
     * 全部完成后调用 complete()，有章节失败时调用 showError()。
     */
    @Override
    public void createDownloadTask(final CollBookBean collBookBean) {
        final String bookId = collBookBean.get_id();
        // Read from the same "xers" preferences file App opens. With no saved token, the literal
        // text "null" is sent.
        final String accessToken = App.getAppContext().getSharedPreferences("xers", Context.MODE_PRIVATE).getString("accessToken", "null");
        // pageSize=10000 asks for the whole chapter list in one response.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/book/chapterList/" + bookId + "?accessToken=" + accessToken + "&pageSize=10000",
                new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        Log.d("TAG", "章节列表==" + e);
                        mView.showError();
                    }

                    @Override
                    public void requestSuccess(String result) throws Exception {
                        JSONObject object1 = new JSONObject(result);
                        // A non-200 code ends the task with showError; no chapters are saved or
                        // downloaded.
                        if (!"200".equals(object1.optString("code"))) {
                            mView.showError();
                            return;
                        }
                        // Chapters are read from data.content; each entry's fields are copied with
                        // getString, so a missing key throws out of this callback.
                        JSONArray jsonArray = object1.getJSONObject("data").getJSONArray("content");
                        List<BookChapterBean> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            BookChapterBean bean = new BookChapterBean();
                            // The id is a 16-character MD5 of chapterId, so the same chapter
                            // always gets the same id.
                            bean.setId(MD5Utils.strToMd5By16(object.getString("chapterId")));
                            bean.setBookId(object.getString("bookId"));
                            bean.setChapterId(object.getString("chapterId"));
                            bean.setTitle(object.getString("title"));
                            bean.setLink(object.getString("chapterId"));
                            bean.setCharge(object.getString("charge"));
                            bean.setPay(object.getString("pay"));
                            bean.setNeedPay(object.getString("needPay"));
                            bean.setFee(object.getString("fee"));
                            list.add(bean);
                        }
                        // Replaces this book's stored chapter list before any download starts, so
                        // the table of contents is saved even if chapters fail.
                        BookRepository.getInstance().saveBookChaptersWithAsync(list);
                        List<BookChapterBean> chapters = collBookBean.getBookChapters();
                        // Chapters the book brought, such as purchased ones, take priority; a null
                        // or empty list falls back to the full list.
                        downloadChapters(bookId, chapters == null || chapters.isEmpty() ? list : chapters, accessToken);
                    }
                });
    }

    private void downloadChapters(final String bookId, List<BookChapterBean> chapters, String accessToken) {
        // Captured once and passed to every callback; finishOne compares the finished count
        // against it.
        final int size = chapters.size();
        loadFinshNums = 0;
        loadFailNums = 0;
        // With no chapters no callback would ever fire, so completion is reported here at once.
        if (size == 0) {
            mView.complete();
            return;
        }
        // Every request starts without waiting for the others, so callbacks arrive in any order.
        for (BookChapterBean chapter : chapters) {
            OkHttpUrls.getAsync("https://api.reader.example/mobile/book/content/" + bookId + "/" + chapter.getChapterId() + "?accessToken=" + accessToken,
                    new OkHttpUrls.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            Log.d("TAG", "章节==" + e);
                            loadFailNums++;
                            // A failed request still counts as finished, so the task can end.
                            finishOne(size);
                        }

                        @Override
                        public void requestSuccess(String result) throws Exception {
                            JSONObject object1 = new JSONObject(result);
                            // Only a 200 code saves text, stored under chapterName from the
                            // response.
                            if ("200".equals(object1.optString("code"))) {
                                JSONObject object2 = object1.getJSONObject("data");
                                // 以章节名缓存（与章节列表的 title 相同）
                                BookRepository.getInstance().saveChapterInfo(bookId,
                                        object2.getString("chapterName"), object2.getString("content"));
                            } else {
                                // A non-200 answer counts as a failure but still reaches
                                // finishOne.
                                loadFailNums++;
                            }
                            finishOne(size);
                        }
                    });
        }
    }

    /**
     * Reports once, when the finished count reaches size. For size 3 with one failure, the third
     * callback brings the count to 3 and, with loadFailNums at 1, calls showError; with no
     * failures it calls complete.
     */
    private void finishOne(int size) {
        loadFinshNums++;
        if (loadFinshNums == size) {
            if (loadFailNums == 0) {
                mView.complete();
            } else {
                mView.showError();
            }
        }
    }
}
