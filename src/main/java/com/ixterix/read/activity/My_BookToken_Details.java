/*
 * Lists the user's unused book coupons for one expiry time passed in by the previous screen.
 * onCreate shows a loading dialog and reads the "invalidTime" extra. initView then starts getData,
 * which requests the coupons with that time and the stored token. getData converts each entry's
 * dates through DateUtil.timeDotData and passes the list to showmanData for display. Each branch
 * of the response callback, and the failure callback, dismisses the dialog.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.BookTokenAdapter;
import com.ixterix.read.bean.BookTokenBean;
import com.ixterix.read.utils.DateUtil;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：书券详情
 */

public class My_BookToken_Details extends Activity {

    private ListView mlist;
    private ImageView mBack;
    private SharedPreferences spf;
    private String accessToken;
    /**
     * Reassigned to a new instance for every parsed entry, so each item added to the list is a
     * distinct bean.
     */
    private BookTokenBean bean;
    private BookTokenAdapter adapter;
    /**
     * Accumulates coupon entries; getData appends to it and never clears it.
     */
    private ArrayList<BookTokenBean> mData = new ArrayList<>();
    /**
     * Expiry value from the launching intent, sent unchanged as a query parameter. If the extra is
     * missing, string concatenation makes it "null" in the URL.
     */
    private String invalidTime;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式标题栏
        SystemBarUtils.transparentStatusBar(this);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        setContentView(R.layout.my_booktonken_details);
        dialog = new LoadingDialog(My_BookToken_Details.this);
        dialog.setOnOutSide(true);
        // Shown before the request starts; only getData's callbacks dismiss it.
        dialog.show();
        // 上个页面传过来的
        Intent intent = getIntent();
        invalidTime = intent.getStringExtra("invalidTime");
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.book_token_titles_back);
        mlist = (ListView) findViewById(R.id.my_booktonken_titles);
        // 返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The request starts only after the views are bound, because its callback fills mlist.
        getData();      // 获取数据
    }

    /*
 *  获取列表信息
 */
    public void getData() {
        OkHttpUrls.getAsync("https://m.api.app.example/mobile/auth/user/unusedCouponsList?accessToken=" + accessToken + "&invalidTime=" + invalidTime, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.e("TAG", "书券详情-->" + request);
                dialog.dismiss();
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.e("TAG", "书券详情成功-->" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // An empty list just dismisses the dialog and leaves the list view without
                        // an adapter.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String couponsValue = object.getString("couponsValue");
                                String couponsUsed = object.getString("couponsUsed");
                                String status = object.getString("status");
                                String validTime = object.getString("validTime");
                                // This local shadows the field of the same name and holds the
                                // entry's own expiry time.
                                String invalidTime = object.getString("invalidTime");
                                String source = object.getString("source");

                                // Both dates are reformatted by DateUtil.timeDotData before they
                                // are stored for display.
                                String invalidTime2 = DateUtil.timeDotData(invalidTime);
                                String validTime2 = DateUtil.timeDotData(validTime);

                                bean = new BookTokenBean();
                                bean.setCouponsValue(couponsValue);
                                bean.setSource(source);
                                bean.setValidTime(validTime2);
                                bean.setInvalidTime(invalidTime2);
                                mData.add(bean);

                            }
                            // The dialog is dismissed before the list is shown, once all entries
                            // have been parsed.
                            dialog.dismiss();
                            showmanData(mData);
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /*
   * 显示列表数据
   */
    public void showmanData(ArrayList<BookTokenBean> bookdetailslist) {
        // The adapter is created on the first call; later calls pass the list to onDataChange
        // instead of replacing the adapter.
        if (adapter == null) {
            adapter = new BookTokenAdapter(this, bookdetailslist);
            mlist.setAdapter(adapter);
        } else {
            adapter.onDataChange(bookdetailslist);
        }
    }
}
