/*
 * Adds one divider layout as a header view to the given ListView, inflated against the list so
 * that its layout params fit.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.widget.ListView;

import com.zaltevia.shell.R;

/**
 * Divider between the home page headers
 */
public class HeaderDividerView extends AbsHeaderView<String> {

    public HeaderDividerView(Activity activity) {
        super(activity);
    }

    @Override
    protected void getView(String s, ListView lv) {
        // Inflated with lv as the parent but not attached, so that addHeaderView does the
        // attaching.
        lv.addHeaderView(mInflate.inflate(R.layout.header_divider_layout, lv, false));
    }
}
