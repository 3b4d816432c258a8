/*
 * Converts between dp and pixels using the display density from the context's resources, and
 * passes screen-width queries on to ScreenUtils.
 */
package com.zaltevia.shell.util;

import android.content.Context;

/**
 * dp to px and back by the screen density, rounded
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 11 dp
        // at density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
