/*
 * Picks a picker's enter or exit animation resource from its gravity. Gravity.BOTTOM maps to the
 * bottom slide pair, and any other gravity returns INVALID (-1).
 */
package com.zaltevia.shell.util;

import android.view.Gravity;

import com.zaltevia.shell.R;

public class PickerViewAnimateUtil {

    private final static int INVALID = -1;

    /**
     * 根据gravity返回进出动画资源，无对应动画时返回INVALID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int animId = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                animId = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return animId;
    }


}
