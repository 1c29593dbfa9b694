/*
 * Builds a book-store home screen that requests its content with the query value sex=1 and fills a
 * banner, five book sections, a category list and a countdown to local midnight. onCreateView runs
 * fixed steps: initView finds views and sets the starting countdown, startRun begins a background
 * ticker that timeHandler turns into per-second updates, getData and getFenleiData send
 * asynchronous requests, and showViewData attaches adapters and click handlers. The response
 * callbacks fill the fragment's lists and pass them to adapters that showViewData must already
 * have created. Clicking a book in any section, or a banner slide, opens BookDetailsActivity with
 * a bookid extra.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.XScrollView;
import com.ixterix.read.R;
import com.ixterix.read.activity.BookDetailsActivity;
import com.ixterix.read.activity.ClassifyActivity;
import com.ixterix.read.activity.OverActivity;
import com.ixterix.read.activity.Free_time_todayActivity;
import com.ixterix.read.adapter.BookListAdapter;
import com.ixterix.read.adapter.MianfeiAdapter;
import com.ixterix.read.adapter.OtherAdapter;
import com.ixterix.read.adapter.TuijianAdapter;
import com.ixterix.read.adapter.WanbenAdapter;
import com.ixterix.read.adapter.XuanhuanAdapter;
import com.ixterix.read.bean.BannerBean;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.BeanOther;
import com.ixterix.read.bean.BeanProduct;
import com.ixterix.read.bean.DetailInfo;
import com.ixterix.read.gloadbal.GlideImageLoader;
import com.ixterix.read.listener.OnBannerListener;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.Banner;
import com.ixterix.read.weight.LoadingDialog;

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

/**
 * Besides being the fragment, the class is registered as a banner click listener type, but the
 * banner built in getData is given its own anonymous listener, so the class-level OnBannerClick at
 * the bottom stays empty.
 */
public class ManFragment extends Fragment implements OnBannerListener {
    /**
     * One RecyclerView per home section; each gets a grid layout manager and its own adapter in
     * showViewData, and its item click handler reads a book id from the matching list field below.
     */
    private RecyclerView mJingpin,mTuijian,mMianfei,mWanben,mCaini,mXuanhuan;
    private LinearLayout mOver,mClassity,mgratis;
    /**
     * Each adapter is created once in showViewData and reused across refreshes: getData clears it
     * and adds fresh data rather than replacing it. Two of them share the BookListAdapter type:
     * cainiAdapter drives mCaini, and wanbendapter drives mXuanhuan, not mWanben.
     */
    private MianfeiAdapter mianfeiAdapter;
    private BookListAdapter cainiAdapter;
    private BookListAdapter wanbendapter;
    private XuanhuanAdapter xuanhuanAdapter;
    private WanbenAdapter wanbenAdapter;
    private TuijianAdapter tuijianAdapter;
    private OtherAdapter otherAdapter;
    /**
     * Root view inflated in onCreateView; initView looks every child view up from it, so it must
     * be set before initView runs.
     */
    private View view;
    private TextView  jinpin_tv, zhubian_tv,xianshi_tv, wanben_tv, xihuan_tv,fenlei_tv,timehh_tv,timemm_tv,timess_tv,fenleiname_tv;

    private Banner banner;
    private List<?> images = new ArrayList();
    private final List<DetailInfo> mDetailInfoList = new ArrayList<>();
    /**
     * Read from SharedPreferences in onCreateView and appended to both request URLs; when nothing
     * is stored the literal text null is sent.
     */
    private String accessToken;
    /**
     * Loading dialog shown in onCreateView; it is dismissed when there is no network or when a
     * successful index response contains the XiHuan section.
     */
    private LoadingDialog dialog;
    private SharedPreferences spf; // 存储参数
    private static final String TAG = "ManFragment";
    /**
     * Banner entries and their image URLs are kept in parallel lists built in the same loop, so
     * index i in bannerimg is the image of the entry at index i in bannerdata; the banner click
     * handler relies on this to map a slide position back to an entry.
     */
    private List<BannerBean> bannerdata = new ArrayList<>();

