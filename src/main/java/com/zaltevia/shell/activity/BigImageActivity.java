/*
 * Pages through a set of image URLs in a ViewPager fed by BannerAdapter. It opens at the index
 * passed in and keeps a position label current as the user swipes.
 */
package com.zaltevia.shell.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.BannerAdapter;

/**
 * Full-size images: "images" is an array of urls, starting at "page"; swipe to page, shows "page/total".
 */
public class BigImageActivity extends BaseActivity {
    private String[] images;
    private TextView tv_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        images = getIntent().getStringArrayExtra("images");
        // A missing extra becomes an empty array, so images.length in the label can be read
        // without a null check.
        if (images == null) {
            images = new String[0];
        }
        int page = getIntent().getIntExtra("page", 0);
        tv_page = (TextView) findViewById(R.id.tv_page);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_image);
        viewPager.setAdapter(new BannerAdapter(getApplicationContext(), images));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so with 5 images the third page (position 2) shows
                // "3/5".
                tv_page.setText((position + 1) + "/" + images.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(page);
        // Set directly because moving to the item that is already current, such as page 0 on a new
        // adapter, fires no onPageSelected.
        tv_page.setText((page + 1) + "/" + images.length);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
