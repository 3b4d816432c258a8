/*
 * Shows a title and a trade code from the launching Intent's extras, and draws the code as a 400
 * by 400 pixel image with the zxing CodeUtils helper, using the app launcher icon as the logo.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zaltevia.shell.R;
import com.zaltevia.shell.view.RoundedImageView;

public class MyCodeActivity extends BaseActivity {
	private Intent intent;
	private RoundedImageView iv_mycode;
	private TextView tv_title,tv_vcode;
	private String title = "", vCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycode);
		initView();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_mycode = (RoundedImageView) findViewById(R.id.iv_myCode);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_vcode = (TextView) findViewById(R.id.tv_vcode);

		intent = getIntent();
		title = intent.getStringExtra("title");
		vCode = intent.getStringExtra("vCode");

		tv_title.setText(title);
		tv_vcode.setText("交易码:"+vCode);

		// vCode comes straight from the "vCode" extra without any check, so the caller must supply
		// it. The same value feeds both the label and the image.
		Bitmap mBitmap = CodeUtils.createImage(vCode, 400, 400,
				BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
		iv_mycode.setImageBitmap(mBitmap);
	}

}
