package com.zaltevia.shell.view;

import android.app.Activity;
import android.widget.ListView;

import com.zaltevia.shell.R;

/**
 * 首页头部之间的分隔条
 */
public class HeaderDividerView extends AbsHeaderView<String> {

    public HeaderDividerView(Activity activity) {
        super(activity);
    }

    @Override
    protected void getView(String s, ListView lv) {
        lv.addHeaderView(mInflate.inflate(R.layout.header_divider_layout, lv, false));
    }
}
