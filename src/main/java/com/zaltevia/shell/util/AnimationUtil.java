/*
 * Builds fresh vertical slide animations measured in the view's own height. One slides a view down
 * out of place in 0.5 s, and the other slides it back up into place in 3 s.
 */
package com.zaltevia.shell.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private final static String TAG = AnimationUtil.class.getSimpleName();

    //定义动画
    public static TranslateAnimation moveToViewBottom() {
        // Only Y moves, from 0 to 1.0 of the view's height, so a view 200 px tall ends 200 px
        // lower.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    //定义隐藏后移动后的位置动画
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(3000);
        return mHiddenAction;
    }
}
