/*
 * Handles login by phone number or by social account. The phone and code fields drive SMS-code
 * requests and then either a login POST or a bind POST. The QQ, WeChat and Weibo icons start SDK
 * authorization, and the returned profile is checked on the server and then saved. Shared state
 * lives in fields: the accessToken and phone read from the "xers" preferences at creation,
 * logstate set by the SMS reply, and the profile values filled by the authorization callback. Each
 * request runs only when Utils reports a connection, and a JSON reply without a "code" key is
 * treated as an error carrying "errorMsg".
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixterix.read.App;
import com.ixterix.read.R;
import com.ixterix.read.base.FileUtils;
import com.ixterix.read.utils.CountDownTimerUtils;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one switch in onClick dispatches every view registered in
 * initView.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private TextView mCode, mSubmit, mAgreement;
    private EditText mPhone, mInput;
    private ImageView mQq, mWeixin, mWeibo, bangding_back;
    /**
     * Preferences file "xers" holds accessToken, phone and openId; the login callbacks write back
     * into it with commit.
     */
    private SharedPreferences spf;
    /**
     * Read once in onCreate with the string "null" as default. It is sent with the SMS, bind and
     * social requests and is not refreshed when a login stores a new token.
     */
    private String accessToken;
    /**
     * Shown before phone login and WeChat authorization, and dismissed in the login and save
     * callbacks.
     */
    private LoadingDialog dialog;
    private String TAG = getClass().getSimpleName();
    private App myApplication = App.getInstance();
    /**
     * Captured when the code button is clicked, so both SMS requests use this value rather than
     * whatever the field holds later.
     */
    private String phoneNumber;
    String access_token;
    /**
     * openid, unionid and the profile fields below are filled by the authorization callback and
     * later read by subSave.
     */
    String openid;
    String unionid;
    String expires_in;
    String refresh_token;
    String nickname;
    String sex;
    String headimgurl;
    String language;
    String city;
    String country;
    String province;
    /**
     * Null until an SMS reply arrives. It becomes "1" when the reply has a "code" key and "0" when
     * it does not, and "0" switches the submit button from logging in to binding.
     */
    private String logstate;
    /**
     * The stored phone, or the string "null" when preferences have none; "null" is what allows the
     * bind prompt in getCaptcha.
     */
    private String phone_number;

    /**
     * Token and phone are loaded before any listener exists, so every request built later sees
     * them; the dialog is created before initView wires the clicks that show it.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        phone_number = spf.getString("phone", "null");
        dialog = new LoadingDialog(this);
        // 点击外部区域关闭对话框
        dialog.setOnOutSide(true);
        setContentView(R.layout.activity_log);
        initView();
    }

    /**
     * Looks up views from activity_log and registers this activity as listener on the three
     * platform icons, the code button, the submit button and the back icon.
     */
    private void initView() {

        //输入手机号码
        mPhone = (EditText) findViewById(R.id.phone_login_input_number);
        //输入验证码
        mInput = (EditText) findViewById(R.id.phone_login_input_pwd);
        mCode = (TextView) findViewById(R.id.send_verification_code_tv);
        mSubmit = (TextView) findViewById(R.id.phone_login_submit);
        mAgreement = findViewById(R.id.user_agreement_tv);

        mQq = (ImageView) findViewById(R.id.qq_img);
        mWeixin = (ImageView) findViewById(R.id.weixin_img);
        mWeibo = (ImageView) findViewById(R.id.weibo_img);
        bangding_back = findViewById(R.id.log_back);

        mQq.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mWeibo.setOnClickListener(this);
        mCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        bangding_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Example: with logstate still null because no code was requested, submit goes to subMit
        // and shows the loading dialog; after a reply without "code" sets it to "0", submit goes
        // to binDingData with no dialog.
        switch (v.getId()) {
            case R.id.phone_login_submit://登录提交
                if ("0".equals(logstate)) {
                    binDingData();
                } else {
                    subMit();
                    dialog.show();
                }
                break;
            // QQ and Weibo start authorization without the loading dialog; only the WeChat case
            // shows it.
            case R.id.qq_img:          //qq
                authorization(SHARE_MEDIA.QQ);
                break;
            case R.id.weixin_img:           //微信
                authorization(SHARE_MEDIA.WEIXIN);
                dialog.show();
                break;
            case R.id.weibo_img:          //微博
                authorization(SHARE_MEDIA.SINA);
                break;
            case R.id.send_verification_code_tv://获取验证码
                // Saved into the field so getCaptcha and a later getAuthCode from the bind prompt
                // use the same number.
                phoneNumber = mPhone.getText().toString();
                // An empty number stops here with a toast and focus on the field; no request or
                // timer is created.
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show("手机号码不能为空!");
                    mPhone.setFocusable(true);
                    mPhone.requestFocus();
                    return;
                }
                getCaptcha();
                break;
            case R.id.log_back://返回键
                finish();
                break;
        }
    }

    //获取验证码
    private void getCaptcha() {
        // The timer is bound to the code button now but started only when the reply carries a
        // "code" key.
        final CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(mCode, 60000, 1000);
        String url=null;
        if (Utils.isNetworkConnected(App.getInstance())) {
            url="https://m.api.bookserver.example/mobile/getSmsCodeAndValiPhone?accessToken=" + accessToken + "&phone=" + phoneNumber + "&companyCode=1";
            //登录获取code
            OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtils.d(request);
                }

                @Override
                public void requestSuccess(final String result) throws Exception {
                    JSONObject json = new JSONObject(result);
                    // Failure is signalled by the absence of "code"; its presence alone counts as
                    // success here, whatever its value.
                    boolean iserror = !json.has("code");
                    if (!iserror) {
                        String code = json.getString("code");
                        String mess = json.getString("msg");
                        // Marks the number as able to log in, so submit calls subMit.
                        logstate="1";
                        mCountDownTimerUtils.start();//倒计时
                        Toast.makeText(LoginActivity.this, mess, Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = json.getString("errorMsg");
                        // Marks the number as not registered, so submit calls binDingData.
                        logstate="0";
                        // The bind prompt appears only when no phone is stored; a device that
                        // already has one just gets a toast.
                        if ("null".equals(phone_number)){
                            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("绑定提示")
                                    .setMessage("该手机号未绑定对应的账号，是否绑定当前设备")
                                    .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Requests a code through getAuthCode, which starts
                                            // the countdown on success; logstate stays "0", so the
                                            // following submit binds.
                                            getAuthCode();
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();
                            // getButton returns the buttons only once the dialog is shown, so the
                            // colours are set after show().
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);//确定按钮
                            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);//取消按钮
                        }else {
                            ToastUtils.show("手机号码未注册，不能切换");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests an SMS code for phoneNumber through a second request. On a "code" reply it starts a
     * fresh countdown on mCode and toasts "msg"; otherwise it toasts "errorMsg". It leaves
     * logstate untouched.
     */
    private void getAuthCode() {
        final CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(mCode, 60000, 1000);
        if (Utils.isNetworkConnected(App.getInstance())) {
            final String url = "https://m.api.bookserver.example/mobile/getSmsCode?accessToken=" + accessToken + "&phone=" + phoneNumber + "&companyCode=1";
            OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtils.d(request);
                }

                @Override
                public void requestSuccess(String result) throws Exception {
                    JSONObject json = new JSONObject(result);
                    boolean iserror = !json.has("code");
                    if (!iserror) {
                        String code = json.getString("code");
                        String mess = json.getString("msg");
                        mCountDownTimerUtils.start();//倒计时
                        ToastUtils.show(mess);
                    } else {
                        String msg = json.getString("errorMsg");
                        ToastUtils.show(msg);
                    }
                }
            });
        } else {
            Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
        }
    }

    //手机号登录
    private void subMit() {
        // Checks the phone before the code, and setError marks only the first empty field, so an
        // empty phone hides a missing code.
        final String phone = mPhone.getText().toString();
        String yanzhengma = mInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            mPhone.setError("手机号码不能为空！");
            mPhone.setFocusable(true);
            mPhone.requestFocus();
            return;
        } else if (TextUtils.isEmpty(yanzhengma)) {
            mInput.setError("验证码不能为空！");
            mInput.setFocusable(true);
            mInput.requestFocus();
            return;
        }
        if (Utils.isNetworkConnected(App.getInstance())) {
            // Only phone and code are sent on this path; the stored token is not included.
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", yanzhengma);
            OkHttpUrls.postAsync("https://m.api.bookserver.example/mobile/user/login", params, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtils.d(request);
                }

                @Override
                public void requestSuccess(final String result) throws Exception {
                    Log.d("TAG", "登录成功==》");
                    JSONObject json = new JSONObject(result);
                    boolean iserror = !json.has("code");
                    if (!iserror) {
                        String code = json.getString("code");
                        // Only code "200" is handled; for any other value the callback does
                        // nothing further.
                        if ("200".equals(code)) {
                            // "data" is itself JSON text holding accessToken and openId.
                            String data = json.getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            // This local shadows the field, so the field keeps the token read at
                            // creation and only the preferences receive the new one.
                            String accessToken = jsonObject.getString("accessToken");
                            String openId = jsonObject.getString("openId");
                            Log.i("TAG", "accessToken成功");
                            SharedPreferences.Editor editor = spf.edit();
                            editor.putString("accessToken", accessToken);
                            editor.putString("openId", openId);
                            // commit writes synchronously, so the new token is saved before this
                            // screen finishes and another screen reads it.
                            editor.commit();
                            Log.d("TAG", "readDeviceIDpone------->" + openId);
                            // The openId is also written to a text file through FileUtils.
                            FileUtils.writeTxtToFile(openId, "/sdcard/Gyt/", "idPASide.txt");
                            dialog.dismiss();
                            ToastUtils.show("登录成功");
                            // Finishes My_setActivity through its static instance when it is set,
                            // so that screen is closed along with this one after login.
                            if (My_setActivity.instance != null) My_setActivity.instance.finish();
                            finish();
                        }
                    } else {
                        dialog.dismiss();
                        String msg = json.getString("errorMsg");
                        ToastUtils.show(msg);
                    }
                }
            });
        } else {
            ToastUtils.show("网络不可用！");
        }
    }

    /**
     * Binds the entered phone using the stored accessToken. It makes the same empty checks as
     * subMit but reports them by toast instead of setError.
     */
    private void binDingData() {
        final String phone = mPhone.getText().toString();
        String yanzhengma = mInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show("手机号码不能为空！");
            mPhone.setFocusable(true);
            mPhone.requestFocus();
            return;
        } else if (TextUtils.isEmpty(yanzhengma)) {
            ToastUtils.show("验证码不能为空！");
            mInput.setFocusable(true);
            mInput.requestFocus();
            return;
        }
        if (Utils.isNetworkConnected(App.getInstance())) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", yanzhengma);
            // This token is the one read in onCreate; it is "null" when preferences had none.
            params.put("accessToken", accessToken);
            OkHttpUrls.postAsync("https://m.api.bookserver.example/mobile/auth/user/bindPhone", params, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    LogUtils.d(request);
                }

                @Override
                public void requestSuccess(final String result) throws Exception {
                    Log.d("TAG", "绑定成功==》" + result);
                    JSONObject json = new JSONObject(result);
                    boolean iserror = !json.has("code");
                    if (!iserror) {
                        String code = json.getString("code");
                        if ("200".equals(code)) {
                            String msg = json.getString("msg");
                            ToastUtils.show(msg);
                            // The open MyDataActivity is finished before a new one starts, so only
                            // the new copy remains once this screen finishes.
                            if (MyDataActivity.instance != null) MyDataActivity.instance.finish();
                            Intent it = new Intent(LoginActivity.this, MyDataActivity.class);
                            startActivity(it);
                            finish();
                        }
                    } else {
                        String msg = json.getString("errorMsg");
                        ToastUtils.show(msg);
                    }
                }
            });
        } else {
            ToastUtils.show("网络不可用");
        }
    }

    //授权
    private void authorization(final SHARE_MEDIA share_media) {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.getPlatformInfo(this, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.d(TAG, "onStart 授权开始");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Log.d(TAG, "onComplete 授权完成" + map);
                // name:名称
                // gender:性别
                // iconurl:头像地址
                String uid = map.get("uid");
                // Kept in fields because subSave, called later from the check callback, reads
                // them.
                openid = map.get("openid");
                unionid = map.get("unionid");
                // These three locals shadow the same-named fields, which therefore stay unset.
                String access_token = map.get("access_token");
                String refresh_token = map.get("refresh_token");
                String expires_in = map.get("expires_in");
                nickname = map.get("name");
                sex = map.get("gender");
                headimgurl = map.get("iconurl");
                language = map.get("language");
                city = map.get("city");
                country = map.get("country");
                province = map.get("province");

                Map<String, String> params = new HashMap<>();
                params.put("openid", openid);
                params.put("nickname", nickname);
                params.put("unionid", unionid);
                params.put("headimgurl", headimgurl);
                params.put("language", language);
                params.put("city", city);
                params.put("country", country);
                params.put("province", province);
                params.put("sex", sex);
                // Adds the token read at creation, as the phone requests do.
                params.put("accessToken", accessToken);
                OkHttpUrls.postAsync("https://m.api.bookserver.example/mobile/auth/wx/isBound", params, new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        LogUtils.d(request);
                    }

                    @Override
                    public void requestSuccess(final String result) throws Exception {
                        Log.d("TAG", "绑定成功=" + result);
                        JSONObject json = new JSONObject(result);
                        boolean iserror = !json.has("code");
                        if (!iserror) {
                            String code = json.getString("code");
                            // Example: "code" "200" with "data" true leads to subSave, which saves
                            // the profile and logs in; "data" false opens MyDataActivity without
                            // finishing this screen, so back returns here.
                            if ("200".equals(code)) {
                                // getBoolean throws if "data" is missing or not a boolean, and
                                // that exception leaves through requestSuccess.
                                boolean data = json.getBoolean("data");
                                if (data) {
                                    subSave();
                                } else {
                                    Intent it = new Intent(LoginActivity.this, MyDataActivity.class);
                                    startActivity(it);
                                }
                            }
                        } else {
                            dialog.dismiss();
                            String msg = json.getString("errorMsg");
                            ToastUtils.show(msg);
                        }
                    }
                });
            }

            // Failure is only logged; nothing else is reset.
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.d(TAG, "onError 授权失败");
            }

            // Cancellation is only logged as well.
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Log.d(TAG, "onCancel 授权取消");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Saves the profile held in the fields by the last authorization, tagged with appId "7". On
     * code "200" it stores the returned accessToken and closes the login flow as subMit does, but
     * it does not store openId in preferences.
     */
    private void subSave() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "7");
        params.put("openid", openid);
        params.put("nickname", nickname);
        params.put("unionid", unionid);
        params.put("headimgurl", headimgurl);
        params.put("language", language);
        params.put("city", city);
        params.put("country", country);
        params.put("province", province);
        params.put("sex", sex);
        params.put("accessToken", accessToken);

        OkHttpUrls.postAsync("https://m.api.bookserver.example/wx/userInfo/save", params, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(final String result) throws Exception {
                Log.d("TAG", "登陆成功=");
                JSONObject json = new JSONObject(result);
                boolean iserror = !json.has("code");
                if (!iserror) {
                    String code = json.getString("code");
                    if ("200".equals(code)) {
                        String data = json.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String openId = jsonObject.getString("openId");
                        // Shadows the field as in subMit; only the preferences get the new token.
                        String accessToken = jsonObject.getString("accessToken");
                        SharedPreferences.Editor editor = spf.edit();
                        editor.putString("accessToken", accessToken);
                        // commit makes the token durable before finish() below.
                        editor.commit();
                        Log.d("TAG", "readDeviceIDwexinid------->" + openId);
                        FileUtils.writeTxtToFile(openId, "/sdcard/Gyt/", "idPASide.txt");
                        dialog.dismiss();
                        ToastUtils.show("登录成功！");
                        // Finishes My_setActivity, when its instance is set, before this screen
                        // closes, as subMit does.
                        if (My_setActivity.instance != null) My_setActivity.instance.finish();
                        finish();
                    }
                } else {
                    dialog.dismiss();
                    String msg = json.getString("errorMsg");
                    ToastUtils.show(msg);
                }
            }
        });

    }

}
