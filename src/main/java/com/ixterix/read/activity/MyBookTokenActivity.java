/*
 * Shows the user's book coupons in two lists, unused coupons in mUsablelistview and used coupons
 * in mMylistview, filled from one request that sends the token. onCreate reads the token and the
 * "coupons" extra, shows a loading dialog, binds the views and calls getData. The response
 * callback fills mmdata and mData and passes them to showData and showmanData, each of which
 * creates its adapter on the first call. Tapping an unused coupon opens My_BookToken_Details with
 * that coupon's unformatted invalidTime.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixterix.read.R;
import com.ixterix.read.adapter.ItemBookTokenAdapter;
import com.ixterix.read.adapter.MyBookTokenAdapter;
import com.ixterix.read.bean.BookTokenBean;
import com.ixterix.read.utils.DateUtil;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.weight.LoadingDialog;
import com.ixterix.read.weight.MyListView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookTokenActivity extends Activity {
    /**
     * Used coupons, shown in mMylistview; the list is only ever appended to.
     */
    private ArrayList<BookTokenBean> mData = new ArrayList<BookTokenBean>();
    /**
     * Unused coupons, shown in mUsablelistview; row positions map straight to this list's indices
     * in the click handler.
     */
    private ArrayList<BookTokenBean> mmdata = new ArrayList<BookTokenBean>();
    private MyListView mMylistview;
    private MyBookTokenAdapter adapter;
    /**
     * Reassigned for every parsed entry; each list keeps its own references, so reuse does not
     * affect earlier entries.
     */
    private BookTokenBean bean;
    private LoadingDialog dialog;
    private ImageView mBack;
    private MyListView mUsablelistview;
    private ItemBookTokenAdapter usableAdapter;
    private SharedPreferences spf;
    private String accessToken;
    private String coupons;
    private TextView number_token;
    /**
     * Overwritten by each unused coupon, so it ends up holding the last one's value. The
     * used-coupon loop declares a local of the same name, which hides this field.
     */
    private String invalidTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        setContentView(R.layout.my_book_token);
        dialog = new LoadingDialog(this);
        dialog.setOnOutSide(true);
        // Shown before the request starts; every branch of both callbacks dismisses it.
        dialog.show();
        Intent intent = getIntent();
        coupons = intent.getStringExtra("coupons");
        initView();
        getData();
    }

    private void initView() {
        mMylistview = (MyListView) findViewById(R.id.my_booktoken_lv);
        mUsablelistview = (MyListView) findViewById(R.id.my_booktoken_usable_lv);
        mBack = (ImageView) findViewById(R.id.my_book_token_back);
        number_token = (TextView) findViewById(R.id.number_token);
        // The count passed in by the caller is displayed as it is.
        number_token.setText(coupons);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBookTokenActivity.this.finish();
            }
        });
    }

    /**
     * Expects "data" to be a JSON string containing the "unusedCoupons" and "usedCoupons" arrays,
     * which are parsed in that order. An empty array skips its display call but still dismisses
     * the dialog. A code other than "200" shows a toast instead.
     */
    public void getData() {
        OkHttpUrls.getAsync("https://m.api.novelreader.example/mobile/auth/user/bookCouponsList?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
                dialog.dismiss();
            }
            @Override
            public void requestSuccess(String result) throws Exception {
                Log.e("TAG", "MyBookToken=" + result);
                JSONObject data = new JSONObject(result);
                if (data.has("code")) {
                    if ("200".equals(data.getString("code"))) {
                        String d = data.getString("data");
                        JSONObject jsonObject = new JSONObject(d);
                        //未使用的
                        String unusedCoupons = jsonObject.getString("unusedCoupons");
                        JSONArray jsonArray = new JSONArray(unusedCoupons);
                        if (jsonArray.length() > 0) {
                            String couponsValue;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject job = jsonArray.getJSONObject(i);
                                couponsValue = job.getString("couponsValue");
                                String couponsUsed = job.getString("couponsUsed");
                                invalidTime = job.getString("invalidTime");
                                String couponsRest = job.getString("couponsRest");
                                // The raw expiry time is kept with setTime for the details screen,
                                // and the formatted version is used for display.
                                String creatTime = DateUtil.timeDotData(invalidTime);
                                bean = new BookTokenBean();
                                bean.setInvalidTime(creatTime);
                                bean.setTime(invalidTime);
                                bean.setCouponsRest(couponsRest);
                                // For example, couponsValue "100" and couponsUsed "30" give
                                // "共100书券，已使用30书券".
                                bean.setCouponsValue("共" + couponsValue + "书券，已使用" + couponsUsed + "书券");
                                mmdata.add(bean);
                            }
                            dialog.dismiss();
                            // Called only when at least one unused coupon was parsed, so the
                            // adapter exists only in that case.
                            showData(mmdata);
                        } else  {
                            dialog.dismiss();
                        }
                        //已使用的
                        String couponsUsed = jsonObject.getString("usedCoupons");
                        JSONArray array = new JSONArray(couponsUsed);
                        if (array.length() > 0) {
                            String id, couponsValue, status, validTime, invalidTime;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject job = array.getJSONObject(i);
                                id = job.getString("id");
                                couponsValue = job.getString("couponsValue");
                                String couponsUsed1 = job.getString("couponsUsed");
                                status = job.getString("status");
                                validTime = job.getString("validTime");
                                invalidTime = job.getString("invalidTime");
                                String creatTime = DateUtil.timeDotData(invalidTime);
                                bean = new BookTokenBean();
                                bean.setId(id);
                                bean.setCouponsValue(couponsValue);
                                bean.setCouponsUsed(couponsUsed1);
                                bean.setStatus(status);
                                bean.setValidTime(validTime);
                                bean.setInvalidTime(creatTime);
                                mData.add(bean);
                            }
                            dialog.dismiss();
                            showmanData(mData);
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(MyBookTokenActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showData(ArrayList<BookTokenBean> mmdata) {
        if (usableAdapter == null) {
            usableAdapter = new ItemBookTokenAdapter(this, mmdata);
            mUsablelistview.setAdapter(usableAdapter);
            mUsablelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the activity's mmdata field rather than the parameter; getData passes
                    // that same field, so both refer to one list.
                    String time = MyBookTokenActivity.this.mmdata.get(position).getTime();
                    Intent intent = new Intent(MyBookTokenActivity.this,My_BookToken_Details.class);
                    intent.putExtra("invalidTime",time);
                    startActivity(intent);
                }
            });
        } else {
            // On later calls, the new list goes to the existing adapter instead of rebinding the
            // list view.
            usableAdapter.onDataChange(mmdata);
        }

    }

    public void showmanData(ArrayList<BookTokenBean> mData) {
        if (adapter == null) {
            adapter = new MyBookTokenAdapter(this, mData);
            mMylistview.setAdapter(adapter);
        } else {
            // Same pattern as showData: the first call builds the adapter and later calls only
            // pass it new data.
            adapter.onDataChange(mData);
        }

    }

}
