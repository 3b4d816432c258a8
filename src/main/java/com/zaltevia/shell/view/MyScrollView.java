/*
 * Plain ScrollView subclass with only the attribute constructor, which lets it be declared in XML
 * layouts.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView holding full-height lists (MyListView/MyGridView)
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
