package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rounded image (QR codes and the like)
 */
public class RoundedImageView extends XCRoundRectImageView {

    /**
     * Keeps the inherited 6dp corners; override radius() for another size.
     */
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
