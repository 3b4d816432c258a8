/*
 * Grows an inserted header from zero height while the list is at its top and the finger pulls
 * down. On release the list either starts a refresh, holding the header at the threshold height,
 * or collapses the header. refreshing stays set until the caller's stopRefresh, and while it is
 * set, pulls no longer change the header. A footer row, when enabled, signals load-more when
 * scrolling settles with the last row in view. The list registers itself as the platform scroll
 * listener and forwards events to the one set through setOnScrollListener.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more at the bottom. It carries its own refresh header (child 0);
 * released past the threshold it calls onRefresh and stays until stopRefresh.
 */
public class SmoothListView extends ListView implements AbsListView.OnScrollListener {

    public interface ISmoothListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** onSmoothScrolling is called when the header height changes */
    public interface OnSmoothScrollListener extends AbsListView.OnScrollListener {
        void onSmoothScrolling(View view);
    }

    /**
     * The only child of the header frame; its height, not the frame's, is what grows and shrinks.
     */
    private final TextView tv_header;
    private final TextView tv_footer;
    /**
     * Release distance for a refresh, 60 dp: at density 3 it is 180 px, and the footer padding is
     * a quarter of it, 45 px above and below.
     */
    private final int threshold;
    private int headerHeight;
    private float lastY;
    private boolean refreshing;
    private boolean loadMoreEnable;
    private ISmoothListViewListener listener;
    private OnScrollListener scrollListener;

    public SmoothListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        FrameLayout header = new FrameLayout(context);
        tv_header = new TextView(context);
        tv_header.setGravity(Gravity.CENTER);
        // Height 0 keeps the header hidden until a pull stretches it.
        header.addView(tv_header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header row at position 0.
        addHeaderView(header, null, false);
        tv_footer = new TextView(context);
        tv_footer.setGravity(Gravity.CENTER);
        tv_footer.setPadding(0, threshold / 4, 0, threshold / 4);
        tv_footer.setText("加载更多");
        // loadMoreEnable starts false, so this call goes through the change branch and adds the
        // footer.
        setLoadMoreEnable(true);
        // Goes through super because the override below only stores the caller's listener; this
        // list must stay the platform listener so it can trigger load-more and forward events.
        super.setOnScrollListener(this);
    }

    public void setSmoothListViewListener(ISmoothListViewListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        // Acts only on a real change, so the footer is never added twice or removed when absent.
        if (enable != loadMoreEnable) {
            if (enable) {
                addFooterView(tv_footer, null, false);
            } else {
                removeFooterView(tv_footer);
            }
        }
        loadMoreEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        // Label priority: refreshing first, then past the threshold, otherwise still pulling.
        tv_header.setText(refreshing ? "正在刷新..." : headerHeight > threshold ? "松开刷新" : "下拉刷新");
        tv_header.getLayoutParams().height = headerHeight;
        tv_header.requestLayout();
        // Only a listener of the extended interface hears about height changes, which do not
        // scroll the list.
        if (scrollListener instanceof OnSmoothScrollListener) {
            ((OnSmoothScrollListener) scrollListener).onSmoothScrolling(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // pulling down at the top (or with the header showing) stretches the header by half the distance
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    // Half the finger distance: a 40 px move grows the header by 20 px. Returning
                    // without super keeps the list itself from scrolling while the header
                    // stretches or shrinks.
                    setHeaderHeight(headerHeight + (int) (dy / 2));
                    return true;
                }
                break;
            // Up, cancel and any other action end a pull here.
            default:
                if (!refreshing && headerHeight > 0) {
                    // With no listener set, a pull past the threshold only collapses the header
                    // and refreshing never starts.
                    if (headerHeight > threshold && listener != null) {
                        refreshing = true;
                        setHeaderHeight(threshold);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // load more when stopped at the last item
        if (loadMoreEnable && listener != null && scrollState == SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            listener.onLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
