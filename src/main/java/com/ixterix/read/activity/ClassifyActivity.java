/*
 * Shows the book categories for one audience in a two-column grid and opens a category's book list
 * when a tile is tapped. onCreate reads the token and the "sex" extra: "0" selects the
 * female-audience title and any other value the male one. The same value is sent to the server and
 * passed on to ClassifyDetilsActivity. getData parses the "man" and "woman" arrays of the response
 * into BeanOther items in getList. The adapter shows that list, and the click handler reads it by
 * position.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.ClassifyAdapter;
import com.ixterix.read.bean.BeanOther;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类
 * */
public class ClassifyActivity extends Activity {
    private ImageView mBack,mSearch;
    private RecyclerView mRecyle;
    private TextView mText;
    private ClassifyAdapter adapter;
    private List<BeanOther> getList = new ArrayList<>();
    /**
     * Audience value from the intent; when the extra is missing it is null, which selects the male
     * title and is sent as the text "null" in the URL.
     */
    private String sex;
    private SharedPreferences spf;
    private String accessToken;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_classify);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        sex = getIntent().getStringExtra("sex");
        initView();
        getData();
    }

    private void initView() {
        mRecyle = findViewById(R.id.classify_recyl);
        mText = findViewById(R.id.classify_sex_tv);
        mBack = findViewById(R.id.classify_back_img);
        mSearch = findViewById(R.id.classify_search_img);
        if("0".equals(sex)){
            mText.setText("女频分类");
        }else {
            mText.setText("男频分类");
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassifyActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });
        // A span count of 2 places the category tiles two per row.
        mRecyle.setLayoutManager(new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false));
        mRecyle.setNestedScrollingEnabled(false);//禁止滑动
        adapter = new ClassifyAdapter(this);
        adapter.setOnItemClickListener(new ClassifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter position indexes getList directly, since the adapter was given that
                // list.
                int position = mRecyle.getChildAdapterPosition(view);
                String bookid = getList.get(position).getBookid();
                Intent intent = new Intent(ClassifyActivity.this,ClassifyDetilsActivity.class);
                intent.putExtra("bookid",bookid);
                intent.putExtra("sex",sex);
                // The tapped category's id, its name and the audience value go to the details
                // screen under the extras "bookid", "name" and "sex".
                intent.putExtra("name",getList.get(position).getName());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int postion, BeanOther name) {

            }
        });
        mRecyle.setAdapter(adapter);
    }
    private void getData() {
        // The audience value is sent as the "sex" query parameter next to the token.
        String url = "https://m.api.bookreader.example/mobile/book/getCategory?accessToken=" + accessToken + "&sex=" + sex;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                //访问失败
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                //访问成功
                Log.d("TAG","分类===" + result);
                JSONObject json = new JSONObject(result);
                // Any response carrying a code field is parsed; one without it is ignored.
                if (json.has("code")) {
                    String code = json.getString("code");
                    String data = json.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("man")){
                        String man = jsonObject.getString("man");
                        JSONArray array = new JSONArray(man);
                        // getList is cleared only at the start of the "man" branch, so "woman"
                        // items are appended after any "man" items.
                        getList.clear();
                        for (int i = 0 ;i<array.length() ;i++){
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("id");
                            String name = object.getString("name");
                            String url = object.getString("url");
                            BeanOther beanOther = new BeanOther(url,name,id);
                            beanOther.setImage(url);
                            beanOther.setName(name);
                            beanOther.setBookid(id);
                            getList.add(beanOther);
                        }
                        // The list as built so far is handed to the adapter.
                        adapter.addData(getList);
                    }
                    if (jsonObject.has("woman")){
                        String man = jsonObject.getString("woman");
                        JSONArray array = new JSONArray(man);
                        for (int i = 0 ;i<array.length() ;i++){
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("id");
                            String name = object.getString("name");
                            String url = object.getString("url");
                            // One named category from the "woman" array is left out of the grid;
                            // every other entry is added.
                            if (!"科幻游戏".equals(name)){
                                BeanOther beanOther = new BeanOther(url,name,id);
                                beanOther.setImage(url);
                                beanOther.setName(name);
                                beanOther.setBookid(id);
                                getList.add(beanOther);
                            }
                        }
                        // After the "woman" entries are appended, getList is passed to the adapter
                        // again.
                        adapter.addData(getList);
                    }
                }
            }
        });

    }
}
