// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (not served): a vertical
// layout around a refreshable view; pulling it past a threshold at the top or bottom, as the Mode allows, calls the
// refresh listener; onRefreshComplete puts the indicator away.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** directions that can be pulled */
    public enum Mode {
        /**
         * The library's Mode also has DISABLED and MANUAL_REFRESH_ONLY; this stub offers only
         * these three, so pulling cannot be switched off through setMode.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** the indicator shows half the pulled distance */
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    /** holds the refreshable view and the empty view */
    protected final FrameLayout mRefreshableViewWrapper;
    protected final TextView mHeaderIndicator;
    protected final TextView mFooterIndicator;
    private final int mThreshold;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private Mode mPullDirection;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The indicators are plain centred TextViews with fixed Chinese labels, unlike the
        // library's loading layouts with their images and string resources.
        mHeaderIndicator = newIndicator(context);
        mFooterIndicator = newIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // the layout tag's id and visibility belong to this outer view
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!addHeaderIndicatorToRefreshableView(mRefreshableView, mHeaderIndicator)) {
            addView(mHeaderIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        addView(mRefreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterIndicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView newIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** at the top: can pull down */
    protected abstract boolean isReadyForPullStart();

    /** at the bottom: can pull up */
    protected abstract boolean isReadyForPullEnd();

    /**
     * A subclass may put the header indicator inside the refreshable view (e.g. as a list header) and
     * return true; otherwise it goes above the refreshable view.
     */
    protected boolean addHeaderIndicatorToRefreshableView(T refreshableView, View headerIndicator) {
        return false;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** direction of this refresh: PULL_FROM_START pulled down, PULL_FROM_END pulled up */
    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The library clears the other kind of listener when one is set, so only one is called; this
     * stub keeps both, and startRefresh calls each that is set.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /** Ends the refresh and hides the indicators; does nothing when not refreshing. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            setIndicatorHeight(mHeaderIndicator, 0, null);
            setIndicatorHeight(mFooterIndicator, 0, null);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    mBeingDragged = startDrag(event.getY() - mInitialY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // take over when no child wants the touch, as long as a pull is possible
                mInitialY = event.getY();
                mBeingDragged = false;
                return !mRefreshing && ((mMode.permitsPullFromStart() && isReadyForPullStart())
                        || (mMode.permitsPullFromEnd() && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    mBeingDragged = startDrag(event.getY() - mInitialY);
                }
                if (mBeingDragged) {
                    onPull(event.getY() - mInitialY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    float distance = Math.abs(event.getY() - mInitialY) / FRICTION;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= mThreshold) {
                        startRefresh(mPullDirection);
                    } else {
                        setIndicatorHeight(mHeaderIndicator, 0, null);
                        setIndicatorHeight(mFooterIndicator, 0, null);
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    private boolean startDrag(float dy) {
        if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullDirection = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullDirection = Mode.PULL_FROM_END;
        } else {
            return false;
        }
        mInitialY += dy > 0 ? mTouchSlop : -mTouchSlop;
        return true;
    }

    private void onPull(float dy) {
        // The stub shows a pull by growing the indicator's height, while the library scrolls the
        // whole layout; with FRICTION 2 a 120 px drag gives a 60 px indicator.
        int height = (int) (Math.max(0, mPullDirection == Mode.PULL_FROM_START ? dy : -dy) / FRICTION);
        String text;
        if (mPullDirection == Mode.PULL_FROM_START) {
            text = height >= mThreshold ? "松开刷新" : "下拉刷新";
            setIndicatorHeight(mHeaderIndicator, height, text);
        } else {
            text = height >= mThreshold ? "松开加载更多" : "上拉加载更多";
            setIndicatorHeight(mFooterIndicator, height, text);
        }
    }

    private void startRefresh(Mode direction) {
        mRefreshing = true;
        mCurrentMode = direction;
        if (direction == Mode.PULL_FROM_START) {
            setIndicatorHeight(mHeaderIndicator, mThreshold, "正在刷新…");
        } else {
            setIndicatorHeight(mFooterIndicator, mThreshold, "正在加载…");
        }
        // The listeners run at once, on the release; the library calls them only after its
        // indicator has finished scrolling into place.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static void setIndicatorHeight(TextView indicator, int height, String text) {
        if (text != null) {
            indicator.setText(text);
        }
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            indicator.setLayoutParams(lp);
        }
    }
}
