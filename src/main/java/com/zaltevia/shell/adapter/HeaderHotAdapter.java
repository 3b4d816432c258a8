/*
 * Binds HotRecomment entries into rows with a title and an image, using each entry's id as a
 * drawable resource id. That id supplies both the title's left icon and the image Glide loads, so
 * every id must name a drawable. After each bind, the image height is set from the screen width on
 * the row's next pre-draw.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;
import com.zaltevia.shell.model.HotRecomment;
import com.zaltevia.shell.util.ScreenUtils;

import java.util.List;

public class HeaderHotAdapter extends BaseListAdapter<HotRecomment> {
	private Context context;

	public HeaderHotAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public HeaderHotAdapter(Context context, List<HotRecomment> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_hot, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.givImage = (ImageView) convertView.findViewById(R.id.giv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HotRecomment entity = getItem(position);

		holder.tvTitle.setText(entity.getTitle());
		// getId is read as a drawable resource id, not a record key; an id naming no drawable
		// makes getDrawable throw.
		Drawable drawable = context.getResources().getDrawable(entity.getId());
		// Bounds use the drawable's minimum size so the icon keeps its intrinsic dimensions beside
		// the title.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// 只有左上右下四个方向的图片，Drawabled的四个参数必须赋值,否则不显示。
		holder.tvTitle.setCompoundDrawables(drawable, null, null, null);
		holder.givImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				holder.givImage.getViewTreeObserver().removeOnPreDrawListener(this);
				// On a 1080-pixel-wide screen the height becomes (int)(1080 / 3.21) = 336 pixels.
				ViewGroup.LayoutParams layoutParams = holder.givImage.getLayoutParams();
				// height follows the screen width at a fixed aspect ratio
				layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) / 3.21F);
				Log.i("heitht:",
						holder.givImage.getWidth() + "==" + ScreenUtils.getScreenWidth(context) + "==" + layoutParams.height);

				holder.givImage.setLayoutParams(layoutParams);
				return true;
			}
		});
		// The same resource serves as source and placeholder, so the row never shows a blank image
		// while loading.
		Glide.with(mContext).load(entity.getId()).placeholder(entity.getId()).into(holder.givImage);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		ImageView givImage;
	}

}
