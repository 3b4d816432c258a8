/*
 * WebView that forwards each scroll change to one optional listener. It picks one of three
 * callbacks by whether the view is at the top, at the end of the content, or in between.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports scrolling to its top or bottom
 */
public class NewWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangeListener listener;

    public NewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    /** onPageTop at the top, onPageEnd at the end of the content, onScrollChanged elsewhere */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        // getContentHeight is in CSS pixels, so it is scaled by the density to match the pixel
        // scroll offset; e.g. 1000 at density 2 becomes 2000.
        float contentHeight = getContentHeight() * getResources().getDisplayMetrics().density;
        // The top check comes first, so content shorter than the view reports top, not end, at
        // offset 0.
        if (t == 0) {
            listener.onPageTop(l, t, oldl, oldt);
        } else if (t + getHeight() >= contentHeight - 1) {
            listener.onPageEnd(l, t, oldl, oldt);
        } else {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
