/*
 * Stacks its children vertically, each sized to the whole layout, and shifts all of them up by one
 * offset that runs from 0 (front page shown) to the layout height (details shown). Interception
 * hands a vertical drag to this layout only once the visible page can scroll no further that way.
 * onTouchEvent then moves the offset with the finger, and on release it animates to open or
 * closed. setOffset clamps the offset and requests a layout, and onLayout places every child from
 * it.
 */
package com.zaltevia.shell.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages, one above the other: the first child is the front page, the second the details. Pulling up
 * past the front page's end opens the details, pulling down past their top closes them. No drags while
 * disabled.
 */
public class SlideDetailsLayout extends ViewGroup {

    private final int touchSlop;
    /**
     * Pixels the pages are shifted up; setOffset keeps it within 0 and the current height.
     */
    private float offset;
    /**
     * Target state, set as soon as an open or close is requested and before any animation ends, so
     * interception and the release test already use the new page.
     */
    private boolean open;
    /**
     * downY stays at the down point for the slop test; lastY follows each handled move, so moves
     * apply deltas rather than totals.
     */
    private float downY, lastY;

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void smoothOpen(boolean smooth) {
        open = true;
        animateTo(getHeight(), smooth);
    }

    public void smoothClose(boolean smooth) {
        open = false;
        animateTo(0, smooth);
    }

    /**
     * Without smoothing the offset jumps at once; otherwise a 300 ms animation starts from the
     * current offset and routes every frame through setOffset, so frames are clamped and relaid
     * out too.
     */
    private void animateTo(float target, boolean smooth) {
        if (!smooth) {
            setOffset(target);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        // For a 1000 px tall layout, 1200 becomes 1000 and -50 becomes 0.
        offset = Math.max(0, Math.min(value, getHeight()));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is forced to exactly the layout's own size, so each page fills the view.
        int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When open and the size changes, for example growing from 1000 to 1200 px, the offset
        // snaps to 1200 so the details still fill the view instead of leaving a strip of the front
        // page.
        if (open && offset < b - t && changed) {
            offset = b - t;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Child i starts i heights down, minus the offset: at height 1000 and offset 300 the
            // front page spans -300..700 and the details 700..1700.
            int top = i * (b - t) - (int) offset;
            getChildAt(i).layout(0, top, r - l, top + b - t);
        }
    }

    /**
     * Counts the view as scrollable if it, or any visible descendant found by recursion, can
     * scroll in that direction (1 toward later content, -1 toward earlier).
     */
    private static boolean canScroll(View v, int direction) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getChildCount() < 2) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View page = getChildAt(open ? 1 : 0);
            // Closed: take over an upward pull once the front page cannot scroll further down.
            // Open: take over a downward pull once the details cannot scroll further up. Either
            // way the move must exceed the slop from the down point.
            if (Math.abs(dy) > touchSlop && (open ? dy > 0 && !canScroll(page, -1) : dy < 0 && !canScroll(page, 1))) {
                // Restarting lastY here makes the first move in onTouchEvent count only from the
                // takeover point, so the page does not jump by the slop distance.
                lastY = ev.getY();
                return true;
            }
        }
        return false;
    }

    /** the page follows the finger; released past a fifth it switches, else it goes back */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The finger moving up gives a negative delta, which raises the offset and pulls
                // the details in.
                setOffset(offset - (ev.getY() - lastY));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Closed, at a height of 1000, the page opens once the offset passes 200; open, it
                // closes once the offset falls below 800.
                if (offset > getHeight() * (open ? 0.8f : 0.2f)) {
                    smoothOpen(true);
                } else {
                    smoothClose(true);
                }
                break;
            default:
                // Other actions, such as a down that reaches this view directly, only reset the
                // reference point for the next move.
                lastY = ev.getY();
        }
        return true;
    }
}
