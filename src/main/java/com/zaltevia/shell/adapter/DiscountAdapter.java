/*
 * Binds FindModel entries into discount rows with title, subtitle, status, price, an optional
 * distance and a background image. getView reuses each row's cached holder and reads the current
 * location from ShellApplication to decide whether the distance shows. It then formats distance
 * and price, loads the image with Glide and, on the row's next pre-draw, sizes the image from the
 * screen width.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.FindModel;
import com.zaltevia.shell.util.ScreenUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Keeps the caller's list reference rather than a copy, so edits to that list appear only after
 * notifyDataSetChanged.
 */
public class DiscountAdapter extends BaseAdapter {
	private Context context;
	private List<FindModel> list_discount;

	public DiscountAdapter(Context context, List<FindModel> list_discount) {
		this.context = context;
		this.list_discount = list_discount;
	}

	@Override
	public int getCount() {
		return list_discount.size();
	}

	@Override
	public Object getItem(int position) {
		return list_discount.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FindModel findModel = list_discount.get(position);
		Log.i("convertView:", "" + convertView);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discount, null);
			holder = new ViewHolder();
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.tv_signup = (TextView) convertView.findViewById(R.id.tv_signup);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The casts truncate, so any latitude or longitude strictly between -1 and 1 counts as no
		// location and hides the distance.
		if ((int) ShellApplication.getInstance().getLat() == 0 || (int) ShellApplication.getInstance().getLon() == 0) {
			holder.tv_distance.setVisibility(View.GONE);
		} else {
			if (findModel != null) {
				// a recycled row may have hidden it
				holder.tv_distance.setVisibility(View.VISIBLE);
				if (findModel.getDistance() > 1000) {
					DecimalFormat df = new DecimalFormat(".##");

					// Distances over 1000 are shown in km with at most two decimals, e.g. 2345.6
					// becomes "2.35km" and 1500 "1.5km".
					holder.tv_distance.setText(df.format(findModel.getDistance() / 1000) + "km");
				} else {
					// Values up to and including 1000 show as truncated whole metres: 999.9
					// becomes "999m" and 1000 stays "1000m".
					holder.tv_distance.setText((int) findModel.getDistance() + "m");
				}
			} else {
				holder.tv_distance.setVisibility(View.GONE);
			}
		}
		holder.tv_content.setText(findModel.getSubtitle());
		holder.tv_signup.setText(findModel.getStatusStr());

		// Every digit is optional and there is no grouping, so trailing zeros drop: 12.50 prints
		// as "12.5" and 30.0 as "30".
		DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
		holder.tv_price.setText("￥" + decimalFormat.format(findModel.getPrice()));
		holder.tv_place.setText(findModel.getTitle());
		Glide.with(context).load(findModel.getShowImage()).placeholder(R.drawable.huodong).into(holder.iv_bg);
		// A new listener is added on every bind, but it removes itself on its first call, so the
		// height is set once per bind rather than every frame.
		holder.iv_bg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				holder.iv_bg.getViewTreeObserver().removeOnPreDrawListener(this);
				// On a 1080-pixel-wide screen the height becomes (int)(1080 / 2.7637796) = 390
				// pixels.
				android.view.ViewGroup.LayoutParams layoutParams = holder.iv_bg.getLayoutParams();
				// height follows the screen width at a fixed aspect ratio
				layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) / 2.7637796F);
				Log.i("image:===", layoutParams.height + "");
				holder.iv_bg.setLayoutParams(layoutParams);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tv_place;
		TextView tv_distance;

		ImageView iv_bg;
		TextView tv_content;
		// 状态
		TextView tv_signup;
		TextView tv_price;
		RelativeLayout rl_top;
	}
}
