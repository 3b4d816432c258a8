package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar: the corner radius is half the shorter side, the image centre-cropped to fill the circle
 */
public class CircleImageView extends XCRoundRectImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected float radius() {
        // 2f forces float division: a 75x100 view gets radius 37.5, not 37.
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
