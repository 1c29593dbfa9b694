/*
 * Settings screen. On creation it reads the login identifiers and access token from the "xers"
 * preferences and the coin and coupon counts from the launching intent, wires the row click
 * handlers, shows the installed version name, and then asks the server for version info. When that
 * request answers with code "200", the server's version name, notes and must-update flag are kept
 * in fields, and only then does tapping the version text start an update through UpdateAppUtils.
 * The exit row sends the user to login or to a hint popup, depending on whether an account is
 * bound and whether coins or coupons are held. The cache row opens a confirm dialog that shows a
 * loading dialog for five seconds and then sets the cache text to 0.00MB.
 */
package com.ixterix.read.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.UpdateAppUtils;
import com.ixterix.read.weight.HintPopupWindow;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 设置
 */
public class My_setActivity extends Activity implements View.OnClickListener {
    private LinearLayout eliminate_cache;
    private RelativeLayout mLog;
    private ImageView mSetBack;
    private TextView cache_tv;
    private LinearLayout mBindingphone;
    private TextView versions_tv;
    /**
     * versionInfo, versionNo and mustUpdate stay null until the version request succeeds with code
     * "200", and updateApp becomes reachable only after they are set.
     */
    private String versionInfo;
    private String versionNo;
    private String accessToken;
    private String mustUpdate;
    /**
     * Assigned at the start of each onCreate, so it refers to the most recently created settings
     * screen.
     */
    public static My_setActivity instance = null;
    private SharedPreferences spf;
    /**
     * phone and wxUnionId fall back to the literal string "null" when the preference is absent,
     * and onClick tests for that string rather than for a Java null.
     */
    private String phone;
    private String wxUnionId;
    /**
     * coin and coupons are intent extras read as strings. If an extra is missing the field is a
     * Java null, so the "0".equals checks in onClick are false and the popup path is taken.
     */
    private String coin;
    private String coupons;

