/*
 * Hosts three tab fragments (bookrack, book city and "my") in one container and switches between
 * them by hiding every fragment that exists, then showing the chosen one or adding it on first
 * use. mCurrentTab keeps the tab views' selected state in step with the visible fragment. On
 * creation it reuses fragments the FragmentManager restored, shows the bookrack tab, and asks the
 * server for version info; a "200" reply stores the version fields and starts the update helper
 * after a storage permission request. Results for request code 1986 are wrapped and passed to the
 * changeData listener, and two back presses within two seconds exit the process.
 */
package com.ixterix.read.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixterix.read.R;
import com.ixterix.read.bean.IntentDetailesInfo;
import com.ixterix.read.ui.fragment.BookCityFragment;
import com.ixterix.read.ui.fragment.BookRackFragment;
import com.ixterix.read.ui.fragment.MyFragment;
import com.ixterix.read.utils.Callback;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.UpdateAppUtils;
import com.ixterix.read.weight.ConfirmDialog;

import java.io.IOException;

import okhttp3.Request;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tab indices used by showFragment and saved under POSITION: 0 is bookrack, 1 is book city and
     * 2 is "my", the same mapping onClick uses for the three layout ids.
     */
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;
    public static final String POSITION = "position";
    private LinearLayout mBookrack;//书架
    private LinearLayout mBookcity;//书城
    private LinearLayout mMy;//我的
    private View mButtonView;//底部自定义view
    /**
     * Last index passed to showFragment; it is written to the saved state and read back in
     * onRestoreInstanceState to reselect the same tab.
     */
    private int position;//碎片位置
    /**
     * Only results with this request code go to changeData; all others go to the superclass.
     */
    private static final int START_CITY_SERVICE_REQUEST_CODE = 1986;
    private FragmentManager fragmentManager;
    private BookRackFragment bookrackFm;
    private BookCityFragment bookcityFm;
    private MyFragment myFm;
    /**
     * Set by another class; onActivityResult calls it directly for code 1986, so it must be
     * assigned before such a result arrives.
     */
    public OnChangeMainActivityDatas changeData;
    /**
     * Tab view that is currently selected; onClick compares ids against it to ignore repeat taps,
     * and each switch clears its selection before replacing it.
     */
    private View mCurrentTab = null;// 当前按钮
    private SharedPreferences spf;
    private String accessToken;
    private String versionInfo;
    private String versionNo;
    private String mustUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        // If no token is stored, this is the literal text "null", and that text is then sent in
        // the version request URL.
        accessToken = spf.getString("accessToken", "null");
        fragmentManager = getSupportFragmentManager();
        //重建时取回已恢复的碎片，不再叠加新的
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof BookRackFragment) {
                bookrackFm = (BookRackFragment) f;
            } else if (f instanceof BookCityFragment) {
                bookcityFm = (BookCityFragment) f;
            } else if (f instanceof MyFragment) {
                myFm = (MyFragment) f;
            }
        }
        // Runs before the tab views are looked up; a saved tab is applied later, in
        // onRestoreInstanceState.
        showFragment(0);
        mBookrack = (LinearLayout) findViewById(R.id.ll_bookrack);
        mBookcity = (LinearLayout) findViewById(R.id.ll_bookcity);
        mMy = (LinearLayout) findViewById(R.id.ll_my);
        mBookrack.setOnClickListener(this);
        mBookcity.setOnClickListener(this);
        mMy.setOnClickListener(this);
        mButtonView = findViewById(R.id.fl_tab);
        // Matches showFragment(0) above so that the first tap on bookrack is treated as a repeat.
        mCurrentTab = mBookrack;
        mBookrack.setSelected(true);
        // onCreate already runs on the main thread, so this runs loadData immediately rather than
        // posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * Hides all existing fragments in one transaction, then shows the chosen fragment or creates
     * it and adds it to fl_container. For example, the first switch from 0 to 1 hides bookrack and
     * adds a new BookCityFragment. An index outside 0 to 2 leaves every fragment hidden, but it is
     * still stored in position.
     */
    public void showFragment(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        this.position = position;
        switch (position) {
            case FRAGMENT_ONE:
                if (bookrackFm == null) {
                    bookrackFm = new BookRackFragment();
                    transaction.add(R.id.fl_container, bookrackFm);
                } else {
                    transaction.show(bookrackFm);
                }
                break;
            case FRAGMENT_TWO:
                if (bookcityFm == null) {
                    bookcityFm = new BookCityFragment();
                    transaction.add(R.id.fl_container, bookcityFm);
                } else {
                    transaction.show(bookcityFm);
                }
                break;
            case FRAGMENT_THREE:
                if (myFm == null) {
                    myFm = new MyFragment();
                    transaction.add(R.id.fl_container, myFm);
                } else {
                    transaction.show(myFm);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Queues a hide for each fragment already created, so the show or add that follows leaves
     * exactly one fragment visible.
     */
    public void hideFragment(FragmentTransaction transaction) {
        if (bookrackFm != null) {
            transaction.hide(bookrackFm);
        }
        if (bookcityFm != null) {
            transaction.hide(bookcityFm);
        }

        if (myFm != null) {
            transaction.hide(myFm);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == START_CITY_SERVICE_REQUEST_CODE) {
            // Packs the intent, both codes and the RESULT_OK constant together, so the listener
            // can check for success itself.
            IntentDetailesInfo info = new IntentDetailesInfo();
            info.setIntent(data);
            info.setResultCode(resultCode);
            info.setRequestCode(requestCode);
            info.setResultOk(RESULT_OK);
            changeData.CityChangeDatas(info);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, position);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Maps the saved index back to its tab view and goes through onClick, so the selection and
        // the fragment change together. Index 0, or any unknown value, maps to bookrack, which
        // onClick ignores because it is already current.
        position = savedInstanceState.getInt(POSITION);
        onClick(position == FRAGMENT_TWO ? mBookcity : position == FRAGMENT_THREE ? mMy : mBookrack);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 跳转书城
     */
    public void gotBookCityFragment() {
        // Unlike onClick, this has no repeat check; calling it while book city is already shown
        // just shows the fragment again.
        mCurrentTab.setSelected(false);
        mCurrentTab = mBookcity;//将当前按钮设置为tab2
        mBookcity.setSelected(true);
        showFragment(1);
    }

    /**
     * 跳转到我的
     */
    public void gotMyFragment() {
        mCurrentTab.setSelected(false);
        mCurrentTab = mMy;//将当前按钮设置为tab3
        mMy.setSelected(true);
        showFragment(2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the tab that is already selected does nothing.
        if (id == mCurrentTab.getId()) {
            return;
        }
        //点击不同的按钮，将对应碎片展现出来
        mCurrentTab.setSelected(false);
        mCurrentTab = v;
        v.setSelected(true);
        switch (id) {
            case R.id.ll_bookrack:
                showFragment(0);
                break;
            case R.id.ll_bookcity:
                showFragment(1);
                break;
            case R.id.ll_my:
                showFragment(2);
                break;
        }
    }
    /**
     * Sends the installed versionName and the token to the server. On code "200", it parses the
     * nested "data" string as its own JSON object, stores its three fields and calls updateApp. A
     * reply with no "code" shows errorMsg, a code other than "200" does nothing, and a network
     * failure is only logged. If the package lookup throws, the exception is caught and its stack
     * trace printed.
     */
    private void loadData() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            Log.e("TAG", "版本号" + info.versionCode);
            Log.e("TAG", "版本名" + info.versionName);
            OkHttpUrls.getAsync("https://m.api.novelreader.example/mobile/book/getVersionInfo?accessToken=" + accessToken + "&clientVersionNo=" + info.versionName
                    , new OkHttpUrls.DataCallBack() {

                        @Override
                        public void requestFailure(Request request, IOException e) {
                            LogUtils.d(request);
                        }

                        @Override
                        public void requestSuccess(String result) throws Exception {
                            Log.e("TAG", "版本升级=" + result);
                            JSONObject data = new JSONObject(result);
                            if (data.has("code")) {
                                if ("200".equals(data.getString("code"))) {
                                    String d = data.getString("data");
                                    JSONObject result2 = new JSONObject(d);
                                    versionInfo = result2.getString("versionInfo");
                                    versionNo = result2.getString("versionNo");
                                    mustUpdate = result2.getString("mustUpdate");
                                    updateApp();
                                }
                            } else {
                                ToastUtils.show(data.getString("errorMsg"));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查更新所必须的权限
    private void checkAndUpdate(int requestCode) {
        // Asks only on API 23 and above, and only when write access is not yet granted. The
        // request is asynchronous, so updateApp goes on to the update helper without waiting; the
        // answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        }
    }

    /**
     * Passes the server's versionNo and versionInfo, together with a fixed apk address, to the
     * UpdateAppUtils builder.
     */
    private void updateApp() {
        // 检查权限
        checkAndUpdate(1);
        // 版本更新
        UpdateAppUtils
                .from(this)
                .serverVersionName(versionNo)
                .apkPath("https://file.novelreader.example/group1/M00/00/AA/novelreader_app_android.apk")
                .updateInfo(versionInfo).update();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 matches checkAndUpdate(1). If permission is granted, loadData runs again,
        // repeating the version query and update. If it is denied, a dialog appears, and its
        // callback type 1 opens this app's system settings page.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadData();
            } else {
                new ConfirmDialog(this, new Callback() {
                    @Override
                    public void callback(int type) {
                        if (type == 1) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        }
                    }
                }).setContent("暂无读写SD卡权限\n是否前往设置？").show();
            }
        }
    }
    public interface OnChangeMainActivityDatas {
        void CityChangeDatas(IntentDetailesInfo datas);
    }
    /**
     * Time of the last back press that showed the hint; it starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("Tag", "点击了返回键");
            // Example: a press at time t and another at t+1500 gives a gap of 1500, which is not
            // above 2000, so the app exits. A second press at t+2500 shows the toast again and
            // resets exitTime.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
