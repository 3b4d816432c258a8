/*
 * Base for list adapters backed by a List. It supplies the count, the item and the position used
 * as id, so subclasses only write getView.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter; holds the caller's list itself (same reference)
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDatas;

    public BaseListAdapter(Context context) {
        // The one-argument form starts with its own empty ArrayList.
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = list;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * clearAll and addALL change the list without calling notifyDataSetChanged, so the caller must
     * call it. Because the list is shared, changes the caller makes to it directly show up here
     * too.
     */
    public void clearAll() {
        mDatas.clear();
    }

    public void addALL(List<T> list) {
        mDatas.addAll(list);
    }
}