    private List<String> bannerimg = new ArrayList<>();

    /**
     * Each list below holds the parsed books of one section in display order; the item click
     * handlers index into them with the clicked view's adapter position, so their order and size
     * must match what was handed to the adapter.
     */
    private List<BeanOther> getOtherList = new ArrayList<>();

    private List<BeanOther> gettuijianList = new ArrayList<>();

    private List<BeanOther> getmianfeiList = new ArrayList<>();

    private List<BeanOther> getwanbenList = new ArrayList<>();

    private List<BeanBooklist> getcainiList = new ArrayList<>();

    private List<BeanOther> getxuanhuanList = new ArrayList<>();


    /**
     * Filled only by getFenleiData, not by getData, and shown through wanbendapter in the
     * mXuanhuan list.
     */
    private List<BeanBooklist> getWanbenList= new ArrayList<>();

    private XScrollView scrollView = null;

    static final int REFRESH_COMPLETE = 4370;

    /**
     * Loop flag of the ticker thread started in startRun; onDestroyView sets it to false so the
     * loop exits after its current sleep.
     */
    private boolean isRun = true;

    /**
     * Remaining hours, minutes and seconds until local midnight, first computed in initView and
     * then counted down once per tick by computeTime; hours stay within 0..23 and minutes and
     * seconds within 0..59.
     */
    private long mHours;

    private long mMin;

