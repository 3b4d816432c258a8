// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.core.BitmapSize (not served): a width and a height.
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

    private final int width;
    private final int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
