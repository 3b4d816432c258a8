package com.zaltevia.shell.adapter;

import android.content.Context;
import android.widget.ImageView;

/**
 * 首页头部轮播图的适配器
 */
public class HeaderBannerAdapter extends GuidePagerAdapter {

    public HeaderBannerAdapter(Context context, ImageView[] views) {
        super(context, views);
    }
}
