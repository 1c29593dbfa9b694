/*
 * Reader screen that shows one chapter at a time in a scroll view, with previous and next buttons
 * and a category panel. initData fills the category first from the stored chapter list and then
 * asks the presenter for the server's list. setCategory opens the starting chapter once.
 * openChapter saves the position and then either shows cached text at once or requests the
 * chapter. The finishChapter and errorChapter callbacks then show the text or record the failure
 * message.
 */
package com.ixterix.read.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixterix.read.R;
import com.ixterix.read.adapter.ChaptersAdapter;
import com.ixterix.read.model.bean.BookChapterBean;
import com.ixterix.read.model.bean.CollBookBean;
import com.ixterix.read.model.local.BookRepository;
import com.ixterix.read.presenter.ReadPresenter;
import com.ixterix.read.presenter.contract.ReadContract;
import com.ixterix.read.ui.base.BaseMVPActivity;
import com.ixterix.read.utils.BookManager;
import com.ixterix.read.utils.SystemBarUtils;
import com.ixterix.read.widget.page.TxtChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//阅读页：章节正文、上一章/下一章、目录，记住最后阅读的章节
public class ReadActivity extends BaseMVPActivity<ReadContract.Presenter> implements ReadContract.View, View.OnClickListener {
    /**
     * Intent keys: the book and its collected flag come in, and the collected flag goes back as
     * the activity result.
     */
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String RESULT_IS_COLLECTED = "result_is_collected";
    private CollBookBean mCollBook;
    private boolean isCollected;
    private String bookId, accessToken;
    /**
     * The category adapter holds this same list, so it is refilled in place and never replaced.
     */
    private List<BookChapterBean> mChapters = new ArrayList<>();
    private int mChapterPos = -1; // 当前章节，目录到达前为 -1
    private TextView mChapterTitle;
    private TextView mContent;
    /**
     * Text shown when a chapter has no body. openChapter resets it before each remote load, and
     * errorChapter overwrites it with the server's message.
     */
    private String mError;
    private ScrollView mScroll;
    private View mCategoryPanel;
    private ChaptersAdapter mAdapter;

