package com.zaltevia.shell.adapter;

import android.content.Context;
import android.widget.ImageView;

/**
 * Banner of the home page header
 */
public class HeaderBannerAdapter extends GuidePagerAdapter {

    public HeaderBannerAdapter(Context context, ImageView[] views) {
        super(context, views);
    }
}
