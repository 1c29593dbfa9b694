/*
 * Book detail screen that inflates its layout and lets ButterKnife fill the cover, text, comment
 * and book-list views. It loads no data and sets no listeners, so every field stays as the layout
 * shows it.
 */
package com.ixterix.read.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixterix.read.R;
import com.ixterix.read.widget.RefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

//书籍详情（视图由 BookDetailActivity_ViewBinding 绑定）
public class BookDetailActivity extends Activity {
    /**
     * These fields are assigned by the generated binding during ButterKnife.bind. They are null
     * before onCreate binds them and again after onDestroy unbinds them.
     */
    RefreshLayout mRefreshLayout;
    ImageView mIvCover;
    TextView mTvTitle;
    TextView mTvAuthor;
    TextView mTvType;
    TextView mTvWordCount;
    TextView mTvLatelyUpdate;
    TextView mTvChase;
    TextView mTvRead;
    TextView mTvFollowerCount;
    TextView mTvRetention;
    TextView mTvDayWordCount;
    TextView mTvBrief;
    TextView mTvMoreComment;
    RecyclerView mRvHotComment;
    RelativeLayout mRvCommunity;
    TextView mTvCommunity;
    TextView mTvPostsCount;
    TextView mTvRecommendBookList;
    RecyclerView mRvRecommendBookList;
    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // Binding needs the content view already set, so this line must stay after setContentView.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // Unbind runs before super.onDestroy, so the view fields are cleared while the activity is
        // still being torn down.
        unbinder.unbind();
        super.onDestroy();
    }
}
