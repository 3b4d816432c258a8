/*
 * Base for objects that build a ListView header from one entity. The constructor keeps the
 * activity and an inflater made from it. fillView refuses null, stores the entity in mEntity, then
 * calls the subclass's getView.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * 列表头部视图的基类
 */

public abstract class AbsHeaderView<T> {

    protected Activity mActivity;
    protected LayoutInflater mInflate;
    protected T mEntity;

    public AbsHeaderView(Activity activity) {
        this.mActivity = activity;
        mInflate = LayoutInflater.from(mActivity);
    }

    public boolean fillView(T t, ListView lv) {

        if (t == null) {
            return false;
        }
        this.mEntity = t;
        getView(t, lv);
        return true;
    }

    protected abstract void getView(T t, ListView lv);

}
