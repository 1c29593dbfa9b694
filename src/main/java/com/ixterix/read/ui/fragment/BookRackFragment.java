/*
 * Fragment that shows the user's book shelf as a grid, with a header of promoted books, a sign-in
 * button and a batch-delete mode. On the first resume after install the shelf is downloaded from
 * the server, a chapter list is fetched for each book, and both are saved through BookRepository.
 * Later resumes read the shelf back from BookRepository instead. collBooks backs the grid, and its
 * indexes match grid positions. The isItem flag switches taps between opening a book and selecting
 * it. Selections build up in checkBookIdData, checkBookBeanData and select_ball, which the delete
 * confirmation and the server delete call then read.
 */
package com.ixterix.read.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custompopwindow.CustomPopWindow;
import com.handmark.pulltorefresh.library.XScrollView;
import com.squareup.picasso.Picasso;
import com.ixterix.read.R;
import com.ixterix.read.RxBus;
import com.ixterix.read.activity.Browsing_HistoryActivity;
import com.ixterix.read.activity.Free_time_todayActivity;
import com.ixterix.read.activity.MainActivity;
import com.ixterix.read.activity.SearchActivity;
import com.ixterix.read.activity.SignInActivity;
import com.ixterix.read.adapter.BookRackGridViewAdapter;
import com.ixterix.read.bean.BookRackBean;
import com.ixterix.read.bean.XianmianBean;
import com.ixterix.read.event.DeleteTaskEvent;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.presenter.BookShelfPresenter;
import com.ixterix.read.presenter.contract.BookShelfContract;
import com.ixterix.read.activity.Download_Manage_Activity;
import com.ixterix.read.activity.FileSystemActivity;
import com.ixterix.read.ui.activity.ReadActivity;
import com.ixterix.read.ui.base.BaseMVPFragment;
import com.ixterix.read.utils.DateUtil;
import com.ixterix.read.utils.LogUtils;
import com.ixterix.read.utils.MD5Utils;
import com.ixterix.read.utils.OkHttpUrls;
import com.ixterix.read.utils.PermissionsChecker;
import com.ixterix.read.utils.StringUtils;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.utils.ToastUtils;
import com.ixterix.read.utils.Utils;
import com.ixterix.read.weight.BookrackPopupWindow;
import com.ixterix.read.weight.LoadingDialog;
import com.ixterix.read.weight.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookRackFragment extends BaseMVPFragment<BookShelfContract.Presenter>
        implements BookShelfContract.View, View.OnClickListener, AdapterView.OnItemClickListener
{
	private RelativeLayout mXianly;//限免的控件
	private ImageView mXianmianwomanim;
	private ImageView mXianmianmanim;
	private TextView mXianmiannametv;
	private TextView mXianmianauthortv;
	
	private LinearLayout mBookrackempty;
	private MyGridView mBookrackgdview;
	private BookRackGridViewAdapter adapter;
	/**
	 * Backing list for the grid. onItemClick indexes it by grid position, so it must stay in the
	 * same order as the adapter's data. finishRefresh replaces the reference outright, while the
	 * other paths clear and refill it.
	 */
	private List<CollBookBean> collBooks = new ArrayList<>();
	
	/**
	 * Request code and permission set passed to ActivityCompat.requestPermissions from the
	 * popup_nativen menu entry.
	 */
	private static final int PERMISSIONS_REQUEST_STORAGE = 1;
	static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	
	private CustomPopWindow mCustomPopWindow;
	private LoadingDialog dialog;
	private SharedPreferences spf;
	private String accessToken;
	private RelativeLayout rl_head;
	private RelativeLayout rl_head2;
	
	private LinearLayout qiandao_ly;
	private ImageView mIvsearch;
	private ImageView mIvmore;
	private Context context;
	private TextView quanxuan_tv;
	private TextView accomplish_tv;
	private TextView delete_tv;
	private PermissionsChecker mPermissionsChecker; // 权限检测器
	private ArrayList<XianmianBean> mData;
	/**
	 * True means a tap opens the book; false means batch-select mode, where a tap toggles the
	 * row's checkbox. popup_batch sets it false and accomplish_tv sets it back to true.
	 */
	private boolean isItem = true;
	/**
	 * Every id is followed by a comma, so ids "a" and "b" give "a,b," with a trailing comma; it is
	 * sent as the bookIds parameter by submitlable.
	 */
	private String select_ball = "";//选中书籍的ID，以逗号分隔

	private View view;
	private BookRackBean bean;
	private TextView phone_login_submit;
	/**
	 * Mirrors the "isInit" preference. It stays true until a shelf download whose response has a
	 * "data" field writes false.
	 */
	private boolean isInit = true;
	private RelativeLayout sign_ll;
	private String signStatus;
	private ImageView sign_img;
	private TextView sign_tv;
	private XScrollView scrollView = null;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		SystemBarUtils.transparentStatusBar(getActivity());
		view = inflater.inflate(R.layout.fragment_book_rack, null);
		spf = getActivity().getSharedPreferences("xers", Context.MODE_PRIVATE);
		// When no token is stored, the literal text "null" is used, and it is appended as-is to
		// every request URL in this class.
		accessToken = spf.getString("accessToken", "null");
		isInit = spf.getBoolean("isInit", true);
		// The loading dialog is shown at once. getXianmian dismisses it on both of its branches,
		// and getBookrack also dismisses it when the shelf is not empty.
		dialog = new LoadingDialog(getActivity());
		dialog.setOnOutSide(true);
		dialog.show();
		initView();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The header and the sign status are requested on every resume, whichever branch follows.
		getXianmian();
		getSignDate();
		if (isInit)
		{
			// The in-memory flag is cleared before the request is sent. Later resumes in this
			// fragment therefore use the local repository even if this download fails; only the
			// stored preference decides the next launch.
			isInit = false;
			getBookrack();
		} else
		{
			// Reloads the shelf from the local repository and clears every checked flag, so a
			// batch selection left from an earlier visit is not drawn again.
			collBooks.clear();
			List<CollBookBean> list = BookRepository.getInstance().getCollBooks();
			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					list.get(i).setChecked(false);
				}
			    collBooks.addAll(list);
			}
			showData(collBooks);


		}
	}

	private void initView()
	{
		scrollView = view.findViewById(R.id.scroll_bookrack);
		// Pull-to-refresh re-requests only the header and the sign status, then scrolls to the
		// top; the shelf itself is not reloaded here.
		scrollView.setXScrollViewListener(new XScrollView.IXScrollViewListener()
		{
			@Override
			public void onRefresh()
			{
				getXianmian();
				getSignDate();
				scrollView.smoothScrollTo(0, 0);
			}

			@Override
			public void onLoadMore()
			{
				// Pull-up loading is turned off below, and any load-more that does start is ended
				// right away.
				scrollView.stopLoadMore();
			}
		});
		//隐藏上拉加载
		scrollView.setPullLoadEnable(false);
		mIvsearch = (ImageView) view.findViewById(R.id.iv_search);
		mIvmore = (ImageView) view.findViewById(R.id.iv_more);
		mXianly = (RelativeLayout) view.findViewById(R.id.book_rack_xianmian_ry);
		mXianmianwomanim = (ImageView) view.findViewById(R.id.book_rack_woman_im);
		mXianmianmanim = (ImageView) view.findViewById(R.id.book_rack_man_im);
		mXianmiannametv = (TextView) view.findViewById(R.id.book_rack_xianmian_name_tv);
		mXianmianauthortv = (TextView) view.findViewById(R.id.book_rack_xianmian_author_tv);

		mBookrackempty = (LinearLayout) view.findViewById(R.id.book_rack_empty_ly);
		mBookrackgdview = (MyGridView) view.findViewById(R.id.bookrack_gdview);
		rl_head2 = (RelativeLayout) view.findViewById(R.id.rl_head2);
		rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
		quanxuan_tv = (TextView) view.findViewById(R.id.quanxuan_tv);
		accomplish_tv = (TextView) view.findViewById(R.id.accomplish_tv);
		delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		phone_login_submit = (TextView) view.findViewById(R.id.phone_login_submit);
		qiandao_ly = view.findViewById(R.id.qiandao_ly);
		sign_ll = view.findViewById(R.id.sign_ll);
		sign_img = view.findViewById(R.id.sign_img);
		sign_tv = view.findViewById(R.id.sign_tv);

		// Every clickable view is routed to onClick, which tells them apart by view id.
		mBookrackgdview.setOnItemClickListener(this);
		accomplish_tv.setOnClickListener(this);
		sign_ll.setOnClickListener(this);
		mXianly.setOnClickListener(this);
		qiandao_ly.setOnClickListener(this);
		delete_tv.setOnClickListener(this);
		mIvsearch.setOnClickListener(this);
		mIvmore.setOnClickListener(this);
		quanxuan_tv.setOnClickListener(this);
		phone_login_submit.setOnClickListener(this);

	}

	private void getSignDate()
	{
		// Requests the user's task state. stopRefresh is called on the failure path and on each
		// success branch, so a pull-to-refresh spinner always ends.
		OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/auth/user/getUserTask?accessToken=" + accessToken, new OkHttpUrls.DataCallBack()
		{
			@Override
			public void requestFailure(Request request, IOException e)
			{
				Log.d("TAG", "获取签到失败" + request.url().encodedPath());
				scrollView.stopRefresh();
			}

			@Override
			public void requestSuccess(String result) throws Exception
			{
				Log.d("TAG", "获取签到状态=" + result);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code"))
				{
					String code = jsonObject.getString("code");
					if ("200".equals(code))
					{
						String data = jsonObject.getString("data");
						JSONObject jsonObject1 = new JSONObject(data);
						signStatus = jsonObject1.getString("signStatus");
						// Any signStatus other than "0" switches the button to the white-text
						// claimed style with the icon hidden; "0" leaves the layout as inflated.
						if (!"0".equals(signStatus))
						{
							sign_ll.setBackgroundResource(R.drawable.register_text);
							sign_tv.setText("领取福利");
							sign_img.setVisibility(View.GONE);
							sign_tv.setTextColor(getResources().getColor(R.color.white));
						}
						scrollView.stopRefresh();
					} else
					{
						scrollView.stopRefresh();
						ToastUtils.show("数据解析错误");
					}
				} else
				{
					scrollView.stopRefresh();
					ToastUtils.show("数据解析错误");
				}
			}
		});
	}

	/**
	 * 获取书架数据
	 */
	public void getBookrack()
	{
		// Downloads the shelf list, builds a CollBookBean for each entry, starts a chapter
		// download per book, and saves the books locally before showing them.
		OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/auth/user/getBookShelfList?accessToken=" + accessToken, new OkHttpUrls.DataCallBack()
		{
			@Override
			public void requestFailure(Request request, IOException e)
			{
				LogUtils.d(request.url().encodedPath());
			}

			@Override
			public void requestSuccess(String result) throws Exception
			{
				Log.i("TAG", "getBookrack成功=" + result);
				// The list is cleared before parsing, so a repeated call replaces the shelf
				// instead of appending to it.
				collBooks.clear();
				JSONObject json = new JSONObject(result);
				// If the response has no "data" key, nothing is shown or saved and the isInit
				// preference is left as true.
				if (json.has("data"))
				{
					String data = json.getString("data");
					JSONArray jsonArray = new JSONArray(data);
					if (jsonArray.length() > 0)
					{
						for (int a = 0; a < jsonArray.length(); a++)
						{
							JSONObject object = jsonArray.getJSONObject(a);
							mBookrackempty.setVisibility(View.GONE);
							String bookId = object.getString("bookId");
							String name = object.getString("name");
							String author = object.getString("author");
							String introduce = object.getString("introduce");
							String category = object.getString("category");
							String over = object.getString("over");
							String wordCount = object.getString("wordCount");
							String bookPic = object.getString("bookPic");
							String updatedAt = object.getString("updatedAt");
							String readNum = object.getString("readNum");
							String allNum = object.getString("allNum");
							String isUpdate = object.getString("isUpdate");
							CollBookBean bookbean = new CollBookBean();
							bookbean.set_id(bookId);
							bookbean.setTitle(name);
							bookbean.setAuthor(author);
							bookbean.setShortIntro(introduce);
							bookbean.setCover(bookPic);
							// readNum goes through Integer.parseInt. A non-numeric value throws
							// out of requestSuccess, and the rest of the parse is skipped.
							bookbean.setLatelyFollower(Integer.parseInt(readNum));
							bookbean.setUpdated(DateUtil.stampToDate(updatedAt));
							// The allNum string is stored as the last-chapter field.
							bookbean.setLastChapter(allNum);
							// The update flag is true exactly when the server sends isUpdate "0".
							bookbean.setIsUpdate("0".equals(isUpdate));
							bookbean.setIsLocal(false);
							bookbean.setChecked(false);
							collBooks.add(bookbean);
						}
						// Starts one asynchronous chapter-list request per book. The beans list is
						// attached to the book right away while it is still empty; the callback
						// fills it later and saves the chapters on its own through
						// saveBookChaptersWithAsync.
						for (int i = 0; i < collBooks.size(); i++)
						{
							final List<BookChapterBean> beans = new ArrayList<>();
							OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/book/chapterList/" + collBooks.get(i).get_id() + "?accessToken=" + accessToken + "&pageSize=1000", new OkHttpUrls.DataCallBack()
							{
								@Override
								public void requestFailure(Request request, IOException e)
								{
									Log.d("TAG", "章节==" + request.url().encodedPath());
								}

								@Override
								public void requestSuccess(String result) throws Exception
								{
									Log.d("TAG", "章节成功==》》" + result);
									JSONObject json = new JSONObject(result);
									if (json.has("code"))
									{
										String code = json.getString("code");
										if ("200".equals(code))
										{
											String data = json.getString("data");
											JSONObject object2 = new JSONObject(data);
											String content = object2.getString("content");
											JSONArray jsonArray1 = new JSONArray(content);
											for (int a = 0; a < jsonArray1.length(); a++)
											{
												JSONObject object = jsonArray1.getJSONObject(a);
												String chapterId = object.getString("chapterId");
												String bookId = object.getString("bookId");
												String title = object.getString("title");
												String ordinal = object.getString("ordinal");
												String charge = object.getString("charge");
												String pay = object.getString("pay");
												String needPay = object.getString("needPay");
												String volumeId = object.getString("volumeId");
												BookChapterBean bookChapterBean = new BookChapterBean();
												// The chapter's local id is the 16-character MD5
												// form of chapterId, and the raw chapterId is also
												// stored as its link.
												bookChapterBean.setId(MD5Utils.strToMd5By16(chapterId));
												bookChapterBean.setBookId(bookId);
												bookChapterBean.setTitle(title);
												bookChapterBean.setChapterId(chapterId);
												bookChapterBean.setNeedPay(needPay);
												bookChapterBean.setPay(pay);
												bookChapterBean.setCharge(charge);
												bookChapterBean.setLink(chapterId);
												beans.add(bookChapterBean);
											}
											BookRepository.getInstance().saveBookChaptersWithAsync(beans);
										}
									}
								}
							});
							// The last-read time is stamped with the current time in the pattern
							// yyyy-MM-dd'T'HH:mm:ss.
							collBooks.get(i).setLastRead(StringUtils.dateConvert(System.currentTimeMillis(),
									"yyyy-MM-dd'T'HH:mm:ss"));
							collBooks.get(i).setBookChapters(beans);
						}

						// The books are saved without waiting for any chapter callback to
						// complete.
						BookRepository.getInstance()
								.saveCollBooksWithAsync(collBooks);

						dialog.dismiss();
						showData(collBooks);
					}else
					{
						// With an empty array, the empty view is shown and the loading dialog is
						// not dismissed here; getXianmian has usually dismissed it already.
						mBookrackempty.setVisibility(View.VISIBLE);
						showData(collBooks);
					}

					// The flag is persisted for both the empty and the non-empty shelf, so later
					// launches skip the download.
					SharedPreferences.Editor editor = spf.edit();
					editor.putBoolean("isInit", false);
					editor.commit();
				}
			}
		});
	}

	/**
	 * Shows the empty view for an empty list and hides it otherwise. The adapter is created on the
	 * first call and given new data through onDataChange afterwards.
	 */
	public void showData(List<CollBookBean> data)
	{
		if (data.size()>0)
		{
			mBookrackempty.setVisibility(View.GONE);
		}else
		{
			mBookrackempty.setVisibility(View.VISIBLE);
		}
		if (adapter == null)
		{
			adapter = new BookRackGridViewAdapter(data, getActivity());
			mBookrackgdview.setAdapter(adapter);
		} else
		{
			adapter.onDataChange(data);
		}
	}

	private void signTask(){
		// Sends the sign-in request. On code 200 it reads the reward fields, restyles the button
		// as claimed, and calls getSignDate to refresh the status. A missing field throws before
		// the restyle happens.
		OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/auth/user/signTask?accessToken=" + accessToken, new OkHttpUrls.DataCallBack()
		{
			@Override
			public void requestFailure(Request request, IOException e)
			{
				Log.d("TAG", "签到失败" + request.url().encodedPath());
			}

			@Override
			public void requestSuccess(String result) throws Exception
			{
				Log.d("TAG", "签到成功=" + result);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code"))
				{
					String code = jsonObject.getString("code");
					if ("200".equals(code))
					{
						String data = jsonObject.getString("data");
						JSONObject jsonObject1 = new JSONObject(data);
						String signCoupons = jsonObject1.getString("signCoupons");
						int signDay = jsonObject1.getInt("signDay");
						String signDayCoupons = jsonObject1.getString("signDayCoupons");
						String signFullCoupons = jsonObject1.getString("signFullCoupons");
						sign_ll.setBackgroundResource(R.drawable.register_text);
						sign_tv.setText("领取福利");
						sign_img.setVisibility(View.GONE);
						sign_tv.setTextColor(getResources().getColor(R.color.white));
						getSignDate();
					} else
					{
						ToastUtils.show("签到失败");
					}
				} else
				{
					ToastUtils.show("签到异常");
				}
			}
		});
	}

	/**
	 * Shows a centered sign-in reward popup. The window is dimmed to alpha 0.5, and
	 * poponDismissListener brings it back to 1 when the popup closes by any route.
	 */
	private void exceptional_anchorpup(String signCoupons, int signDay, String signDayCoupons, String signFullCoupons)
	{
		View contentView2 = LayoutInflater.from(getActivity()).inflate(R.layout.pop_signin_star, null);
		final PopupWindow mPopWindow = new PopupWindow(contentView2, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		backgroundAlpha(0.5f);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mPopWindow.setContentView(contentView2);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置 popupWindow 弹出窗体动画效果
		mPopWindow.setAnimationStyle(R.style.pop_animationmsg);
		View  rootView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_signin_star, null);
		// popupWindow 显示的位置
		mPopWindow.showAtLocation(rootView,
				Gravity.CENTER, 0, 0);
		TextView sign_day = contentView2.findViewById(R.id.accumulated_day_tv);
		TextView number_booktoken = contentView2.findViewById(R.id.number_booktoken_tv);
		ImageView close = contentView2.findViewById(R.id.pop_signin_close);
		TextView mAccumulateday = contentView2.findViewById(R.id.accumulated_day);
		mPopWindow.setOnDismissListener(new poponDismissListener());
		if (7==signDay&&14==signDay&&21==signDay&&28==signDay)
		{
			mAccumulateday.setVisibility(View.VISIBLE);
			mAccumulateday.setText("累计签到" + signDay + "天，" + signDayCoupons + "书券已发放");
		}else
		{
			mAccumulateday.setVisibility(View.GONE);
		}

		sign_day.setText("已累计签到" + signDay + "天");
		number_booktoken.setText("获得" + signCoupons + "书券");
		mAccumulateday.setText("累计签到7天，100书券已发放");
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPopWindow.dismiss();
			}
		});
	}

	/**
	 * Dismiss listener that undoes the dimming applied when a popup opened.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener
	{

		@Override
		public void onDismiss()
		{
			backgroundAlpha(1f);
		}

	}

	/**
	 * Sets the alpha of the host activity's window; the value runs from 0.0 (clear) to 1.0
	 * (opaque).
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	protected int getContentId()
	{
		// Returns 0 because the layout is inflated directly in onCreateView.
		return 0;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_search:
				startActivity(new Intent(getActivity(), SearchActivity.class));
				break;
			case R.id.iv_more:
				showPopTopWithDarkBg();
				break;
			case R.id.book_rack_xianmian_ry:
				startActivity(new Intent(getActivity(), Free_time_todayActivity.class));
				break;
			// Leaves batch mode. It restores the normal header, hides the delete button, hides the
			// grid checkboxes, and clears all three selection stores and every checked flag.
			case R.id.accomplish_tv:
				rl_head2.setVisibility(View.GONE);
				rl_head.setVisibility(View.VISIBLE);
				qiandao_ly.setVisibility(View.VISIBLE);
				delete_tv.setVisibility(View.GONE);
				adapter.NotifyDataCheckBoxVisibility(false);
				isItem = true;
				select_ball = "";
				checkBookIdData.clear();
				checkBookBeanData.clear();
				if (collBooks.size()>0)
				{
					for (int i = 0; i < collBooks.size(); i++)
					{
						collBooks.get(i).setChecked(false);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.quanxuan_tv:
				// The button's own label holds the toggle state. The select-all text selects every
				// book, fills both selection lists and relabels the button; any other text clears
				// the selection and puts the select-all text back.
				String s = quanxuan_tv.getText().toString();
				if ("全选".equals(s))
				{
					if (collBooks.size()>0)
					{
						select_ball = "";
						checkBookIdData.clear();
						checkBookBeanData.clear();
						for (int i = 0; i < collBooks.size(); i++)
						{
							collBooks.get(i).setChecked(true);
							checkBookIdData.add(collBooks.get(i).get_id());
							checkBookBeanData.add(collBooks.get(i));
							// With two books whose ids are 3 and 8, select_ball ends as "3,8,".
							select_ball = select_ball + collBooks.get(i).get_id() + ",";
						}
						adapter.notifyDataSetChanged();
					} else
					{
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
					}
					quanxuan_tv.setText("取消");
				} else
				{
					select_ball = "";
					checkBookIdData.clear();
					checkBookBeanData.clear();
					if (collBooks.size()>0)
					{
						for (int i = 0; i < collBooks.size(); i++)
						{
							collBooks.get(i).setChecked(false);
						}
						adapter.notifyDataSetChanged();
					}
					quanxuan_tv.setText("全选");
				}
				break;
			case R.id.delete_tv:
				// The delete confirmation only opens when at least one book is selected.
				if (checkBookIdData.size() > 0)
				{
					showgenderPop();
				} else
				{
					Toast.makeText(getActivity(), "请选择要删除的书", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.phone_login_submit:
				((MainActivity) getActivity()).gotBookCityFragment();
				break;
			case R.id.sign_ll:
				startActivity(new Intent(getActivity(), SignInActivity.class));
				break;
		}
	}

	/**
	 * 获取限免的书
	 */
	private void getXianmian()
	{
		// When offline, only the dialog is dismissed and a toast is shown. The refresh spinner is
		// left for getSignDate to stop.
		if (!Utils.isNetworkConnected(getActivity()))
		{
			dialog.dismiss();
			ToastUtils.show("请检查网络链接！");
		} else
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sex", "");
			// The sex parameter is sent empty in the query string itself.
			OkHttpUrls.getAsync("https://m.api.bookshelf.example/mobile/book/index?accessToken=" + accessToken + "&sex=", new OkHttpUrls.DataCallBack()
			{
				@Override
				public void requestFailure(Request request, IOException e)
				{
					Log.d("TAG", "书架限免失败==》" + request.url().encodedPath());
					scrollView.stopRefresh();
				}

				@Override
				public void requestSuccess(String result) throws Exception
				{
					Log.i("TAG", "书架限免成功=" + result);
					XianmianBean xianmian = new XianmianBean();
					JSONObject jsons = new JSONObject(result);
					String data = jsons.getString("data");
					JSONObject jsonObject = new JSONObject(data);
					String woman = jsonObject.getString("woman");
					String man = jsonObject.getString("man");
					Log.i("TAG", "xianmian成功=" + woman);
					JSONArray jsonarray = new JSONArray(woman);
					// Each entry overwrites the same bean, so the last element of the "woman"
					// array wins; an empty array leaves the bean's fields unset.
					for (int i = 0; i < jsonarray.length(); i++)
					{
						JSONObject object = jsonarray.getJSONObject(i);
						String name = object.getString("name");
						String author = object.getString("author");
						String bookPic = object.getString("bookPic");
						xianmian.setBookauthor(author);
						xianmian.setBookname(name);
						xianmian.setBookpic(bookPic);
					}
					// The name, author and cover are applied on the main thread through
					// runOnUiThread.
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Picasso.with(getActivity())
									.load(xianmian.getBookpic())
									.config(Bitmap.Config.RGB_565)
									.error(R.drawable.ic_book_loading)
									.into(mXianmianmanim);
							mXianmiannametv.setText(xianmian.getBookname());
							mXianmianauthortv.setText(xianmian.getBookauthor());
						}
					});


					String bookPic = "";
					JSONArray jsonarray1 = new JSONArray(man);
					// Only the last "man" entry's picture is kept. An empty array leaves bookPic
					// as the empty string, so Picasso is given an empty path.
					for (int i = 0; i < jsonarray1.length(); i++)
					{
						JSONObject object = jsonarray1.getJSONObject(i);
						bookPic = object.getString("bookPic");
					}
					Picasso.with(getActivity())
							.load(bookPic)
							.config(Bitmap.Config.RGB_565)
							.error(R.drawable.ic_book_loading)
							.into(mXianmianwomanim);
				}
			});
			// These run right after the request is queued, not when it answers, so the dialog and
			// spinner close before the header data arrives.
			dialog.dismiss();
			scrollView.stopRefresh();
		}

	}

	/**
	 * Builds the "more" menu with its click handling and shows it below mIvmore, offset 20 pixels
	 * down, with the background darkened to alpha 0.7.
	 */
	private void showPopTopWithDarkBg()
	{
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_more, null);
		//处理popWindow 显示内容
		handleLogic(contentView);
