package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像：圆角半径取短边的一半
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
