/*
 * Drives the search screen in two modes. With an empty query it shows a grid of hot recommended
 * books, fetched once in onCreate; with text it runs a keyword search whose results fill a
 * RefreshListView. The TextWatcher, the enter key and the list's load-more callback all lead into
 * getsearchList. That method rebuilds getList from scratch on each response and switches
 * visibility among the grid, its container, the result list and the null_rl empty panel. Clearing
 * the input, through the delete icon or by erasing the text, returns to the grid, and a tap on
 * either view opens BookDetailsActivity with the chosen book id.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.SearchAdapter;
import com.ixterix.read.adapter.SearchGridViewAdapter;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.SearchBean;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.weight.RefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements RefreshListView.ILoadListener, AdapterView.OnItemClickListener {
    private ImageView mSearchback;
    private EditText mEtInput;
    private ImageView mIvDelete;
    private TextView mTvcancel;
    /**
     * 标签开始的位置
     */
    private int mTagStart = 0;
    /**
     * 标签的内容
     */
    private GridView search_gride;

    /**
     * Hot-recommendation entries backing the grid; grid positions map directly to indexes in this
     * list.
     */
    private ArrayList<SearchBean> mData = new ArrayList<>();
    private SearchGridViewAdapter gridAdapter;
    private SharedPreferences spf;
    private String accessToken;
    private LinearLayout search_ll;
    private RefreshListView search_lv;
    /**
     * Current search results, cleared and refilled on each successful search response, so it only
     * ever holds the latest result set.
     */
    private List<BeanBooklist> getList = new ArrayList<>();
    private RelativeLayout null_rl;
    /**
     * Number of results requested per search. It starts at 10 and only grows, by 10 per load-more,
     * so each request asks for the first pageSize hits.
     */
    private int pageSize = 10;
    private SearchAdapter adapter;
    /**
     * When true, the next non-empty text change is consumed without a search and the flag is
     * cleared.
     */
    private boolean isTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.search_activity);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        initView();
        getData();
    }

    private void initView() {
        mSearchback = (ImageView) findViewById(R.id.search_iv_back);
        mEtInput = (EditText) findViewById(R.id.search_et_input);
        mIvDelete = (ImageView) findViewById(R.id.search_iv_delete);
        search_ll = (LinearLayout) findViewById(R.id.search_ll);
        search_gride = (GridView) findViewById(R.id.search_gride);
        null_rl = (RelativeLayout) findViewById(R.id.null_rl);
        search_lv = (RefreshListView) findViewById(R.id.search_lv);
        mSearchback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        search_gride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter is built from mData, so the clicked position indexes that list
                // directly.
                String bookid = mData.get(position).getId();
                Intent intent = new Intent(SearchActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
            }
        });
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInput.setText("");
                mIvDelete.setVisibility(View.GONE);
                search_gride.setVisibility(View.VISIBLE);
                search_ll.setVisibility(View.VISIBLE);
                search_lv.setVisibility(View.GONE);
            }
        });


        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty and returns the screen to the hot-book
                // grid without sending a request.
                if ("".equals(s.toString().trim()) || s.toString().trim().length() == 0) {
                    if (mIvDelete.getVisibility() == View.VISIBLE) {
                        mIvDelete.setVisibility(View.GONE);
                    }
                    search_gride.setVisibility(View.VISIBLE);
                    search_ll.setVisibility(View.VISIBLE);
                    search_lv.setVisibility(View.GONE);
                    null_rl.setVisibility(View.GONE);
                } else {
                    if (mIvDelete.getVisibility() == View.GONE) {
                        mIvDelete.setVisibility(View.VISIBLE);
                    }
                    // Each non-empty change searches with the trimmed text, so typing three
                    // characters issues three separate requests.
                    String words = s.toString().trim();
                    if (isTag) {
                        isTag = false;
                    } else {
                        getsearchList(words);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the enter key so the field does not handle it itself;
                // here the untrimmed text is sent, unlike the watcher, which trims.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!"".equals(mEtInput.getText().toString().trim()) || mEtInput.getText().toString().trim().length() > 0) {
                        getsearchList(mEtInput.getText().toString());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * toggleSoftInput flips the keyboard's current state rather than forcing it to be hidden or
     * shown.
     */
    private void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void getData() {
        String url = "https://api.reader.example/mobile/auth/book/getHotRecomBooks?accessToken=" + accessToken;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "搜索热词--->" + request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "搜索热词--->" + result);
                JSONObject obj = new JSONObject(result);
                //code 有可能请求成功返回的字段code
                if (obj.has("code")) {
                    String code = obj.getString("code");
                    // The success path requires data to be a plain array of objects that each
                    // carry bookId and name.
                    if ("200".equals(code)) {
                        String data = obj.getString("data");
                        JSONArray obj1 = new JSONArray(data);
                        if (obj1.length() > 0) {
                            for (int i = 0; i < obj1.length(); i++) {
                                JSONObject book = obj1.getJSONObject(i);
                                String bookId = book.getString("bookId");
                                String name = book.getString("name");
                                SearchBean hots = new SearchBean();
                                hots.setId(bookId);
                                hots.setWord(name);
                                mData.add(hots);
                            }
                            showData(mData);
                            null_rl.setVisibility(View.GONE);
                            // Called only after hot books arrive, so a failed or empty response
                            // leaves the keyboard as it was.
                            toggleKeyboard();
                        }
                    }
                }
            }
        });

    }

    /**
     * A new adapter is built on every call, replacing any previous one.
     */
    private void showData(List<SearchBean> mData) {
        gridAdapter = new SearchGridViewAdapter(this, mData);
        search_gride.setAdapter(gridAdapter);
    }

    private void getsearchList(String words) {
        // The query is percent-encoded with Uri.encode so that spaces and non-ASCII words survive
        // in the URL.
        String url = "https://api.reader.example/mobile/book/searchList?accessToken=" + accessToken + "&search=" + Uri.encode(words) + "&pageSize=" + pageSize;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "搜索书籍--->" + request);
                // Ends the load-more indicator even when the request fails, so the list can
                // trigger another load.
                search_lv.loadComplete();
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "搜索书籍--->" + result);
                // A reply for a query that is no longer the input's text is dropped.
                if (!words.trim().equals(mEtInput.getText().toString().trim())) {
                    return;
                }
                JSONObject obj = new JSONObject(result);
                // Unlike getData, this reads the code field without a presence check, so a
                // response lacking it throws JSONException out of requestSuccess.
                if ("200".equals(obj.getString("code"))) {
                    // Clearing before parsing means a load-more response replaces the earlier
                    // results with the larger first page instead of appending to them.
                    getList.clear();
                    String data = obj.getString("data");
                    JSONObject object = new JSONObject(data);
                    String content = object.getString("content");

                    JSONArray obj1 = new JSONArray(content);
                    if (obj1.length() > 0) {
                        null_rl.setVisibility(View.GONE);
                        search_lv.setVisibility(View.VISIBLE);
                        search_gride.setVisibility(View.GONE);
                        search_ll.setVisibility(View.GONE);

                        for (int i = 0; i < obj1.length(); i++) {
                            JSONObject book = obj1.getJSONObject(i);
                            String bookId = book.getString("bookId");
                            String author = book.getString("author");
                            book.getString("category");
                            String over = book.getString("over");
                            String wordCount = book.getString("wordCount");
                            String name = book.getString("name");
                            String bookPic = book.getString("bookPic");
                            String introduce = book.getString("introduce");
                            String categoryStr = book.getString("categoryStr");
                            String number;
                            String shownCount = wordCount;
                            // five digits or more are shown in units of ten thousand
                            if (wordCount.length() >= 5) {
                                number = wordCount.substring(0, wordCount.length() - 4);
                                shownCount = number + "万";
                                Log.d("TAG","number=="+number);

                            }

                            // The constructor receives the raw wordCount, and the setters that
                            // follow overwrite the fields; setWordCount stores the shortened
                            // display form.
                            BeanBooklist fans = new BeanBooklist(bookPic, name, bookId,introduce,categoryStr,author,wordCount,over);
                            fans.setImage(bookPic);
                            fans.setName(name);
                            fans.setBookid(bookId);
                            fans.setAuthor(author);
                            fans.setIntroduce(introduce);
                            fans.setCategoryStr(categoryStr);
                            fans.setWordCount(shownCount);
                            fans.setOver(over);
                            getList.add(fans);
                        }
                        showerData(getList);
                        search_lv.loadComplete();
                    } else {
                        // An empty result hides the grid, its container and the list alike,
                        // leaving only the empty panel visible.
                        null_rl.setVisibility(View.VISIBLE);
                        search_lv.loadComplete();
                        search_gride.setVisibility(View.GONE);
                        search_ll.setVisibility(View.GONE);
                        search_lv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    public void showerData(List<BeanBooklist> getList) {
        // The first result set creates the adapter and registers this activity as both the load
        // listener and the item click listener; later sets go through onDataChange.
        if (adapter == null) {
            adapter = new SearchAdapter(this, getList);
            search_lv.setAdapter(adapter);
            //设置刷新数据监听
            search_lv.setInterface(this);
            search_lv.setOnItemClickListener(this);
        } else {
            adapter.onDataChange(getList);
        }

    }

    @Override
    public void onLoad(String clickID) {
        // Example: after two load-more callbacks pageSize is 30, and the same query is sent again
        // asking for 30 hits.
        pageSize = pageSize + 10;
        null_rl.setVisibility(View.GONE);
        // Uses the current field text untrimmed, so it repeats whatever query is on screen.
        getsearchList(mEtInput.getText().toString());
    }

    @Override
    public void onReflash(String clickID) {
        // Pull-to-refresh only ends the refresh animation; no new request is made.
        search_lv.reflashComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one from getList indexes, so position 1 opens the first
        // result.
        String bookid = getList.get(position - 1).getBookid();
        Intent intent = new Intent(SearchActivity.this, BookDetailsActivity.class);
        intent.putExtra("bookid", bookid);
        startActivity(intent);
    }
}