    /**
     * No "position" extra is put here, so setCategory falls back to the saved reading record.
     */
    public static void startActivity(Context context, CollBookBean collBook, boolean isCollected) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_IS_COLLECTED, isCollected)
                .putExtra(EXTRA_COLL_BOOK, collBook));
    }

    @Override
    protected ReadContract.Presenter bindPresenter() {
        return new ReadPresenter();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_read;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        SystemBarUtils.transparentStatusBar(this);
        mCollBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        bookId = mCollBook.get_id();
        // Without a saved token the literal string "null" is sent as the token.
        accessToken = getSharedPreferences("xers", MODE_PRIVATE).getString("accessToken", "null");
        // Set up front so every way of finishing returns it. isCollected is never changed here, so
        // the flag goes back as received.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_IS_COLLECTED, isCollected));

        ((TextView) findViewById(R.id.read_book_title)).setText(mCollBook.getTitle());
        mChapterTitle = (TextView) findViewById(R.id.read_chapter_title);
        mContent = (TextView) findViewById(R.id.read_content);
        mScroll = (ScrollView) findViewById(R.id.read_scroll);
        mCategoryPanel = findViewById(R.id.read_category_panel);
        ListView category = (ListView) findViewById(R.id.read_category_list);
        mAdapter = new ChaptersAdapter(this, mChapters);
        category.setAdapter(mAdapter);
        category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCategoryPanel.setVisibility(View.GONE);
                openChapter(position);
            }
        });
        findViewById(R.id.read_back).setOnClickListener(this);
        findViewById(R.id.read_category).setOnClickListener(this);
        findViewById(R.id.read_prev).setOnClickListener(this);
        findViewById(R.id.read_next).setOnClickListener(this);

        // A local book never asks the server for a category. setCategory opens its single chapter,
        // and showChapter reads the whole file.
        if (mCollBook.isLocal()) {
            // 本地书：整个文件作为一章，以书名为章节名
            BookChapterBean chapter = new BookChapterBean();
            chapter.setTitle(mCollBook.getTitle());
            setCategory(Collections.singletonList(chapter));
            return;
        }
        // 先用本地保存的目录（离线可读），再向服务器取最新目录
        setCategory(BookRepository.getInstance().getBookChapters(bookId));
        mPresenter.loadCategory(bookId, accessToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.read_back:
                finish();
                break;
            case R.id.read_category:
                mCategoryPanel.setVisibility(mCategoryPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.read_prev:
                // With mChapterPos still -1 (no category yet), this test fails and the
                // first-chapter toast shows.
                if (mChapterPos > 0) {
                    openChapter(mChapterPos - 1);
                } else {
                    Toast.makeText(this, "已经是第一章", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.read_next:
                // Example: with 10 chapters at position 9, 10 < 10 is false and the last-chapter
                // toast shows. With an empty category, -1 + 1 = 0 < 0 is also false.
                if (mChapterPos + 1 < mChapters.size()) {
                    openChapter(mChapterPos + 1);
                } else {
                    Toast.makeText(this, "已经是最后一章", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open category panel first; only a second back leaves the reader.
        if (mCategoryPanel.getVisibility() == View.VISIBLE) {
            mCategoryPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    // 目录到达：第一次时打开 position 指定的章节，否则最后阅读的章节，否则第一章
    private void setCategory(List<BookChapterBean> chapters) {
        mChapters.clear();
        mChapters.addAll(chapters);
        mAdapter.notifyDataSetChanged();
        // Only the first non-empty category opens a chapter. A later one, such as the server list
        // after the stored list, keeps the current index and does not reload the text.
        if (mChapterPos < 0 && !mChapters.isEmpty()) {
            // An explicit "position" extra wins over the saved record.
            int pos = getIntent().getIntExtra("position", BookRepository.getInstance().getBookRecord(bookId));
            // Out-of-range positions fall back to 0. A record of 5 with a 3-chapter category opens
            // chapter 0, and so does -1.
            openChapter(pos >= 0 && pos < mChapters.size() ? pos : 0);
        }
    }

    private void openChapter(int pos) {
        mChapterPos = pos;
        // Saved before the text loads, so the position is kept even if loading fails.
        BookRepository.getInstance().saveBookRecord(bookId, pos);
        BookChapterBean chapter = mChapters.get(pos);
        mChapterTitle.setText(chapter.getTitle());
        // The cache is keyed by title, the same key showChapter reads back with.
        if (mCollBook.isLocal() || BookManager.isChapterCached(bookId, chapter.getTitle())) {
            showChapter();
        } else {
            mContent.setText("正在加载…");
            // Reset so an earlier chapter's server message is not shown for this one.
            mError = "章节加载失败";
            TxtChapter txtChapter = new TxtChapter();
            txtChapter.setBookId(bookId);
            txtChapter.setChapterId(chapter.getChapterId());
            txtChapter.setTitle(chapter.getTitle());
            mPresenter.loadChapter(bookId, Collections.singletonList(txtChapter), accessToken);
        }
    }

    // 正文从本地缓存（本地书从它的文件）读出；没有缓存时显示服务器拒绝的原因
    private void showChapter() {
        // A local book reads the file at getCover(). Remote chapters read cached text by book id
        // and the current chapter's title.
        String body = mCollBook.isLocal() ? BookRepository.getInstance().getText(new File(mCollBook.getCover()))
                : BookRepository.getInstance().getChapterInfo(bookId, mChapters.get(mChapterPos).getTitle());
        // A null body means no text was found, so the stored error text is shown instead.
        mContent.setText(body != null ? body : mError);
        mScroll.scrollTo(0, 0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCategory(List<BookChapterBean> bookChapterList) {
        // The server list is stored before it replaces the list on screen.
        BookRepository.getInstance().saveBookChaptersWithAsync(bookChapterList);
        setCategory(bookChapterList);
    }

    @Override
    public void showBuyCategory(List<BookChapterBean> bookChapterList) {
        showCategory(bookChapterList);
    }

    @Override
    public void finishChapter() {
        showChapter();
    }

    @Override
    public void errorChapter(String msg) {
        mError = msg;
        // Once a chapter is open the message is only stored; it appears when showChapter finds no
        // text.
        if (mChapterPos < 0) mContent.setText(msg); // 目录未到、尚无章节可读时，直接显示
    }
}
