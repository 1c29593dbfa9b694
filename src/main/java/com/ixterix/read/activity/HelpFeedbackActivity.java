/*
 * Shows a help-and-feedback form with a grid of question types loaded from the server, a phone
 * field and a description field. onCreate reads the access token from the "xers" preferences
 * before getData, which sends it as a query parameter to fetch the types. Tapping a grid cell
 * highlights it through the adapter and stores its key in type. The submit button checks that both
 * fields are non-empty, and then submitData posts the token, type, description, phone and app id.
 * A "200" reply shows a toast and clears both text fields.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.HelpGridAdapter;
import com.ixterix.read.bean.GridViewInfo;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助与反馈
 */
public class HelpFeedbackActivity extends Activity {

    private EditText mhelp_input, mhelp_input_iphone;
    private ImageView mhelp_banck;
    private GridView help_grd;
    private HelpGridAdapter adapter;
    private TextView help_submit;
    private SharedPreferences spf;
    private String accessToken;
    /**
     * Sent unchanged with every feedback post.
     */
    private String appId = "7";
    private String describe; //反馈内容
    /**
     * Key of the chosen question type; it stays 1 if the user submits without tapping a cell.
     */
    private int type = 1;
    private String phone;
    private ArrayList<GridViewInfo> mData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_help_feedback);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        initView();
        getData();
    }

    private void initView() {
        mhelp_banck = (ImageView) findViewById(R.id.mhelp_banck);
        mhelp_input = (EditText) findViewById(R.id.mhelp_input);
        mhelp_input_iphone = (EditText) findViewById(R.id.mhelp_input_iphone);
        help_grd = (GridView) findViewById(R.id.help_grd);
        help_submit = (TextView) findViewById(R.id.help_submit);
        help_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the description, so only the first empty field gets
                // an error and focus, and submitData runs only when both hold text. Neither is
                // trimmed, so input made only of spaces passes.
                phone = mhelp_input_iphone.getText().toString();
                describe = mhelp_input.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    mhelp_input_iphone.setError("手机号码不能为空!");
                    mhelp_input_iphone.setFocusable(true);
                    mhelp_input_iphone.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(describe)) {
                    mhelp_input.setError("不能为空!");
                    mhelp_input.setFocusable(true);
                    mhelp_input.requestFocus();
                    return;
                }
                submitData();
            }
        });

        // The back image closes the screen; any typed text is dropped.
        mhelp_banck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        String PicUrl = "https://m.api.example/mobile/book/getQuestionType";
        // Here the token goes in the query string, while submitData sends it in the form body.
        OkHttpUrls.getAsync(PicUrl + "?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.e("TAG", "意见反馈类型=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Only a "200" reply fills the grid; any other reply, or one without code, leaves
                // it empty with no message.
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        String data = jsonObject.getString("data");
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);
                            int key = job.getInt("key");
                            String value = job.getString("value");
                            GridViewInfo info = new GridViewInfo();
                            info.setKey(key);
                            info.setName(value);
                            mData.add(info);
                            // Called after each item: the first call creates the adapter, and
                            // later calls pass the same list to onDataChange.
                            showData(mData);
                        }
                    }
                }
            }
        });
    }

    public void showData(ArrayList<GridViewInfo> data) {
        // The adapter and listener are made once. A tap highlights that position and reads the
        // type key from mData at the same index, which works because the adapter was given this
        // same list.
        if (adapter == null) {
            adapter = new HelpGridAdapter(HelpFeedbackActivity.this, data);
            help_grd.setAdapter(adapter);
            help_grd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSeclection(position);
                    type = mData.get(position).getKey();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.onDataChange(data);
        }
    }


    private void submitData() {
        String Picurl = "https://m.api.example/mobile/book/saveFeedback";
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        // type is sent as its decimal string, so 1 becomes "1".
        map.put("type", type + "");
        map.put("describe", describe);
        map.put("phone", phone);
        map.put("appId", appId);
        OkHttpUrls.postAsync(Picurl, map, new OkHttpUrls.DataCallBack() {

            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.e("TAG", "意见反馈类型=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    // On success only the two text fields are cleared; the selected type and grid
                    // highlight are kept. Other codes show the user nothing.
                    if ("200".equals(code)) {
                        ToastUtils.show("提交成功！");
                        mhelp_input_iphone.setText("");
                        mhelp_input.setText("");
                    }
                }
            }
        });
    }
}
