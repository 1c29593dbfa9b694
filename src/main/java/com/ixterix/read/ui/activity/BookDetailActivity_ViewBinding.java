/*
 * Binds the twenty views of the book detail screen into fields of a BookDetailActivity and
 * releases them again. The constructor looks up each view by id under a root view and stores it on
 * the activity. unbind nulls the same fields and drops its activity reference, so a second unbind
 * throws. The one-argument constructor searches the window's decor view, so it only works once the
 * layout is in the window; otherwise the first lookup throws.
 */
package com.ixterix.read.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixterix.read.R;
import com.ixterix.read.widget.RefreshLayout;

public class BookDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; it is set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private BookDetailActivity target;

  @UiThread
  public BookDetailActivity_ViewBinding(BookDetailActivity target) {
    // Uses the whole window as the search root, so any id anywhere in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookDetailActivity_ViewBinding(BookDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is absent or the
    // view is not of the given class; a failure stops binding, leaving the fields bound before it
    // set.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.book_detail_iv_cover, "field 'mIvCover'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_author, "field 'mTvAuthor'", TextView.class);
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_type, "field 'mTvType'", TextView.class);
    target.mTvWordCount = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_word_count, "field 'mTvWordCount'", TextView.class);
    target.mTvLatelyUpdate = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_lately_update, "field 'mTvLatelyUpdate'", TextView.class);
    target.mTvChase = Utils.findRequiredViewAsType(source, R.id.book_list_tv_chase, "field 'mTvChase'", TextView.class);
    target.mTvRead = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_read, "field 'mTvRead'", TextView.class);
    target.mTvFollowerCount = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_follower_count, "field 'mTvFollowerCount'", TextView.class);
    target.mTvRetention = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_retention, "field 'mTvRetention'", TextView.class);
    target.mTvDayWordCount = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_day_word_count, "field 'mTvDayWordCount'", TextView.class);
    target.mTvBrief = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_brief, "field 'mTvBrief'", TextView.class);
    target.mTvMoreComment = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_more_comment, "field 'mTvMoreComment'", TextView.class);
    // The class passed here must match both the real view in the layout and the field's declared
    // type, or the lookup or the assignment fails.
    target.mRvHotComment = Utils.findRequiredViewAsType(source, R.id.book_detail_rv_hot_comment, "field 'mRvHotComment'", RecyclerView.class);
    target.mRvCommunity = Utils.findRequiredViewAsType(source, R.id.book_detail_rv_community, "field 'mRvCommunity'", RelativeLayout.class);
    target.mTvCommunity = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_community, "field 'mTvCommunity'", TextView.class);
    target.mTvPostsCount = Utils.findRequiredViewAsType(source, R.id.book_detail_tv_posts_count, "field 'mTvPostsCount'", TextView.class);
    target.mTvRecommendBookList = Utils.findRequiredViewAsType(source, R.id.book_list_tv_recommend_book_list, "field 'mTvRecommendBookList'", TextView.class);
    target.mRvRecommendBookList = Utils.findRequiredViewAsType(source, R.id.book_detail_rv_recommend_book_list, "field 'mRvRecommendBookList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local before clearing the field, so the nulling below can still reach
    // the activity.
    BookDetailActivity target = this.target;
    // A second call finds target already null and throws, so each binding may be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field bound above lets the views be released with the layout; a field added to
    // the constructor must also be cleared here.
    target.mRefreshLayout = null;
    target.mIvCover = null;
    target.mTvTitle = null;
    target.mTvAuthor = null;
    target.mTvType = null;
    target.mTvWordCount = null;
    target.mTvLatelyUpdate = null;
    target.mTvChase = null;
    target.mTvRead = null;
    target.mTvFollowerCount = null;
    target.mTvRetention = null;
    target.mTvDayWordCount = null;
    target.mTvBrief = null;
    target.mTvMoreComment = null;
    target.mRvHotComment = null;
    target.mRvCommunity = null;
    target.mTvCommunity = null;
    target.mTvPostsCount = null;
    target.mTvRecommendBookList = null;
    target.mRvRecommendBookList = null;
  }
}
