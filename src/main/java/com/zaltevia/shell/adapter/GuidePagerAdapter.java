/*
 * Pages through a fixed array of ImageViews. The key object for each page is the view itself, so
 * isViewFromObject compares by identity.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ViewPager adapter with one ImageView a page (the guide)
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final ImageView[] views;

    /**
     * context is not kept, so the views must already be built.
     */
    public GuidePagerAdapter(Context context, ImageView[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused rather than rebuilt, so a page must be removed by destroyItem before
        // the same view is added again.
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
