/*
 * Shows the signed-in user's purchase records. onCreate reads the stored access token, binds the
 * views and requests the record list once. The asynchronous callback parses each entry into a
 * PurchaseRecordBean, collects them in mData and passes the list to a MypurchaseAdapter. The
 * purchase_rl panel is shown when the server reports no records or the response has no code field.
 * initView must run before getData because the callback touches the views it looks up.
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
import com.ixterix.read.adapter.MypurchaseAdapter;
import com.ixterix.read.bean.PurchaseRecordBean;
import com.ixterix.read.utils.DateUtil;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseRecordActivity extends Activity {
    private String accessToken;
    private SharedPreferences spf;
    private ImageView my_purchase_back;
    private ListView purchase_lv;
    private RelativeLayout purchase_rl;
    /**
     * Accumulates every parsed record, and the same list instance is handed to the adapter.
     */
    private ArrayList<PurchaseRecordBean> mData = new ArrayList<>();
    private MypurchaseAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_purchase_history);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // When no token has been saved, the literal string "null" is used, so the request is still
        // sent with accessToken=null.
        accessToken = spf.getString("accessToken", "null");
        initView();
        getData();
    }

    private void initView() {
        my_purchase_back = (ImageView)findViewById(R.id.my_purchase_back);
        purchase_lv = (ListView)findViewById(R.id.purchase_lv);
        purchase_rl = (RelativeLayout)findViewById(R.id.purchase_rl);
        my_purchase_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        String url = "https://api.reader.example/mobile/auth/user/getBuyRecordList?accessToken="+accessToken;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(request);
            }
            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG","getData成功="+result);
                JSONObject obj =new JSONObject(result);
                //code 有可能请求成功返回的字段code
                if (obj.has("code")){
                    String code=obj.getString("code");
                    // org.json's getString coerces numbers, so a numeric 200 and the string "200"
                    // both match; any other code leaves all views as they are.
                    if ("200".equals(code)){

                        // data is read back as JSON text and parsed again, so it must be an object
                        // whose content field holds an array.
                        String data = obj.getString("data");
                        JSONObject obj1 =new JSONObject(data);
                        String  content= obj1.getString("content");
                        JSONArray obj3=new JSONArray(content);
                        // An empty array counts as having no purchases: the placeholder is shown
                        // and the list is hidden.
                        if (obj3.length()>0){
                            purchase_rl.setVisibility(View.GONE);
                            for (int i = 0; i < obj3.length(); i++) {
                                JSONObject book = obj3.getJSONObject(i);
                                String bookName = book.getString("bookName");
                                String title = book.getString("title");
                                String coin = book.getString("coin");
                                String isAuto = book.getString("isAuto");
                                String createdAt= book.getString("createdAt");
                                String coupons= book.getString("coupons");
                                // createdAt is converted by DateUtil.timeDotData before it is
                                // stored, so the bean holds display text rather than the raw
                                // value.
                                String dateTime= DateUtil.timeDotData(createdAt);
                                PurchaseRecordBean record = new PurchaseRecordBean();
                                record.setBookName(bookName);
                                record.setTitle(title);
                                record.setCoin(coin);
                                record.setCoupons(coupons);
                                record.setIsAuto(isAuto);
                                record.setCreatedAt(dateTime);
                                mData.add(record);
                            }
                           showmanData(mData);
                        }else {
                            purchase_rl.setVisibility(View.VISIBLE);
                            purchase_lv.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Reached only when the response has no code field; the list's visibility is
                    // not changed here, only the placeholder is revealed.
                    purchase_rl.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    public void showmanData(ArrayList<PurchaseRecordBean> mData) {
        // The first call creates the adapter and attaches it to the ListView; later calls pass the
        // list to onDataChange instead of replacing the adapter.
        if(adapter==null){
            adapter = new MypurchaseAdapter(this,mData);
            purchase_lv.setAdapter(adapter);
        }else{
            adapter.onDataChange(mData);
        }

    }

}