    private long mSecond;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root.
        view = inflater.inflate(R.layout.fragment_nanpin, null);
        // Opens the private preferences file xers, which must be readable here because the token
        // is needed before any request URL is built.
        spf = getActivity().getSharedPreferences("xers", Context.MODE_PRIVATE);
        accessToken = spf.getString("accessToken", "null");
        dialog = new LoadingDialog(getActivity());
        // Passes true to setOnOutSide before showing; its effect is defined by LoadingDialog.
        dialog.setOnOutSide(true);
        dialog.show();
        // initView must come first: startRun's ticks write to the time text views, and the request
        // callbacks write to views and to scrollView, all looked up there.
        initView();
        startRun();
        getData();
        // Category data is requested independently of the main index request, so the two responses
        // may arrive in either order.
        getFenleiData();
        // Adapters are created here, after both requests were started; the asynchronous callbacks
        // call clearData, addData and upDate on them, so they depend on this call having finished
        // by the time a response is handled.
        showViewData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Pull-to-refresh waits 3000 ms on timeHandler before starting a new getData request, then
        // ends the refresh animation at once and scrolls to the top; the request itself finishes
        // later and calls stopRefresh again from its callback.
        scrollView = view.findViewById(R.id.man_scroll);
        scrollView.setXScrollViewListener(new XScrollView.IXScrollViewListener() {
            @Override
            public void onRefresh() {
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                        scrollView.stopRefresh();
                        scrollView.smoothScrollTo(0, 0);
                    }
                }, 3000);
            }

            @Override
            public void onLoadMore() {
                // Load more is disabled below, so this only ends the load-more state if it is ever
                // triggered.
                scrollView.stopLoadMore();

            }
        });
        scrollView.setPullLoadEnable(false);
        // The remaining lookups assume every id exists in fragment_nanpin; a missing id leaves a
        // null field that fails at the first use.
        banner = (Banner) view.findViewById(R.id.banner);
        mOver = view.findViewById(R.id.ly_over);
        mClassity = view.findViewById(R.id.ly_classify);
        mgratis = view.findViewById(R.id.ly_gratis);
        mJingpin = view.findViewById(R.id.recyclerView_jingpin);
        mTuijian = view.findViewById(R.id.recyclerView_tuijian);
        mMianfei = view.findViewById(R.id.recyclerView_mianfei);
        mWanben = view.findViewById(R.id.recyclerview_wanben);
        mCaini = view.findViewById(R.id.recyclerview_caini);
        mXuanhuan = view.findViewById(R.id.recyclerview_xuanhuan);
        jinpin_tv = view.findViewById(R.id.jinpin_tv);
        zhubian_tv = view.findViewById(R.id.zhubian_tv);
        xianshi_tv = view.findViewById(R.id.time_limit_tv);
        wanben_tv = view.findViewById(R.id.wanben_tv);
        xihuan_tv = view.findViewById(R.id.xihuan_tv);
        fenlei_tv = view.findViewById(R.id.fenlei_tv);
        timehh_tv = view.findViewById(R.id.time_limit_hh_tv);
        timemm_tv = view.findViewById(R.id.time_limit_mm_tv);
        timess_tv = view.findViewById(R.id.time_limit_ss_tv);
        fenleiname_tv = view.findViewById(R.id.fenleiname_tv);
        // Setting HOUR_OF_DAY to 24 with minute and second at 0 rolls the calendar over to
        // midnight at the start of the next local day, giving the end of the countdown.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Long endTimes = calendar.getTimeInMillis();
        //获取当前的毫秒值
        Long currentTime = new Date().getTime();
        // The remaining time in milliseconds is formatted as if it were a point in time at GMT
        // midnight, so HH, mm and ss read out the hours, minutes and seconds of the difference;
        // GMT is set so the device zone adds no offset. Example: at 21:30:15 local the difference
        // is 2 h 29 min 45 s, which formats to 02, 29 and 45. The milliseconds left over from the
        // current time are dropped, so seconds round down.
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH");
        SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
        SimpleDateFormat sdf3 = new SimpleDateFormat("ss");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        sdf3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Long.valueOf parses the two-digit strings, so leading zeros are lost here and
        // timeHandler adds them back for display.
        mHours = Long.valueOf(sdf1.format(endTimes - currentTime));
        mMin = Long.valueOf(sdf2.format(endTimes - currentTime));
        mSecond = Long.valueOf(sdf3.format(endTimes - currentTime));
        // Tapping the category label asks the server again, which replaces the category list shown
        // in mXuanhuan.
        fenlei_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFenleiData();
            }
        });
    }

    /**
     * Starts a plain background thread that posts a message with what=1 to timeHandler once a
     * second; all countdown math and view updates happen in the handler, not on this thread. Each
     * call starts a new thread, so calling it twice would tick twice per second.
     */
    private void startRun(){
        isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    try {
                        // An interrupt during the sleep is caught and printed, and the loop
                        // continues while isRun is still true.
                        Thread.sleep(1000);  // sleep 1000ms
                        // Message.obtain reuses a pooled message instead of allocating a new one
                        // every second.
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    /**
     * Takes one second off the countdown, borrowing from minutes and then hours. Example: 01:00:00
     * becomes 00:59:59; 00:00:00 wraps to 23:59:59, so after midnight the timer restarts on a full
     * day.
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

    /**
     * Created when the fragment object is constructed, so it binds to that thread's Looper; it
     * receives the ticker's what=1 messages and the delayed refresh runnable.
     */
    private Handler timeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                // Any message other than what=1 is ignored.
                switch (msg.what) {
                    case 1:
                        computeTime();
                        // Pads each unit to two digits: 5 displays as 05, 12 as 12.
                        if (mHours<10) {
                            timehh_tv.setText("0" + mHours);
                        } else {
                            timehh_tv.setText("" + mHours);
                        }

                        if (mMin<10) {
                            timemm_tv.setText("0" + mMin);
                        } else {
                            timemm_tv.setText("" + mMin);
                        }

                        if (mSecond<10) {
                            timess_tv.setText("0" + mSecond);
                        } else {
                            timess_tv.setText("" + mSecond);
                        }

                        break;
                    default:
                        break;
            }
        }

    };

    /**
     * Wires the three entry links and the six book lists. The three links each start their
     * activity with the extra sex=1. The first four lists use three-column grids and the last two
     * a single column; nested scrolling is turned off on all six so they scroll with the outer
     * XScrollView instead of on their own.
     */
    private void showViewData() {

        mOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OverActivity.class);
                intent.putExtra("sex","1");
                startActivity(intent);
            }
        });
        mClassity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("sex","1");
                startActivity(intent);
            }
        });
        mgratis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Free_time_todayActivity.class);
                intent.putExtra("sex","1");
                startActivity(intent);
            }
        });
        mJingpin.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        mJingpin.setNestedScrollingEnabled(false);
        otherAdapter = new OtherAdapter(getActivity());
        otherAdapter.setOnItemClickListener(new OtherAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // getChildAdapterPosition turns the clicked item view into its adapter index,
                // which is used directly as an index into getOtherList; a view not bound to an
                // adapter position would give -1.
                int position = mJingpin.getChildAdapterPosition(view);
                String bookid = getOtherList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanOther beanData) {

            }
        });
        mJingpin.setAdapter(otherAdapter);


        mTuijian.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        mTuijian.setNestedScrollingEnabled(false);
        tuijianAdapter = new TuijianAdapter(getActivity());
        tuijianAdapter.setOnItemClickListener(new TuijianAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Same lookup as the JinPin section, but indexing gettuijianList, which holds up
                // to six books.
                int position = mTuijian.getChildAdapterPosition(view);
                String bookid = gettuijianList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData beanData) {

            }
        });
        mTuijian.setAdapter(tuijianAdapter);


        mMianfei.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        mMianfei.setNestedScrollingEnabled(false);
        mianfeiAdapter = new MianfeiAdapter(getActivity());
        mianfeiAdapter.setOnItemClickListener(new MianfeiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Indexes getmianfeiList, filled from the XianMian section of the index response.
                int position = mMianfei.getChildAdapterPosition(view);
                String bookid = getmianfeiList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData beanData) {

            }
        });
        mMianfei.setAdapter(mianfeiAdapter);


        mWanben.setLayoutManager(new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false));
        mWanben.setNestedScrollingEnabled(false);
        wanbenAdapter = new WanbenAdapter(getActivity());
        wanbenAdapter.setOnItemClickListener(new WanbenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Indexes getwanbenList, filled from the WanBen section.
                int position = mWanben.getChildAdapterPosition(view);
                String bookid = getwanbenList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanProduct.BeanData beanData) {

            }
        });
        mWanben.setAdapter(wanbenAdapter);


        // A one-column grid lays the books out as a vertical list; the same holds for mXuanhuan
        // below.
        mCaini.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false));
        mCaini.setNestedScrollingEnabled(false);
        cainiAdapter = new BookListAdapter(getActivity());
        cainiAdapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Indexes getcainiList, filled from the XiHuan section.
                int position = mCaini.getChildAdapterPosition(view);
                String bookid = getcainiList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanBooklist beanData) {

            }
        });
        mCaini.setAdapter(cainiAdapter);

        mXuanhuan.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false));
        mXuanhuan.setNestedScrollingEnabled(false);
        wanbendapter = new BookListAdapter(getActivity());
        wanbendapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // This list is backed by getWanbenList, the category books from getFenleiData, not
                // by the WanBen section of getData.
                int position = mXuanhuan.getChildAdapterPosition(view);
                String bookid = getWanbenList.get(position).getBookid();
                Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position, BeanBooklist beanData) {

            }
        });
        mXuanhuan.setAdapter(wanbendapter);

    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // Without a network connection it only dismisses the loading dialog and shows a toast, and
        // sends nothing. Otherwise it requests the index with the token and sex=1 and rebuilds
        // every section present in the response; a section absent from data keeps its previous
        // content.
        if (!Utils.isNetworkConnected(getActivity())) {
            dialog.dismiss();
            ToastUtils.show("请检查网络链接！");
        } else {
            OkHttpUrls.getAsync(
                    "https://api.reader.example/mobile/book/index?"+"accessToken="+accessToken+"&sex="+1, new OkHttpUrls.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            Log.d(TAG, e + "");

                            scrollView.stopRefresh();
                        }

                        @Override
                        public void requestSuccess(String result) throws Exception {
                            Log.i("TAG", "书城成功=" + result);
                            JSONObject object = new JSONObject(result);
                            // Only a response with a code key is processed; the code value is read
                            // but not compared, so any code with a parseable data object is
                            // applied. A getString or parse error throws out of requestSuccess,
                            // and any sections after the failing one are not updated.
                            if (object.has("code")) {
                                mDetailInfoList.clear();
                                String code = object.getString("code");
                                String data = object.getString("data");

                                JSONObject dataobj = new JSONObject(data);
                                if (dataobj.has("Banner")) {
                                    String bannerdada = dataobj.getString("Banner");
                                    JSONArray bannerinfo = new JSONArray(bannerdada);
                                    // Both banner lists are cleared before refilling so repeated
                                    // refreshes do not append duplicate slides.
                                    bannerdata.clear();
                                    bannerimg.clear();
                                    for (int i = 0; i < bannerinfo.length(); i++) {
                                        JSONObject parObject = bannerinfo.getJSONObject(i);
                                        String id = parObject.getString("id");
                                        String image = parObject.getString("image");
                                        String bannerurl = parObject.getString("url");
                                        String bannertitle = parObject.getString("title");
                                        BannerBean bannerBean = new BannerBean();
                                        bannerBean.setImage(image);
                                        bannerBean.setTitle(bannertitle);
                                        bannerBean.setId(id);
                                        bannerBean.setUrl(bannerurl);
                                        bannerdata.add(bannerBean);
                                        bannerimg.add(image);
                                    }
                                    // The banner is reconfigured and restarted on every successful
                                    // response. Its click handler takes the url field of the
                                    // clicked entry and passes it on as the bookid extra.
                                    banner.setImages(bannerimg).setImageLoader(new GlideImageLoader()).setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            String bookid=bannerdata.get(position).getUrl();
                                            Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                                            intent.putExtra("bookid",bookid);
                                            startActivity(intent);

                                        }
                                    }).start();
                                }


                                if (dataobj.has("JinPin")) {
                                    // Each section clears its list and its adapter before the
                                    // loop, so a refresh replaces rather than appends; the adapter
                                    // gets the new list only after the loop ends.
                                    getOtherList.clear();
                                    otherAdapter.clearData();
                                    String jinpin = dataobj.getString("JinPin");
                                    JSONArray jinpininfo = new JSONArray(jinpin);
                                    // Shows at most three books: a reply with 10 entries yields 3,
                                    // and one with 2 yields 2.
                                    for (int i = 0; i < Math.min(3, jinpininfo.length()); i++) {
                                        JSONObject parObject = jinpininfo.getJSONObject(i);
                                        String bookid = parObject.getString("bookId");
                                        String name = parObject.getString("name");
                                        String author = parObject.getString("author");
                                        String bookpic = parObject.getString("bookPic");
                                        BeanOther beanOther = new BeanOther(bookpic, name,bookid);
                                        beanOther.setImage(bookpic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(bookid);
                                        getOtherList.add(beanOther);

                                    }
                                    // The section title is made visible only once its data has
                                    // arrived.
                                    jinpin_tv.setVisibility(View.VISIBLE);
                                    otherAdapter.addData(getOtherList);
                                }


                                if (dataobj.has("ZhuBianLiJian")) {
                                    gettuijianList.clear();
                                    tuijianAdapter.clearData();
                                    String zhubian = dataobj.getString("ZhuBianLiJian");
                                    JSONArray zhubaninfo = new JSONArray(zhubian);

                                    // This section shows up to six books, two rows of the
                                    // three-column grid.
                                    for (int i = 0; i < Math.min(6, zhubaninfo.length()); i++) {
                                        JSONObject parObject = zhubaninfo.getJSONObject(i);
                                        String bookid = parObject.getString("bookId");
                                        String name = parObject.getString("name");
                                        String author = parObject.getString("author");
                                        String bookpic = parObject.getString("bookPic");
                                        BeanOther beanOther = new BeanOther(bookpic, name, bookid);
                                        beanOther.setImage(bookpic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(bookid);
                                        gettuijianList.add(beanOther);
                                    }
                                    zhubian_tv.setVisibility(View.VISIBLE);

                                    tuijianAdapter.addData(gettuijianList);
                                }

                                if (dataobj.has("WanBen")) {
                                    getwanbenList.clear();
                                    wanbenAdapter.clearData();
                                    String wanben = dataobj.getString("WanBen");
                                    JSONArray wanbeninfo = new JSONArray(wanben);
                                    for (int i = 0; i < Math.min(3, wanbeninfo.length()); i++) {
                                        JSONObject parObject = wanbeninfo.getJSONObject(i);
                                        String bookid = parObject.getString("bookId");
                                        String name = parObject.getString("name");
                                        String author = parObject.getString("author");
                                        String bookpic = parObject.getString("bookPic");
                                        BeanOther beanOther = new BeanOther(bookpic, name, bookid);
                                        beanOther.setImage(bookpic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(bookid);
                                        getwanbenList.add(beanOther);
                                    }
                                    wanben_tv.setVisibility(View.VISIBLE);
                                    wanbenAdapter.addData(getwanbenList);
                                }

                                if (dataobj.has("XianMian")) {
                                    getmianfeiList.clear();
                                    mianfeiAdapter.clearData();
                                    String xianmian = dataobj.getString("XianMian");
                                    JSONArray xianmianinfo = new JSONArray(xianmian);
                                    for (int i = 0; i < Math.min(3, xianmianinfo.length()); i++) {
                                        JSONObject parObject = xianmianinfo.getJSONObject(i);
                                        String bookid = parObject.getString("bookId");
                                        String name = parObject.getString("name");
                                        String author = parObject.getString("author");
                                        String bookpic = parObject.getString("bookPic");
                                        BeanOther beanOther = new BeanOther(bookpic, name, bookid);
                                        beanOther.setImage(bookpic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(bookid);
                                        getmianfeiList.add(beanOther);
                                    }
                                    xianshi_tv.setVisibility(View.VISIBLE);
                                    mianfeiAdapter.addData(getmianfeiList);
                                }

                                // The XiHuan section carries extra fields for the list layout;
                                // author, introduce, category, word count and over status are all
                                // required keys.
                                if (dataobj.has("XiHuan")) {
                                    getcainiList.clear();
                                    cainiAdapter.clearData();

                                    String xihuan = dataobj.getString("XiHuan");
                                    JSONArray xihuaninfo = new JSONArray(xihuan);
                                    for (int i = 0; i < Math.min(3, xihuaninfo.length()); i++) {
                                        JSONObject parObject = xihuaninfo.getJSONObject(i);
                                        String bookid = parObject.getString("bookId");
                                        String name = parObject.getString("name");
                                        String author = parObject.getString("author");
                                        String bookpic = parObject.getString("bookPic");
                                        String introduce = parObject.getString("introduce");
                                        String categoryStr = parObject.getString("categoryStr");
                                        String wordCount = parObject.getString("wordCount");
                                        String over = parObject.getString("over");
                                        String number="";
                                        // Word counts with five or more digits are shown in units
                                        // of ten thousand by dropping the last four digits and
                                        // appending 万, truncating rather than rounding. Example:
                                        // 123456 becomes 12万 and 12345 becomes 1万, while 9999
                                        // stays 9999. The constructor receives the raw count, and
                                        // setWordCount then replaces it with this display text.
                                        if (wordCount.length()>=5) {
                                            number =  wordCount.substring(0, wordCount.length()-4);
                                            Log.d("TAG","number=="+number);
                                            number=number+"万";
                                        }else {
                                            number=wordCount;
                                        }
                                        BeanBooklist beanOther = new BeanBooklist(bookpic, name, bookid, introduce, categoryStr, author, wordCount, over);
                                        beanOther.setImage(bookpic);
                                        beanOther.setName(name);
                                        beanOther.setBookid(bookid);
                                        beanOther.setAuthor(author);
                                        beanOther.setIntroduce(introduce);
                                        beanOther.setCategoryStr(categoryStr);
                                        beanOther.setWordCount(number);
                                        beanOther.setOver(over);
                                        getcainiList.add(beanOther);
                                    }
                                    cainiAdapter.addData(getcainiList);
                                    // The loading dialog is closed here, inside the XiHuan branch,
                                    // so it is dismissed only when that section is present.
                                    dialog.dismiss();
                                }


                                // Ends the pull-to-refresh state after all sections have been
                                // applied.
                                scrollView.stopRefresh();
                            }
                        }
                    });
        }
    }

    /**
     * Requests the category book list with the token and sex=1 and shows its category name and
     * books in the mXuanhuan list. It is called once from onCreateView and again on every tap of
     * the category label. Unlike getData, it checks no network state and takes all returned books
     * without a cap.
     */
    private void  getFenleiData(){
                OkHttpUrls.getAsync(
                        "https://api.reader.example/mobile/book/switchCategory?"+"accessToken="+accessToken+"&sex="+1, new OkHttpUrls.DataCallBack() {
                            @Override
                            public void requestFailure(Request request, IOException e) {
                                Log.d(TAG, e + "");

                            }

                            @Override
                            public void requestSuccess(String result) throws Exception {
                                Log.i("TAG", "分类成功=" + result);
                                JSONObject object = new JSONObject(result);
                                // As in getData, code is read but not checked; only the presence
                                // of platformBookList decides whether the list is replaced.
                                if (object.has("code")){
                                    String code = object.getString("code");
                                    String data = object.getString("data");
                                    JSONObject dataobj = new JSONObject(data);
                                    if (dataobj.has("platformBookList")) {
                                        // The list is cleared before refilling, then handed to the
                                        // adapter through upDate instead of the clearData and
                                        // addData pair used by getData.
                                        getWanbenList.clear();
                                        String categoryStr = dataobj.getString("categoryStr");
                                        fenleiname_tv.setText(categoryStr);
                                        String wanben = dataobj.getString("platformBookList");
                                        JSONArray wanbeninfo = new JSONArray(wanben);
                                        for (int i = 0; i < wanbeninfo.length(); i++) {
                                            JSONObject parObject = wanbeninfo.getJSONObject(i);
                                            String bookid = parObject.getString("bookId");
                                            String name = parObject.getString("name");
                                            String author = parObject.getString("author");
                                            String bookpic = parObject.getString("bookPic");
                                            String introduce = parObject.getString("introduce");
                                            String categoryStr1 = parObject.getString("categoryStr");
                                            String wordCount = parObject.getString("wordCount");
                                            String over = parObject.getString("over");
                                            String number="";
                                            // Same ten-thousand formatting as the XiHuan section:
                                            // 2500000 becomes 250万.
                                            if (wordCount.length()>=5) {
                                                number =  wordCount.substring(0, wordCount.length()-4);
                                                Log.d("TAG","number=="+number);
                                                number=number+"万";
                                            }else {
                                                number=wordCount;
                                            }

                                            BeanBooklist beanOther = new BeanBooklist(bookpic, name, bookid, introduce, categoryStr1, author, wordCount, over);
                                            beanOther.setImage(bookpic);
                                            beanOther.setName(name);
                                            beanOther.setBookid(bookid);
                                            beanOther.setAuthor(author);
                                            beanOther.setIntroduce(introduce);
                                            beanOther.setCategoryStr(categoryStr1);
                                            beanOther.setWordCount(number);
                                            beanOther.setOver(over);
                                            getWanbenList.add(beanOther);
                                        }
                                        wanbendapter.upDate(getWanbenList);
                                    }
                                }


                            }
                        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Banner auto-play follows visibility: it runs from onStart to onStop, so it pauses while
        // the fragment is not visible.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticker loop and removes pending ticks and any delayed refresh runnable queued
        // on timeHandler, so none of them touch the views after they are gone.
        isRun = false;
        timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Left empty; the banner built in getData is given its own listener.
     */
    @Override
    public void OnBannerClick(int position) {
    }
}
