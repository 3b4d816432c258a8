package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid in a list header: fully expanded, never scrolls itself
 */
public class FixedGridView extends MyGridView {

    /**
     * Inherits the full-height measuring, so it sizes itself to show every row.
     */
    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
