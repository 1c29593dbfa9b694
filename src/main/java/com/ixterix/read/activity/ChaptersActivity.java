/*
 * Loads the full chapter list of one book, shows it in a ListView and opens the reader at the
 * tapped chapter. onCreate shows a loading dialog, reads the access token plus the book id, name,
 * collected flag and CollBookBean from the launching intent, then calls initData. initData's
 * callback maps each JSON chapter to a BookChapterBean, saves the list through BookRepository and
 * binds it with showData. Each result path of the request dismisses the dialog. Row taps forward
 * the row index, the collected flag and the book object to ReadActivity.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.ChaptersAdapter;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.ui.activity.ReadActivity;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaptersActivity extends Activity {

    private ListView chapters_listview;
    private LoadingDialog dialog;
    private ImageView chapters_banck;
    /**
     * Intent extra keys read here and passed on unchanged to ReadActivity.
     */
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    private TextView bookname;
    private String bookName,bookId;
    private boolean isCollected = false;
    private CollBookBean mCollBook;
    
    
    private SharedPreferences spf;
    private String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_chapters_list);
        dialog = new LoadingDialog(this);
        dialog.setOnOutSide(true);
        // The dialog stays up until a branch of the request callback dismisses it.
        dialog.show();
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // getParcelableExtra returns null when the caller sent no book, and that value is then
        // forwarded to the reader as it is.
        mCollBook = (CollBookBean) getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        bookId = getIntent().getStringExtra("bookId");
        bookName = getIntent().getStringExtra("bookName");
        chapters_listview = findViewById(R.id.chapters_listview);
        bookname = findViewById(R.id.bookname);
        bookname.setText(bookName);
        chapters_banck = findViewById(R.id.chapters_banck);
        chapters_banck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The click listener is attached after the request starts, but rows can only be tapped
        // once showData has set an adapter.
        initData();
        chapters_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChaptersActivity.this, ReadActivity.class);
                intent.putExtra("chaptersToRead",true);
                // The row index equals the chapter's index in the server's order, because showData
                // binds the parsed list without reordering it.
                intent.putExtra("position",position);
                intent.putExtra(EXTRA_IS_COLLECTED, isCollected);
                intent.putExtra(EXTRA_COLL_BOOK, (Parcelable) mCollBook);
                startActivity(intent);

            }
        });

    }

    /**
     * Fetches the chapters in a single request, persists them, then builds the adapter.
     */
    private void initData() {
        final List<BookChapterBean> list = new ArrayList<>();

        // pageSize=10000 asks for the whole chapter list as one page instead of paging through it.
        String url = "https://m.api.bookreader.example/mobile/book/chapterList/"+bookId+"?accessToken=" + accessToken + "&pageSize=10000";
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                //访问失败
                Log.d("TAG","章节列表=="+request);
                // On failure the dialog is closed and the list stays empty, with only a log entry.
                dialog.dismiss();
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                //访问成功
                Log.d("TAG","章节列表==》》"+result);
                JSONObject jsonObject = new JSONObject(result);
                // A response without "code" shows its "errorMsg" as a toast; one with a code other
                // than "200" just closes the dialog.
                if (jsonObject.has("code")) {
                    if ("200".equals(jsonObject.getString("code"))) {
                        // The list is cleared before it is filled, so a repeated callback does not
                        // duplicate chapters.
                        list.clear();
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String content = jsonObject1.getString("content");
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObj = array.getJSONObject(i);
                            String chapterId = jsonObj.getString("chapterId");
                            // This local bookId shadows the field, so each chapter stores the book
                            // id sent in its own JSON record.
                            String bookId = jsonObj.getString("bookId");
                            String title = jsonObj.getString("title");
                            String ordinal = jsonObj.getString("ordinal");
                            String charge = jsonObj.getString("charge");
                            String pay = jsonObj.getString("pay");
                            String needPay = jsonObj.getString("needPay");
                            String volumeId = jsonObj.getString("volumeId");
                            String fee = jsonObj.getString("fee");
                            BookChapterBean bookChapterBean = new BookChapterBean();
                            // The id is derived from chapterId rather than from the row position;
                            // the chapter id also serves as the link below.
                            bookChapterBean.setId(MD5Utils.strToMd5By16(chapterId));
                            bookChapterBean.setBookId(bookId);
                            bookChapterBean.setTitle(title);
                            bookChapterBean.setChapterId(chapterId);
                            bookChapterBean.setNeedPay(needPay);
                            bookChapterBean.setPay(pay);
                            bookChapterBean.setFee(fee);
                            bookChapterBean.setCharge(charge);
                            bookChapterBean.setLink(chapterId);
                            list.add(bookChapterBean);

                        }
                        // The parsed chapters are handed to the repository before they are shown,
                        // and the same list object goes to showData.
                        BookRepository.getInstance()
                                .saveBookChaptersWithAsync(list);
                        showData(list);
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    ToastUtils.show(jsonObject.getString("errorMsg"));
                }

            }
        });
    }

    /**
     * Each call creates a new ChaptersAdapter, replacing any adapter set before.
     */
    private void showData(List<BookChapterBean> list) {
        ChaptersAdapter chaptersAdapter = new ChaptersAdapter(this, list);
        chapters_listview.setAdapter(chaptersAdapter);
    }
}
