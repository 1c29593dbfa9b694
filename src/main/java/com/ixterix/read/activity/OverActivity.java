/*
 * Shows a screen of finished books for one reader gender, filled from a single network request.
 * onCreate reads the stored access token and the "sex" extra, then initView wires four
 * RecyclerView grids to their adapters and click handlers, and getData fetches the data and fills
 * four backing lists that those handlers index into. Each grid's click handler takes the tapped
 * position from its RecyclerView and looks up the book id in the list given to the same adapter,
 * so a list and its adapter must hold the same items in the same order. A tap opens
 * BookDetailsActivity with that id.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.BookListAdapter;
import com.ixterix.read.adapter.OtherAdapter;
import com.ixterix.read.adapter.TuijianAdapter;
import com.ixterix.read.adapter.WanbenAdapter;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.BeanOther;
import com.ixterix.read.bean.BeanProduct;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverActivity extends Activity {


    private ImageView mBack;
    private ImageView msearch;
    private TextView sexname;
    private RecyclerView mJingpin;
    private RecyclerView mQianli;
    private RecyclerView mZuixin;
    private RecyclerView mJingdian;
    /**
     * Backing list for the mJingpin grid; filled from the "JinPin" array and indexed by adapter
     * position on click.
     */
    private List<BeanOther> getOtherList = new ArrayList<>();
    /**
     * Backing list for the mQianli grid, filled from the response's "JinDian" array.
     */
    private List<BeanOther> gettuijianList = new ArrayList<>();

    /**
     * Backing list for the one-column mZuixin list, filled from the "QianLi" array with full book
     * details.
     */
    private List<BeanBooklist> getList = new ArrayList<>();
    /**
     * Backing list for the mJingdian grid, filled from the "ZuiXin" array.
     */
    private List<BeanOther> getwanbenList = new ArrayList<>();
    private OtherAdapter otherAdapter;
    private TuijianAdapter tuijianAdapter;
    private WanbenAdapter wanbenAdapter;
    private NestedScrollView nestedScrollView;
    private BookListAdapter adapter;

    private SharedPreferences spf;
    private String accessToken;
    private String sex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_over);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // The literal string "null" is the fallback when no token is stored, and getData puts it
        // into the request URL as it is.
        accessToken = spf.getString("accessToken", "null");
        Intent intent = getIntent();
        // "sex" selects both the heading text and the sex parameter of the request; it is null if
        // the extra is absent.
        sex=intent.getStringExtra("sex");
        // initView must run before getData, because the response handler calls addData on adapters
        // that initView creates.
        initView();
        getData();
    }

    private void initView() {

        mBack =findViewById(R.id.over_back_img);
        msearch =findViewById(R.id.over_search_img);
        sexname = findViewById(R.id.over_sex_tv);
        mJingpin = (RecyclerView) findViewById(R.id.jingpin_recycl);
        mQianli = (RecyclerView) findViewById(R.id.qianli_recycl);
        mZuixin = (RecyclerView) findViewById(R.id.zuixin_recycl);
        mJingdian = (RecyclerView) findViewById(R.id.jingdian_recycl);

        // Only the exact string "0" selects the female heading; any other value, null included,
        // gets the male one.
        if ("0".equals(sex)){
            sexname.setText("女频完本");
        }else{
            sexname.setText("男频完本");
        }

        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        //搜索
        msearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OverActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // 精品
        mJingpin.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        // Nested scrolling is turned off on each grid so that the enclosing scroll view does the
        // scrolling rather than the grid.
        mJingpin.setNestedScrollingEnabled(false);
        otherAdapter = new OtherAdapter(this);
        otherAdapter.setOnItemClickListener(new OtherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The adapter position of the tapped view indexes getOtherList, which holds the
                // same items, in the same order, that getData passed to otherAdapter.
                int pos = mJingpin.getChildAdapterPosition(v);
                String bookid = getOtherList.get(pos).getBookid();
                ToastUtils.show("点击了" + bookid);

                Intent intent = new Intent(OverActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int pos, BeanOther otherData) {

            }
        });
        mJingpin.setAdapter(otherAdapter);

        // 潜力
        mQianli.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        mQianli.setNestedScrollingEnabled(false);
        tuijianAdapter = new TuijianAdapter(this);
        tuijianAdapter.setOnItemClickListener(new TuijianAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // The position is looked up in gettuijianList, the list given to tuijianAdapter;
                // the toast shows the position, not the id.
                int pos = mQianli.getChildAdapterPosition(v);
                String bookid = gettuijianList.get(pos).getBookid();
                ToastUtils.show("点击了张" + pos);
                Intent intent = new Intent(OverActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int pos, BeanProduct.BeanData classifyData) {

            }
        });
        mQianli.setAdapter(tuijianAdapter);

        // 最新
        mZuixin.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        mZuixin.setNestedScrollingEnabled(false);
        adapter = new BookListAdapter(this);
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // mZuixin is backed by getList of BeanBooklist items, while the other three grids
                // hold BeanOther items.
                int pos = mZuixin.getChildAdapterPosition(v);
                String bookid = getList.get(pos).getBookid();
                ToastUtils.show("点击了张" + bookid);
                Intent intent = new Intent(OverActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int pos, BeanBooklist otherData) {

            }
        });
        mZuixin.setAdapter(adapter);

        // 经典
        mJingdian.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        mJingdian.setNestedScrollingEnabled(false);
        wanbenAdapter = new WanbenAdapter(this);
        wanbenAdapter.setOnItemClickListener(new WanbenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // getwanbenList backs this grid; its items come from the "ZuiXin" array of the
                // response.
                int pos = mJingdian.getChildAdapterPosition(v);
                String bookid = getwanbenList.get(pos).getBookid();
                ToastUtils.show("点击了张" + pos);
                Intent intent = new Intent(OverActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int pos, BeanProduct.BeanData classifyData) {

            }
        });
        mJingdian.setAdapter(wanbenAdapter);
    }

    
    /**
     * Requests the finished-book data for this token and sex, then sorts the arrays of the
     * response's "data" object into the four backing lists. Each key that is present fills its
     * list and hands it to the matching adapter; a missing key leaves that grid empty. On failure
     * only the request is logged, so every grid stays empty.
     */
    public void getData() {

        String url1 = "https://m.api.reader.example/mobile/book/getSpecialEnd?accessToken=" + accessToken + "&sex=" + sex;
        OkHttpUrls.getAsync(url1, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);

            }

            @Override
            public void requestSuccess(String result) throws Exception {
                JSONObject obj12 = new JSONObject(result);
                // Only the presence of "code" is checked; its value is read but does not choose a
                // branch.
                if (obj12.has("code")) {
                    String code2 = obj12.getString("code");
                    String data = obj12.getString("data");
                    JSONObject obj123 = new JSONObject(data);
                    if (obj123.has("JinPin")) {
                        String jinPin = obj123.getString("JinPin");
                        JSONArray array = new JSONArray(jinPin);
                        // At most the first three entries are taken; a shorter array gives all it
                        // has, e.g. two entries give two items.
                        for (int i = 0; i < 3 && i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String id = obj.getString("bookId");
                            String name = obj.getString("name");
                            String author = obj.getString("author");
                            String bookPic = obj.getString("bookPic");
                            BeanOther beanBooklist2 = new BeanOther(bookPic, name, id);
                            beanBooklist2.setImage(bookPic);
                            beanBooklist2.setName(name);
                            beanBooklist2.setBookid(id);
                            // Items are appended, never cleared, so each call of getData adds to
                            // what the list already holds.
                            getOtherList.add(beanBooklist2);
                        }
                        // The whole list goes to the adapter after the loop, so adapter positions
                        // match indexes in getOtherList.
                        otherAdapter.addData(getOtherList);

                    }
                    if (obj123.has("JinDian")) {
                        String jinDian = obj123.getString("JinDian");

                        JSONArray array2 = new JSONArray(jinDian);
                        for (int j = 0; j < 3 && j < array2.length(); j++) {
                            JSONObject obb = array2.getJSONObject(j);
                            String id = obb.getString("bookId");
                            String name = obb.getString("name");
                            String author = obb.getString("author");
                            String bookPic = obb.getString("bookPic");
                            BeanOther beanBooklist2 = new BeanOther(bookPic, name, id);
                            beanBooklist2.setImage(bookPic);
                            beanBooklist2.setName(name);
                            beanBooklist2.setBookid(id);
                            gettuijianList.add(beanBooklist2);
                        }
                        // "JinDian" entries are shown in the mQianli grid through tuijianAdapter.
                        tuijianAdapter.addData(gettuijianList);
                    }
                    if (obj123.has("ZuiXin")) {
                        String zuiXin = obj123.getString("ZuiXin");
                        JSONArray array3 = new JSONArray(zuiXin);
                        for (int q = 0; q < 3 && q < array3.length(); q++) {
                            JSONObject obb = array3.getJSONObject(q);
                            String id = obb.getString("bookId");
                            String name = obb.getString("name");
                            String author = obb.getString("author");
                            String bookPic = obb.getString("bookPic");
                            BeanOther beanBooklist2 = new BeanOther(bookPic, name, id);
                            beanBooklist2.setImage(bookPic);
                            beanBooklist2.setName(name);
                            beanBooklist2.setBookid(id);
                            getwanbenList.add(beanBooklist2);
                        }
                        // "ZuiXin" entries are shown in the mJingdian grid through wanbenAdapter.
                        wanbenAdapter.addData(getwanbenList);
                    }
                    if (obj123.has("QianLi")) {
                        String qianLi = obj123.getString("QianLi");
                        JSONArray array1 = new JSONArray(qianLi);
                        // Unlike the other three arrays, every QianLi entry is kept, with no limit
                        // of three.
                        for (int p = 0; p < array1.length(); p++) {
                            JSONObject ob = array1.getJSONObject(p);
                            String id = ob.getString("bookId");
                            String name = ob.getString("name");
                            String author = ob.getString("author");
                            String bookPic = ob.getString("bookPic");
                            // A missing field makes getString throw a JSONException out of
                            // requestSuccess, which stops parsing this entry and all that follow.
                            String introduce = ob.getString("introduce");
                            String categoryStr = ob.getString("categoryStr");
                            String wordCount = ob.getString("wordCount");
                            String over = ob.getString("over");
                            // Word counts of five or more digits are shown in units of ten thousand
                            String words = wordCount;
                            // Only the integer part of the ten-thousands is kept: "123456" drops
                            // its last four digits to give "12万", "15999" gives "1万", and "9999"
                            // stays "9999".
                            if (wordCount.length() >= 5) {
                                String iw = wordCount.substring(0, wordCount.length() - 4);
                                words = iw + "万";
                                Log.d("TAG", "number==" + iw);
                            }
                            // The constructor receives the raw wordCount, and setWordCount below
                            // replaces it with the shortened words, so the bean ends up holding
                            // the display form.
                            BeanBooklist beanBooklist2 = new BeanBooklist(bookPic, name, id, introduce, categoryStr, author, wordCount, over);
                            beanBooklist2.setImage(bookPic);
                            beanBooklist2.setName(name);
                            beanBooklist2.setBookid(id);
                            beanBooklist2.setAuthor(author);
                            beanBooklist2.setIntroduce(introduce);
                            beanBooklist2.setCategoryStr(categoryStr);
                            beanBooklist2.setWordCount(words);
                            beanBooklist2.setOver(over);
                            getList.add(beanBooklist2);
                        }
                        // This list feeds the one-column mZuixin list.
                        adapter.addData(getList);
                    }

                }
            }
        });
    }
}
