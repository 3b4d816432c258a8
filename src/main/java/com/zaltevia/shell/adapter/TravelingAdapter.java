/*
 * Binds HotModel entries to rows inflated from item_travel, showing the title, address, image,
 * interest tags, enrollment count, distance or reservation time, and gift labels. The type given
 * at construction chooses between showing distance (non-zero) and reservation time (zero). When
 * the adapter is built with a SwipeMenuListView, each bind sets that list's menu creator from the
 * item's IsCall flag. A row whose item has no name is kept as an invisible blank with no tap
 * handler. Named rows open MerChantDtailActivity with the item id and its interest names. setData
 * replaces the contents through the base class and refreshes the list.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.model.InterestModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.view.XCRoundRectImageView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TravelingAdapter extends BaseListAdapter<HotModel> {
	public static final int ONE_REQUEST_COUNT = 10;
	public static final int ONE_SCREEN_COUNT = 8;
    private boolean isNoData;
	/**
	 * Shared by all rows and rebuilt on each tap, so it holds only the last tapped item's interest
	 * names.
	 */
	private ArrayList<String>list_interest=new ArrayList<>();
	private Context context;
	/**
	 * Set only by the constructors that take a list. getView indexes it directly, so it must cover
	 * every position the adapter reports.
	 */
	private  List<HotModel> list;
	private int mHeight;
	private SwipeMenuListView swipeMenuListView;
	/**
	 * Zero, the default for constructors without this argument, selects the reservation-time
	 * display; any other value selects distance.
	 */
	private int type;

	public TravelingAdapter(Context context) {
		super(context);
	}

	public TravelingAdapter(Context context, List<HotModel> list) {
		super(context, list);
		this.context=context;
		this.list=list;
	}
	public TravelingAdapter(Context context, List<HotModel> list,int type) {
		super(context, list);
		this.context=context;
		this.list=list;
		this.type=type;
	}
	public TravelingAdapter(Context context, List<HotModel> list,SwipeMenuListView swipeMenuListView) {
		super(context, list);
		this.context=context;
		this.list=list;
		this.swipeMenuListView=swipeMenuListView;
	}

	/**
	 * The old items are cleared before the new ones are added, and only then is the view told to
	 * redraw.
	 */
	public void setData(List<HotModel> list) {
		clearAll();
		addALL(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns size new HotModel objects, or an empty list for a zero or negative size. getView
	 * draws each such item as an invisible row when its name is empty.
	 */
	public List<HotModel> createEmptyList(int size) {
		List<HotModel> list = new ArrayList<>();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				list.add(new HotModel());
			}
		}
		return list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		Log.i("listdate:=====",""+list.size()+position);
		// convertView is reused only when it is a LinearLayout; anything else gets a fresh
		// item_travel inflation and a new holder.
		if (convertView != null && convertView instanceof LinearLayout) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater
					.inflate(R.layout.item_travel, null);
			holder = new ViewHolder();
				holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				holder.tv_person_count = (TextView) convertView.findViewById(R.id.tv_person_count);
			holder.llRootView = (LinearLayout) convertView.findViewById(R.id.ll_root_view);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.givImage = (XCRoundRectImageView) convertView.findViewById(R.id.giv_image);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ll_interest=(LinearLayout)convertView.findViewById(R.id.ll_interest);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_shop_gift = (TextView) convertView.findViewById(R.id.tv_shop_gift);
			holder.tv_order_gift = (TextView) convertView.findViewById(R.id.tv_order_gift);

			convertView.setTag(holder);
		}
		// Set only by the SwipeMenuListView constructor. The list reads the menu creator right after
		// this getView, so each row gets the menu of its own item.
		if (swipeMenuListView!=null){
			if (list.get(position).getIsCall()==1){
				swipeMenuListView.setMenuCreator(ShellHelper.getSensor(context));
			}else {
				swipeMenuListView.setMenuCreator(null);
			}
		}
		// Each gift label shows only for applied items whose gift text is non-null and non-empty;
		// every other case hides it.
		if (list.get(position).isApply()){

			if (list.get(position).getShopGift()!=null){
				if (!"".equals(list.get(position).getShopGift())){
					holder.tv_shop_gift.setVisibility(View.VISIBLE);
				}else {
					holder.tv_shop_gift.setVisibility(View.GONE);
				}
			}else {
				holder.tv_shop_gift.setVisibility(View.GONE);
			}

			if (list.get(position).getOrderGift()!=null){
				if (!"".equals(list.get(position).getOrderGift())){
					holder.tv_order_gift.setVisibility(View.VISIBLE);
				}else {
					holder.tv_order_gift.setVisibility(View.GONE);
				}
			}else {
				holder.tv_order_gift.setVisibility(View.GONE);
			}
		}else {
			holder.tv_shop_gift.setVisibility(View.GONE);
			holder.tv_order_gift.setVisibility(View.GONE);
		}

		if (list.get(position).getReservationCreatedAt()!=0){
			Log.i("types:",DateUtils.time(list.get(position).getReservationCreatedAt())+"");
		}

		// With type 0, the time view shows a reservation label when ReservationCreatedAt is
		// non-zero and is hidden otherwise.
		if (type!=0){
			holder.tv_distance.setVisibility(View.VISIBLE);
		}else {
			holder.tv_distance.setVisibility(View.GONE);
			if (list.get(position).getReservationCreatedAt()!=0){
				holder.tv_time.setVisibility(View.VISIBLE);
				holder.tv_time.setText("预约时间:"+DateUtils.time(list.get(position).getReservationCreatedAt()));
			}else {
				holder.tv_time.setVisibility(View.GONE);
			}
		}
		final HotModel entity = getItem(position);
		// 当是加载更多时，内容区域为空
		holder.llRootView.setVisibility(View.VISIBLE);
		// TextUtils.isEmpty treats null and "" alike, so either one produces a blank row.
		if (TextUtils.isEmpty(entity.getName())) {
			holder.llRootView.setVisibility(View.INVISIBLE);
			// a recycled row drops the named item's tap
			convertView.setOnClickListener(null);
		} else {
			String title = entity.getName();

			//清空集合保证数据的一致
			holder.ll_interest.removeAllViews();
			Log.i("result:==",""+entity.getShopICTList());

			// One LayoutParams object is shared by every tag in the loop, so each tag gets the
			// same 10-pixel side margins.
			if (entity.getShopICTList()!=null&&entity.getShopICTList().size()>0){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				for (int i = 0; i <entity.getShopICTList().size() ; i++) {
					InterestModel model_interest=entity.getShopICTList().get(i);
					TextView textView = new TextView(context);
					textView.setTextSize(12);
					textView.setPadding(10,0,10,2);
					layoutParams.setMargins(10, 0, 10, 0);
					textView.setGravity(Gravity.CENTER);
					textView.setLeft(20);
					textView.setTextColor(context.getResources().getColor(R.color.font_black_4));
					textView.setText(model_interest.getIctName());
					textView.setLayoutParams(layoutParams);
					holder.ll_interest.addView(textView);
				}
			}
			Log.i("distance:",(int) entity.getDistance()+"");

			// Distance is hidden when the app's latitude or longitude, truncated to an int, is 0,
			// or when the distance itself truncates to 0 (for example 0.6). Above 1000 it shows
			// kilometres with up to two decimals, so 1534.0 gives "1.53km". At 1000 or less it
			// shows whole metres, so 850.7 gives "850m".
			if ((int)(ShellApplication.getInstance().getLat()) == 0||(int)(ShellApplication.getInstance().getLon()) == 0||(int) entity.getDistance()==0){
				holder.tv_distance.setVisibility(View.GONE);
			}else {
				if (entity.getDistance()>1000){
					DecimalFormat df = new DecimalFormat(".##");
					holder.tv_distance.setText(df.format(entity.getDistance()/1000)+"km");
				}else {
					holder.tv_distance.setText((int) entity.getDistance()+"m");
				}
			}

			// The enrollment count is hidden at zero; a count of 5 gives "已报名5人".
			if (entity.getEnrollQuantity()==0){
				holder.tv_person_count.setVisibility(View.GONE);
			}else {
				holder.tv_person_count.setVisibility(View.VISIBLE);
				holder.tv_person_count.setText("已报名"+entity.getEnrollQuantity()+"人");
			}

			holder.tvTitle.setText(title);
			holder.tv_content.setText(entity.getAddress());
			// The show-image request below targets the same view and is started last, so Glide
			// shows its result in place of this one.
			if (entity.getImages()!=null){
				if (entity.getImages().split(",").length>0){
					Glide.with(context)
							.load(entity.getImages().split(",")[0])
							.placeholder(R.drawable.lodind)
							.error(R.drawable.lodind)
							.into(holder.givImage);
				}
			}
			// The URL is the item's show image with Api.Image appended.
			Glide.with(context)
					.load(entity.getShowImage()+ Api.Image)
					.placeholder(R.drawable.lodind)
					.error(R.drawable.lodind)
					.into(holder.givImage);
			// Interest names are collected at tap time from the entity captured for this bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list_interest.clear();
					if (entity.getShopICTList()!=null){
						for (int i = 0; i <entity.getShopICTList().size() ; i++) {
							InterestModel model_interest=entity.getShopICTList().get(i);
							list_interest.add(model_interest.getIctName());
						}
					}
				 Intent intent=new Intent(context,MerChantDtailActivity.class);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				 intent.putExtra("id",entity.getId());
					intent.putStringArrayListExtra("interest",list_interest);
					Log.i("id:",entity.getId()+"=="+entity.getUserId());
				 context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_distance;
		TextView tv_person_count;
		LinearLayout llRootView;
		TextView tvTitle;
		XCRoundRectImageView givImage;
		TextView tv_content;
		LinearLayout ll_interest;
		TextView tv_interest01;
		TextView tv_time;
		TextView tv_shop_gift;
		TextView tv_order_gift;
		TextView tv_interest02;
	}
}
