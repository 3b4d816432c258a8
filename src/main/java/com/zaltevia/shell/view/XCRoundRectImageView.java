/*
 * Clips the canvas to a rounded rectangle covering the whole view before ImageView paints its
 * image, so the image's corners are cut off; subclasses change the corner size by overriding
 * radius().
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rounded-rectangle image: the canvas is clipped to radius() before drawing
 */
public class XCRoundRectImageView extends ImageView {

    private final Path path = new Path();

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** corner radius, 6dp by default */
    protected float radius() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // Rebuilt on each draw from the current size, so a resize gets matching corners.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
        // Only drawing after the clip is cut, so it must come before super.onDraw.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
