/*
 * Shows the result of a recharge order once payment is done. onCreate reads the token and the
 * order number saved in preferences and shows a loading dialog, then initView binds the text views
 * before calling getData, so the views exist when the response fills them. The order's status
 * chooses between showing the amounts and showing a toast, and each reply path dismisses the
 * dialog. The back image and the hardware back key both go to MyRemainingSumActivity with type "1"
 * and finish, instead of returning to the previous screen.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;

public class Pay_SuccessActivity extends Activity {


    private ImageView mBack;
    private TextView mMoney;
    private TextView mCoin;
    private TextView mCoupons;
    private TextView mAccountCoin;
    private TextView mAccountCoupons;
    private String status ;
    private SharedPreferences spf;
    private String accessToken;
    private String orderNum;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_pay_success);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // The order number comes from preferences, not from the intent; "null" is used when none
        // is stored and is sent as it is.
        orderNum = spf.getString("orderNum","null");

        dialog = new LoadingDialog(this);
        dialog.setOnOutSide(true);
        dialog.show();
        initView();
    }

    private void initView() {

        mBack = (ImageView) findViewById(R.id.my_pay_back);
        mMoney = (TextView)findViewById(R.id.order_amount);
        mCoin = (TextView)findViewById(R.id.my_bookmoney_coin);
        mCoupons = (TextView)findViewById(R.id.my_booktoken_coupons);
        mAccountCoin = (TextView)findViewById(R.id.accountCoin_tv);
        mAccountCoupons = (TextView)findViewById(R.id.accountCoupons_tv);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Pay_SuccessActivity.this, MyRemainingSumActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                finish();
            }
        });
        // getData is started only after every view above is bound, since the response writes into
        // them.
        getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key so the default back handling does not also run;
        // other keys go to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Pay_SuccessActivity.this, MyRemainingSumActivity.class);
            intent.putExtra("type","1");
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void getData() {

        String url1 = "https://m.api.reader.example/mobile/auth/user/getOrderResult?accessToken=" + accessToken+"&orderNum="+orderNum;
        OkHttpUrls.getAsync(url1, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // Dismissed on failure as well, so the loading dialog does not stay up after a
                // network error.
                dialog.dismiss();
                Log.d("TAG", "查看支付订单结果==" + e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "查看支付订单结果==" + result);
                JSONObject obj = new JSONObject(result);
                if (obj.has("code")){
                    String code = obj.getString("code");
                    // Only code "200" reaches the status check; any other code shows "数据异常！".
                    if ("200".equals(code)){
                        String data = obj.getString("data");
                        JSONObject obj1 = new JSONObject(data);
                        String status = obj1.getString("status");
                        String money = obj1.getString("money");
                        String coin = obj1.getString("coin");
                        String coupons = obj1.getString("coupons");
                        String accountCoin = obj1.getString("accountCoin");
                        String accountCoupons = obj1.getString("accountCoupons");
                        dialog.dismiss();
                        // "0" means unpaid, "1" fills in the amounts, "2" shows a failure toast;
                        // any other status shows nothing once the dialog closes.
                        if ("0".equals(status)){
                            //未支付
                            ToastUtils.show("未支付");


                        }else if ("1".equals(status)){
                            // The amount gets the unit "元", e.g. money "30" shows "订单金额  30元";
                            // balances are prefixed with 书币 and 书券.
                            mMoney.setText("订单金额  "+money+"元");
                            mCoin.setText(coin);
                            mCoupons.setText(coupons);
                            mAccountCoin.setText("书币 "+accountCoin);
                            mAccountCoupons.setText("书券 "+accountCoupons);
                        }else if ("2".equals(status)){
                            ToastUtils.show("充值失败，请联系客服！");
                        }

                    }else {
                        dialog.dismiss();
                        ToastUtils.show("数据异常！");

                    }
                }else {
                    dialog.dismiss();
                    ToastUtils.show("查询失败！");
                }


            }
        });
    }
}
