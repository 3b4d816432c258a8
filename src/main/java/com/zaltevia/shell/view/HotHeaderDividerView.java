/*
 * Adds one banner image as a ListView header: it loads the first banner's image and, on the first
 * draw, sets the image height to one seventh of its measured width.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;
import com.zaltevia.shell.model.BannerModel;

import java.util.ArrayList;

public class HotHeaderDividerView extends
		AbsHeaderView<ArrayList<BannerModel>> {

	private Context context;
	private ImageView imageView;

	public HotHeaderDividerView(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void getView(ArrayList<BannerModel> banners, ListView lv) {
		View view = mInflate.inflate(R.layout.header_hotdivider_layout, lv, false);
		imageView = (ImageView) view.findViewById(R.id.iv_bg);
		// banners needs at least one entry; only index 0 is used.
		Glide.with(context).load(banners.get(0).getImage()).placeholder(R.drawable.redian_banner).into(imageView);
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			public boolean onPreDraw() {
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				Log.i("image:",""+params.height);
				// The height comes from the image's own width, not the screen's: a 700 px wide
				// image gives 100 px.
				params.height =(int) (imageView.getWidth() / 7.0f);
				imageView.setLayoutParams(params);
				return true;
			}
		});
		lv.addHeaderView(view);
	}
}
