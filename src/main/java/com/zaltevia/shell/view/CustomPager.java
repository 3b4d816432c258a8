/*
 * Makes a ViewPager's height fit its content. After a normal measure it adds the first child's
 * height, the current page fragment's natural height and 50 dp, then measures again with that
 * total as the upper bound.
 */
package com.zaltevia.shell.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 功能：解决ViewPager嵌套到ScrollView中不能自适应高度的问题
 */

public class CustomPager extends ViewPager {

    public CustomPager(Context context) {
        super(context);
    }

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean atMost = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST);

        View tab = getChildAt(0);
        int tabWidth = getMeasuredWidth();
        int tabHeight = tab.getMeasuredHeight();
        int newWidthMeasureSpec = widthMeasureSpec;

        if (atMost) {
            newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
        }

//    这里需要加上 Tab的高度
        Fragment fragment = (Fragment) getAdapter().instantiateItem(this, getCurrentItem());
        int fragmentHeight = measureFragment(fragment.getView());

        // For example, a first child of 120 px, a fragment of 800 px and density 3 (50 dp = 150
        // px) give 1070 px.
        int height = tabHeight + fragmentHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        super.onMeasure(newWidthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

    }

    public int measureFragment(View view) {
        int h = 0;
        if (view != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the view reports its unconstrained
            // height; a view not yet created counts as 0.
            view.measure(0, 0);
            h = view.getMeasuredHeight();
        }
        return h;
    }


}
