/*
 * Startup screen that registers and logs in this device, then opens the next screen. On Android M
 * and later it asks for storage permissions; a worker thread then reads a device id from a file on
 * external storage, creating and saving one if the file is empty, and calls getData, which
 * registers the device and on success calls log to log in and store the returned access token. The
 * thread then waits three seconds and posts TIME_UP to the handler, which opens MainActivity or
 * Gender_Selection_Activity depending on the saved "logstate" flag.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.ixterix.read.App;
import com.ixterix.read.R;
import com.ixterix.read.base.FileUtils;
import com.ixterix.read.utils.GetDeviceId;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.PermissionsChecker;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class Program_Entry_Activity extends Activity {
    private static final int PERMISSIONS_REQUEST_STORAGE = 1;

    static final String[] PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private final int TIME_UP = 1;

    private String readDeviceID;
    private String deviceId;
    private String source = "2";
    private String appId = "7";
    private String code = "MIIBIjANBgkqhkiG";
    private String accessToken;
    private SharedPreferences spf;
    private SharedPreferences.Editor editor;
    private PermissionsChecker mPermissionsChecker;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_program_entry);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker == null) {
                mPermissionsChecker = new PermissionsChecker(this);
            }
            // The permission request is only started; nothing below waits for the user's answer
            // before the worker reads and writes the file.
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_STORAGE);
            }
        }

        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // Read once on the main thread before the worker starts; the worker writes this same value
        // back.
        accessToken = spf.getString("accessToken", "null");

        Log.d("TAG", Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE);
        //参数{openId: 设备唯一标识}
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception here skips to the catch, but TIME_UP is still sent after it,
                    // so the screen moves on even when reading or writing the file fails.
                    String readDeviceIDwenjian = FileUtils.getFileContent(new File("/sdcard/Gyt/idPASide.txt"));
                    Log.d("TAG", "readDeviceIDwenjian------->" + readDeviceIDwenjian);
                    // Only an empty file content leads to a new id being made and saved; any other
                    // content is reused as the id.
                    if ("".equals(readDeviceIDwenjian)) {
                        readDeviceID = GetDeviceId.getDeviceId(Program_Entry_Activity.this);
                        FileUtils.writeTxtToFile(readDeviceID, "/sdcard/Gyt/", "idPASide.txt");
                        getData();
                    } else {
                        // Both branches set the same id and call getData, so the stored token does
                        // not change what happens.
                        if (!"null".equals(accessToken) && !"".equals(accessToken)) {
                            readDeviceID = readDeviceIDwenjian;
                            getData();
                        } else {
                            readDeviceID = readDeviceIDwenjian;
                            getData();
                        }

                    }
                    // Writes back the token read in onCreate unchanged; the token from the server
                    // is saved separately in log's callback whenever it arrives.
                    editor = spf.edit();
                    editor.putString("accessToken", accessToken);
                    editor.commit();
                    Log.e("tag", "序列号--------->" + readDeviceID);
                    // The requests are asynchronous, so this pause, not the network replies,
                    // decides how long the screen stays; navigation does not wait for login.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = TIME_UP;
                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can start the next activity on the worker's behalf.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIME_UP) {
                //判断之前是否登陆过
                boolean isLogin = App.preferences.getBoolean("logstate", false);
                Intent intent = new Intent(Program_Entry_Activity.this, isLogin ? MainActivity.class : Gender_Selection_Activity.class);
                startActivity(intent);
                finish();
            }
        }
    };


    private void getData() {

        Map<String, String> params1 = new HashMap<>();
        // readDeviceID must be set before this call, which the worker thread does in each branch.
        params1.put("deviceId", readDeviceID);//设备唯一标识
        params1.put("source", source);
        params1.put("appId", appId);
        params1.put("code", code);

        OkHttpUrls.postAsync("https://m.api.reader.example/mobile/user/register", params1, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "home成功=" + result);

                // Login runs only after registration succeeds; if registration fails the request
                // is logged and no token is saved.
                log();

            }
        });
    }

    private void log() {
        Map<String, String> params1 = new HashMap<>();
        Log.e("tag", "log--------->" + readDeviceID);
        // The device id is the only parameter of the login request.
        params1.put("openId", readDeviceID);//设备唯一标识

        OkHttpUrls.postAsync("https://m.api.reader.example/mobile/user/login", params1, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG", "log成功");
                JSONObject job3 = new JSONObject(result);
                String data = job3.getString("data");
                JSONObject job4 = new JSONObject(data);
                // A missing "data" or "accessToken" makes getString throw before anything is
                // saved, so the old token stays.
                String token = job4.getString("accessToken");
                Log.i("TAG", "accessToken成功");
                editor = spf.edit();
                // commit writes the new token synchronously under the "accessToken" key of "xers",
                // the same key the other screens read.
                editor.putString("accessToken", token);
                editor.commit();


            }
        });
    }

}
