/*
 * Plugs a SwipeMenuListView into the pull-to-refresh library's adapter-view base class, which gets
 * its wrapped list from createRefreshableView; the layout attributes are passed on, so rows keep
 * their swipe menus inside the pulling container.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

/**
 * Pull-to-refresh and load-more around a SwipeMenuListView
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new SwipeMenuListView(context, attrs);
    }
}
