/*
 * Shows one book's detail screen. On creation it shows a loading dialog, then fetches the book's
 * detail and a recommendation list over HTTP, filling the header, cover, blurred backdrop and a
 * vertical list from the JSON replies. The detail reply sets mCollBookBean, which the
 * start-reading, chapter-list, add-to-shelf and bundle-purchase paths all read, so those paths do
 * nothing or pass null until it arrives. The download button opens a bottom popup whose options
 * are fetched each time it opens. The chosen option's type and enough flag decide between opening
 * the recharge screen and posting a bundle purchase, and the purchase's returned chapter ids
 * become a download task handed to the presenter. Reader results come back through
 * onActivityResult to update the collected flag.
 */
package com.ixterix.read.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixterix.read.App;
import com.ixterix.read.R;
import com.ixterix.read.adapter.BookListAdapter;
import com.ixterix.read.adapter.SectionAdapter;
import com.ixterix.read.bean.BeanBooklist;
import com.ixterix.read.bean.DownloadSectionBean;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.BookDetailBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.presenter.BookShelfPresenter;
import com.ixterix.read.presenter.contract.BookShelfContract;
import com.ixterix.read.ui.activity.ReadActivity;
import com.ixterix.read.ui.base.BaseMVPActivity;
import com.ixterix.read.utils.FastBlurUtil;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.StringUtils;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.weight.ExpandableTextView;
import com.ixterix.read.weight.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the shelf contract's View so it can get a presenter that creates download tasks; its
 * view callbacks at the end are empty.
 */
public class BookDetailsActivity extends BaseMVPActivity<BookShelfContract.Presenter> implements BookShelfContract.View{
    /**
     * Request code used when opening the reader, and matched again in onActivityResult.
     */
    private static final int REQUEST_READ = 1;
    public final static String RESULT_IS_COLLECTED = "result_is_collected";
    /**
     * Its value "bookid" is the same literal that initData and the recommendation click use, so
     * all three must stay equal for the id to arrive.
     */
    private static final String EXTRA_BOOK_ID = "bookid";
    private static final String TAG = "BookDetailActivity";
    /**
     * accessToken comes from preferences and is added to every request; bookName is filled by the
     * detail reply; enough holds the flag of the current download option, where "0" sends the
     * popup button to recharging.
     */
    private String bookId,accessToken,bookName,enough;
    private LinearLayout lin_chapters;
    private TextView mDownload;
    private ImageView mBlurimg;
    private ImageView mBack;
    private ImageView mShare;
    private ImageView mBookcover;
    private TextView mBookname;
    private TextView mBookauthor;
    private TextView mBooknumber;
    private TextView mBooktype;
    private ExpandableTextView mETV;
    private TextView mSection;
    private TextView mStartreading;
    private TextView mAddBookreck;
    private RecyclerView mRecycler;
    private BookListAdapter adapter;
    private LoadingDialog dialog;
    private SharedPreferences spf;
    /**
     * Null until the detail reply arrives; after that it is either the stored shelf entry for this
     * book or a fresh bean built from the reply.
     */
    private CollBookBean mCollBookBean;
    /**
     * Set true when the book is found in the local repository, or from the reader's result.
     */
    private boolean isCollected = false;
    /**
     * Recommended books in adapter order; click positions index into it, and each successful index
     * reply appends to it.
     */
    private List<BeanBooklist> getList = new ArrayList<>();
    /**
     * Type of the selected download option; empty means no option has been tapped yet, and the pay
     * button then falls back to the first option.
     */
    private String type = "";
    //下载选择列表
    private ArrayList<DownloadSectionBean> mData = new ArrayList<>();
    /**
     * Recreated by showData over mData each time the option list loads, with the first entry
     * preselected.
     */
    private SectionAdapter dataadapter;
    /**
     * These popup views are rebound each time the popup opens, so the option reply writes into
     * whichever popup was opened last.
     */
    private TextView myingfu;
    private TextView download_pop_balance;
    private GridView imag_close;

