// Stand-in for the pull-to-refresh XScrollView (com.handmark.pulltorefresh.library), which no
// reachable registry serves. A ScrollView holding its XML child: a pull down at the top calls
// onRefresh; reaching the bottom calls onLoadMore when load-more is enabled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {
    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXScrollViewListener listener;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulled;
    private float downY;
    private final int touchSlop;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXScrollViewListener(IXScrollViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        loadingMore = false;
    }

    /**
     * Only clears the busy flag, since this stub draws no header at all; the library's view also
     * slides its refreshing header back out of sight.
     */
    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /** Watches every touch (also those a child takes) without consuming any. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean released = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && ev.getY() - downY > touchSlop) {
                    pulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                released = pulled;
                pulled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulled = false;
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (released && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (pullLoadEnable && !loadingMore && listener != null && t > oldt && !canScrollVertically(1)) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
