/*
 * Lets a new user pick a gender tab and one or more reading categories, then saves the choice and
 * opens the main screen. onCreate builds the views, reads the stored access token from the "xers"
 * preferences and fetches both category lists in one request. The response fills two grids, one
 * per gender, and each grid's adapter is created the first time data arrives. Taps in either grid
 * edit one shared comma-terminated string of category ids, and tapping a gender tab resets it. The
 * submit button appears only after a gender tab is tapped; it posts that string with the token,
 * and a "200" reply marks the user logged in and opens MainActivity.
 */
package com.ixterix.read.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixterix.read.App;
import com.ixterix.read.R;
import com.ixterix.read.adapter.GridViewAdapter;
import com.ixterix.read.adapter.WGridviewAdapter;
import com.ixterix.read.bean.GridViewInfo;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.PermissionsChecker;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gender_Selection_Activity extends Activity {

    private View mLy_man, mLy_woman;
    private GridView mGv_man, mGv_woman;
    private GridViewAdapter adapter;
    /**
     * Man-tab categories filled by getData; each item's icon field holds the category id, not an
     * image.
     */
    private ArrayList<GridViewInfo> mData = new ArrayList<>();
    private WGridviewAdapter adpt;
    /**
     * Woman-tab categories, kept apart from mData so each grid has its own checked flags.
     */
    private ArrayList<GridViewInfo> mdata = new ArrayList<>();
    /**
     * Selected category ids, each followed by a comma, for example "3,5,". Both grids append to
     * and remove from this one string, which is why each gender tab tap resets it.
     */
    private String select_red_ball = "";
    /**
     * Scratch list cleared on every man-grid tap, so it holds at most the one id just checked.
     */
    private List selectednum_red = new ArrayList();
    /**
     * Same scratch role as selectednum_red, for the woman grid.
     */
    private List selectednum_blue = new ArrayList();
    private SharedPreferences spf;
    private String accessToken;
    private TextView phone_login_submit;
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private PermissionsChecker mPermissionChecker;
    private static final int PERMISSIONS_REQUEST_STORAGE = 1;
    private PermissionsChecker mPermissionsChecker;
    private static final int REQUEST_PHONE_STATE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_gender_selection);
        initview();
        // The token is read here so submitlable can send it; when no token is stored it is the
        // literal string "null", and that string is what gets posted.
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // the token itself is not written to the log
        Log.i("TAG", "accessToken性别=" + (accessToken == null ? null : "***"));
        getData();
    }

    //初始化布局
    private void initview() {
        mLy_man = findViewById(R.id.view_man);
        mLy_woman = findViewById(R.id.view_woman);

        mGv_man = (GridView) findViewById(R.id.gv_man_selecter);
        mGv_woman = (GridView) findViewById(R.id.gv_woman_selecter);

        phone_login_submit = (TextView) findViewById(R.id.phone_login_submit);

        // Choosing a gender clears the id string and unchecks every item in that gender's grid,
        // then shows only that grid and reveals the submit button.
        mLy_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_red_ball = "";
                mLy_man.setSelected(true);
                mLy_woman.setSelected(false);
                mGv_man.setVisibility(View.VISIBLE);
                mGv_woman.setVisibility(View.GONE);
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setChecked(false);
                }
                if (adapter != null) {//分类未加载时还没有适配器
                    adapter.notifyDataSetChanged();
                }
                phone_login_submit.setVisibility(View.VISIBLE);
            }
        });
        mLy_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_red_ball = "";
                mLy_woman.setSelected(true);
                mLy_man.setSelected(false);

                mGv_woman.setVisibility(View.VISIBLE);
                mGv_man.setVisibility(View.GONE);
                for (int i = 0; i < mdata.size(); i++) {
                    mdata.get(i).setChecked(false);
                }
                if (adpt != null) {
                    adpt.notifyDataSetChanged();
                }
                phone_login_submit.setVisibility(View.VISIBLE);
            }
        });
        // Posts whatever ids select_red_ball holds at that moment; if nothing was picked, an empty
        // string is sent.
        phone_login_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitlable();
                Log.d("TAG", "select_red_ball====" + select_red_ball);
            }
        });
    }

    /**
     * 获取标签
     */
    public void getData() {
        // The sex parameter is left empty, and the reply carries both lists under data.man and
        // data.woman, so this one call fills both grids.
        String PicUrl = "https://m.api.example/mobile/book/getCategory?sex=";
        OkHttpUrls.getAsync(PicUrl, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "gender成功=" + result);
                // The data field is read as a string and parsed again, so it must be a JSON object
                // with man and woman arrays; a missing key throws JSONException out of
                // requestSuccess.
                String data = new JSONObject(result).getString("data");
                JSONObject jsonObject = new JSONObject(data);
                String manrade = jsonObject.getString("man");
                String womanlable = jsonObject.getString("woman");
                JSONArray jsonArray = new JSONArray(womanlable);
                getResources().obtainTypedArray(R.array.supplier_filtrate_icon);
                // The grid is refreshed after each item is added: the first call creates the
                // adapter, and later calls pass the same list to onDataChange.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);
                    String name = job.getString("name");
                    String id = job.getString("id");
                    GridViewInfo info = new GridViewInfo();
                    info.setIcon("" + id);
                    info.setName(name);
                    mdata.add(info);
                    showwomanData(mdata);
                }

                JSONArray jsonArray2 = new JSONArray(manrade);
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject job = jsonArray2.getJSONObject(i);
                    String name = job.getString("name");
                    String id = job.getString("id");
                    GridViewInfo info = new GridViewInfo();
                    info.setIcon(id);
                    info.setName(name);
                    mData.add(info);
                    showmanData(mData);
                }
            }
        });
    }

    /**
     * 处理GridView适配器
     */

    public void showmanData(ArrayList<GridViewInfo> data) {
        // The adapter and its click listener are created only once; later calls just hand the list
        // to onDataChange, so the listener is never registered twice.
        if (adapter == null) {
            adapter = new GridViewAdapter(this, data);
            mGv_man.setAdapter(adapter);
            mGv_man.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checking an item appends its id and a comma; the loop runs only once because
                    // the list was just cleared and holds only that id.
                    selectednum_red.clear();
                    if (!mData.get(position).isChecked()) {
                        mData.get(position).setChecked(true);
                        selectednum_red.add(mData.get(position).getIcon());

                        for (int a = 0; a < selectednum_red.size(); a++) {
                            select_red_ball = select_red_ball + selectednum_red.get(a) + ",";
                        }

                    } else {
                        mData.get(position).setChecked(false);
                        // A leading comma puts every id between commas, so only the exact id is
                        // removed. For "3,5," with 3 unchecked: ",3,5," becomes ",5," after the
                        // replace, and substring(1) gives "5,". An id such as 13 is left alone.
                        select_red_ball = ("," + select_red_ball).replace("," + mData.get(position).getIcon() + ",", ",").substring(1);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.onDataChange(data);
        }
    }

    /**
     * 处理GridView适配器
     */
    public void showwomanData(ArrayList<GridViewInfo> data) {

        // Works like showmanData for the woman grid, and writes into the same select_red_ball
        // string.
        if (adpt == null) {
            adpt = new WGridviewAdapter(this, data);
            mGv_woman.setAdapter(adpt);
            mGv_woman.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectednum_blue.clear();
                    if (!mdata.get(position).isChecked()) {
                        mdata.get(position).setChecked(true);
                        selectednum_blue.add(mdata.get(position).getIcon());
                        for (int a = 0; a < selectednum_blue.size(); a++) {
                            select_red_ball = select_red_ball + selectednum_blue.get(a) + ",";
                        }
                    } else {
                        mdata.get(position).setChecked(false);
                        // Same comma-bounded removal as the man grid, for example "7,9," minus 9
                        // gives "7,".
                        select_red_ball = ("," + select_red_ball).replace("," + mdata.get(position).getIcon() + ",", ",").substring(1);
                    }
                    adpt.notifyDataSetChanged();
                }
            });
        } else {
            adpt.onDataChange(data);
        }
    }


    private void submitlable() {
        String PicUrl = "https://m.api.example/mobile/auth/user/saveUserCategory";
        Map<String, String> map = new HashMap<>();
        // categoryIds is the comma-terminated string, trailing comma included.
        map.put("categoryIds", select_red_ball);
        map.put("accessToken", accessToken);
        OkHttpUrls.postAsync(PicUrl, map, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "submitlable成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // A "200" code stores logstate as true, opens MainActivity and finishes this
                // screen. Any other code is ignored without a message; only a reply with no code
                // field shows errorMsg.
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        App.editor.putBoolean("logstate", true);
                        App.editor.commit();
                        Intent intent = new Intent(Gender_Selection_Activity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.show(jsonObject.getString("errorMsg"));
                }
            }
        });
    }
}
