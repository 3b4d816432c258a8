/*
 * Builds one FIT_XY ImageView per banner url and hands the array to GuidePagerAdapter, which pages
 * through the views. Glide starts loading each image into its view during construction and uses
 * the same drawable as both placeholder and error image.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;

/**
 * Banner pages, one per image url
 */
public class BannerAdapter extends GuidePagerAdapter {

    public BannerAdapter(Context context, String[] urls) {
        super(context, imageViews(context, urls));
    }

    private static ImageView[] imageViews(Context context, String[] urls) {
        ImageView[] views = new ImageView[urls.length];
        for (int i = 0; i < urls.length; i++) {
            views[i] = new ImageView(context);
            views[i].setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(context).load(urls[i]).placeholder(R.drawable.active_huodongs).error(R.drawable.active_huodongs).into(views[i]);
        }
        return views;
    }
}
