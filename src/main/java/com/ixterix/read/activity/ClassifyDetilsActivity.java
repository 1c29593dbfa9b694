/*
 * Shows one category's books as a filterable list. On start and on every radio change it sends a
 * search GET built from the category extras, the saved token and three filter fields, then refills
 * the shared book list and refreshes the adapter. The filter fields end, wordNum and sortType keep
 * their values between requests, so each change re-queries with all current choices. Collapsing
 * the app bar swaps the large search toolbar for the small one and fades white masks over them.
 * Tapping a row opens the book details screen with that row's book id.
 */
package com.ixterix.read.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.SearchAdapter;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.weight.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for app bar offsets, back clicks, the three filter groups and list
 * rows, so each callback switches on view ids rather than on which object fired.
 */
public class ClassifyDetilsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private TextView renqi_tv;
    private TextView zishu_tv;
    private TextView state_tv;
    private TextView classify_sex_tv;
    private ImageView mBackimg;
    private String bookid;
    private MyListView classify_lv;
    /**
     * Holds the current search results; the adapter is built over this same list, and each
     * successful search clears and refills it, so row positions index straight into it.
     */
    private List<BeanBooklist> getList=new ArrayList<>();
    private SearchAdapter adapter;
    private int pageSize=10;
    private RadioButton red1;
    private RadioButton red2;
    private RadioButton red3;
    private RadioButton red4;
    private RadioButton red5;
    private RadioButton red6;
    private RadioButton red7;
    private RadioButton red8;
    private RadioButton red9;
    private RadioButton red10;
    /**
     * Filter values sent as end, sortType and wordNum; empty end and wordNum with sortType 1 form
     * the first query, matching the labels set in onCreate from red1, red4 and red7.
     */
    private String end="";
    private String sortType="1";
    private String wordNum="";
    private RadioGroup mAgroup;
    private RadioGroup mBgroup;
    private RadioGroup mCgroup;

    private View include_toolbar_search ;
    private View include_toolbar_small;
    private View v_title_big_mask;
    private View v_toolbar_search_mask;
    private View v_toolbar_small_mask;
    private AppBarLayout abl_bar;
    /**
     * Opaque white from resources; only its red, green and blue parts are used, with alpha
     * supplied from the scroll offset.
     */
    private int mMaskColor;
    private ImageView classifyback_img;
    private RecyclerView classrecyclerview;
    private String sex;
    private String name;
    private SharedPreferences spf;
    private String accessToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);

        setContentView(R.layout.activity_classify_detils);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        // If no token was saved, the literal text null is sent as accessToken.
        accessToken = spf.getString("accessToken","null");
        //获取上个界面传递过来的bookid
        bookid = getIntent().getStringExtra("bookid");
        // sex becomes the channel query value and name the title; a missing extra stays null,
        // which string concatenation turns into the text null in the URL.
        sex = getIntent().getStringExtra("sex");
        name = getIntent().getStringExtra("name");
        renqi_tv = (TextView) findViewById(R.id.renqi_tv);
        zishu_tv = (TextView) findViewById(R.id.zishu_tv);
        state_tv = (TextView) findViewById(R.id.state_tv);
        classify_sex_tv= (TextView) findViewById(R.id.classify_sex_tv);
        mBackimg = (ImageView) findViewById(R.id.classify_back_img);
        classifyback_img = (ImageView) findViewById(R.id.classifyback_img);
        classify_lv = (MyListView) findViewById(R.id.classify_lv);
        mAgroup= (RadioGroup) findViewById(R.id.ria_grop);
        mBgroup= (RadioGroup) findViewById(R.id.rib_grop);
        mCgroup= (RadioGroup) findViewById(R.id.rid_grop);
        red1 = (RadioButton) findViewById(R.id.btn_0);
        red2 = (RadioButton) findViewById(R.id.btn_1);
        red3 = (RadioButton) findViewById(R.id.btn_2);
        red4 = (RadioButton) findViewById(R.id.btn_3);
        red5 = (RadioButton) findViewById(R.id.btn_4);
        red6 = (RadioButton) findViewById(R.id.btn_5);
        red7 = (RadioButton) findViewById(R.id.btn_6);
        red8 = (RadioButton) findViewById(R.id.btn_7);
        red9 = (RadioButton) findViewById(R.id.btn_8);
        red10 = (RadioButton) findViewById(R.id.btn_9);

        mAgroup.setOnCheckedChangeListener(this);
        mBgroup.setOnCheckedChangeListener(this);
        mCgroup.setOnCheckedChangeListener(this);
        mBackimg.setOnClickListener(this);
        classifyback_img.setOnClickListener(this);
        classify_sex_tv.setText(name);
        // Each label starts at the first option of its group.
        state_tv.setText(red1.getText().toString());
        zishu_tv.setText(red4.getText().toString());
        renqi_tv.setText(red7.getText().toString());
        abl_bar = (AppBarLayout) findViewById(R.id.abl_bar);
        abl_bar.addOnOffsetChangedListener(this);

        abl_bar = (AppBarLayout) findViewById(R.id.abl_bar);
        abl_bar.addOnOffsetChangedListener(this);

        include_toolbar_search = findViewById(R.id.include_toolbar_search);
        include_toolbar_small = findViewById(R.id.include_toolbar_small);

        v_title_big_mask = findViewById(R.id.v_title_big_mask);
        v_toolbar_small_mask = findViewById(R.id.v_toolbar_small_mask);

        mMaskColor = getResources().getColor(R.color.white);

        // First load, issued after all views are found because the callback fills classify_lv
        // through showerData.
        getsearchList(end,wordNum,sortType);

    }
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is zero when the bar is expanded and negative as it collapses, so its
        // absolute value grows with scrolling.
        int offset = Math.abs(verticalOffset);
        int scrollRange = appBarLayout.getTotalScrollRange();
        // 大toolbar透明度变化
        int big_toolbar_alpha = Color.argb(offset, Color.red(mMaskColor),
                Color.green(mMaskColor), Color.blue(mMaskColor));

        // The small mask fades opposite to the big one: 200 minus offset, floored at 0 and then
        // doubled as alpha, e.g. offset 150 gives 50 and alpha 100, and offset 200 or more gives a
        // fully transparent mask.
        int small_toolbar_small_alpha_NO = 200-offset;
        if(small_toolbar_small_alpha_NO<0){
            small_toolbar_small_alpha_NO=0;
        }
        // 小toolbar_small透明度变化递减
        small_toolbar_small_alpha_NO = Color.argb(small_toolbar_small_alpha_NO*2, Color.red(mMaskColor),
                Color.green(mMaskColor),Color.blue(mMaskColor));

        //用于控制toolbar的切换
        if (offset <= scrollRange / 2){
            // Up to half the scroll range the search toolbar shows, e.g. a range of 400 keeps it
            // until offset 200; past that the small toolbar replaces it and only then receives its
            // mask color.
            include_toolbar_search.setVisibility(View.VISIBLE);
            include_toolbar_small.setVisibility(View.GONE);
        }else {
            include_toolbar_search.setVisibility(View.GONE);
            include_toolbar_small.setVisibility(View.VISIBLE);
            v_toolbar_small_mask.setBackgroundColor(small_toolbar_small_alpha_NO);
        }
        // The big title mask is recolored on every offset change, in both branches.
        v_title_big_mask.setBackgroundColor(big_toolbar_alpha);


    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked id instead of the i argument; ids not listed below, such as -1
        // for a group with nothing checked, do nothing.
        int i1 = radioGroup.getCheckedRadioButtonId();

        switch (i1){
            // Each case updates one filter field, keeps the other two, and re-queries: btn_0 to
            // btn_2 set end, btn_3 to btn_5 and btn_9 set wordNum, btn_6 to btn_8 set sortType.
            case R.id.btn_0:
                state_tv.setText(red1.getText().toString());
                end="0";
                getsearchList(end,wordNum,sortType);
                break;
            case R.id.btn_1:
                end="1";
                getsearchList(end,wordNum,sortType);
                state_tv.setText(red2.getText().toString());
                break;
            case R.id.btn_2:
                end="2";
                getsearchList(end,wordNum,sortType);
                state_tv.setText(red3.getText().toString());
                break;
            case R.id.btn_3:
                wordNum="0";
                getsearchList(end,wordNum,sortType);
                zishu_tv.setText(red4.getText().toString());
                break;
            case R.id.btn_4:
                wordNum="1";
                getsearchList(end,wordNum,sortType);
                zishu_tv.setText(red5.getText().toString());
                break;
            case R.id.btn_5:
                wordNum="2";
                getsearchList(end,wordNum,sortType);
                zishu_tv.setText(red6.getText().toString());
                break;
            // btn_9 clears the word count filter back to its initial empty value and shows btn_3's
            // label again.
            case R.id.btn_9:
                wordNum="";
                getsearchList(end,wordNum,sortType);
                zishu_tv.setText(red4.getText().toString());
                break;
            case R.id.btn_6:
                sortType="1";
                getsearchList(end,wordNum,sortType);
                renqi_tv.setText(red7.getText().toString());
                break;
            case R.id.btn_7:
                sortType="2";
                getsearchList(end,wordNum,sortType);
                renqi_tv.setText(red8.getText().toString());
                break;
            case R.id.btn_8:
                sortType="3";
                getsearchList(end,wordNum,sortType);
                renqi_tv.setText(red9.getText().toString());
                break;
            }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            // Both back images close the screen.
            case R.id.classify_back_img:
                finish();
                break;
            case R.id.classifyback_img:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // Position i indexes getList directly, which holds because the adapter shows that same
        // list.
        String bookid = getList.get(i).getBookid();
        Intent intent = new Intent(ClassifyDetilsActivity.this, BookDetailsActivity.class);
        intent.putExtra("bookid",bookid);
        startActivity(intent);
    }


    /**
     * Parameter names differ from the query keys: charge is sent as end, classifyType as wordNum
     * and order as sortType, so callers pass end, wordNum, sortType in that order.
     */
    private void getsearchList(String charge,String classifyType,String order){
        Log.d("TAG","channel="+sex+"&categoryId="+bookid+"&end="+charge+"&sortType="+order+"&wordNum="+classifyType);
        //定义确定请求方法
        OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/book/search?accessToken="+accessToken+"&channel="+sex+"&categoryId="+bookid+"&end="+charge+"&sortType="+order+"&wordNum="+classifyType, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // 只记录路径，避免把accessToken写进日志
                Log.d("TAG", "搜索书籍--->" + (request != null ? request.url().encodedPath() : null));
            }

            @Override
            public void requestSuccess(String result) throws Exception {

                Log.d("TAG", "搜索书籍--->" + result);

                //解析返回数据
                JSONObject jsonObject = new JSONObject(result);
                // Any code other than 200 returns without touching the list, so the previous
                // results stay on screen.
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    //清空列表
                    getList.clear();
                    // data is itself a JSON object whose content field holds the book array; a
                    // missing key makes these getString calls throw JSONException.
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);

                    String content =jsonObject1.getString("content");
                    JSONArray jsonArray = new JSONArray(content);
                    // An empty array still reaches showerData below, which then shows an empty
                    // list because the list was already cleared.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object2 = jsonArray.getJSONObject(i);
                            String bookId = object2.getString("bookId");
                            String author = object2.getString("author");
                            object2.getString("category");
                            String over = object2.getString("over");
                            String wordCount = object2.getString("wordCount");
                            String name = object2.getString("name");
                            String bookPic = object2.getString("bookPic");
                            String introduce = object2.getString("introduce");
                            String category2 = object2.getString("categoryStr");
                            String number = "";
                            // A wordCount of five or more characters is shortened to ten-thousands
                            // by dropping its last four characters, truncating: 123456 becomes
                            // 12万, while 9999 stays 9999.
                            if (wordCount.length()>=5){
                                //字数
                                number = wordCount.substring(0, wordCount.length() - 4);
                                Log.d("TAG","number=="+number);
                                number=number+"万";
                            }else {
                                number=wordCount;
                            }
                            // The constructor gets the raw wordCount, but setWordCount below
                            // replaces it with the shortened number, so the adapter sees the
                            // shortened form.
                            BeanBooklist booklist = new BeanBooklist(bookPic, name, bookId, introduce, category2, author, wordCount,over);
                            //添加到列表
                            booklist.setImage(bookPic);
                            booklist.setName(name);
                            booklist.setBookid(bookId);
                            booklist.setAuthor(author);
                            booklist.setIntroduce(introduce);
                            booklist.setCategoryStr(category2);
                            booklist.setWordCount(number);
                            booklist.setOver(over);

                            getList.add(booklist);
                        }
                    }
                    showerData(getList);
                }
            }


        });
    }
    //展示搜索页面
    public void showerData(List<BeanBooklist> getData){
        // The first result creates the adapter over the given list and binds row clicks; later
        // results only call onDataChange, so the click listener is attached once.
        if (adapter==null){
            adapter = new SearchAdapter(this, getData);
            classify_lv.setAdapter(adapter);
            classify_lv.setOnItemClickListener(this);
        }else {
            adapter.onDataChange(getData);
        }
    }

}
