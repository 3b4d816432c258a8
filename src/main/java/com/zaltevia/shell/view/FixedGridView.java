package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表头部中的宫格：全部展开，不自行滚动
 */
public class FixedGridView extends MyGridView {

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
