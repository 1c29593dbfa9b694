/*
 * Shows a countdown to the next local midnight above two grids of books loaded from one index
 * request. onCreate reads the saved token and creates both lists. initView then computes the
 * remaining time and starts the request, and startRun begins a background thread that posts a
 * message each second. The main-thread handler decrements the stored hours, minutes and seconds
 * and writes them zero-padded to three TextViews. The response's woman and man arrays fill the two
 * lists, each shown by its own adapter, and a grid tap opens book details with that item's id.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.XianmianAdapter;
import com.ixterix.read.bean.XianmianBean;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class Free_time_todayActivity extends Activity implements View.OnClickListener{
    private ArrayList<XianmianBean> manData;
    private ArrayList<XianmianBean> womanData;
    private ImageView mBackimg;
    private ImageView mSearchimg;
    private TextView mHour;
    private TextView mMinus;
    private TextView mSecender;
    /**
     * Remaining time split into fields; set once in initView and afterwards changed only by
     * computeTime.
     */
    private long mHours;
    private long mMin;
    private long mSecond;
    /**
     * Loop flag for the ticker thread; onDestroy clears it so the thread exits after its current
     * sleep.
     */
    private boolean isRun = true;
    private GridView xianmian_woman_grdv;
    private GridView xianmian_man_grdv;
    private SharedPreferences spf;
    private String accessToken;
    private XianmianAdapter manadapter;
    private XianmianAdapter womanadapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_free_time_today);
        //取出保存在SharedPreferences里面的accessToken
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        accessToken = spf.getString("accessToken","null");

        manData = new ArrayList<>();
        womanData = new ArrayList<>();

        initView();
        startRun();

    }
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    private void initView() {
        xianmian_woman_grdv = (GridView) findViewById(R.id.xianmian_woman_grdv);
        xianmian_man_grdv = (GridView) findViewById(R.id.xianmian_man_grdv);
        mBackimg = (ImageView) findViewById(R.id.free_back_img);
        mSearchimg = (ImageView) findViewById(R.id.free_seach_im);
        mHour = (TextView) findViewById(R.id.hour_tv);
        mMinus = (TextView) findViewById(R.id.minus_tv);
        mSecender = (TextView) findViewById(R.id.secend_tv);
        mBackimg.setOnClickListener(this);
        mSearchimg.setOnClickListener(this);

        // HOUR_OF_DAY 24 is rolled over by the lenient calendar to 00:00 of the next day, so
        // endtime is the coming midnight.
        Calendar mCalendar=Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 24);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        Long endtime=mCalendar.getTimeInMillis();
        Date date=new Date();
        Long starttime=date.getTime();
        SimpleDateFormat hour=new SimpleDateFormat("HH");
        SimpleDateFormat minute=new SimpleDateFormat("mm");
        SimpleDateFormat second=new SimpleDateFormat("ss");
        // Formatting the difference as a date in GMT reads it as a duration: at 21:15:30 the
        // difference is 2 h 44 min 30 s, which prints 02, 44 and 30, and these are parsed back to
        // numbers.
        TimeZone t=TimeZone.getTimeZone("GMT+00:00");
        hour.setTimeZone(t);
        minute.setTimeZone(t);
        second.setTimeZone(t);

        mHours = Long.valueOf(hour.format(endtime-starttime));
        mMin = Long.valueOf(minute.format(endtime-starttime));
        mSecond = Long.valueOf(second.format(endtime-starttime));

        HashMap<String ,String> xianmanparams=new HashMap<>();
        xianmanparams.put("sex","");
        // The sex parameter is sent empty, and both the woman and the man lists are read from the
        // one response.
        OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/book/index?accessToken="+accessToken+"&sex=", new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                // A failed request only logs, so both grids stay empty.
                LogUtils.d(e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG","log成功="+result);
                // No status code is checked here; a response without a data object throws
                // JSONException.
                JSONObject object = new JSONObject(result);
                String data = object.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                // Each list is optional; a missing key leaves that grid without an adapter.
                if(jsonObject1.has("woman")){
                    String woman = jsonObject1.getString("woman");
                    Log.i("TAG","xianmian成功="+woman);
                    JSONArray jsonArray = new JSONArray(woman);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        String name = object1.getString("name");
                        String author = object1.getString("author");
                        String bookPic = object1.getString("bookPic");
                        String bookId = object1.getString("bookId");
                        XianmianBean bean = new XianmianBean();
                        bean.setId(bookId);
                        bean.setBookauthor(author);
                        bean.setBookname(name);
                        bean.setBookpic(bookPic);
                        // Items are appended without clearing, which fits the single request made
                        // per screen.
                        womanData.add(bean);
                    }
                    showwomanData(womanData);
                }
                if(jsonObject1.has("man")){
                    String man = jsonObject1.getString("man");
                    JSONArray jsonArray = new JSONArray(man);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object1 = jsonArray.getJSONObject(i);
                        String name = object1.getString("name");
                        String author = object1.getString("author");
                        String bookPic = object1.getString("bookPic");
                        String bookId = object1.getString("bookId");
                        XianmianBean bean = new XianmianBean();
                        bean.setBookauthor(author);
                        bean.setId(bookId);
                        bean.setBookname(name);
                        bean.setBookpic(bookPic);
                        manData.add(bean);
                    }
                    showmanData(manData);
                }
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and may touch the views; the ticker thread only sends it messages with what 1.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The countdown is decremented before display, so the first tick, one second after
                // start, shows one second less than initView computed.
                computeTime();
                // Each field is padded to two digits, e.g. 7 becomes 07.
                if (mHours < 10) {
                    mHour.setText("0" + mHours);
                } else {
                    mHour.setText("" + mHours);
                }
                if (mMin < 10) {
                    mMinus.setText("0" + mMin);
                } else {
                    mMinus.setText("" + mMin);
                }
                if (mSecond < 10) {
                    mSecender.setText("0" + mSecond);
                } else {
                    mSecender.setText("" + mSecond);
                }
            }
        }
    };
    /**
     * Each loop sleeps one second and then sends one message, so the display moves by one second
     * per message received.
     */
    private void startRun() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                //在异步线程中每隔一秒通知主线程刷新时间
                while (isRun) {
                    try {
                        Thread.sleep(1000);// 线程暂停1秒，单位毫秒
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);// 发送消息
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Decrements with borrow: 01:00:00 becomes 00:59:59, and one step past 00:00:00 wraps to
     * 23:59:59 so the countdown restarts for the next day.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHours--;
                if (mHours<0){
                    mHours=23;
                }
            }
        }
    }

    public void showmanData(ArrayList<XianmianBean> getData){
        // The adapter is built over the manData field itself, the same list passed as getData, so
        // later onDataChange calls and the click lookup see the same items.
        if (manadapter==null){
            manadapter = new XianmianAdapter(manData, this);
            xianmian_man_grdv.setAdapter(manadapter);
            xianmian_man_grdv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //获取点击的位置的bookid
                    String bookid = manData.get(i).getId();
                    Intent intent = new Intent(Free_time_todayActivity.this, BookDetailsActivity.class);
                    intent.putExtra("bookid",bookid);
                    startActivity(intent);
                }
            });
        }else {
            manadapter.onDataChange(getData);
        }
    }
    /**
     * Mirrors showmanData for the woman grid, using womanData for both the adapter and the click
     * lookup.
     */
    public void showwomanData(ArrayList<XianmianBean> getData){
        if (womanadapter==null){
            womanadapter = new XianmianAdapter(womanData, this);
            xianmian_woman_grdv.setAdapter(womanadapter);
            xianmian_woman_grdv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //获取点击的位置的bookid
                    String bookid = womanData.get(i).getId();
                    Intent intent = new Intent(Free_time_todayActivity.this, BookDetailsActivity.class);
                    intent.putExtra("bookid",bookid);
                    startActivity(intent);
                }
            });
        }else {
            womanadapter.onDataChange(getData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker loop; a message already queued may still reach the handler.
        isRun = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.free_back_img://点击返回键
                finish();
                break;
            // The search icon opens SearchActivity without finishing this screen.
            case R.id.free_seach_im://点击搜索
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }
}
