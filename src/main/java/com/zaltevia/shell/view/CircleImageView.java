package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar: the corner radius is half the shorter side
 */
public class CircleImageView extends XCRoundRectImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
