/*
 * Draws the adapter's items as a vertical column centred on the current index, with two lines
 * framing the middle row. A drag adds to offset, and each time offset passes half an item height
 * the index steps and the offset shifts back by a whole item. The text therefore moves with the
 * finger while current changes in whole steps. Release resets offset and reports current, and
 * setCurrentItem and setAdapter clamp current into the adapter's range.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltevia.shell.adapter.WheelAdapter;
import com.zaltevia.shell.listener.OnItemSelectedListener;

/**
 * Wheel: the middle row is the selection; dragging steps item by item, release calls OnItemSelectedListener
 */
public class WheelView extends View {

    /**
     * Fixes the measured height at five rows, with the middle one selected.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    /**
     * Index of the selected item within the adapter.
     */
    private int current;
    /**
     * Pixel shift of the drawn rows during a drag; it stays within about half an item except when
     * stopped at a non-cyclic end.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(17 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Keeps the old index where possible, clamped into the new item count.
        setCurrentItem(current);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    /** out of range picks the nearest item */
    public void setCurrentItem(int index) {
        // With no adapter or no items the bounds cross and the index becomes 0.
        current = Math.max(0, Math.min(index, count() - 1));
        offset = 0;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** moves one item; false at either end when not cyclic */
    private boolean step(int d) {
        int n = count(), i = current + d;
        if (cyclic && n > 0) {
            // Wraps around: with 12 items, stepping back from 0 gives 11.
            i = (i + n) % n;
        } else if (i < 0 || i >= n) {
            return false;
        }
        current = i;
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the spec; height is always five rows, 200 dp, so 400 px at density 2.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float cy = getHeight() / 2f;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, cy - itemHeight / 2f, getWidth(), cy - itemHeight / 2f, paint);
        canvas.drawLine(0, cy + itemHeight / 2f, getWidth(), cy + itemHeight / 2f, paint);
        // k runs from -3 to 3: seven rows, with one beyond each visible edge so the row sliding in
        // during a drag is already drawn.
        for (int k = -VISIBLE_ITEMS / 2 - 1; n > 0 && k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int i = current + k;
            if (cyclic) {
                // Folds negative indexes: with 12 items, -2 gives 10.
                i = (i % n + n) % n;
            } else if (i < 0 || i >= n) {
                continue;
            }
            paint.setColor(k == 0 ? 0xFF333333 : 0xFFAAAAAA);
            // Subtracting half of descent plus ascent puts the text's vertical middle on the row
            // centre rather than its baseline.
            float y = cy + k * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(i)), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // dragging down shows the items above
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With 120 px items, dragging down 70 px exceeds 60, so the previous item is
                // selected and offset becomes -50; at a non-cyclic end step fails and the offset
                // keeps growing until release.
                while (offset > itemHeight / 2f && step(-1)) {
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && step(1)) {
                    offset += itemHeight;
                }
                break;
            default:
                // Up, cancel and any other action snap back to the exact row and report it.
                offset = 0;
                if (listener != null) {
                    listener.onItemSelected(current);
                }
        }
        invalidate();
        return true;
    }
}
