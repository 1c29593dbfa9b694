/*
 * Runs the daily sign-in screen of a reading app: it shows whether the user has signed in today,
 * lays out the month's sign-in calendar, highlights reward milestones at 7, 14, 21, 28 and 30
 * days, offers three task buttons that claim coupons, and lets a missed day be signed
 * retroactively. onCreate reads the access token, initView binds views and fires the user-info and
 * task requests, then the sign-status request runs, and every request goes through
 * OkHttpUrls.getAsync with its own callback. Those callbacks fill shared fields such as the bind
 * statuses, addCouponsNum, coin, signDay and signCoupons, which later click handlers read, so what
 * a tap does depends on which responses have already arrived. The state flag decides whether the
 * grid shows the whole month or only its first seven entries, and getData, showData and the down
 * arrow all read or set it.
 */
package com.ixterix.read.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.SigninAdapter;
import com.ixterix.read.bean.SigninBean;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.weight.BooktokenPopupWindow;
import com.ixterix.read.weight.MyGridView;
import com.ixterix.read.weight.RetroactivePopupWindow;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView seven_tv;
    private TextView seven;
    private TextView manqin_tv;
    private TextView manqin;
    private TextView fourteen_tv;
    private TextView fourteen;
    private TextView twenty_one_tv;
    private TextView twenty_one;
    private TextView twenty_eight_tv;
    private TextView twenty_eight;
    private MyGridView signin_grid;
    private TextView mSignintv;
    private ImageView signin_back_img;
    /**
     * Month entries from the latest getData response; cleared and refilled on each response,
     * handed to the grid adapter, and indexed by position in the grid click handler.
     */
    private ArrayList<SigninBean> mData = new ArrayList<>();
    private ArrayList<SigninBean> mData2 = new ArrayList<>();
    private SigninAdapter dataadapter;
    /**
     * True shows the whole month in the grid, false only the first seven entries; getData sets it
     * from its argument and the down arrow flips it.
     */
    private boolean state = true;
    private String accessToken;
    private SharedPreferences spf;
    private TextView ticket_tv;
    private TextView mSigninRules;
    private TextView mCurrentDate;
    private TextView retroactive_tv;
    private TextView month_day_tv;
    private TextView bangding_tv;
    private TextView recharge_tv;
    private TextView buy_tv;
    private ImageView down_img;
    /**
     * Written only by the signTask response and read by exceptional_anchorpup; getData and addSign
     * parse a local of the same name, so their results never reach this field.
     */
    private int signDay;
    /**
     * Coupons earned by today's sign-in, set by the signTask response and shown in the sign-in
     * popup; addSign's local of the same name leaves it unchanged.
     */
    private String signCoupons;
    private LinearLayout seven_ll;
    private LinearLayout fourteen_ll;
    private LinearLayout twenty_one_ll;
    private LinearLayout twenty_eight_ll;
    private LinearLayout manqin_ll;
    private Date date;
    /**
     * Date of the grid cell the user last tapped, sent as the date parameter by addSign.
     */
    private String datetime;
    /**
     * Each of the three bind statuses holds "0", "1" or "2" from the last getData response and
     * drives both the button look and the onClick branch; while still null no branch matches and a
     * tap does nothing.
     */
    private String phoneBindStatus;
    private String wxBindStatus;
    private String batchStatus;
    /**
     * Count shown in ticket_tv; when above zero a tap on a missed day opens the coupon popup,
     * otherwise the coin popup.
     */
    private int addCouponsNum;
    /**
     * Coin balance from the user-info response; it stays 0 until that response arrives, so an
     * early confirm in the coin popup goes to the balance screen.
     */
    private int coin;
    private int coupons;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_signin);
        // Preferences file shared with the rest of the app; a missing token falls back to the
        // literal text "null", which is then sent as the token.
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // Views must be bound first because every network callback writes to them, and
        // getsignStatus relies on mSignintv already being set.
        initView();
        getsignStatus();
    }

    private void initView() {
        seven_tv = (TextView) findViewById(R.id.seven_tv);
        seven = (TextView) findViewById(R.id.seven);
        manqin_tv = (TextView) findViewById(R.id.manqin_tv);
        manqin = (TextView) findViewById(R.id.manqin);
        fourteen_tv = (TextView) findViewById(R.id.fourteen_tv);
        fourteen = (TextView) findViewById(R.id.fourteen);
        twenty_one_tv = (TextView) findViewById(R.id.twenty_one_tv);
        twenty_one = (TextView) findViewById(R.id.twenty_one);
        twenty_eight_tv = (TextView) findViewById(R.id.twenty_eight_tv);
        twenty_eight = (TextView) findViewById(R.id.twenty_eight);
        signin_grid = (MyGridView) findViewById(R.id.signin_grid);
        mSignintv = (TextView) findViewById(R.id.signin_tv);
        signin_back_img = (ImageView) findViewById(R.id.signin_back_img);
        ticket_tv = (TextView) findViewById(R.id.ticket_tv);
        mSigninRules = (TextView) findViewById(R.id.Signin_rules_tv);
        mCurrentDate = (TextView) findViewById(R.id.current_date_tv);
        retroactive_tv = (TextView)findViewById(R.id.retroactive_tv);
        month_day_tv = (TextView)findViewById(R.id.month_day_tv);
        bangding_tv = (TextView)findViewById(R.id.bangding_tv);
        recharge_tv = (TextView)findViewById(R.id.recharge_tv);
        buy_tv = (TextView)findViewById(R.id.buy_tv);
        seven_ll = (LinearLayout)findViewById(R.id.seven_ll);
        fourteen_ll = (LinearLayout)findViewById(R.id.fourteen_ll);
        twenty_one_ll = (LinearLayout)findViewById(R.id.twenty_one_ll);
        twenty_eight_ll = (LinearLayout)findViewById(R.id.twenty_eight_ll);
        manqin_ll = (LinearLayout)findViewById(R.id.manqin_ll);
        down_img = (ImageView)findViewById(R.id.down_img);
        mSignintv.setOnClickListener(this);
        signin_back_img.setOnClickListener(this);
        bangding_tv.setOnClickListener(this);
        recharge_tv.setOnClickListener(this);
        buy_tv.setOnClickListener(this);
        down_img.setOnClickListener(this);
        mSigninRules.setOnClickListener(this);

        // Pattern gives the four-digit year and two-digit month with Chinese unit characters,
        // shown above the calendar.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
        // 获取当前系统时间
       Date date = new Date(System.currentTimeMillis());
        this.date = new Date(System.currentTimeMillis());
        mCurrentDate.setText(simpleDateFormat.format(date));
        // Fills coin and coupons in the background; the grid request follows and starts in the
        // collapsed seven-entry view.
        getUserState();
        getData(false);
    }

    //签到按钮
    private void signTask() {
        // Signs the user in for today; the token is appended to the query string, and the response
        // holds the new running day count and coupon figures.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/signTask?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "签到失败" + e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "签到成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Both the presence of code and the value "200" are required; anything else shows
                // a parse-error toast and leaves the button untouched.
                if (jsonObject.has("code")) {
                    if ("200".equals(jsonObject.getString("code"))) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String signDayCoupons = jsonObject1.getString("signDayCoupons");
                        // Stored in fields rather than locals because exceptional_anchorpup reads
                        // them to build its text.
                        signCoupons = jsonObject1.getString("signCoupons");
                        signDay = jsonObject1.getInt("signDay");
                        String signFullCoupons = jsonObject1.getString("signFullCoupons");
                        // The button is greyed out and disabled right away so a second tap cannot
                        // send another sign-in request.
                        mSignintv.setBackgroundResource(R.drawable.huise_background);
                        mSignintv.setText("已签到");
                        mSignintv.setTextColor(Color.parseColor("#A2A2A2"));
                        mSignintv.setEnabled(false);
                        // The response can arrive after the user has left; no popup is built once
                        // the activity is destroyed, but the grid refresh and milestone colours
                        // below still run.
                        if (!isDestroyed()) {
                            exceptional_anchorpup();
                        }
                        // Reloads the calendar so today's cell shows its new status, and switches
                        // the grid to the full month.
                        getData(true);
                        // Milestone ladder, checked from the top: each tier highlights its own
                        // label and every lower one, e.g. signDay 22 fails the 30 and 28 tests,
                        // passes 21, and colours the 7, 14 and 21 labels. Highlights are only
                        // added here, never cleared.
                        if (30 <= signDay) {
                            manqin_tv.setBackgroundResource(R.drawable.register_gray);
                            manqin_tv.setTextColor(Color.parseColor("#ED424B"));
                            manqin.setTextColor(Color.parseColor("#ED424B"));
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_eight_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight.setTextColor(Color.parseColor("#ED424B"));
                        } else if (28 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_eight_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight.setTextColor(Color.parseColor("#ED424B"));
                        } else if (21 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                        } else if (14 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                        } else if (7 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                        }
                    }else{
                        ToastUtils.show("数据解析错误");
                    }
                }else{
                    ToastUtils.show("数据解析错误");
                }
            }

        });
    }

    private void getUserState(){
        // Fetches the profile only to keep the coin and coupon balances; the other parsed values
        // are dropped when the callback returns.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/getUserInfo?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                LogUtils.d(e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG","getUserInfo成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Unlike the other handlers this does not check has("code") first, so a body
                // without code makes getString throw out of requestSuccess.
                String code = jsonObject.getString("code");
                if ("200".equals(code)){
                    String data = jsonObject.getString("data");
                    JSONObject jb = new JSONObject(data);
                    String headImgurl = jb.getString("headImgurl");
                    String phone = jb.getString("phone");
                    String nickName = jb.getString("nickName");
                    String sex = jb.getString("sex");
                    String language = jb.getString("language");
                    String userId = jb.getString("userId");
                     // coin is the figure showbooktokenPop compares against before allowing a paid
                     // retroactive sign-in.
                     coin = jb.getInt("coin");
                     coupons = jb.getInt("coupons");
                }
            }
        });

    }
    //获取数据
    public void getData(boolean stater) {
        // Loads the month calendar, the totals and the three task statuses; stater chooses the
        // full month (true) or the first seven entries (false) for the grid.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/getUserTask?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "签到失败" + e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "签到成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                // Cleared before the code is checked, so a non-200 or code-less response leaves
                // mData empty while the grid keeps what it last showed.
                mData.clear();
                if (jsonObject.has("code")) {
                    if ("200".equals(jsonObject.getString("code"))) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        phoneBindStatus = jsonObject1.getString("phoneBindStatus");
                        String signStatus = jsonObject1.getString("signStatus");
                        // A local that shadows the field; it drives month_day_tv and the milestone
                        // colours here but does not change what the sign-in popup shows.
                        int signDay = jsonObject1.getInt("signDay");
                        wxBindStatus = jsonObject1.getString("wxBindStatus");
                        String addSignDay = jsonObject1.getString("addSignDay");
                        batchStatus = jsonObject1.getString("batchStatus");
                        addCouponsNum = jsonObject1.getInt("addCouponsNum");
                        String signMonthData = jsonObject1.getString("signMonthData");
                        // Concatenating with "" turns the int into text, since setText with a bare
                        // int would be taken as a string resource id.
                        month_day_tv.setText("" + signDay);
                        retroactive_tv.setText(addSignDay);
                        ticket_tv.setText(""+addCouponsNum);
                        // signMonthData arrives as a JSON-encoded string and is parsed a second
                        // time into an array of date, day and status objects, one per grid cell.
                        JSONArray jsonArray = new JSONArray(signMonthData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data1 = jsonArray.getJSONObject(i);
                            String date = data1.getString("date");
                            String day = data1.getString("day");
                            String status = data1.getString("status");

                            SigninBean signinbean = new SigninBean();
                            signinbean.setDate(date);
                            signinbean.setDay(day);
                            signinbean.setStatus(status);

                            mData.add(signinbean);
                        }
                        // The flag must be set before showData, which reads it to choose between
                        // the whole list and the seven-entry sublist.
                        if (stater == true) {
                            state = true;
                        } else {
                            state = false;
                        }
                        showData(mData);

                        // Same milestone ladder as in signTask, so the labels match the server's
                        // count on every load and not only right after signing in.
                        if (30 <= signDay) {
                            manqin_tv.setBackgroundResource(R.drawable.register_gray);
                            manqin_tv.setTextColor(Color.parseColor("#ED424B"));
                            manqin.setTextColor(Color.parseColor("#ED424B"));
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_eight_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight.setTextColor(Color.parseColor("#ED424B"));

                        } else if (28 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_eight_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_eight.setTextColor(Color.parseColor("#ED424B"));
                        } else if (21 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one_tv.setBackgroundResource(R.drawable.register_gray);
                            twenty_one_tv.setTextColor(Color.parseColor("#ED424B"));
                            twenty_one.setTextColor(Color.parseColor("#ED424B"));
                        } else if (14 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                            fourteen_tv.setBackgroundResource(R.drawable.register_gray);
                            fourteen_tv.setTextColor(Color.parseColor("#ED424B"));
                            fourteen.setTextColor(Color.parseColor("#ED424B"));
                        } else if (7 <= signDay) {
                            seven_tv.setBackgroundResource(R.drawable.register_gray);
                            seven_tv.setTextColor(Color.parseColor("#ED424B"));
                            seven.setTextColor(Color.parseColor("#ED424B"));
                        }

                        // For each task button, "0" leaves the button as laid out, "1" offers the
                        // reward with a white-on-highlight style, and "2" shows it as done and
                        // makes it unclickable; e.g. phoneBindStatus "2" greys bangding_tv and a
                        // tap no longer reaches onClick.
                        if (!"0".equals(phoneBindStatus)) {
                            if ("1".equals(phoneBindStatus)) {
                                bangding_tv.setText("领取福利");
                                bangding_tv.setBackgroundResource(R.drawable.register_text);
                                bangding_tv.setTextColor(getResources().getColor(R.color.white));
                            } else if ("2".equals(phoneBindStatus)) {
                                bangding_tv.setText("已完成");
                                bangding_tv.setBackgroundResource(R.drawable.register_huise);
                                bangding_tv.setTextColor(getResources().getColor(R.color.hui));
                                bangding_tv.setClickable(false);
                            }
                        }
                        if (!"0".equals(wxBindStatus)) {
                            if ("1".equals(wxBindStatus)) {
                                recharge_tv.setText("领取福利");
                                recharge_tv.setBackgroundResource(R.drawable.register_text);
                                recharge_tv.setTextColor(getResources().getColor(R.color.white));
                            } else if ("2".equals(wxBindStatus)) {
                                recharge_tv.setText("已完成");
                                recharge_tv.setBackgroundResource(R.drawable.register_huise);
                                recharge_tv.setTextColor(getResources().getColor(R.color.hui));
                                recharge_tv.setClickable(false);
                            }
                        }
                        if (!"0".equals(batchStatus)) {
                            if ("1".equals(batchStatus)) {
                                buy_tv.setText("领取福利");
                                buy_tv.setBackgroundResource(R.drawable.register_text);
                                buy_tv.setTextColor(getResources().getColor(R.color.white));
                            } else if ("2".equals(batchStatus)) {
                                buy_tv.setBackgroundResource(R.drawable.register_huise);
                                buy_tv.setText("已完成");
                                buy_tv.setTextColor(getResources().getColor(R.color.hui));
                                buy_tv.setClickable(false);
                            }
                        }
                    }else{
                        ToastUtils.show("数据解析错误");
                    }
                }else{
                    ToastUtils.show("数据解析错误");
                }
            }

        });

    }

    //展示数据
    public void showData(ArrayList<SigninBean> list) {

        // The adapter and the click listener are created only on the first call; later calls push
        // the new list through onDataChange instead of resetting the adapter.
        if (dataadapter == null) {
            if (state == true) {
                dataadapter = new SigninAdapter(this, list);
            } else {
                // subList returns a view of the first seven entries of mData and throws
                // IndexOutOfBoundsException if fewer than seven entries arrived.
                dataadapter = new SigninAdapter(this, mData.subList(0, 7));
            }
            signin_grid.setAdapter(dataadapter);
            signin_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Position indexes mData directly; in the collapsed view positions 0 to 6 are
                    // the same first seven entries, so the lookup matches what is shown.
                    String status = mData.get(position).getStatus();
                    datetime = mData.get(position).getDate();
                    // Only cells with status "2" open a retroactive popup; the coupon popup wins
                    // when addCouponsNum is above zero, e.g. 1 opens showimgPop and 0 opens
                    // showbooktokenPop.
                    if ("2".equals(status)) {
                        if (addCouponsNum > 0) {
                            showimgPop();
                        } else {
                            showbooktokenPop();
                        }
                    }
                    dataadapter.notifyDataSetChanged();
                }
            });
        } else {
            if (state == true) {
                dataadapter.onDataChange(list);
            } else {
                dataadapter.onDataChange(mData.subList(0, 7));
            }
        }
    }

    /**
     * 用户是否签到
     */
    public void getsignStatus() {
        // Asks whether today's sign-in is already done and sets the sign-in button to match; a
        // failed or non-200 response leaves the button as the layout defines it.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/signStatus?accessToken=" + accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "签到状态" + e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "签到状态" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    if ("200".equals(jsonObject.getString("code"))) {
                        String data = jsonObject.getString("data");
                        // Only "0" counts as not yet signed and enables the button; any other data
                        // value shows it as signed and disabled.
                        if ("0".equals(data)) {
                            mSignintv.setBackgroundResource(R.drawable.yellow_background);
                            mSignintv.setText("签到");
                            mSignintv.setTextColor(Color.parseColor("#FFFFFF"));
                            mSignintv.setEnabled(true);
                        } else {
                            mSignintv.setBackgroundResource(R.drawable.huise_background);
                            mSignintv.setText("已签到");
                            mSignintv.setTextColor(Color.parseColor("#A2A2A2"));
                            mSignintv.setEnabled(false);
                        }
                    }
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves all seven clickable views, told apart by view id.
        switch (v.getId()) {
            case R.id.signin_tv:
                signTask();
                break;

            case R.id.signin_back_img:
                finish();
                break;
            case R.id.Signin_rules_tv:
                startActivity(new Intent(this, SignRuleActivity.class));
                break;
            case R.id.bangding_tv:
                // "0" sends the user to log in, "1" claims the reward, and "2" only repeats the
                // unclickable setting already made in getData.
                if ("0".equals(phoneBindStatus)){
                    startActivity(new Intent(this,LoginActivity.class));
                }else if ("1".equals(phoneBindStatus)){
                    getReceiveCoupons("2");
                }else if ("2".equals(phoneBindStatus)){
                    bangding_tv.setClickable(false);
                  }
                break;
            case R.id.recharge_tv:
                // "0" opens the profile screen, "1" claims this task's reward with its own type
                // code, "2" keeps the button unclickable.
                if ("0".equals(wxBindStatus)){
                    startActivity(new Intent(this, MyDataActivity.class));
                }else if ("1".equals(wxBindStatus)){
                    getReceiveCoupons("11");
                }else if ("2".equals(wxBindStatus)){
                    recharge_tv.setClickable(false);
                }
                break;
            case R.id.buy_tv:
                // For this task "0" takes no action; "1" claims the reward and "2" restyles the
                // button as claimed.
                if ("0".equals(batchStatus)){
                }else if ("1".equals(batchStatus)){
                    getReceiveCoupons("4");
                }else if ("2".equals(batchStatus)){
                    buy_tv.setBackgroundResource(R.drawable.huise_background);
                    buy_tv.setText("已领取");
                    buy_tv.setClickable(false);
                }

                break;
            case R.id.down_img:
                // The adapter exists only after the first calendar response, so taps before that
                // are ignored.
                if (dataadapter == null) {
                    break;
                }
                // Toggles the grid between the full month and the first seven entries and swaps
                // the arrow icon, e.g. from the full view a tap sets state false, shows seven
                // cells and shows the unfold icon.
                if (state == true) {
                    state = false;
                    dataadapter.onDataChange(mData.subList(0, 7));
                    down_img.setImageResource(R.drawable.ac_unfold);
                } else {
                    state = true;
                    dataadapter.onDataChange(mData);
                    down_img.setImageResource(R.drawable.ac_shrink);
                }
                break;

        }
    }

    /**
     * 活动任务领取福利
     */
    private void getReceiveCoupons(String type){
        // Claims a task reward; type identifies the task, and the three callers in onClick pass
        // different codes.
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/receiveCoupons?accessToken=" + accessToken+"&type="+type, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "signin失败=" +e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "signin成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")){
                    // A non-200 or code-less response is ignored silently, with no toast and no
                    // refresh.
                    if ("200".equals(jsonObject.getString("code"))){
                        ToastUtils.show("领取成功!");
                        // Reloads the statuses so the claimed button turns grey; passing false
                        // also collapses the grid to seven entries.
                        getData(false);
                    }
                }
            }
        });
    }

    private void addSign() {
        // Signs the missed day last tapped in the grid; datetime is null if no cell has been
        // tapped yet, and is then sent as the text "null".
        OkHttpUrls.getAsync("https://api.reader.example/mobile/auth/user/addSign?accessToken=" + accessToken + "&date="+datetime, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG", "补签失败=" +e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG", "补签成功=" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    if ("200".equals(jsonObject.getString("code"))) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);
                        String signDayCoupons = jsonObject1.getString("signDayCoupons");
                        String addSignCoupons = jsonObject1.getString("addSignCoupons");
                        // These values are locals and go straight to the popup, so the signDay and
                        // signCoupons fields keep the values from today's sign-in.
                        String signCoupons = jsonObject1.getString("signCoupons");
                        int signDay = jsonObject1.getInt("signDay");
                        String signFullCoupons = jsonObject1.getString("signFullCoupons");
                        String usedCoin = jsonObject1.getString("usedCoin");
                        // The calendar refresh starts before the popup so the grid shows the new
                        // status behind it; the popup is skipped if the activity is already
                        // destroyed.
                        getData(true);
                        if (!isDestroyed()) {
                            retroactive(signDay,signCoupons);
                        }
                    }
                }
            }
        });

    }

    /**
     * 补签成功布局
     */
    private void retroactive(int signDay,String signCoupons) {
        // Popup confirming a retroactive sign-in, filled from the addSign response rather than
        // from the fields.
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_retroactive_success, null);
        final PopupWindow mPopWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dims the whole activity window while the popup is up; the dismiss listener set below
        // restores full opacity.
        backgroundAlpha(0.5f);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopWindow.setContentView(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A non-null background lets outside taps and the back key dismiss the popup on older
        // platform versions.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        TextView mSignTv = (TextView) view.findViewById(R.id.retroactive_success_tv);
        ImageView mImg = (ImageView) view.findViewById(R.id.pop_retroactive_close);
        TextView retoractive_accumulated_day_tv = (TextView)view.findViewById(R.id.retoractive_accumulated_day_tv);
        mPopWindow.setOnDismissListener(new SignInActivity.poponDismissListener());
        // A "0" coupon value empties the reward line and paints it white instead of showing a zero
        // amount.
        if ("0".equals(signCoupons)){
            mSignTv.setText("");
            mSignTv.setBackgroundResource(R.color.white);
        }else{
            mSignTv.setText("获得" + signCoupons + "书券");
        }
        // Exact matches only, unlike the >= ladder in exceptional_anchorpup: signDay 29 leaves
        // this line empty, and only a day count landing exactly on a milestone shows its message.
        if (signDay == 30){
            retoractive_accumulated_day_tv.setText("累计签到满勤，100书券已发放");
        }else if(signDay == 28){
            retoractive_accumulated_day_tv.setText("累计签到28天，400书券已发放");
        }else if (signDay == 21){
            retoractive_accumulated_day_tv.setText("累计签到21天，300书券已发放");
        }else if (signDay == 14){
            retoractive_accumulated_day_tv.setText("累计签到14天，200书券已发放");
        }else if (signDay == 7){
            retoractive_accumulated_day_tv.setText("累计签到7天，100书券已发放");
        }else{
            retoractive_accumulated_day_tv.setText("");
        }

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * 补签
     */
    private void showimgPop() {
        // Coupon-based retroactive popup; confirming sends addSign for the tapped date and
        // cancelling does nothing.
        RetroactivePopupWindow.showTakeAnd(this, new RetroactivePopupWindow.ClickListener() {
            @Override
            public void checked() {
                addSign();
            }

            @Override
            public void bookrackcancel() {

            }

        });

    }

    /**
     * 书币补签，余额不足时跳转余额页
     */
    private void showbooktokenPop(){

        BooktokenPopupWindow.showTakeAnd(this, new BooktokenPopupWindow.ClickListener() {
            @Override
            public void checked() {
                // Requires coin strictly above 30, e.g. a balance of exactly 30 opens the balance
                // screen instead of signing.
                if (coin > 30){
                    addSign();
                }else{
                    Intent intent = new Intent(SignInActivity.this, MyRemainingSumActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void bookrackcancel() {

            }

        });

    }

    /**
     * 进行签到操作时的展示
     *
     */
    private void exceptional_anchorpup() {

        // Popup shown after today's sign-in, built from the signDay and signCoupons fields that
        // signTask sets just before calling it.
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_signin_star, null);
        final PopupWindow mPopWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Same dimming as the retroactive popup, undone by poponDismissListener when the popup
        // closes.
        backgroundAlpha(0.5f);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopWindow.setContentView(view);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.pop_animationmsg);
        mPopWindow.showAtLocation(LayoutInflater.from(this).inflate(R.layout.pop_signin_star, null), Gravity.CENTER, 0, 0);
        TextView mTv = (TextView) view.findViewById(R.id.accumulated_day_tv);
        TextView mTv_retuest = (TextView) view.findViewById(R.id.number_booktoken_tv);
        ImageView mImg = (ImageView) view.findViewById(R.id.pop_signin_close);
        TextView accumulated_day = (TextView)view.findViewById(R.id.accumulated_day);
        mPopWindow.setOnDismissListener(new SignInActivity.poponDismissListener());
        // Reads fields rather than parameters, so it must run only after signTask has stored the
        // new values.
        mTv.setText("已累计签到" + signDay + "天");
        mTv_retuest.setText("获得" + signCoupons + "书券");
        // Takes the highest milestone reached, e.g. signDay 29 fails 30 and passes 28, so the
        // 28-day message shows; below 7 the text stays as laid out.
        if (signDay >= 30){
            accumulated_day.setText("累计签到满勤，100书券已发放");
        }else if(signDay >= 28){
            accumulated_day.setText("累计签到28天，400书券已发放");
        }else if (signDay >= 21){
            accumulated_day.setText("累计签到21天，300书券已发放");
        }else if (signDay >= 14){
            accumulated_day.setText("累计签到14天，200书券已发放");
        }else if (signDay >= 7){
            accumulated_day.setText("累计签到7天，100书券已发放");
        }
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopWindow.dismiss();
            }
        });
    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     *            屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window, so 0.5 draws the screen at half opacity and
        // 1 restores it.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        this.getWindow().setAttributes(lp);
    }

    /**
     * Shared by both popups; as a non-static inner class it can call backgroundAlpha on the
     * enclosing activity to undo the dimming however the popup was closed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
