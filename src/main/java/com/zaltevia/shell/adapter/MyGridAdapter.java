/*
 * Grid adapter over an array of image urls. getItem returns the url string, and each cell's
 * ImageView gets that url through Glide with a loading placeholder.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;

/**
 * Image grid; the items are image urls
 */
public class MyGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] images;

    public MyGridAdapter(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its layout and only the image is loaded again. Calling into on the
        // same ImageView replaces a Glide request still loading for the old position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        }
        // The view is looked up on each bind because no holder is kept.
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        Glide.with(context).load(images[position]).placeholder(R.drawable.lodind).into(iv);
        return convertView;
    }
}