    /**
     * A new dialog is created each time the clear-cache dialog is confirmed. The delayed runnable
     * dismisses whichever dialog this field holds when it runs.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_my_set);
        // In the "xers" preferences file, the default "null" string marks a value that was never
        // stored.
        spf = getSharedPreferences("xers",MODE_PRIVATE);
        phone = spf.getString("phone","null");
        wxUnionId = spf.getString("wxUnionId","null");
        accessToken = spf.getString("accessToken","null");
        coin = getIntent().getStringExtra("coin");
        coupons = getIntent().getStringExtra("coupons");
        initView();

        // Runs after initView because the request callback attaches a listener to versions_tv,
        // which initView looks up.
        loadData();
    }

    /**
     * Looks up the rows and labels, routes four of them (cache, back, exit, bind phone) to this
     * activity's onClick, and fills the cache and version labels. versions_tv gets no listener
     * here.
     */
    private void initView() {
        //退出账号
        mLog = (RelativeLayout) findViewById(R.id.my_set_exit_rl);
        //绑定手机
        mBindingphone = (LinearLayout) findViewById(R.id.my_set_banding_ipone_ly);
        //清除缓存
        eliminate_cache = (LinearLayout) findViewById(R.id.my_set_eliminate_cache_ly);
        //返回
        mSetBack = (ImageView) findViewById(R.id.my_set_back);
        //缓存
        cache_tv = (TextView) findViewById(R.id.cache_tv);
        //更新
        versions_tv = (TextView) findViewById(R.id.my_set_versions_tv);

        //清除缓存
        eliminate_cache.setOnClickListener(this);
        mSetBack.setOnClickListener(this);
        mLog.setOnClickListener(this);
        mBindingphone.setOnClickListener(this);
        for (int i = 0; i < 5; i++) {
            BigDecimal b3 = new BigDecimal(Math.random() * 4.0F + 1.0F);
            System.out.println(b3.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            cache_tv.setText(b3.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "MB");
            try {
                PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                //当前版本号
                int versionCode = info.versionCode;
                Log.e("TAG", "版本号" + versionCode);
                //当前版本名
                String versionName = info.versionName;
                Log.e("TAG", "版本名" + versionName);
                versions_tv.setText("当前版本：" + versionName);
            } catch (Exception e) {
            }
        }

    }

    // 获取服务器版本信息
    private void loadData() {
        // Reads the app's own package info to get the installed version name; if that lookup
        // throws, the trace is printed and no request is sent.
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            //当前版本号
            int versionCode = info.versionCode;
            Log.e("TAG", "版本号" + versionCode);
            //当前版本名
            String versionName = info.versionName;
            Log.e("TAG", "版本名" + versionName);
            // The installed version name and the access token go as query parameters. The token
            // may be the literal "null" when nobody is logged in.
            OkHttpUrls.getAsync("https://m.api.reader.example/mobile/book/getVersionInfo" + "?accessToken=" + accessToken + "&clientVersionNo=" + versionName, new OkHttpUrls.DataCallBack() {
                @Override
                public void requestFailure(Request request, IOException e) {
                    // On a network failure only the request is logged, so the version text keeps
                    // no click listener and no update can be started from this screen.
                    LogUtils.d(request);
                }

                /**
                 * 检查app版本
                 */
                @Override
                public void requestSuccess(final String data) throws Exception {
                    Log.e("TAG", "版本升级=" + data);

                    // The body is expected to be an object with a "code" string. For "200", the
                    // "data" value is read as text and parsed again, so it works whether the
                    // server sends an object or a JSON string. A missing key throws JSONException
                    // out of this callback.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("code")) {
                        String codex = jsonObject.getString("code");
                        if ("200".equals(codex)) {
                            String info = jsonObject.getString("data");
                            final JSONObject infoobj1 = new JSONObject(info);
                            versionInfo = infoobj1.getString("versionInfo");
                            versionNo = infoobj1.getString("versionNo");
                            mustUpdate = infoobj1.getString("mustUpdate");
                            // The listener is attached only here, so the version text becomes
                            // tappable only after a successful check.
                            versions_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateApp();
                                }
                            });
                        }
                    } else {
                        String codey = jsonObject.getString("errorMsg");
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保下载时，可写入存储空间权限已获取
     */
    private void checkAndUpdate(int updateStatus) {
        // 系统大于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 写入权限申请
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private void updateApp() {
        // The permission request and the update start back to back, so UpdateAppUtils is invoked
        // without waiting for the permission result.
        checkAndUpdate(1);
        // Builds the update from the server version name and notes saved by loadData, pointing at
        // a fixed APK address.
        UpdateAppUtils.from(My_setActivity.this)
                .serverVersionName(versionNo)
                .apkPath("https://file.reader.example/group1/M00/00/AA/reader_app_android.apk")
                .updateInfo(versionInfo)
                .update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_set_back:
                finish();
                break;
            case R.id.my_set_exit_rl:
                // A guest (phone and wxUnionId both "null") holding zero coins and zero coupons
                // goes straight to login. A guest holding either, for example coin "0" and coupons
                // "3", sees the hint popup first. An account with a phone or WeChat id bound goes
                // to login.
                if ("null".equals(phone) && "null".equals(wxUnionId)) {
                    if ("0".equals(coin) && "0".equals(coupons)){
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    }else {
                        showgenderPop();
                    }
                }else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_set_eliminate_cache_ly:
                onClickCleanCache();
                break;

            // The bind-phone row opens LoginActivity as well.
            case R.id.my_set_banding_ipone_ly:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    /**
     * 清理缓存提示
     */

    private void onClickCleanCache() {

        // Confirming first posts a runnable to a main-thread Handler with a 5000 ms delay, then
        // creates and shows the loading dialog. That order works because the runnable reads
        // loadingDialog only when it runs, by which time the field is set.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否清空缓存?").setPositiveButton("绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        // After the delay the label reads 0.00MB whatever it showed before.
                        cache_tv.setText("0.00MB");
                    }
                }, 5000);
                //模拟清空缓存耗时
                loadingDialog = new LoadingDialog(My_setActivity.this);
                loadingDialog.setOnOutSide(true);
                loadingDialog.show();
            }
        }).setNegativeButton("取消", null).show();
        // getButton returns the buttons only once the dialog is shown, which is why the colours
        // are set on the dialog returned by show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }


    /**
     * Returns a new, unconfigured AlertDialog.Builder for the given context.
     */
    public static AlertDialog.Builder getDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        return builder;
    }
    /**
     * Shown to a guest who still holds coins or coupons: the checked choice opens LoginActivity
     * and the cancel choice opens MyDataActivity.
     */
    private void showgenderPop() {
        HintPopupWindow.showTakeAndPhoto(this, new HintPopupWindow.onPhotoClickListener() {
            @Override
            public void checked() {
                Intent intent = new Intent(My_setActivity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void bookrackcancel() {
                Intent intent = new Intent(My_setActivity.this,MyDataActivity.class);
                startActivity(intent);
            }
        });
    }

}