    /**
     * Static entry point; it puts the id under the same key that initData reads.
     */
    public static void startActivity(Context context, String bookId) {
        context.startActivity(new Intent(context, BookDetailsActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected BookShelfContract.Presenter bindPresenter() {
        // Its createDownloadTask is what the purchase path calls to start caching chapters.
        return new BookShelfPresenter();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_book_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        spf = getSharedPreferences("xers", MODE_PRIVATE);
        // If no token was saved, the literal text "null" is used and sent in every request URL and
        // form.
        accessToken = spf.getString("accessToken","null");
        bookId = getIntent().getStringExtra("bookid");
        dialog = new LoadingDialog(BookDetailsActivity.this);
        dialog.setOnOutSide(true);
        // Stays up until the detail reply is handled; getBookData never touches it.
        dialog.show();
        // initView must run before getData and getBookData, because their replies set text and
        // images on the views it looks up.
        initView();
        getData();
        getBookData();
    }
    /**
     * Binds the header views and wires every button. The listeners read mCollBookBean and
     * isCollected at tap time, not when they are wired, so they see whatever the detail reply has
     * set by then.
     */
    private void initView() {
        mBlurimg = (ImageView) findViewById(R.id.blurimg);
        mBack = (ImageView) findViewById(R.id.img_back);
        mShare = (ImageView) findViewById(R.id.img_share);
        mBookcover = (ImageView) findViewById(R.id.cover_img);
        mBookname = (TextView) findViewById(R.id.book_name);
        mBookauthor = (TextView) findViewById(R.id.book_author);
        mBooknumber = (TextView) findViewById(R.id.book_number);
        mBooktype = (TextView) findViewById(R.id.book_type);
        mETV = (ExpandableTextView) findViewById(R.id.etv);
        mSection = (TextView) findViewById(R.id.section_tv);
        mStartreading = (TextView) findViewById(R.id.start_reading_tv);
        mAddBookreck = (TextView) findViewById(R.id.add_bookreck_ll);
        lin_chapters = (LinearLayout) findViewById(R.id.lin_chapters);
        mRecycler = (RecyclerView) findViewById(R.id.details_recyl);
        mDownload = findViewById(R.id.details_download_tv);

        //开始阅读跳转
        final BookDetailsActivity activity = this;
        mStartreading.setOnClickListener(it -> {
            // Ignores taps until the detail reply has produced a book bean, since the reader is
            // given that bean.
            if (mCollBookBean == null) return;
            // Started for a result so the reader can send back whether the book is now collected;
            // onActivityResult reads it under REQUEST_READ.
            startActivityForResult(new Intent(activity, ReadActivity.class)
                    .putExtra("extra_is_collected", isCollected)
                    .putExtra("extra_coll_book", mCollBookBean),REQUEST_READ);
        });
        //加入书架
        mAddBookreck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookreack();
            }
        });
        //下载
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exceptional_anchorpup();
            }
        });
        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //书籍列表
        mRecycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        mRecycler.setNestedScrollingEnabled(false);
        adapter = new BookListAdapter(this);
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // getChildAdapterPosition maps the tapped row to its adapter index, which matches
                // getList because the adapter was filled from that list.
                int pos = mRecycler.getChildAdapterPosition(view);
                String bookid = getList.get(pos).getBookid();
                Intent intent = new Intent(BookDetailsActivity.this,BookDetailsActivity.class);
                intent.putExtra("bookid",bookid);
                // Opens a new detail screen for the tapped book and finishes this one, so back
                // does not return to the previous book.
                startActivity(intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int pos, BeanBooklist beanBooklist) {

            }
        });
        mRecycler.setAdapter(adapter);

        // Opens the chapter list for this book. bookName and mCollBookBean are passed as they are
        // at tap time, so both are null if the detail reply has not arrived.
        lin_chapters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookDetailsActivity.this,ChaptersActivity.class);
                intent.putExtra("chaptersToRead",true);
                intent.putExtra("bookId",bookId);
                intent.putExtra("bookName",bookName);
                intent.putExtra("extra_is_collected", isCollected)
                        .putExtra("extra_coll_book", mCollBookBean);
                startActivity(intent);
            }
        });
    }
    //下载选择弹窗
    private void exceptional_anchorpup() {
        // Each tap inflates a new popup, dims the window and requests the option list again; the
        // fields are rebound to this popup's views so the reply fills this popup.
        View v = LayoutInflater.from(this).inflate(
                R.layout.download_pop_layout, null);
        PopupWindow mPopWindow = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Halves the window alpha while the popup is up. poponDismissListener sets it back to 1
        // and clears the dim flag, so every way of closing the popup goes through that listener.
        backgroundAlpha(0.5f);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopWindow.setContentView(v);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setAnimationStyle(R.style.take_photo_anim);
        View rootView = LayoutInflater.from(this).inflate(
                R.layout.download_pop_layout, null);
        //创建成功过后进行PopupWindow 显示在父窗口位置
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        imag_close = (GridView) v.findViewById(R.id.download_grid);
        final TextView immediate_download_tv = (TextView) v.findViewById(R.id.immediate_download_tv);
        download_pop_balance = (TextView) v.findViewById(R.id.download_pop_balance);
        myingfu = (TextView) v.findViewById(R.id.download_pop_amount_payable_tv);
        mPopWindow.setOnDismissListener(new poponDismissListener());
        // Called after the popup views are bound, because the reply writes the balance, the grid
        // adapter and the payable amount into them.
        getDownloadSelectList();
        imag_close.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //选择 - item
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped option: its type is what a purchase sends, its enough flag
                // picks the button label and action, and the payable amount shows its total price.
                dataadapter.setSeclection(position);
                type = mData.get(position).getType();
                enough = mData.get(position).getEnough();
                // "0" means the balance does not cover this option, so the button offers
                // recharging; any other value offers paying.
                if ("0".equals(enough)){
                    immediate_download_tv.setText("立即充值");
                }else{
                    immediate_download_tv.setText("立即支付");
                }
                String title = mData.get(position).getTitle();
                myingfu.setText(mData.get(position).getTotalPrice());
            }
        });
        //进行支付功能
        immediate_download_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the enough value of the last tapped option, or the value left by the option
                // reply if nothing has been tapped.
                if ("0".equals(enough)){
                    //充值功能
                    Intent intent = new Intent(BookDetailsActivity.this,MyRemainingSumActivity.class);
                    startActivity(intent);
                }else{
                    //支付功能
                    if ("".equals(type)){
                        type = mData.get(0).getType();
                    }
                    final List<BookChapterBean> bookChapterBeen = new ArrayList<>();
                    Map<String,String> downloadmap = new HashMap<>();
                    downloadmap.put("bookId",bookId);
                    downloadmap.put("accessToken",accessToken);
                    downloadmap.put("type",type);
                    // Posts the book id, token and option type. A "200" reply carries
                    // data.feeChapterIds, the list of chapter ids now paid for.
                    OkHttpUrls.postAsync("https://m.api.bookapp.example/mobile/auth/chapter/bundleBuy", downloadmap, new OkHttpUrls.DataCallBack() {
                        @Override
                        public void requestFailure(Request request, IOException e) {
                            Log.d("TAG","批量购买=="+request);
                        }

                        @Override
                        public void requestSuccess(String result) throws Exception {
                            Log.d("TAG","批量购买成功==》》"+result);
                            JSONObject obj = new JSONObject(result);
                            if (obj.has("code")){
                                String code = obj.getString("code");
                                if ("200".equals(code)){
                                    String data = obj.getString("data");
                                    JSONObject obj1 = new JSONObject(data);
                                    String feeChapterIds = obj1.getString("feeChapterIds");
                                    JSONArray array = new JSONArray(feeChapterIds);
                                    // An empty id list, or any code other than "200", leaves the
                                    // popup open and starts no download.
                                    if (array.length() > 0){
                                        for (int i = 0;i<array.length();i++){
                                            BookChapterBean bookChapterBean = new BookChapterBean();
                                            // Each chapter id yields one chapter bean. Its id is
                                            // the MD5Utils.strToMd5By16 digest of the chapter id,
                                            // and its chapterId and link are the raw id; for
                                            // example, ids ["a","b"] give two beans for this book.
                                            bookChapterBean.setId(MD5Utils.strToMd5By16(array.getString(i)));
                                            bookChapterBean.setBookId(bookId);
                                            bookChapterBean.setTitle(mCollBookBean.getTitle());
                                            bookChapterBean.setChapterId(array.getString(i));
                                            bookChapterBean.setLink(array.getString(i));
                                            bookChapterBeen.add(bookChapterBean);
                                        }
                                        // The book bean's chapter list is replaced by just the
                                        // purchased chapters before the bean goes to the
                                        // presenter, so the task covers only those chapters.
                                        mCollBookBean.setLastRead(StringUtils.dateConvert(System.currentTimeMillis(),
                                                "yyyy-MM-dd'T'HH:mm:ss"));
                                        mCollBookBean.setBookChapters(bookChapterBeen);
                                        downloadBook(mCollBookBean);
                                        ToastUtils.show("正在缓存中");
                                        // The popup closes only after the task is created; the
                                        // dismiss listener then restores the window's brightness.
                                        mPopWindow.dismiss();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    //下载任务
    private void downloadBook(CollBookBean mCollBookbean) {
        // Hands the book to the presenter, which creates the download task. This screen's view
        // callbacks are empty, so it shows no progress.
        mPresenter.createDownloadTask(mCollBookbean);
    }
    //获取下载选择列表
    private void getDownloadSelectList() {
        // Fetches the options for this book and user. Only a "200" reply changes anything; a
        // failed request is only logged.
        OkHttpUrls.getAsync("https://m.api.bookapp.example/mobile/auth/chapter/downloadSelectList?accessToken="+accessToken+"&bookId="+bookId, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.i("TAG","下载选择列表"+e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.i("TAG","下载选择列表"+result);
                JSONObject object = new JSONObject(result);
                if (object.has("code")){
                    String code = object.getString("code");
                    if ("200".equals(code)){
                        // Cleared before refilling so that opening the popup again does not
                        // duplicate the options.
                        mData.clear();
                        String data = object.getString("data");
                        JSONObject data_obj = new JSONObject(data);
                        String selectList = data_obj.getString("selectList");
                        String coupons = data_obj.getString("coupons");
                        String coin = data_obj.getString("coin");
                        // Builds the balance line from the coin and coupon counts; for example,
                        // coin "120" and coupons "30" produce text ending in 120书币+30书券.
                        download_pop_balance.setText("余          额："+coin+"书币"+"+"+coupons+"书券");
                        JSONArray selectList_array = new JSONArray(selectList);
                        for (int i=0;i<selectList_array.length();i++){
                            JSONObject obj = selectList_array.getJSONObject(i);
                            String coinUsing = obj.getString("coinUsing");
                            String totalPrice = obj.getString("totalPrice");
                            String discountBefore = obj.getString("discountBefore");
                            String couponsUsing = obj.getString("couponsUsing");
                            String totalFeeNum = obj.getString("totalFeeNum");
                            // This writes the field, so after the loop enough holds the last
                            // option's flag until the user taps an option.
                            enough = obj.getString("enough");
                            String title = obj.getString("title");
                            String discount = obj.getString("discount");
                            // This local shadows the field: the field keeps its value and only the
                            // bean receives this one.
                            String type = obj.getString("type");
                            DownloadSectionBean bean = new DownloadSectionBean();
                            bean.setCoinUsing(coinUsing);
                            bean.setCouponsUsing(couponsUsing);
                            bean.setDiscount(discount);
                            bean.setDiscountBefore(discountBefore);
                            bean.setType(type);
                            bean.setTitle(title);
                            bean.setTotalFeeNum(totalFeeNum);
                            bean.setEnough(enough);
                            bean.setTotalPrice(totalPrice);
                            mData.add(bean);
                        }
                        // Shows the options with the first one preselected, then sets the payable
                        // amount to that first option's total price to match.
                        showData(mData);
                        myingfu.setText(mData.get(0).getTotalPrice());
                    }
                }

            }
        });
    }

    /**
     * An empty list leaves the grid's previous adapter in place; otherwise a new adapter replaces
     * it and position 0 is selected.
     */
    public void showData(ArrayList<DownloadSectionBean> mData) {
        if(mData.size()>0){
            dataadapter = new SectionAdapter(BookDetailsActivity.this,mData);
            imag_close.setAdapter(dataadapter);
            dataadapter.setSeclection(0);
        }
    }

    //设置屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //PopupWindow消失监听方法
    class poponDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            //恢复背景透明度
            backgroundAlpha(1f);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
    //书籍列表请求数据
    private void getBookData() {
        // Fetches the home index with sex=1 and uses only its XiHuan array as the list shown under
        // the book; the request does not depend on which book is displayed.
        OkHttpUrls.getAsync("https://m.api.bookapp.example/mobile/book/index?accessToken="+accessToken+"&sex=1", new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG",""+e);
            }
            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG","书籍详情=="+result);
                JSONObject obj = new JSONObject(result);
                if (obj.has("code")){
                   String code = obj.getString("code");
                    if ("200".equals(code)){
                        String data = obj.getString("data");
                        JSONObject data_obj = new JSONObject(data);
                        if (data_obj.has("XiHuan")){
                            String xihuanlist = data_obj.getString("XiHuan");
                            JSONArray xihuanlist_array = new JSONArray(xihuanlist);
                            for (int i=0;i<xihuanlist_array.length();i++){
                                JSONObject itemobj = xihuanlist_array.getJSONObject(i);
                                String id = itemobj.getString("bookId");
                                String name = itemobj.getString("name");
                                String author = itemobj.getString("author");
                                String bookPic = itemobj.getString("bookPic");
                                String introduce = itemobj.getString("introduce");
                                String categoryStr = itemobj.getString("categoryStr");
                                String wordCount = itemobj.getString("wordCount");
                                String over = itemobj.getString("over");
                                // Word counts of five or more digits are shown in units of 万 by
                                // dropping the last four digits, which truncates: "123456" and
                                // "129999" both give "12万", while "9999" stays as it is.
                                String nwordCount="";
                                if (wordCount.length() >= 5){
                                    String number = wordCount.substring(0,wordCount.length() - 4);
                                    nwordCount = number + "万";
                                    Log.d("TAG","number=="+number);
                                }else {
                                    nwordCount = wordCount;
                                }
                                // The constructor receives the raw word count, which setWordCount
                                // below then replaces with the shortened text.
                                BeanBooklist beanBooklist = new BeanBooklist(bookPic, name, id,introduce,categoryStr,author,wordCount,over);
                                beanBooklist.setImage(bookPic);
                                beanBooklist.setName(name);
                                beanBooklist.setBookid(id);
                                beanBooklist.setAuthor(author);
                                beanBooklist.setIntroduce(introduce);
                                beanBooklist.setCategoryStr(categoryStr);
                                beanBooklist.setWordCount(nwordCount);
                                beanBooklist.setOver(over);
                                getList.add(beanBooklist);
                            }
                            // Passes the whole accumulated list. A reply without the XiHuan key
                            // adds nothing and shows no message.
                            adapter.addData(getList);
                        }
                    }else{
                        // Any code other than "200", or a reply with no code, shows a failure
                        // toast.
                        ToastUtils.show("数据获取失败");
                    }
                }else{
                    ToastUtils.show("数据获取失败");
                }
            }
        });
    }

    //请求书籍详情
    public void getData(){
        // Loads this book's detail, builds the shared book bean and fills the header. Every parsed
        // reply dismisses the loading dialog, while a failed request is only logged.
        OkHttpUrls.getAsync("https://m.api.bookapp.example/mobile/book/detail/"+bookId+"?accessToken="+accessToken, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG",""+e);
            }
            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG","书籍详情=="+result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")){
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)){
                        String data = jsonObject.getString("data");
                        final JSONObject obj = new JSONObject(data);
                        final String id = obj.getString("bookId");
                        String channel = obj.getString("channel");
                        final String wordCount = obj.getString("wordCount");
                        String category = obj.getString("category");
                        final String categoryStr = obj.getString("categoryStr");
                        String addShelf = obj.getString("addShelf");
                        // Stored in a field because the chapter-list tap sends it to the next
                        // screen.
                        bookName = obj.getString("name");
                        final String author = obj.getString("author");
                        final String bookPic = obj.getString("bookPic");
                        final String introduce = obj.getString("introduce");
                        String tags = obj.getString("tags");
                        final String recent = obj.getString("recent");
                        final String over = obj.getString("over");
                        String charge = obj.getString("charge");
                        final String updatedAt = obj.getString("updatedAt");

                        BookDetailBean detailBean = new BookDetailBean();
                        detailBean.set_id(id);
                        detailBean.setAuthor(author);
                        detailBean.setCover(bookPic);
                        detailBean.setTitle(bookName);
                        detailBean.setUpdated(updatedAt);
                        detailBean.setLastChapter(recent);
                        // These setters fill the detail bean that getCollBookBean converts; the
                        // follower count, retention ratio and chapter count are fixed literals,
                        // not values from the reply.
                        detailBean.setHasCp(true);
                        detailBean.setLongIntro(introduce);
                        detailBean.setLatelyFollower(124816);
                        detailBean.setRetentionRatio("61.69");
                        detailBean.setChaptersCount(628);
                        //已经存在。则为已收藏
                        mCollBookBean = BookRepository.getInstance()
                                .getCollBook(detailBean.get_id());
                        // A stored entry found by the book's id is used as it is and marks the
                        // book collected; otherwise a new bean is derived from the reply.
                        if (mCollBookBean != null) {
                            isCollected = true;
                        } else {
                            mCollBookBean = detailBean.getCollBookBean();
                        }
                        Glide.with(BookDetailsActivity.this).load(bookPic).into(mBookcover);
                        // The blurred backdrop is built from the cover URL with
                        // FastBlurUtil.GetUrlBitmap on a new thread. All view updates, including
                        // the text fields, are then posted to the UI thread together, so the text
                        // appears only after the blur finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final Bitmap blurBitmap2 = FastBlurUtil.GetUrlBitmap(bookPic, 10);
                                App.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBlurimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        mBlurimg.setImageBitmap(blurBitmap2);
                                        mBookname.setText(bookName);
                                        mBookauthor.setText(author);
                                        // "0" marks the book as serialized (连载) and any other
                                        // value as finished (完结); for example, over "0" with
                                        // wordCount "356000" shows 连载 · 356000字.
                                        if ("0".equals(over)){
                                            mBooknumber.setText("连载 · "+wordCount +"字");
                                        } else {
                                            mBooknumber.setText("完结 · "+wordCount +"字");
                                        }
                                        mBooktype.setText(categoryStr);
                                        mETV.setText(introduce);
                                        mSection.setText(recent);
                                    }
                                });
                            }
                        }).start();
                        // Dismissed right after the thread starts, not after the header is filled
                        // in.
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                    }
                }else {
                    dialog.dismiss();
                    ToastUtils.show(jsonObject.getString("errorMsg"));
                }
            }
        });

    }
    //添加书架
    private void addBookreack() {
        // There is nothing to save until the detail reply has built the bean.
        if (mCollBookBean == null) return;
        // Stamps the last-read time with the current clock, in the yyyy-MM-dd'T'HH:mm:ss pattern,
        // before saving.
        mCollBookBean.setLastRead(StringUtils.dateConvert(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss"));
        BookRepository.getInstance()
                .saveCollBookWithAsync(mCollBookBean);
        Map<String,String> addbook = new HashMap<>();
        addbook.put("bookId",bookId);
        addbook.put("accessToken",accessToken);
        OkHttpUrls.postAsync("https://m.api.bookapp.example/mobile/auth/user/addBookShelf", addbook, new OkHttpUrls.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                Log.d("TAG","添加书架失败==》"+e);
            }

            @Override
            public void requestSuccess(String result) throws Exception {
                Log.d("TAG","添加书架=="+result);
                JSONObject obj = new JSONObject(result);
                if (obj.has("code")){
                    String code = obj.getString("code");
                    if ("200".equals(code)){
                        String msg = obj.getString("msg");
                        ToastUtils.show("添加成功！");
                        // On success the button reads 已在书架 and stops taking clicks for the rest of
                        // this screen's life.
                        mAddBookreck.setText("已在书架");
                        mAddBookreck.setClickable(false);
                    }else{
                        ToastUtils.show("数据获取异常！");
                    }
                }
            }
        });
    }

    //生命周期
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the book id in the saved-state bundle under EXTRA_BOOK_ID.
        outState.putString(EXTRA_BOOK_ID, bookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_READ results are handled, and a null result intent leaves isCollected
        // unchanged.
        switch (requestCode) {
            case REQUEST_READ:
                if (data == null) return;

                // A missing RESULT_IS_COLLECTED extra reads as false.
                isCollected = data.getBooleanExtra(RESULT_IS_COLLECTED, false);
                break;
        }
    }
    /**
     * The presenter's view callbacks from here on are empty, so nothing on this screen reacts to
     * them.
     */
    @Override
    public void finishRefresh(List<CollBookBean> collBooks) {

    }

    @Override
    public void finishUpdate() {

    }

    @Override
    public void showError() {

    }

    @Override
    public void complete() {

    }

    @Override
    public void showErrorTip(String msg) {


    }
}
