/*
 * Lets each list row slide left to reveal a row of buttons built from SwipeMenu items. setAdapter
 * wraps the caller's adapter in MenuAdapter, whose getView puts each content view into a MenuRow
 * together with a freshly created menu. dispatchTouchEvent sorts every gesture through mState
 * before the ListView sees it: a vertical move is left to normal scrolling, a horizontal one
 * scrolls the touched MenuRow sideways, and a down outside the open menu only closes it. mOpenRow
 * records the single open row and is cleared by closing, rebinding or a new adapter.
 */
package com.zaltevia.shell.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * List whose rows swipe left to show a menu. Each row gets its menu from the current SwipeMenuCreator
 * when bound (a row without items does not swipe). Released past half the menu width it opens, else it
 * closes; one row is open at a time, and a touch elsewhere closes it first. The click position is the
 * data index (header rows not counted).
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return false: close the menu; true: keep it open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Start fires when a horizontal drag is recognised on a row that has a menu, and end fires on
     * its release; both receive that row's position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * REST: no direction decided yet. SWIPING: moving a row sideways. SCROLLING: vertical movement
     * seen, so the list handles it. IGNORING: the gesture only closed an open menu and is
     * swallowed until up.
     */
    private static final int REST = 0;
    private static final int SWIPING = 1;
    private static final int SCROLLING = 2;
    private static final int IGNORING = 3;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private int mState = REST;
    private float mDownX;
    private float mDownY;
    /**
     * Row's scroll at the down point, so dragging an already open row continues from its open
     * position.
     */
    private int mDownScroll;
    /** row under the finger */
    private MenuRow mTouchRow;
    /** row whose menu is open */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Creates the menus of rows bound from now on; null: no menus
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rows of the old adapter are dropped, so any open-row reference is cleared before
        // wrapping the new one.
        mOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Closes the open menu.
     */
    public void smoothCloseMenu() {
        if (mOpenRow != null) {
            mOpenRow.smoothScrollTo(0);
            mOpenRow = null;
        }
    }

    /**
     * pointToPosition counts every row, and subtracting the first visible position gives the child
     * index. Rows that are not MenuRows, such as header views, give null.
     */
    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mState = REST;
                mDownX = x;
                mDownY = y;
                mTouchRow = rowAt(x, y);
                // while a menu is open, a touch outside it only closes it
                if (mOpenRow != null && (mTouchRow != mOpenRow || x < mOpenRow.getWidth() - mOpenRow.getScrollX())) {
                    smoothCloseMenu();
                    mState = IGNORING;
                    return true;
                }
                mDownScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == IGNORING) {
                    return true;
                }
                float dx = x - mDownX;
                if (mState == REST) {
                    // Vertical movement is checked first; once SCROLLING, the gesture can no
                    // longer become a swipe.
                    if (Math.abs(y - mDownY) > mTouchSlop) {
                        mState = SCROLLING;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchRow != null && mTouchRow.menuWidth() > 0) {
                        mState = SWIPING;
                        // the list drops this touch (no click, no scroll) and parents stop intercepting
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        // The copy from obtain is recycled once dispatched.
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchRow.position);
                        }
                    }
                }
                if (mState == SWIPING) {
                    // For a 300 px menu, moving a closed row 120 px left gives scroll 120; moving
                    // an open row 100 px right gives 200; results are clamped to 0..300.
                    int scroll = Math.max(0, Math.min(mTouchRow.menuWidth(), mDownScroll - (int) dx));
                    mTouchRow.scrollTo(scroll, 0);
                    // Consuming the move keeps the list from scrolling vertically during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == IGNORING) {
                    mState = REST;
                    return true;
                }
                if (mState == SWIPING) {
                    mState = REST;
                    // Because a down outside the open row's menu is swallowed, mOpenRow here is
                    // null or this row, so one row stays open at most. With a 300 px menu, a
                    // release at 160 opens it and one at 150 closes it.
                    if (mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2) {
                        mTouchRow.smoothScrollTo(mTouchRow.menuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.smoothScrollTo(0);
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    return true;
                }
                break;
        }
        // Moves while REST or SCROLLING, and every down not swallowed, take the list's normal
        // path.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With no listener, or a listener returning false, the menu closes, but only if this row is
     * the open one.
     */
    private void onMenuItemClick(MenuRow row, int index) {
        boolean close = mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (close && mOpenRow == row) {
            smoothCloseMenu();
        }
    }

    /**
     * A list row: content fills the width, the menu sits to its right; swiping scrolls the row sideways.
     */
    private class MenuRow extends ViewGroup {
        private final LinearLayout mMenuView;
        private View mContent;
        private SwipeMenu menu;
        private int position;

        MenuRow(Context context) {
            super(context);
            mMenuView = new LinearLayout(context);
            addView(mMenuView);
        }

        void bind(View content, int position, SwipeMenu menu) {
            // Keeps the content view when the adapter returned the same recycled one, and swaps it
            // otherwise; index 0 keeps it before the menu.
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                addView(content, 0);
            }
            this.position = position;
            this.menu = menu;
            // Buttons are rebuilt on every bind, each click handler holding its own item index.
            mMenuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                tv.setBackground(item.getBackground());
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuItemClick(MenuRow.this, index);
                    }
                });
                // Each button is its item's width in pixels and the full row height.
                mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // a rebound row is always closed
            scrollTo(0, 0);
            // The open row, once rebound, no longer shows that menu, so the open reference is
            // dropped.
            if (mOpenRow == this) {
                mOpenRow = null;
            }
        }

        /**
         * Sum of the item widths: two 150 px items give 300.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        /**
         * Animates the horizontal scroll over 200 ms from wherever the row currently is.
         */
        void smoothScrollTo(int x) {
            ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        /**
         * Needs bind to have run first, since mContent is read directly. Content is exactly the
         * row's width and takes the height its layout params ask for (wrap content if none); the
         * menu is its total width by the content's height, and the row takes the content's height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContent.layout(0, 0, width, height);
            // The menu sits just past the right edge: with width 1080 and a 300 px menu it spans
            // 1080..1380, hidden until the row scrolls by up to 300.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Wraps each row in a MenuRow; everything else goes to the wrapped adapter.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView only when it is a MenuRow; a new row has no content yet, so the
            // wrapped adapter creates one.
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            // content first: the adapter may change the menu creator in getView
            View content = mAdapter.getView(position, row.mContent, parent);
            // A new menu per call, so the creator runs on every bind and sees the creator current
            // at that moment.
            SwipeMenu menu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            row.bind(content, position, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passing the wrapped types through lets the list recycle rows by type, so a reused
            // row's content suits the wrapped adapter's getView.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