//        创建并显示popWindow
		mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getActivity())
				.setView(contentView)
				.enableBackgroundDark(true)
				.setBgDarkAlpha(0.7f)
				.setOnDissmissListener(new PopupWindow.OnDismissListener()
				{
					@Override
					public void onDismiss()
					{
						Log.e("TAG", "onDismiss");
					}
				})
				.create()
				.showAsDropDown(mIvmore, 0, 20);
	}

	/**
	 * Parallel selection lists: the same index holds a book's id and its bean. They are always
	 * added to and removed from together, and showgenderPop reads them index by index.
	 */
	ArrayList checkBookIdData = new ArrayList();
	ArrayList<CollBookBean> checkBookBeanData = new ArrayList();
	/**
	 * Opens a confirmation popup that shows the number of selected books. On confirm it rebuilds
	 * select_ball and deletes each selected book locally, along with the book file for local
	 * books, then asks the server to remove them.
	 */
	private void showgenderPop()
	{
		BookrackPopupWindow.showTakeAndPhoto(getActivity(),checkBookIdData.size(), new BookrackPopupWindow.onPhotoClickListener()
		{
			@Override
			public void checked()
			{
				select_ball = "";
				for (int i = 0; i < checkBookIdData.size(); i++)
					{
						select_ball = select_ball+checkBookIdData.get(i)+",";
						if (checkBookBeanData.get(i).isLocal())
						{
							// For local books the cover field holds the book file path, the same
							// path onItemClick checks before opening a book.
							File file = new File(checkBookBeanData.get(i).getCover());
							if (file.exists())
							{
								file.delete();
							}
						}
						BookRepository.getInstance()
								.deleteCollBook(checkBookBeanData.get(i));
						BookRepository.getInstance()
								.deleteBookRecord(checkBookBeanData.get(i).get_id());
					}
				Toast.makeText(getActivity(), "list="+select_ball, Toast.LENGTH_SHORT).show();
				submitlable();
			}

			@Override
			public void bookrackcancel()
			{

			}
		});
	}

	/**
	 * Posts select_ball and the token to the shelf-delete endpoint. On code 200 it reloads the
	 * shelf from the repository and clears every selection store; any other outcome leaves the
	 * selection in place.
	 */
	private void submitlable()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("bookIds", select_ball);
		params.put("accessToken", accessToken);
		OkHttpUrls.postAsync("https://m.api.bookshelf.example/mobile/auth/user/delBookShelf", params, new OkHttpUrls.DataCallBack()
		{
			@Override
			public void requestFailure(Request request, IOException e)
			{
				LogUtils.d(request);
			}

			@Override
			public void requestSuccess(String result) throws Exception
			{
				Log.i("TAG", "submitlable成功="+result);
				JSONObject json = new JSONObject(result);
				String code = json.getString("code");
				if ("200".equals(code))
				{
					collBooks.clear();
					List<CollBookBean> list = BookRepository.getInstance().getCollBooks();
					if (list.size() > 0)
					{
						for (int i = 0; i < list.size(); i++)
						{
							list.get(i).setChecked(false);
						}
						collBooks.addAll(list);
					}
					showData(collBooks);
					select_ball = "";
					checkBookIdData.clear();
					checkBookBeanData.clear();
				}
			}
		});
	}

	private void handleLogic(View contentView)
	{
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The menu is dismissed before the chosen action runs.
				if (mCustomPopWindow != null)
				{
					mCustomPopWindow.dissmiss();
				}
				switch (v.getId())
				{
					case R.id.popup_batch:
						// Enters batch mode with an empty selection. The head views swap, the
						// delete button appears, the grid checkboxes show, and taps switch to
						// selecting.
						select_ball = "";
						checkBookIdData.clear();
						checkBookBeanData.clear();
						rl_head2.setVisibility(View.VISIBLE);
						rl_head.setVisibility(View.GONE);
						qiandao_ly.setVisibility(View.GONE);
						delete_tv.setVisibility(View.VISIBLE);
						adapter.NotifyDataCheckBoxVisibility(true);
						isItem = false;
						break;

					case R.id.popup_browse:
						Intent intent1 = new Intent(getActivity(), Browsing_HistoryActivity.class);
						startActivity(intent1);
						break;
					case R.id.popup_download:
						Intent intent = new Intent(getActivity(), Download_Manage_Activity.class);
						startActivity(intent);
						break;
					case R.id.popup_nativen:
						/**
						 * 判断系统版本是否大于6 权限适配
						 */
						if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
							if (mPermissionsChecker == null)
							{
								mPermissionsChecker = new PermissionsChecker(getActivity());
							}
							if (mPermissionsChecker.lacksPermissions(PERMISSIONS))
							{
								ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSIONS_REQUEST_STORAGE);
							}
						}
						Intent intent2 = new Intent(getActivity(), FileSystemActivity.class);
						startActivity(intent2);
						break;
					default:
						break;
				}
			}
		};

		//设置各个控件的点击响应
		contentView.findViewById(R.id.popup_batch).setOnClickListener(listener);
		contentView.findViewById(R.id.popup_nativen).setOnClickListener(listener);
		contentView.findViewById(R.id.popup_browse).setOnClickListener(listener);
		contentView.findViewById(R.id.popup_download).setOnClickListener(listener);
	}

	@Override
	protected BookShelfContract.Presenter bindPresenter()
	{
		// Supplies the presenter that the base fragment binds to this view.
		return new BookShelfPresenter();
	}

	@Override
	public void finishRefresh(List<CollBookBean> collBooks)
	{
		// Swaps in the presenter's list as the new backing list, so later grid positions index
		// into it.
		this.collBooks = collBooks;
		showData(collBooks);
	}

	@Override
	public void finishUpdate()
	{
		// Gives the adapter a fresh read from the repository; collBooks itself is not updated
		// here.
		adapter.onDataChange(BookRepository.getInstance().getCollBooks());
	}

	@Override
	public void complete()
	{

	}

	@Override
	public void showError()
	{

	}

	@Override
	public void showErrorTip(String error)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// In normal mode the tapped position indexes collBooks, and the book opens in ReadActivity
		// as a collected book.
		if (isItem)
		{
			final CollBookBean item = collBooks.get(position);
			if (item.isLocal())
			{
				String path = item.getCover();
				File file = new File(path);
				// A local book whose file is missing or zero bytes is not opened; the user is
				// offered deletion through deleteBook instead.
				if (!file.exists() || file.length() == 0)
				{
					String bookHasDeleted = "";
					bookHasDeleted = getContext().getString(R.string.nb_bookshelf_book_not_exist);

					new AlertDialog.Builder(getContext())
							.setTitle(getResources().getString(R.string.nb_common_tip))
							.setMessage(bookHasDeleted)
							.setPositiveButton(getResources().getString(R.string.nb_common_sure),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											deleteBook(item);
										}
									})
							.setNegativeButton(getResources().getString(R.string.nb_common_cancel), null)
							.show();
				} else {
					ReadActivity.startActivity(getContext(), item, true /*isCollected*/);
				}
			} else {
				ReadActivity.startActivity(getContext(), item, true /*isCollected*/);
			}
		} else
		{
			// In batch mode the tap toggles the row's checkbox and adds or removes the book in
			// both selection lists. Removal goes by equals on the id and on the bean.
			CheckBox checkbox = (CheckBox) view.findViewById(R.id.book_rack_chkbox);
			if (checkbox.isChecked())
			{
				checkbox.setChecked(false);
				checkBookIdData.remove(collBooks.get(position).get_id());
				checkBookBeanData.remove(collBooks.get(position));
			} else
			{
				checkbox.setChecked(true);
				checkBookIdData.add(collBooks.get(position).get_id());
				checkBookBeanData.add(collBooks.get(position));
			}
		}

	}

	/**
	 * A local book gets a dialog. With its checkbox ticked, the book file is deleted as well under
	 * a progress dialog; either way the book and its record leave the repository and the grid. A
	 * non-local book is handed off as a DeleteTaskEvent on RxBus.
	 */
	private void deleteBook(final CollBookBean item)
	{
		if (item.isLocal())
		{
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);
			final CheckBox cb = (CheckBox) view.findViewById(R.id.delete_cb_select);
			new AlertDialog.Builder(getContext()).setTitle("删除文件")
					.setView(view).setPositiveButton(
					getResources().getString(R.string.nb_common_sure), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (cb.isChecked())
							{
								ProgressDialog progressDialog = new ProgressDialog(getContext());
								progressDialog.setMessage("正在删除中");
								progressDialog.show();
								File file = new File(item.getCover());
								if (file.exists())
								{
									file.delete();
								}
								BookRepository.getInstance()
										.deleteCollBook(item);
								BookRepository.getInstance()
										.deleteBookRecord(item.get_id());
								collBooks.remove(item);
								adapter.notifyDataSetChanged();
								progressDialog.dismiss();
							} else
							{
								BookRepository.getInstance()
										.deleteCollBook(item);
								BookRepository.getInstance()
										.deleteBookRecord(item.get_id());
								collBooks.remove(item);
								adapter.notifyDataSetChanged();
							}

						}
					}).setNegativeButton(
					getResources().getString(R.string.nb_common_cancel), null).show();
		} else
		{
			/**
			 * 删除收藏文件
			 */
			RxBus.getInstance().post(new DeleteTaskEvent(item));
		}
	}

}
