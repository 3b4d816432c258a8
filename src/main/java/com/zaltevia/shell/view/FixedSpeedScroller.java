/*
 * Scroller whose every scroll lasts mDuration milliseconds, whatever duration the caller asks for.
 * mDuration is 250 unless setDuration changes it.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller with a fixed duration, for the ViewPager's page changes
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is discarded and mDuration is used instead.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
