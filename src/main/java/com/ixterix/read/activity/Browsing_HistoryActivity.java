/*
 * Shows the signed-in user's reading history as a one-column list of books fetched from the
 * server. onCreate reads the stored access token from the "xers" preferences, wires up the views
 * in initView and then calls getData. getData's callback turns each JSON record into a
 * BeanBooklist, appends it to getList and hands that list to the adapter. Row taps look up the
 * book id in getList by adapter position and open the details screen, so getList must keep the
 * same order as the adapter's rows. The header text opens a centered popup that dims the window
 * until its dismiss listener restores full opacity.
 */
package com.ixterix.read.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.adapter.BookListAdapter;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.Browsing_HistoryBean;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.SystemBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 浏览记录
 * */
public class Browsing_HistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mBrowsingiv;
    private TextView mBrowsingtv;
    private RecyclerView mBrowsinglv;
    private BookListAdapter adapter;
    /**
     * Backing list for the rows; getData fills it and the item click handler reads it by adapter
     * position.
     */
    private List<BeanBooklist> getList = new ArrayList<>();
    private ArrayList<Browsing_HistoryBean> mData = new ArrayList<>();
    private SharedPreferences spf;
    private String accessToken;
    /**
     * Container shown in place of the list when the server returns an empty history.
     */
    private RelativeLayout im_rl_ly ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        setContentView(R.layout.activity_browsing_history);
        spf = getSharedPreferences("xers", Context.MODE_PRIVATE);
        // Falls back to the literal text "null" when no token has been saved, so accessToken is
        // not a Java null here and that text is what ends up in the request URL.
        accessToken = spf.getString("accessToken", "null");
        // Logs only whether a token exists, masking its value with asterisks.
        Log.i("TAG","accessToken性别="+(accessToken == null ? "null" : "***"));
        // initView must run before getData because the response callback uses mBrowsinglv,
        // im_rl_ly and adapter.
        initView();
        getData();
    }
/**
 * 控件初始化
 * */
    private void initView() {
        mBrowsingiv = findViewById(R.id.browsing_history_iv);
        mBrowsingtv = findViewById(R.id.browsing_selector_tv);
        mBrowsinglv = findViewById(R.id.browsing_history_recyl);
        im_rl_ly = findViewById(R.id.im_rl_ly);
        mBrowsingiv.setOnClickListener(this);
        mBrowsingtv.setOnClickListener(this);
        // A GridLayoutManager with a span count of 1 lays the rows out as a plain vertical list.
        mBrowsinglv.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        mBrowsinglv.setNestedScrollingEnabled(false);//禁止滑动
        adapter = new BookListAdapter(this);
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // getChildAdapterPosition maps the tapped row view back to its index, which
                // matches getList because the adapter received that list in the same order.
                int position = mBrowsinglv.getChildAdapterPosition(view);
                String bookid = getList.get(position).getBookid();
                Intent intent = new Intent(Browsing_HistoryActivity.this, BookDetailsActivity.class);
                intent.putExtra("bookid", bookid);
                startActivity(intent);
                // Closing this screen after launching the details screen means back from there
                // does not return to the history.
                finish();
            }

            @Override
            public void onItemLongClick(View view, int postion, BeanBooklist name) {

            }
        });
        mBrowsinglv.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browsing_history_iv:
                finish();
                break;
            case R.id.browsing_selector_tv:
                exceptional_anchorpup();
                break;
        }
    }

    /**
     * Inflates the dialog layout into a focusable popup centered in the window and dims the
     * activity behind it; the cancel button dismisses it, and the dismiss listener undoes the
     * dimming whatever closed the popup.
     */
    private void exceptional_anchorpup() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.diglog, null);
        final PopupWindow mPopWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dimming is applied before the popup is shown; poponDismissListener reverses both this
        // alpha change and the dim flag.
        backgroundAlpha(0.5f);// 设置透明度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopWindow.setContentView(inflate);
        mPopWindow.setOutsideTouchable(true);//设置为空点击消失
        mPopWindow.setFocusable(true);
        // On older Android versions a popup only reacts to outside touches when it has a
        // background drawable, so this makes setOutsideTouchable take effect.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.take_photo_anim);
        mPopWindow.showAtLocation(LayoutInflater.from(this).inflate(
                R.layout.diglog, null), Gravity.CENTER, 0, 0);
        TextView cancel = inflate.findViewById(R.id.cancel);
        TextView confirm = inflate.findViewById(R.id.confirm);
        //取消弹窗
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        //poponDismiss监听
        mPopWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Rewriting alpha on the window's own LayoutParams fades the whole activity: 0.5f halves
        // its opacity and 1.0f restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Registered on each popup so that any way of closing it resets the window alpha and clears
     * the dim flag.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {//实现防止半透明，popwindow消失，半透明不消失
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        }
    }

    /**
     * Requests the reading record list with the token as a query parameter and fills the list
     * asynchronously in the callback.
     */
    public void getData() {
        final Map<String, Object> map = new HashMap<>();

        Log.e("tag", "log--------->" + (accessToken == null ? "null" : "***"));
        map.put("accessToken", accessToken);
        String url = "https://m.api.bookreader.example/mobile/auth/user/getReaderRecordList?accessToken=" + accessToken;
        OkHttpUrls.getAsync(url, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                //访问失败
                LogUtils.d(request);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                //访问成功
                Log.i("TAG","浏览记录="+result);
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                // Only the code "200" is acted on; any other code leaves the screen unchanged.
                if ("200".equals(code)) {
                    String data = json.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    // A non-empty array shows the list and hides the empty-state container; an
                    // empty one does the reverse.
                    if(jsonArray.length()>0){
                        mBrowsinglv.setVisibility(View.VISIBLE);
                        im_rl_ly.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String bookId = jsonObject.getString("bookId");
                            String author = jsonObject.getString("author");
                            String categoryId = jsonObject.getString("category");
                            String over = jsonObject.getString("over");
                            String wordCount = jsonObject.getString("wordCount");
                            String name = jsonObject.getString("name");
                            String bookPic = jsonObject.getString("bookPic");
                            String introduce = jsonObject.getString("introduce");
                            String categoryStr = jsonObject.getString("categoryStr");

                            // 字数达到五位时以“万”为单位显示
                            String number = wordCount;
                            // Counts of five or more digits drop their last four digits and gain
                            // the ten-thousand suffix, e.g. "123456" becomes "12" plus the suffix;
                            // shorter counts such as "9800" are shown as they are.
                            if (number.length() >= 5) {
                                number = number.substring(0, number.length() - 4);
                                Log.d("TAG", "number==" + number);
                                number = number + "万";
                            }
                            // The constructor receives the raw wordCount, while setWordCount below
                            // stores the shortened display form.
                            BeanBooklist beanBooklist = new BeanBooklist(bookPic, name, bookId, introduce, categoryStr, author, wordCount, over);
                            beanBooklist.setImage(bookPic);
                            beanBooklist.setName(name);
                            beanBooklist.setBookid(bookId);
                            beanBooklist.setAuthor(author);
                            beanBooklist.setIntroduce(introduce);
                            beanBooklist.setCategoryStr(categoryStr);
                            beanBooklist.setWordCount(number);
                            beanBooklist.setOver(over);


                            getList.add(beanBooklist);
                        }
                        // The whole accumulated list is passed to the adapter once, after every
                        // record has been parsed.
                        adapter.addData(getList);
                    }else {
                        mBrowsinglv.setVisibility(View.GONE);
                        im_rl_ly.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
