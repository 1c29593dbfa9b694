/*
 * Builds a scrolling bookstore home page. onCreateView inflates the layout, reads an access token
 * from private preferences, shows a loading dialog, wires the views, starts a one-second ticker
 * and sends two asynchronous requests. getData parses the index feed into a banner and five
 * sections, each refilled by clearing its backing list and adapter and then adding at most three
 * or six books; getFenleiData fills one more list from a category feed. Item clicks turn an
 * adapter position into a book id from a backing list and open BookDetailsActivity with it. A
 * background thread posts a message to timeHandler every second, which counts down the time until
 * midnight until onDestroyView stops the loop and empties the handler's queue.
 */
package com.ixterix.read.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.XScrollView;
import com.ixterix.read.App;
import com.ixterix.read.R;
import com.ixterix.read.activity.BookDetailsActivity;
import com.ixterix.read.activity.ClassifyActivity;
import com.ixterix.read.activity.OverActivity;
import com.ixterix.read.activity.Free_time_todayActivity;
import com.ixterix.read.adapter.BookListAdapter;
import com.ixterix.read.adapter.ImageAdapter;
import com.ixterix.read.adapter.MianfeiAdapter;
import com.ixterix.read.adapter.OtherAdapter;
import com.ixterix.read.adapter.ProductAdapter;
import com.ixterix.read.adapter.TuijianAdapter;
import com.ixterix.read.adapter.WanbenAdapter;
import com.ixterix.read.adapter.XuanhuanAdapter;
import com.ixterix.read.bean.BannerBean;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.BeanOther;
import com.ixterix.read.bean.BeanProduct;
import com.ixterix.read.gloadbal.GlideImageLoader;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.Banner;
import com.ixterix.read.weight.LoadingDialog;
import com.ixterix.read.listener.OnBannerListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class GirlFragment extends Fragment implements OnBannerListener {

    private final static String TAG = ManFragment.class.getSimpleName();
    private View view;
    /**
     * bannerdata and bannerimg are filled together in one loop in getData, so index i in both
     * lists refers to the same banner entry; the banner click handler relies on this to map a
     * banner position back to its bean.
     */
    private List<BannerBean> bannerdata = new ArrayList<>();
    private List<String> bannerimg = new ArrayList<>();
    /**
     * Backing lists for the three-column sections; getData clears and refills each one before
     * handing it to its adapter, and the click handlers index into them by adapter position.
     */
    private List<BeanOther> getOtherList = new ArrayList<>();
    private List<BeanOther> gettuijianList = new ArrayList<>();
    private List<BeanOther> getmianfeiList = new ArrayList<>();
    private List<BeanOther> getwanbenList = new ArrayList<>();
    /**
     * Holds BeanBooklist items, which carry introduction, category, author, word count and over
     * fields for the one-column list, unlike the BeanOther sections.
     */
    private List<BeanBooklist> getcainiList = new ArrayList<>();
    private List<BeanOther> getxuanhuanList = new ArrayList<>();
    /**
     * Differs from getwanbenList only in case: this list is filled by getFenleiData and backs
     * wanbendapter in mXuanhuan, while getwanbenList is filled by getData and backs wanbenAdapter
     * in mWanben.
     */
    private List<BeanBooklist> getWanbenList = new ArrayList<>();


    /**
     * Read once in onCreateView and appended to both request URLs; when the preference is absent
     * the default is the text "null", and that text is sent as it is.
     */
    private String accessToken;
    private SharedPreferences spf;

    private OtherAdapter otherAdapter;
    private TuijianAdapter tuijianAdapter;
    private MianfeiAdapter mianfeiAdapter;
    private WanbenAdapter wanbenAdapter;
    private ProductAdapter productAdapter;
    private ImageAdapter imageAdapter;
    private XuanhuanAdapter xuanhuanAdapter;
    private BookListAdapter cainiAdapter;
    private BookListAdapter wanbendapter;
    private GridLayoutManager gridLayoutManagerProduct;

    private TextView jinpin_tv, zhubian_tv, wanben_tv, xianshi_tv, xihuan_tv, fenlei_tv, timehh_tv, timemm_tv,
            timess_tv, fenleiname_tv;

    LinearLayout mOver, mClassity,mgratis;
    RecyclerView mJingpin, mTuijian, mMianfei, mWanben, mCaini, mXuanhuan;
    Banner banner;


    /**
     * Outer pull-to-refresh container that holds every RecyclerView; getData's callbacks call
     * stopRefresh on it so the refresh header closes after a failure and after any response with a
     * code field.
     */
    private XScrollView scrollView = null;
    static final int REFRESH_COMPLETE = 0x1112;

    /**
     * Shown in onCreateView; it is dismissed on the offline paths of both request methods and
     * after the XiHuan section of the index response has been bound.
     */
    private LoadingDialog dialog;

    //倒计时的小时、分钟、秒
    private long mSecond, mMin, mHours;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated first because initView and showViewData look up every widget
        // through this field.
        view = inflater.inflate(R.layout.fragment_nanpin, null);
        // The token is loaded before the requests below, since both URLs are built from
        // accessToken when getData and getFenleiData run.
        spf = getActivity().getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        // The dialog must exist before getData and getFenleiData run, because their offline paths
        // call dismiss on it at once.
        dialog = new LoadingDialog(getActivity());
        dialog.setOnOutSide(true);
        dialog.show();
        initView();
        // The first tick arrives after one second and writes to the countdown TextViews, which
        // initView has already found by then.
        startRun();
        // The two requests run independently, so either response can be handled first; each one
        // writes only to its own lists and adapters.
        getData();
        getFenleiData();
        // Uses the views found in initView, so it must run after that call; it creates the
        // adapters and click listeners that the response handlers fill.
        showViewData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Connects the three shortcut rows to their activities and sets up six RecyclerViews, each
     * with a layout manager, an adapter and a click listener that reads the book id from that
     * section's backing list.
     */
    private void showViewData() {
        mOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OverActivity.class);
                // Each of the three shortcuts sends sex "0", the same value that both request URLs
                // carry.
                intent.putExtra("sex", "0");
                startActivity(intent);
            }
        });
        mClassity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("sex", "0");
                startActivity(intent);
            }
        });
        mgratis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Free_time_todayActivity.class);
                intent.putExtra("sex", "0");
                startActivity(intent);
            }
        });

        // Three-column grid; nested scrolling is turned off so that flings inside the list are
        // handled by the outer XScrollView rather than by the RecyclerView.
        mJingpin.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        mJingpin.setNestedScrollingEnabled(false);
        otherAdapter = new OtherAdapter(getActivity());
        otherAdapter.setOnItemClickListener(new OtherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter position indexes getOtherList, which is the same list handed to
                // otherAdapter, so for example the third cell gives position 2 and the third
                // parsed JinPin entry.
                int position = mJingpin.getChildAdapterPosition(view);
                String bookId = getOtherList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanOther data) {

            }

        });
        // The adapter starts empty; getData fills it later through clearData and addData.
        mJingpin.setAdapter(otherAdapter);

        mTuijian.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        mTuijian.setNestedScrollingEnabled(false);
        tuijianAdapter = new TuijianAdapter(getActivity());
        tuijianAdapter.setOnItemClickListener(new TuijianAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int position = mJingpin.getChildAdapterPosition(view);
                String bookId = gettuijianList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData data) {

            }

        });
        mTuijian.setAdapter(tuijianAdapter);

        mMianfei.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        mMianfei.setNestedScrollingEnabled(false);
        mianfeiAdapter = new MianfeiAdapter(getActivity());
        mianfeiAdapter.setOnItemClickListener(new MianfeiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int position = mJingpin.getChildAdapterPosition(view);
                String bookId = getmianfeiList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData data) {

            }

        });
        mMianfei.setAdapter(mianfeiAdapter);

        mWanben.setLayoutManager(new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false));
        mWanben.setNestedScrollingEnabled(false);
        wanbenAdapter = new WanbenAdapter(getActivity());
        wanbenAdapter.setOnItemClickListener(new WanbenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int position = mJingpin.getChildAdapterPosition(view);
                String bookId = getwanbenList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData data) {

            }

        });
        mWanben.setAdapter(wanbenAdapter);

        // A single column turns the grid into a vertical list for the longer BeanBooklist rows.
        mCaini.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        mCaini.setNestedScrollingEnabled(false);
        cainiAdapter = new BookListAdapter(getActivity());
        cainiAdapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int position = mJingpin.getChildAdapterPosition(view);
                String bookId = getcainiList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanBooklist data) {

            }

        });
        mCaini.setAdapter(cainiAdapter);

        // This list shows getWanbenList, which getFenleiData fills, not data from the index feed.
        mXuanhuan.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        mXuanhuan.setNestedScrollingEnabled(false);
        wanbendapter = new BookListAdapter(getActivity());
        wanbendapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Position from mXuanhuan indexes getWanbenList, the same list passed to
                // wanbendapter.upDate, so both follow the same order.
                int position = mXuanhuan.getChildAdapterPosition(view);
                String bookId = getWanbenList.get(position).getBookid();

                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid", bookId);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanBooklist data) {

            }

        });
        mXuanhuan.setAdapter(wanbendapter);

    }


    /**
     * Finds every widget, sets up pull-to-refresh with load-more turned off, seeds the countdown
     * with the time left until the next midnight, and makes fenlei_tv reload the category list.
     */
    private void initView() {
        scrollView = (XScrollView) view.findViewById(R.id.man_scroll);
        scrollView.setXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                // The reload waits 3000 ms; because the runnable is posted to timeHandler,
                // removeCallbacksAndMessages in onDestroyView drops it if the view is destroyed
                // before it runs.
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh reloads only the index feed; the category list keeps its
                        // data until fenlei_tv is clicked.
                        getData();
                        // getData is asynchronous, so the header closes and the page scrolls to
                        // the top before the new data arrives; the response callbacks call
                        // stopRefresh again afterwards.
                        scrollView.stopRefresh();
                        scrollView.smoothScrollTo(0, 0);
                    }
                }, 3000);
            }

            @Override
            public void onLoadMore() {
                scrollView.stopLoadMore();
            }
        });

        // Load-more is turned off, so onLoadMore above only closes the footer if it is ever
        // triggered.
        scrollView.setPullLoadEnable(false);

        mOver = (LinearLayout) view.findViewById(R.id.ly_over);
        mClassity = (LinearLayout) view.findViewById(R.id.ly_classify);
        mgratis = (LinearLayout) view.findViewById(R.id.ly_gratis);
        mJingpin = (RecyclerView) view.findViewById(R.id.recyclerView_jingpin);
        mTuijian = (RecyclerView) view.findViewById(R.id.recyclerView_tuijian);
        mMianfei = (RecyclerView) view.findViewById(R.id.recyclerView_mianfei);
        mWanben = (RecyclerView) view.findViewById(R.id.recyclerview_wanben);
        mCaini = (RecyclerView) view.findViewById(R.id.recyclerview_caini);
        mXuanhuan = (RecyclerView) view.findViewById(R.id.recyclerview_xuanhuan);
        banner = (Banner) view.findViewById(R.id.banner);
        jinpin_tv = (TextView) view.findViewById(R.id.jinpin_tv);
        zhubian_tv = (TextView) view.findViewById(R.id.zhubian_tv);
        xianshi_tv = (TextView) view.findViewById(R.id.time_limit_tv);
        wanben_tv = (TextView) view.findViewById(R.id.wanben_tv);
        xihuan_tv = (TextView) view.findViewById(R.id.xihuan_tv);
        fenlei_tv = (TextView) view.findViewById(R.id.fenlei_tv);
        timehh_tv = (TextView) view.findViewById(R.id.time_limit_hh_tv);
        timemm_tv = (TextView) view.findViewById(R.id.time_limit_mm_tv);
        timess_tv = (TextView) view.findViewById(R.id.time_limit_ss_tv);
        fenleiname_tv = (TextView) view.findViewById(R.id.fenleiname_tv);

        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so HOUR_OF_DAY 24 rolls over to 00:00 of the next day;
        // endTime is therefore the coming midnight in local time.
        calendar.set(calendar.HOUR_OF_DAY, 24);
        calendar.set(calendar.MINUTE, 0);
        calendar.set(calendar.SECOND, 0);
        Long endTime = calendar.getTimeInMillis();
        Long now = new Date().getTime();
        SimpleDateFormat sdfHours = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinutes = new SimpleDateFormat("mm");
        SimpleDateFormat sdfSeconds = new SimpleDateFormat("ss");
        // Formatting the difference in milliseconds as a clock time in GMT turns it straight into
        // hours, minutes and seconds with no offset added; this holds because the difference is
        // always below 24 hours.
        sdfHours.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        sdfMinutes.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        sdfSeconds.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Example: at 21:15:30 the difference is 2 h 44 min 30 s, so mHours is 2, mMin is 44 and
        // mSecond is 30; computeTime then counts down from there.
        mHours = Long.valueOf(sdfHours.format(endTime - now));
        mMin = Long.valueOf(sdfMinutes.format(endTime - now));
        mSecond = Long.valueOf(sdfSeconds.format(endTime - now));

        // Clears the backing list and requests the category feed again; getFenleiData refills the
        // list and passes it to wanbendapter.
        fenlei_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWanbenList.clear();
                getFenleiData();
            }
        });
    }

    /**
     * Loop flag for the ticker thread: startRun sets it and onDestroyView clears it.
     */
    private boolean isRun = true;

    /**
     * Starts a plain thread that only sleeps and posts messages, so all view updates happen in
     * timeHandler and not on this thread.
     */
    private void startRun() {
        isRun = true;
        //开启线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per second, so the thread ends about one sleep interval
                // after onDestroyView clears it.
                while (isRun) {
                    try {
                        Thread.sleep(1000);
                        // Message.obtain takes a message from the shared pool; what = 1 is the
                        // only case that handleMessage acts on.
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);//发送的标志
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * fragment; both the tick messages and the delayed refresh runnable run there.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The count is lowered before it is shown, so the first tick shows one second
                    // less than the value seeded in initView.
                    computeTime();
                    // Pads each field to two digits: 7 is shown as "07", and 12 is shown as "12".
                    if (mHours < 10) {
                        timehh_tv.setText("0" + mHours);
                    } else {
                        timehh_tv.setText("" + mHours);
                    }
                    if (mMin < 10) {
                        timemm_tv.setText("0" + mMin);
                    } else {
                        timemm_tv.setText("" + mMin);
                    }
                    if (mSecond < 10) {
                        timess_tv.setText("0" + mSecond);
                    } else {
                        timess_tv.setText("" + mSecond);
                    }
                    break;
            }
        }
    };

    /**
     * Subtracts one second and borrows from the higher fields: 1:00:00 gives a second of -1, which
     * becomes 59, a minute of -1, which becomes 59, and an hour of 0, so the display reads
     * 00:59:59.
     */
    private void computeTime() {
        mSecond--;
        if (mSecond < 0) {
            mMin--;
            mSecond = 59;
            if (mMin < 0) {
                mMin = 59;
                mHours--;
                // After 00:00:00 the count wraps to 23:59:59 instead of going negative, so it runs
                // on into the next day.
                if (mHours < 0) {
                    mHours = 23;
                }
            }
        }
    }

    /**
     * Fetches the index feed and, on success, rebuilds the banner and the five sections from its
     * data object.
     */
    private void getData() {
        // When offline, the dialog is dismissed and a toast is shown, and no request is sent, so
        // the sections keep whatever they already hold.
        if (!Utils.isNetworkConnected(getActivity())) {
            dialog.dismiss();
            ToastUtils.show("请检查网络链接！");
            return;
        }
        OkHttpUrls.getAsync("https://m.api.bookstore.example/mobile/book/index?accessToken=" + accessToken + "&sex=0",
                new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        Log.d("TAG", "" + e);
                        scrollView.stopRefresh();
                    }

                    @Override
                    public void requestSuccess(String result) throws Exception {
                        Log.i("TAG", "书城成功=" + result);
                        // Parsing goes ahead only when a code field is present; data must be a
                        // JSON object string, or the JSONObject constructor throws a JSONException
                        // out of requestSuccess.
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("code")) {
                            String code = obj.getString("code");
                            String data = obj.getString("data");

                            JSONObject da = new JSONObject(data);
                            // Every section below is parsed inside this Banner branch, so a
                            // response without Banner leaves all sections as they were, although
                            // stopRefresh still runs.
                            if (da.has("Banner")) {
                                String Banner = da.getString("Banner");
                                JSONArray Barray = new JSONArray(Banner);

                                // Both lists are cleared before the refill, so a refresh replaces
                                // the banner images instead of adding to them.
                                bannerdata.clear();
                                bannerimg.clear();
                                for (int i = 0; i < Barray.length(); i++) {
                                    // getString throws a JSONException when a key is missing,
                                    // which ends the whole parse at that entry.
                                    JSONObject object = Barray.getJSONObject(i);
                                    String id = object.getString("id");
                                    String image = object.getString("image");
                                    String url = object.getString("url");
                                    String title = object.getString("title");

                                    BannerBean bannerBean = new BannerBean();
                                    bannerBean.setImage(image);
                                    bannerBean.setTitle(title);
                                    bannerBean.setId(id);
                                    bannerBean.setUrl(url);
                                    bannerdata.add(bannerBean);
                                    bannerimg.add(image);
                                }

                                //设置图片集合
                                banner.setImages(bannerimg)
                                        //设置图片加载器
                                        .setImageLoader(new GlideImageLoader())
                                        .setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                // The banner's url field is what goes under the
                                                // bookid extra; position indexes bannerdata, which
                                                // follows the same order as bannerimg.
                                                String bookId = bannerdata.get(position).getUrl();

                                                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                                                intent.putExtra("bookid", bookId);
                                                startActivity(intent);

                                            }
                                        })
                                        //banner设置方法全部调用完毕时最后调用
                                        .start();

                                //精品推荐
                                if (da.has("JinPin")) {
                                    // Both the backing list and the adapter are cleared first, so
                                    // a refresh replaces the section and click positions still
                                    // match the list.
                                    getOtherList.clear();
                                    otherAdapter.clearData();
                                    String recomendStr = da.getString("JinPin");
                                    JSONArray recoArray = new JSONArray(recomendStr);

                                    // Math.min caps the section at three entries and also handles
                                    // short arrays: with two entries in the array, the loop adds
                                    // two.
                                    for (int i = 0; i < Math.min(3, recoArray.length()); i++) {
                                        JSONObject object = recoArray.getJSONObject(i);
                                        String id = object.getString("bookId");
                                        String name = object.getString("name");
                                        String author = object.getString("author");
                                        String bookPic = object.getString("bookPic");

                                        // The setters below are called with the same values that
                                        // the constructor receives.
                                        BeanOther beanOther = new BeanOther(bookPic, name, id);
                                        beanOther.setImage(bookPic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(id);
                                        getOtherList.add(beanOther);
                                    }
                                    // The section heading is made visible only once data for the
                                    // section has arrived.
                                    jinpin_tv.setVisibility(View.VISIBLE);
                                    otherAdapter.addData(getOtherList);
                                }

                                //主编力荐
                                if (da.has("ZhuBianLiJian")) {
                                    gettuijianList.clear();
                                    tuijianAdapter.clearData();
                                    String ZhuBianLiJian = da.getString("ZhuBianLiJian");
                                    JSONArray znArray = new JSONArray(ZhuBianLiJian);

                                    // This section takes up to six entries, two rows of the
                                    // three-column grid, while the others take up to three.
                                    for (int i = 0; i < Math.min(6, znArray.length()); i++) {
                                        JSONObject object = znArray.getJSONObject(i);
                                        String id = object.getString("bookId");
                                        String name = object.getString("name");
                                        String author = object.getString("author");
                                        String bookPic = object.getString("bookPic");

                                        BeanOther beanOther = new BeanOther(bookPic, name, id);
                                        beanOther.setImage(bookPic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(id);
                                        gettuijianList.add(beanOther);
                                    }
                                    zhubian_tv.setVisibility(View.VISIBLE);
                                    tuijianAdapter.addData(gettuijianList);
                                }

                                //完本
                                if (da.has("WanBen")) {
                                    getwanbenList.clear();
                                    wanbenAdapter.clearData();
                                    String WanBen = da.getString("WanBen");
                                    JSONArray wbArray = new JSONArray(WanBen);

                                    for (int i = 0; i < Math.min(3, wbArray.length()); i++) {
                                        JSONObject object = wbArray.getJSONObject(i);
                                        String id = object.getString("bookId");
                                        String name = object.getString("name");
                                        String author = object.getString("author");
                                        String bookPic = object.getString("bookPic");

                                        BeanOther beanOther = new BeanOther(bookPic, name, id);
                                        beanOther.setImage(bookPic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(id);
                                        getwanbenList.add(beanOther);
                                    }
                                    wanben_tv.setVisibility(View.VISIBLE);
                                    wanbenAdapter.addData(getwanbenList);
                                }

                                //免费限时读
                                if (da.has("XianMian")) {
                                    getmianfeiList.clear();
                                    mianfeiAdapter.clearData();
                                    String XianMian = da.getString("XianMian");
                                    JSONArray mfArray = new JSONArray(XianMian);

                                    for (int i = 0; i < Math.min(3, mfArray.length()); i++) {
                                        JSONObject object = mfArray.getJSONObject(i);
                                        String id = object.getString("bookId");
                                        String name = object.getString("name");
                                        String author = object.getString("author");
                                        String bookPic = object.getString("bookPic");

                                        BeanOther beanOther = new BeanOther(bookPic, name, id);
                                        beanOther.setImage(bookPic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(id);
                                        getmianfeiList.add(beanOther);
                                    }
                                    xianshi_tv.setVisibility(View.VISIBLE);
                                    mianfeiAdapter.addData(getmianfeiList);
                                }

                                //为你推荐
                                if (da.has("XiHuan")) {
                                    getcainiList.clear();
                                    cainiAdapter.clearData();
                                    String XiHuan = da.getString("XiHuan");
                                    JSONArray cnArray = new JSONArray(XiHuan);

                                    for (int i = 0; i < Math.min(3, cnArray.length()); i++) {
                                        JSONObject object = cnArray.getJSONObject(i);
                                        String id = object.getString("bookId");
                                        String name = object.getString("name");
                                        String author = object.getString("author");
                                        String bookPic = object.getString("bookPic");
                                        String introduce = object.getString("introduce");
                                        String categoryStr = object.getString("categoryStr");
                                        String wordCount = object.getString("wordCount");
                                        String over = object.getString("over");

                                        // word counts of five or more digits are shown in units of ten thousand
                                        String wordCountStr;
                                        // Worked example: "123456" has six digits, so substring(0,
                                        // 2) gives "12" and the result is "12万"; "9876" is kept as
                                        // it is. The last four digits are cut off, not rounded, so
                                        // "19999" gives "1万".
                                        if (wordCount.length() >= 5) {
                                            String number = wordCount.substring(0, wordCount.length() - 4);
                                            wordCountStr = number + "万";
                                            Log.d("TAG", "number==" + number);
                                        } else {
                                            wordCountStr = wordCount;
                                        }

                                        // The constructor receives the raw wordCount, while
                                        // setWordCount below passes the formatted wordCountStr.
                                        BeanBooklist beanBooklist = new BeanBooklist(bookPic, name, id,
                                                introduce, categoryStr, author, wordCount, over);
                                        beanBooklist.setImage(bookPic);
                                        beanBooklist.setName(name);
                                        beanBooklist.setBookid(id);
                                        beanBooklist.setAuthor(author);
                                        beanBooklist.setIntroduce(introduce);
                                        beanBooklist.setCategoryStr(categoryStr);
                                        beanBooklist.setWordCount(wordCountStr);
                                        beanBooklist.setOver(over);
                                        getcainiList.add(beanBooklist);
                                    }
                                    cainiAdapter.addData(getcainiList);
                                    // The dialog is dismissed here, after the last section has
                                    // been bound.
                                    dialog.dismiss();
                                }
                            }
                            // Runs for any response that has a code field, whether or not the
                            // sections were parsed.
                            scrollView.stopRefresh();
                        }
                    }
                });
    }

    /**
     * Fetches one category's book list into getWanbenList, shows its category name in
     * fenleiname_tv, and passes the whole list to wanbendapter.
     */
    private void getFenleiData() {
        // The network check uses the application context rather than the hosting activity.
        if (!Utils.isNetworkConnected(App.getAppContext())) {
            dialog.dismiss();
            ToastUtils.show("请检查网络链接！");
            return;
        }

        OkHttpUrls.getAsync("https://m.api.bookstore.example/mobile/book/switchCategory?accessToken=" + accessToken + "&sex=0",
                new OkHttpUrls.DataCallBack() {
                    @Override
                    public void requestFailure(Request request, IOException e) {
                        Log.d(TAG, "" + e);
                    }

                    @Override
                    public void requestSuccess(String result) throws Exception {
                        Log.i("TAG", "分类成功=" + result);
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("code")) {
                            String code = obj.getString("code");
                            String data = obj.getString("data");

                            JSONObject da = new JSONObject(data);
                            // The list is cleared only once a response with platformBookList has
                            // arrived, so other responses leave the list unchanged.
                            if (da.has("platformBookList")) {
                                getWanbenList.clear();

                                // This categoryStr belongs to the response as a whole and is shown
                                // as the heading; each book's own category is read into
                                // categoryStr1 below.
                                String categoryStr = da.getString("categoryStr");
                                fenleiname_tv.setText(categoryStr);

                                String platformBookList = da.getString("platformBookList");
                                JSONArray wanbenArray = new JSONArray(platformBookList);

                                // Unlike the index sections, this loop has no cap and adds every
                                // entry in the array.
                                for (int i = 0; i < wanbenArray.length(); i++) {
                                    JSONObject object = wanbenArray.getJSONObject(i);
                                    String id = object.getString("bookId");
                                    String name = object.getString("name");
                                    String author = object.getString("author");
                                    String bookPic = object.getString("bookPic");
                                    String introduce = object.getString("introduce");
                                    String categoryStr1 = object.getString("categoryStr");
                                    String wordCount = object.getString("wordCount");
                                    String over = object.getString("over");

                                    // word counts of five or more digits are shown in units of ten thousand
                                    String wordCountStr;
                                    if (wordCount.length() >= 5) {
                                        String number = wordCount.substring(0, wordCount.length() - 4);
                                        wordCountStr = number + "万";
                                        Log.d("TAG", "number==" + number);
                                    } else {
                                        wordCountStr = wordCount;
                                    }

                                    BeanBooklist beanBooklist = new BeanBooklist(bookPic, name, id,
                                            introduce, categoryStr1, author, wordCount, over);
                                    beanBooklist.setImage(bookPic);
                                    beanBooklist.setName(name);
                                    beanBooklist.setBookid(id);
                                    beanBooklist.setAuthor(author);
                                    beanBooklist.setIntroduce(introduce);
                                    beanBooklist.setCategoryStr(categoryStr1);
                                    beanBooklist.setWordCount(wordCountStr);
                                    beanBooklist.setOver(over);
                                    getWanbenList.add(beanBooklist);
                                }
                                // The whole rebuilt list is passed in a single call once the loop
                                // has finished.
                                wanbendapter.upDate(getWanbenList);
                            }
                        }

                    }
                });
    }


    /**
     * The banner rotates only between onStart and onStop, so it does not advance while the
     * fragment is not visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    /**
     * Stops the ticker loop and empties timeHandler, which holds references to views that are
     * about to be released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRun = false;
        // Passing null removes every pending tick message and the delayed refresh runnable, so
        // none of them runs against destroyed views.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void OnBannerClick(int position) {
    }
}
