/*
 * Shows a recharge screen with a grid of recharge options loaded from the server, the user's coin
 * balance, and a choice between WeChat and Alipay, then places an order for the chosen option and
 * hands it to the matching payment SDK. onResume reloads the option list (getData) and the user
 * info (getMyData) each time the screen comes to the front. Tapping a grid cell stores its id and
 * amount in dataid and money, which getWXPay or getAliPay then post as the order. Both payment
 * paths save the returned order number in the "xers" preferences under "orderNum". The Alipay path
 * runs its SDK on a worker thread and reports back through mHandler.
 */
package com.ixterix.read.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ixterix.read.R;
import com.ixterix.read.adapter.My_BalanceAdapter;
import com.ixterix.read.bean.GridViewInfo;
import com.ixterix.read.utils.AuthResult;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.PayResult;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.ReminderPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：我的余额
 */

public class MyRemainingSumActivity extends Activity {

    private GridView mGradview;
    private My_BalanceAdapter adapter;
    private SharedPreferences spf;
    private String accessToken;
    private TextView mPay;
    private TextView mMoney;
    private ImageView mBackImg;
    private TextView mCoin;
    /**
     * Backs the grid adapter. getData clears and refills it, and the item click handler reads the
     * tapped entry from it by position.
     */
    private ArrayList<GridViewInfo> mData = new ArrayList<>();
    private String coin;
    private CheckBox radio_wechat;
    private CheckBox radio_alipay;
    private boolean cbState1 = true;
    private boolean cbState2 = false;
    /**
     * Sent unchanged as the appId form field of every order request.
     */
    private String appId = "7";
    /**
     * Payment channel sent with the order, where "0" selects WeChat and "1" selects Alipay. The
     * pay button also branches on it, so it must stay in step with the checked box; it defaults to
     * WeChat, matching cbState1.
     */
    private String source = "0";
    /**
     * Set only by tapping a grid cell, together with money; they carry the chosen recharge id and
     * amount into the order request.
     */
    private String dataid;
    private String money;
    /**
     * Read from the launching intent's "type" extra in onResume. When it is present and not the
     * string "null", getMyData may prompt an unbound user to bind an account.
     */
    private String datatype = null;
    private String orderNum;
    /**
     * Set in onCreate so the payment handler can finish this screen after a successful Alipay
     * payment.
     */
    public static MyRemainingSumActivity instance = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式标题栏
        SystemBarUtils.transparentStatusBar(this);
        MyRemainingSumActivity.instance = this;
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // Falls back to the literal string "null" when no token is stored; the value is sent with
        // every request this screen makes.
        accessToken = spf.getString("accessToken", "null");
        setContentView(R.layout.activity_my_yue);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "onResume");
        Intent intent = getIntent();
        // Read before getMyData is called, because that method's callback checks datatype to
        // decide whether to show the binding prompt.
        datatype = intent.getStringExtra("type");
        Log.d("TAG", "datatype===" + datatype);
        // Both requests are asynchronous, so the option list and the balance may arrive in either
        // order.
        getData();
        getMyData();      // 获取个人中信息
    }

    /*
   *  初始化布局
   */
    private void initView() {
        mGradview = (GridView) findViewById(R.id.my_yue_grd);
        mMoney = (TextView) findViewById(R.id.my_money_tv);
        mPay = (TextView) findViewById(R.id.my_pay_tv);
        mBackImg = (ImageView) findViewById(R.id.my_yue_back);
        mCoin = (TextView) findViewById(R.id.coin_tv);
        radio_wechat = (CheckBox) findViewById(R.id.radio_wechat);
        radio_alipay = (CheckBox) findViewById(R.id.radio_alipay);
        // The two check boxes act as a radio pair. Each click forces its own box checked and
        // clears the other, so clicking a box that is already checked leaves it checked rather
        // than toggling it off.
        radio_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                source = "0";
                radio_wechat.setChecked(true);
                radio_alipay.setChecked(false);
                cbState1 = true;
                cbState2 = false;
            }
        });
        radio_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                source = "1";
                radio_wechat.setChecked(false);
                radio_alipay.setChecked(true);
                cbState1 = false;
                cbState2 = true;
            }
        });


        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 付款
        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on source alone, so any value other than "0" goes to Alipay.
                if ("0".equals(source)) {// 微信
                    getWXPay();
                } else {        // 支付宝
                    getAliPay();
                }
            }
        });

    }


    //更改样式和点击事件
    public void showmanData(ArrayList<GridViewInfo> GridViewlist) {
        // The adapter and the item listener are created only once. Later calls, such as the list
        // reloaded on every onResume, just hand the new list to the adapter.
        if (adapter == null) {
            adapter = new My_BalanceAdapter(this, GridViewlist);
            mGradview.setAdapter(adapter);
            mGradview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    adapter.setSeclection(pos);
                    // The listener reads from mData rather than from the list passed in; getData
                    // passes mData itself, so both refer to the same entries.
                    dataid = mData.get(pos).getId();
                    money = mData.get(pos).getMoney();
                    // For example, tapping an option whose money is "30" shows "总计 30元" and stores
                    // "30" to send with the order.
                    mMoney.setText("总计 " + (mData.get(pos).getMoney()) + "元");
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.onDataChange(GridViewlist);
        }
    }

    /**
     * 获取个人中信息
     */
    public void getMyData() {
        // Without a connection, the user only sees a toast and no request is made.
        if (!Utils.isNetworkConnected(MyRemainingSumActivity.this)) {
            ToastUtils.show("请检查网络链接！");
        } else {
            OkHttpUrls.getAsync("https://m.api.app.example/mobile/auth/user/getUserInfo?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    Log.d("TAG", "e-->" + request);
                }

                @Override
                public void requestSuccess(String result) throws Exception {
                    Log.i("TAG", "getUserInfo成功=" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // A response with no "code" field, or with a code other than "200", is ignored
                    // without any message.
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if ("200".equals(code)) {
                            String data = jsonObject.getString("data");
                            JSONObject jsonData = new JSONObject(data);
                            String phone = jsonData.getString("phone");
                            String wxUnionId = jsonData.getString("wxUnionId");
                            coin = jsonData.getString("coin");
                            mCoin.setText(coin);
                            // A datatype that is null or the string "null" means no prompt.
                            // Otherwise the binding prompt appears only when phone and wxUnionId
                            // both come back as the string "null".
                            if ("null".equals(datatype) || datatype == null) {
                                LogUtils.e("TAG", "datatype =" + datatype);
                            } else {
                                if ("null".equals(phone) && "null".equals(wxUnionId)) {
                                    showbooktokenPop();
                                } else {
                                    LogUtils.e("TAG", "datatype =" + phone + ";" + wxUnionId);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 去绑定
     */
    private void showbooktokenPop() {
        // Confirming opens MyDataActivity so the user can bind an account; the cancel callback
        // does nothing here.
        ReminderPopupWindow.showTakeAnd(MyRemainingSumActivity.this, new ReminderPopupWindow.ClickListener() {
            @Override
            public void checked() {
                Intent intent = new Intent(MyRemainingSumActivity.this, MyDataActivity.class);
                startActivity(intent);
            }

            @Override
            public void bookrackcancel() {

            }
        });
    }

    /**
     * 获取列表信息
     */
    public void getData() {
        // Unlike getMyData, this makes no network check. A failure is only logged, and the grid
        // keeps its previous contents.
        OkHttpUrls.getAsync("https://m.api.app.example/mobile/auth/config/getRechargeList?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "我的余额失败--->" + request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "我的余额=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        // An empty list leaves mData and the grid unchanged instead of clearing
                        // them.
                        if (jsonArray.length() > 0) {
                            // Cleared before refilling so that repeated onResume calls do not
                            // append duplicate options.
                            mData.clear();    //清除所有数据
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String id = object.getString("id");
                                String money = object.getString("money");
                                String coin = object.getString("coin");

                                GridViewInfo gridViewinfo = new GridViewInfo();
                                gridViewinfo.setId(id);
                                gridViewinfo.setMoney(money);
                                // The coin count of each option is stored through setBuy.
                                gridViewinfo.setBuy(coin);
                                mData.add(gridViewinfo);
                            }
                            showmanData(mData);
                        }
                    }
                }
            }
        });
    }

    //微信支付方法
    public void getWXPay() {
        // The order form carries the selected option id, the amount, the fixed appId, the payment
        // channel and the token. dataid and money come from the last grid tap.
        Map<String, String> getdata = new HashMap<>();
        getdata.put("productId", dataid);
        getdata.put("money", money);
        getdata.put("appId", appId);
        getdata.put("source", source);
        getdata.put("accessToken", accessToken);
        OkHttpUrls.postAsync("https://m.api.app.example/mobile/auth/user/saveUserOrder", getdata, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "产生订单失败--->" + request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "产生订单成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        String timestamp = jsonData.getString("timestamp"); //时间戳
                        String packageValue = jsonData.getString("package");
                        String appid = jsonData.getString("appid");
                        String sign = jsonData.getString("sign");//签名
                        String orderNum = jsonData.getString("orderNum");
                        String partnerid = jsonData.getString("partnerid");//商户号
                        String prepayid = jsonData.getString("prepayid"); //预支付订单
                        String noncestr = jsonData.getString("noncestr"); //随机串

                        // commit writes synchronously, so the order number is already in
                        // preferences when the WeChat request is sent.
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("orderNum", orderNum);
                        editor.commit();
                        IWXAPI api = null;
                        api = WXAPIFactory.createWXAPI(MyRemainingSumActivity.this, "YOUR_WECHAT_APP_ID");
                        // Every PayReq field, including the signature, is copied from the server's
                        // response; nothing is computed on the device.
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.packageValue = packageValue;
                        request.nonceStr = noncestr;
                        request.timeStamp = timestamp;
                        request.sign = sign;
                        api.sendReq(request);
                    } else {
                        ToastUtils.show("获取订单失败！");
                    }
                } else {
                    ToastUtils.show("获取订单异常！");
                }
            }
        });
    }

    //支付宝支付
    public void getAliPay() {
        // Sends the same order request as getWXPay. Here the server returns a ready-made order
        // string in "form" instead of separate WeChat fields.
        Map<String, String> getdata = new HashMap<>();
        getdata.put("productId", dataid);
        getdata.put("money", money);
        getdata.put("appId", appId);
        getdata.put("source", source);
        getdata.put("accessToken", accessToken);
        OkHttpUrls.postAsync("https://m.api.app.example/mobile/auth/user/saveUserOrder", getdata, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "产生订单失败--->" + request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "产生订单成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonData = new JSONObject(data);
                        final String orderInfo = jsonData.getString("form");
                        String orderNum = jsonData.getString("orderNum");
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("orderNum", orderNum);
                        editor.commit();
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                        // thread. Its result map is posted to mHandler and handled on the main
                        // thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MyRemainingSumActivity.this);
                                // The second argument, true, asks the SDK to show its loading
                                // indicator while payment is in progress.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        // 在子线程中发起支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtils.show("获取订单失败！");
                    }
                } else {
                    ToastUtils.show("获取订单异常！");
                }
            }
        });
    }

    /**
     * Message codes checked by mHandler: 1 for payment results and 2 for authorization results.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw map returned by payV2; PayResult wraps it so the status
                    // and result strings can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(MyRemainingSumActivity.this, Pay_SuccessActivity.class);
                        startActivity(intent);
                        // Finishes this screen through the static instance, removing it from the
                        // back stack after a successful payment.
                        MyRemainingSumActivity.instance.finish();
                        ToastUtils.show("支付成功: " + payResult);
                        Log.d("TAG", "支付成功--->" + payResult);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Intent intent = new Intent(MyRemainingSumActivity.this, Pay_SuccessActivity.class);
                        startActivity(intent);
                        ToastUtils.show("支付失败: " + payResult);
                        Log.d("TAG", "支付失败: " + payResult);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    // Authorization counts as successful only when the SDK status and the result
                    // code both match.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastUtils.show("授权成功: " + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.show("授权失败: " + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
