package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片（二维码等）
 */
public class RoundedImageView extends XCRoundRectImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
