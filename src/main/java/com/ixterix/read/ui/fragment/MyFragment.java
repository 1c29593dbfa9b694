/*
 * Builds the account page: it shows the user's nickname, avatar, coin and coupon balances, a
 * coupon-expiry notice and a recharge marker, and it links each row to its own activity. An access
 * token read from the "xers" preferences goes into the query string of three asynchronous GET
 * requests. Each callback parses the JSON reply and changes views only when "code" is "200". The
 * loading dialog opened in onCreateView is closed by the user-info request. Balances cached from
 * that request are handed to later screens as intent extras.
 */
package com.ixterix.read.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.XScrollView;
import com.ixterix.read.R;
import com.ixterix.read.activity.AboutUsActivity;
import com.ixterix.read.activity.HelpFeedbackActivity;
import com.ixterix.read.activity.MyBookTokenActivity;
import com.ixterix.read.activity.MyCommentActivity;
import com.ixterix.read.activity.MyDataActivity;
import com.ixterix.read.activity.MyRemainingSumActivity;
import com.ixterix.read.activity.My_setActivity;
import com.ixterix.read.activity.PurchaseRecordActivity;
import com.ixterix.read.activity.RechargeRecordActivity;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.LoadingDialog;
import com.ixterix.read.widget.RoundImageView;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every tappable row is routed through the single
 * switch in onClick.
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private XScrollView scrollView = null;
    private LoadingDialog dialog;
    private RoundImageView mUserimg;
    private TextView mUsername;
    private TextView mMycoin;
    private TextView mMycoupons;
    private LinearLayout mMyyue;
    private LinearLayout mMyshuquan;
    private LinearLayout mMyjilu;
    private LinearLayout mMychongzhi;
    private LinearLayout mMypinglun;
    private LinearLayout mMyfankui;
    private LinearLayout mMywomen;
    private TextView mPastdueTv;
    /**
     * The preferences file "xers" is shared with other screens: the token is read from it, and
     * getData writes the phone and wxUnionId into it.
     */
    private SharedPreferences spf;
    /**
     * When no token is stored, this holds the literal four-letter string "null" rather than a Java
     * null, and that string is sent to the server as is.
     */
    private String accessToken;
    private ImageView my_charge_img;
    private ImageView iv_qr;
    /**
     * These stay null until the first successful user-info reply, so an earlier tap on a balance
     * row passes null extras.
     */
    private String coin;
    private String coupons;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the root of fragment_my
        // are not applied against the container.
        view = inflater.inflate(R.layout.fragment_my, null);

        spf = getActivity().getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // The dialog opens before any request starts, and getData is expected to close it on every
        // path it handles; outside touches are allowed to dismiss it.
        dialog = new LoadingDialog(getActivity());
        dialog.setOnOutSide(true);
        dialog.show();

        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "myFragment===>resume");
        // The token is read again on each resume so that a login or logout made on another screen
        // is picked up before the three requests are sent again.
        spf = getActivity().getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        getData();
        getTodayCoupons();
        getChargeData();
    }

    private void initView() {
        scrollView = (XScrollView) view.findViewById(R.id.scroll);
        // Pull-to-refresh waits 3000 ms, then reloads only the user info and scrolls back to the
        // top; coupons and recharge state refresh only in onResume.
        scrollView.setXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getData();
                            scrollView.smoothScrollTo(0, 0);
                        } catch (Exception e) {
                        }
                    }
                }, 3000);
            }

            @Override
            public void onLoadMore() {
                // Paging is turned off below, so this stops any load-more indicator straight away.
                scrollView.stopLoadMore();
            }
        });
        scrollView.setPullLoadEnable(false);

        mUserimg = (RoundImageView) view.findViewById(R.id.account_center_im_photo);
        mUsername = (TextView) view.findViewById(R.id.account_center_tv_username);
        mMycoin = (TextView) view.findViewById(R.id.my_coin_tv);
        mPastdueTv = (TextView) view.findViewById(R.id.past_due_tv);
        mMycoupons = (TextView) view.findViewById(R.id.my_coupons_tv);
        mMyyue = (LinearLayout) view.findViewById(R.id.my_yue_ly);
        mMyshuquan = (LinearLayout) view.findViewById(R.id.my_shuquan_ly);
        mMyjilu = (LinearLayout) view.findViewById(R.id.my_goumaijilu_ly);
        mMychongzhi = (LinearLayout) view.findViewById(R.id.my_chongzhijilu_ly);
        mMypinglun = (LinearLayout) view.findViewById(R.id.my_pinglun_ly);
        mMyfankui = (LinearLayout) view.findViewById(R.id.my_fankui_ly);
        mMywomen = (LinearLayout) view.findViewById(R.id.my_women_ly);
        my_charge_img = (ImageView) view.findViewById(R.id.my_charge_img);
        iv_qr = (ImageView) view.findViewById(R.id.iv_qr);


        mUserimg.setOnClickListener(this);
        iv_qr.setOnClickListener(this);
        mMyyue.setOnClickListener(this);
        mMyshuquan.setOnClickListener(this);
        mMyjilu.setOnClickListener(this);
        mMychongzhi.setOnClickListener(this);
        mMypinglun.setOnClickListener(this);
        mMyfankui.setOnClickListener(this);
        mMywomen.setOnClickListener(this);
    }

    public void getChargeData() {
        // The appId value is passed through unchanged. Only whether the returned list is empty
        // matters here.
        String url = "https://m.api.reader.example/mobile/auth/user/getRechargeRecordList?accessToken=" + accessToken + "&appId=7";
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "gender成功=" + result);
                JSONObject items = new JSONObject(result);
                // A reply without "code", or with a code other than "200", leaves the marker as it
                // was.
                if (items.has("code")) {
                    String code = items.getString("code");
                    if ("200".equals(code)) {
                        String data = items.getString("data");
                        // The list is nested as a string inside "data", under the key "content",
                        // so it is parsed in two steps.
                        String content = new JSONObject(data).getString("content");
                        JSONArray array = new JSONArray(content);
                        int length = array.length();
                        // Any recharge record hides the marker, and an empty list shows it. For
                        // example, a content of "[]" gives length 0, so the marker becomes
                        // visible.
                        if (length > 0) {
                            my_charge_img.setVisibility(View.GONE);
                        } else {
                            my_charge_img.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    private void getTodayCoupons() {
        String xShu = "https://m.api.reader.example/mobile/auth/user/getTodayCoupons?accessToken=" + accessToken;
        OkHttpUrls.getAsync(xShu, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "书券过期==》" + e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                JSONObject items = new JSONObject(result);
                if (items.has("code") && "200".equals(items.getString("code"))) {
                    String data = items.getString("data");
                    // "data" is read as a string count. For "0" the notice is hidden. For "15" it
                    // becomes visible and reads "15书券即将过期", meaning that 15 coupons are about to
                    // expire.
                    if ("0".equals(data)) {
                        mPastdueTv.setVisibility(View.GONE);
                    } else {
                        mPastdueTv.setVisibility(View.VISIBLE);
                        mPastdueTv.setText(data + "书券即将过期");
                    }
                }
            }
        });
    }

    public void getData() {
        // When the device is offline, no request is made. The dialog and the refresh spinner are
        // closed straight away, so neither keeps spinning.
        boolean networkConnected = Utils.isNetworkConnected(getActivity());
        if (!networkConnected) {
            dialog.dismiss();
            scrollView.stopRefresh();
            ToastUtils.show("请检查网络链接！");
        } else {
            String UserInfo = "https://m.api.reader.example/mobile/auth/user/getUserInfo?accessToken=" + accessToken;
            OkHttpUrls.getAsync(UserInfo, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    Log.d("TAG", "e-->" + e);
                    dialog.dismiss();
                    scrollView.stopRefresh();
                }

                @Override
                public void requestSuccess(String result) throws Exception {
                    Log.i("TAG", "getUserInfo成功=" + result);
                    // The refresh spinner and the dialog are stopped in every branch below,
                    // whether the code is missing, is not "200", or the reply succeeds.
                    JSONObject items = new JSONObject(result);
                    if (items.has("code")) {
                        if ("200".equals(items.getString("code"))) {
                            String data = items.getString("data");
                            JSONObject object = new JSONObject(data);
                            final String headImgurl = object.getString("headImgurl");
                            String phone = object.getString("phone");
                            String nickName = object.getString("nickName");
                            // The results of these calls are thrown away. Even so, org.json's
                            // getString throws when a key is absent, so a reply without sex,
                            // language or userId stops parsing before any view or preference is
                            // updated.
                            object.getString("sex");
                            object.getString("language");
                            String wxUnionId = object.getString("wxUnionId");
                            object.getString("userId");
                            // These are kept as the server's strings, so the same text is shown on
                            // screen and forwarded as an extra.
                            coin = object.getString("coin");
                            coupons = object.getString("coupons");
                            mUsername.setText(nickName);
                            mMycoin.setText(coin);
                            mMycoupons.setText(coupons);
                            SharedPreferences.Editor edit = spf.edit();
                            edit.putString("phone", phone);
                            edit.putString("wxUnionId", wxUnionId);
                            // commit writes to disk synchronously before returning. Once it
                            // returns, the new phone and wxUnionId can be read from the
                            // preferences.
                            edit.commit();
                            // The avatar is loaded on the UI thread, and the head_imp drawable is
                            // shown if the URL fails to load.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(getActivity()).load(headImgurl).asBitmap().error(R.drawable.head_imp).into(mUserimg);
                                }
                            });
                            scrollView.stopRefresh();
                            dialog.dismiss();
                        } else {
                            scrollView.stopRefresh();
                            dialog.dismiss();
                        }
                    } else {
                        scrollView.stopRefresh();
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Each case matches a view ID registered in initView. Any other ID falls through to
        // default and does nothing.
        switch (view.getId()) {
            case R.id.account_center_im_photo://个人资料
                startActivity(new Intent(getActivity(), MyDataActivity.class));
                break;
            case R.id.my_yue_ly://我的余额
                Intent in_yue = new Intent(getActivity(), MyRemainingSumActivity.class);
                // The balance screen receives the last coin value loaded by getData rather than
                // loading it again.
                in_yue.putExtra("coin", coin);
                startActivity(in_yue);
                break;
            case R.id.my_shuquan_ly://我的书券
                Intent intent_shuquan = new Intent(getActivity(), MyBookTokenActivity.class);
                intent_shuquan.putExtra("coupons", coupons);
                startActivity(intent_shuquan);
                break;
            case R.id.my_goumaijilu_ly://购买记录
                startActivity(new Intent(getActivity(), PurchaseRecordActivity.class));
                break;
            case R.id.my_chongzhijilu_ly://充值记录
                startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                break;
            case R.id.my_pinglun_ly://我的评论
                startActivity(new Intent(getActivity(), MyCommentActivity.class));
                break;
            case R.id.my_fankui_ly://帮助反馈
                startActivity(new Intent(getActivity(), HelpFeedbackActivity.class));
                break;
            case R.id.my_women_ly://关于我们
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.iv_qr:
                // The iv_qr view opens the settings screen and carries both cached balances, coin
                // and coupons.
                Intent intent1 = new Intent(getActivity(), My_setActivity.class);
                intent1.putExtra("coin", coin);
                intent1.putExtra("coupons", coupons);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
