package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltevia.shell.R;

/**
 * Shop location: map rendering is not part of this project, so it shows the address and coordinates
 * ("lon", "lat", "address").
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText("商家位置");
        ((TextView) findViewById(R.id.tv_address)).setText(intent.getStringExtra("address"));
        ((TextView) findViewById(R.id.tv_location)).setText("经度 " + intent.getDoubleExtra("lon", 0)
                + "，纬度 " + intent.getDoubleExtra("lat", 0));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
