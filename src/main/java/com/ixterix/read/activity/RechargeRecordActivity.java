/*
 * Lists the user's recharge history. onCreate loads the token, binds the views and fires one
 * asynchronous request. Its success callback turns every entry into a MyRechargeBean, formats
 * updatedAt through timeStamp2Date, and feeds mData to a MyRechargeAdapter. An empty content array
 * swaps the list for the recharge_rl placeholder, while a non-200 code or a missing code field
 * leaves the screen unchanged. The two static helpers format dates with a new SimpleDateFormat on
 * each call, using the device's default locale and time zone.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixterix.read.R;
import com.ixterix.read.adapter.MyRechargeAdapter;
import com.ixterix.read.bean.MyRechargeBean;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录页面
 */

public class RechargeRecordActivity extends Activity {
    private SharedPreferences spf;
    private ListView my_recharge_lv;
    private ImageView my_data_banck;
    private String accessToken;
    /**
     * Sent unchanged as the appId query parameter of the record request.
     */
    private String appId = "7";
    private MyRechargeAdapter adapter;
    private RelativeLayout recharge_rl;
    private ArrayList<MyRechargeBean> mData = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_recharge_record);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // Falls back to the literal string "null", which then appears in the request URL.
        accessToken = spf.getString("accessToken", "null");
        initView();
        getData();

    }

    private void initView() {
        my_recharge_lv = (ListView) findViewById(R.id.my_recharge_lv);
        my_data_banck = (ImageView) findViewById(R.id.my_data_banck);
        recharge_rl = (RelativeLayout) findViewById(R.id.recharge_rl);
        my_data_banck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void getData() {
        String url = "https://api.reader.example/mobile/auth/user/getRechargeRecordList?accessToken=" + accessToken + "&appId=" + appId;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "gender成功=" + result);
                JSONObject obj = new JSONObject(result);
                //code 有可能请求成功返回的字段code
                if (obj.has("code")) {
                    String code = obj.getString("code");
                    // getString coerces a numeric code, so both 200 and "200" pass this check.
                    if ("200".equals(code)) {
                        String data = obj.getString("data");
                        JSONObject obj1 = new JSONObject(data);
                        String content = obj1.getString("content");
                        JSONArray obj2 = new JSONArray(content);
                        if (obj2.length() > 0) {
                            recharge_rl.setVisibility(View.GONE);
                            for (int i = 0; i < obj2.length(); i++) {
                                JSONObject avater = obj2.getJSONObject(i);
                                String status = avater.getString("status");
                                String updatedAt = avater.getString("updatedAt");
                                String money = avater.getString("money");
                                String paySource = avater.getString("paySource");
                                // The pattern ends with a space, so every formatted time carries a
                                // trailing space; an updatedAt of "null" or an empty value becomes
                                // an empty string.
                                String likeTime = timeStamp2Date(updatedAt, "yyyy-MM-dd HH:mm:ss ");
                                MyRechargeBean book = new MyRechargeBean();
                                book.setMoney(money);
                                book.setStatus(status);
                                book.setPaySource(paySource);
                                book.setUpdatedAt(likeTime);
                                mData.add(book);
                            }
                            showmanData(mData);
                        } else {
                            // Hides the list and shows the placeholder, so only one of the two is
                            // visible when there are no records.
                            my_recharge_lv.setVisibility(View.GONE);
                            recharge_rl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Formats a Date with the given pattern, substituting yyyy-MM-dd HH:mm:ss when the pattern is
     * null or empty; a new formatter is built on each call, so no formatter is shared between
     * callers.
     */
    public static String getDateStr(Date date, String format) {
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dataStr = sdf.format(date);

        return dataStr;
    }

    public void showmanData(ArrayList<MyRechargeBean> mData) {
        // Creates and attaches the adapter on the first call only; afterwards the same list is
        // pushed through onDataChange.
        if (adapter == null) {
            adapter = new MyRechargeAdapter(this, mData);
            my_recharge_lv.setAdapter(adapter);
        } else {
            adapter.onDataChange(mData);
        }
    }

    /**
     * 将时间戳转为时间字符串
     * <p>格式为pattern</p>
     *
     * @param milSecond
     * @param pattern    时间格式
     */


    public static String timeStamp2Date(String milSecond, String pattern) {
        // Null, empty and the text "null" all return an empty string instead of attempting a
        // parse.
        if (milSecond == null || milSecond.isEmpty() || milSecond.equals("null")) {
            return "";
        }
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The input must be decimal milliseconds since the epoch: "0" formats as 1970-01-01
        // 00:00:00 when the default zone is UTC. Non-numeric text makes Long.valueOf throw
        // NumberFormatException.
        return format.format(new Date(Long.valueOf(milSecond)));
    }

}
