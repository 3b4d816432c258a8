/*
 * Shows five fragments as tabs, switched by a RadioGroup through FragmentTabAdapter, and slides an
 * indicator image under the selected tab. initImageView has to run first: it computes lineWidth,
 * the width of the indicator bitmap, and offset, the gap that centres the indicator in a tab.
 * Every slot position is a multiple of offset * 2 + lineWidth. The int "type" extra picks the
 * starting tab. The tab listener animates the indicator from current_index to the new index and
 * then records the new index.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.FragmentTabAdapter;
import com.zaltevia.shell.fragment.ShangpuFragment;
import com.zaltevia.shell.fragment.ShangpuFragment01;
import com.zaltevia.shell.fragment.ShangpuFragment02;
import com.zaltevia.shell.fragment.ShangpuFragment03;
import com.zaltevia.shell.fragment.ShangpuFragment04;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户
 *
 */
public class OrderActivity extends BaseActivity {
    private ImageView scrollbar = null;
    /**
     * The tab the indicator currently sits under; it is the starting slot of the next slide.
     */
    private int current_index = 0;
    public List<Fragment> fragments = new ArrayList<Fragment>();
    private Intent intent;
    private int type;
    /**
     * These are static, so they are shared by all instances and overwritten each time
     * initImageView runs.
     */
    private static int lineWidth = 0;
    private static int offset = 0;
    private RadioGroup rgs;
    private int index;
    /**
     * Must equal the number of fragments added in initView, because the screen width is divided by
     * it to get one tab's width.
     */
    private static final int TAB_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OrderActivity"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderActivity"); // 统计页面
    }

    /**
     * 初始化数据
     */
    private void initView() {
        intent = getIntent();
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        initImageView();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderActivity.this.finish();
            }
        });


        // The order of this list is the tab index order, so the "type" extra and the listener's
        // index both point into it.
        fragments.add(new ShangpuFragment());
        fragments.add(new ShangpuFragment01());
        fragments.add(new ShangpuFragment02());
        fragments.add(new ShangpuFragment03());
        fragments.add(new ShangpuFragment04());


        // Default 0 is the first tab. Animating from a slot to that same slot with fillAfter
        // places the indicator there. For example, on a 1080-pixel screen with a 100-pixel bitmap,
        // offset is 58 and one slot is 216, so type 2 puts the indicator at 432.
        type = intent.getIntExtra("type", 0);
        Animation animation = new TranslateAnimation((offset * 2 + lineWidth)
                * type, (offset * 2 + lineWidth) * type, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        scrollbar.startAnimation(animation);
        current_index = type;
        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
                R.id.fragment_container, rgs,current_index);
        tabAdapter
                .setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
                    @Override
                    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                         int checkedId, int indexs) {
                        int one = offset * 2 + lineWidth;// 两个相邻页面的偏移量
                        index = indexs;
                        // Selecting the tab that is already current skips the animation.
                        if (current_index != index) {
                            // The indicator slides from the old slot to the new one; with
                            // 216-pixel slots, going from tab 1 to tab 3 moves it from 216 to 648.
                            Animation animation = new TranslateAnimation(current_index
                                    * one, index * one, 0, 0);
                            animation.setFillAfter(true);
                            animation.setDuration(300);
                            scrollbar.startAnimation(animation);
                            Log.i("one:","==============================" + current_index
                                    * one + "==" + index * one + "=======" + current_index +"," + indexs + "==" +one);
                            current_index = index;
                        }
                    }
                });
    }

    /**
     * 初始化动画
     */
    private void initImageView() {
        scrollbar = (ImageView) findViewById(R.id.scrollbar);
        lineWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.popin).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 得到屏幕的宽度
        int screenW = dm.widthPixels;
        Matrix matrix = new Matrix();
        // Centres the indicator within one tab's width, and the int cast drops the fraction; a
        // bitmap wider than a tab makes offset negative.
        offset = (int) ((screenW / (float) TAB_COUNT - lineWidth) / 2);
        // The matrix shifts the image so that it starts centred under the first tab, and the slide
        // animations are measured from there.
        matrix.postTranslate(offset, 0);
        scrollbar.setImageMatrix(matrix);// 设置动画初始位置
    }

}
