/*
 * initView adds a hidden header and a hidden footer and registers the list as its own scroll
 * listener. onScroll records the visible range, which onScrollStateChanged uses to start loading
 * more rows. Touch events drive the states NONE, PULL, RELEASE and REFLASHING, which move the
 * header in and out through its top padding. The caller ends a refresh with reflashComplete and a
 * load with loadComplete.
 */
package com.ixterix.read.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixterix.read.R;

/**
 * ListView with a pull-to-refresh header (one header row, so item positions start at 1) and a
 * "加载中…" footer: onLoad is called once the last row shows and scrolling stops, until
 * loadComplete hides the footer again.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * States of the pull gesture; REFLASHING lasts until reflashComplete is called.
     */
    private static final int NONE = 0, PULL = 1, RELEASE = 2, REFLASHING = 3;

    private View header, footer;
    private TextView headerTip;
    private int headerHeight;
    private int firstVisibleItem, lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private boolean isRemark;
    private int startY;
    private int state = NONE;
    private ILoadListener iLoadListener;

    public RefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.refresh_list_header, null);
        headerTip = (TextView) header.findViewById(R.id.refresh_header_tip);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the header's natural height before
        // any layout pass.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        // A top padding of minus its own height pushes the header fully out of view.
        topPadding(-headerHeight);
        // Added as non-selectable with no data, so it takes position 0.
        addHeaderView(header, null, false);
        footer = inflater.inflate(R.layout.refresh_list_footer, null);
        footer.findViewById(R.id.refresh_footer_layout).setVisibility(View.GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // One past the last visible position. It equals totalItemCount, which counts the header
        // and footer, once the footer is on screen. Example: first 5 with 6 visible gives 11,
        // matching a total of 11.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isLoading blocks any further onLoad until loadComplete resets it.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footer.findViewById(R.id.refresh_footer_layout).setVisibility(View.VISIBLE);
            if (iLoadListener != null) {
                iLoadListener.onLoad("");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull can start only when the touch goes down while the header row is at the
                // top.
                if (firstVisibleItem == 0) {
                    isRemark = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (state == RELEASE) {
                    state = REFLASHING;
                    // A top padding of 0 shows the whole header while the refresh runs.
                    topPadding(0);
                    headerTip.setText("正在刷新…");
                    if (iLoadListener != null) {
                        iLoadListener.onReflash("");
                    }
                } else if (state == PULL) {
                    // Released before the threshold: the header hides again and no refresh is
                    // requested.
                    state = NONE;
                    isRemark = false;
                    topPadding(-headerHeight);
                }
                break;
        }
        // The list still handles every event, so normal scrolling goes on alongside the pull.
        return super.onTouchEvent(ev);
    }

    private void onMove(MotionEvent ev) {
        // Moves are ignored until a finger has gone down at the top, and while a refresh is
        // running.
        if (!isRemark || state == REFLASHING) {
            return;
        }
        int space = (int) ev.getY() - startY;
        // An upward or zero drag leaves the header where it is.
        if (space <= 0) {
            return;
        }
        // Example with a 60 px header: a 50 px drag sets the padding to -10 and stays in PULL. A
        // 100 px drag sets it to 40 and, being over 90, switches to RELEASE.
        topPadding(space - headerHeight);
        if (space > headerHeight + 30) {
            state = RELEASE;
            headerTip.setText("松开可以刷新");
        } else {
            state = PULL;
            headerTip.setText("下拉可以刷新");
        }
    }

    /**
     * Hides the footer and lets the next scroll to the end load again.
     */
    public void loadComplete() {
        // Resetting the flag lets the next scroll to the end call onLoad again.
        isLoading = false;
        footer.findViewById(R.id.refresh_footer_layout).setVisibility(View.GONE);
    }

    /**
     * Hides the header after a pull-to-refresh.
     */
    public void reflashComplete() {
        // Resetting state and isRemark lets the next pull start from the top again.
        state = NONE;
        isRemark = false;
        headerTip.setText("下拉可以刷新");
        topPadding(-headerHeight);
    }

    public void setInterface(ILoadListener iLoadListener) {
        this.iLoadListener = iLoadListener;
    }

    public interface ILoadListener {
        void onLoad(String clickID);

        void onReflash(String clickID);
    }
}
