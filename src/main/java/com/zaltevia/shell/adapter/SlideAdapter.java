/*
 * Renders one of three data sets in a list (articles, orders or activity entries), chosen by which
 * constructor filled its list. getCount, getItem and getView all test the lists in the same order:
 * articles first, then orders, then activity entries. getView inflates a layout only for a new
 * row, caches its child views in a ViewHolder through setTag, and rebinds text, images and click
 * listeners on every call. Clicks open a web page (after posting a browse record), a detail page,
 * or the pay, refund or comment screens. For orders, the type passed in picks the label scheme,
 * and under type 1 each order's status picks the label.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.ApplyRefundActivity;
import com.zaltevia.shell.activity.CommentActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.PayActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.HotActiveModel;
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.view.XCRoundRectImageView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one of the three lists is non-null, according to which constructor built the adapter, and
 * that list decides the layout, the bound views and the click target of every row.
 */
public class SlideAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Orders shown with list_order; paired with type and the swipe list view from the first
	 * constructor.
	 */
	private List<Order> travelingList;
	private List<Article> articles;
	/**
	 * Activity entries shown with item_travel; tag decides which extra fields are visible.
	 */
	private List<HotActiveModel> travelingLists;
	/**
	 * Compared only against "1" and "2"; any other value leaves the layout's default visibility.
	 */
	private String tag;
	/**
	 * Order label scheme; getView handles 1 to 5, and any other value sets no status text or
	 * style.
	 */
	private int type;
	/**
	 * May be null, in which case the per-row swipe menu setup is skipped.
	 */
	private SwipeMenuListView swipeMenuListView;

	/**
	 * Order constructor: articles and travelingLists stay null, so every method takes the order
	 * branch.
	 */
	public SlideAdapter(Context context, List<Order> travelingList,
			int type, SwipeMenuListView swipeMenuListView) {
		this.context = context;
		this.travelingList = travelingList;
		this.type = type;
		this.swipeMenuListView = swipeMenuListView;
	}

	/**
	 * Activity constructor: both other lists stay null, so the methods fall through to
	 * travelingLists.
	 */
	public SlideAdapter(Context context, List<HotActiveModel> travelingLists,
			String tag) {
		this.context = context;
		this.travelingLists = travelingLists;
		this.tag = tag;
	}

	/**
	 * Article constructor; articles are tested first, so this branch wins in every method.
	 */
	public SlideAdapter(Context context, List<Article> articles) {
		this.context = context;
		this.articles = articles;
	}

	@Override
	public int getCount() {
		// Uses the same precedence as getView, so a count of 5 from articles means positions 0 to
		// 4 are all read from articles.
		return articles != null ? articles.size() : travelingList != null ? travelingList
				.size() : travelingLists.size();
	}

	@Override
	public Object getItem(int position) {
		return articles != null ? articles.get(position)
				: travelingList != null ? travelingList.get(position)
						: travelingLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not a field of the model.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps the layout it was inflated with, so the layout is chosen only when
		// a new row is made.
		if (convertView == null) {
			if (articles != null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_travel, null);
			} else {
				if (travelingList != null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_order, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_travel, null);
				}
			}

			// Only the views present in the chosen layout are looked up; holder fields for the
			// other layouts stay null.
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.givImage = (XCRoundRectImageView) convertView
					.findViewById(R.id.giv_image);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			if (articles != null) {
				holder.tv_person_count = (TextView) convertView
						.findViewById(R.id.tv_person_count);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_distance = (TextView) convertView
						.findViewById(R.id.tv_distance);
			} else {
				if (travelingList != null) {
					holder.tv_days = (TextView) convertView
							.findViewById(R.id.tv_days);
					holder.tv_status = (TextView) convertView
							.findViewById(R.id.tv_stutas);
					holder.tv_price = (TextView) convertView
							.findViewById(R.id.tv_price);
					holder.tv_yanzheng = (TextView) convertView
							.findViewById(R.id.tv_yanzheng);
				} else {
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.tv_person_count = (TextView) convertView
							.findViewById(R.id.tv_person_count);
					holder.tv_interest = (TextView) convertView
							.findViewById(R.id.tv_interest);
					holder.tv_distance = (TextView) convertView
							.findViewById(R.id.tv_distance);

					// This visibility is set once, when the row is inflated, and is not reapplied
					// when the row is recycled.
					if ("1".equals(tag)) {
						holder.tv_interest.setVisibility(View.VISIBLE);
						holder.tv_time.setVisibility(View.VISIBLE);
					} else if ("2".equals(tag)) {
						holder.tv_time.setVisibility(View.VISIBLE);
					}
				}
			}
			// Storing the holder lets recycled rows skip the findViewById lookups below.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Visibility is reset on every bind because a recycled row may have been shown in another
		// state.
		if (articles != null) {
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_person_count.setVisibility(View.GONE);
			holder.tv_distance.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.GONE);
			// Only the first comma-separated entry is loaded, with Api.Image appended; for
			// "a.jpg,b.jpg" the URL is "a.jpg" + Api.Image.
			if (articles.get(position).getTitleImage() != null)
				Glide.with(context)
						.load(articles.get(position).getTitleImage()
								.split(",")[0] + Api.Image)
						.placeholder(R.drawable.lodind)
						.error(R.drawable.lodind).into(holder.givImage);
			holder.tvTitle.setText(articles.get(position).getTitle());

			// Joins the source, a space and the comment count, followed by the comment label.
			holder.tv_time.setText(articles.get(position).getFrom() + " "
					+ articles.get(position).getCommentQuantity() + "评论");
			// A fresh listener on each bind captures the final position, so a recycled row opens
			// its current article.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The browse record is posted asynchronously and never awaited, so the
						// page opens whether or not the post succeeds.
						addBrowse(articles.get(position).getId());
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("articleUrl", articles.get(position)
								.getArticleUrl());
						intent.putExtra("title", articles.get(position)
								.getTitle());
						intent.putExtra("hot_article_id", articles.get(position)
								.getId());
						intent.putExtra("isCollection", articles.get(position)
								.isCollection());
						// Lets WebActivity tell a launch from this list apart from other launches;
						// the collection flag is passed with it.
						intent.putExtra("is_from_hot", true);
						Log.i("icCollection:000:",articles.get(position).getId()+"=="+articles.get(position)
								.isCollection());
						context.startActivity(intent);

				}
			});
		} else {
			if (travelingList == null) {
				final HotActiveModel entity = travelingLists.get(position);
				String title = entity.getTitle();
				// Tag "1" shows the creation time, formatted by DateUtils.times.
				if ("1".equals(tag)) {
					holder.tv_time.setText(DateUtils.times(entity.getCreatedAt()));
				} else if ("2".equals(tag)) {
					// Tag "2" hides distance and head count, which are not used for this tag.
					holder.tv_distance.setVisibility(View.GONE);
					holder.tv_person_count.setVisibility(View.GONE);
					Log.i("active:", entity.getBusinessHours()+"");
					holder.tv_time.setText("活动时间:"
							+entity.getBusinessHours());
					holder.tv_time.setText(entity.getStatusStr());
				}

				holder.tvTitle.setText(title);
				holder.tv_content.setText(entity.getAddress());
				// The image URL is the show image with Api.Image appended; the placeholder also
				// serves as the error image.
				Glide.with(context).load(entity.getShowImage() + Api.Image)
						.placeholder(R.drawable.lodind)
						.error(R.drawable.lodind).into(holder.givImage);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								MerChantDtailActivity.class);
						intent.putExtra("activity_id", entity.getId());
						// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
						// Activity; the detail screen is also kept out of the recents list.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						context.startActivity(intent);
						Log.i("acvitiy:", entity.getId() + "");
					}
				});
			} else {
				final Order entity = travelingList.get(position);
				// The menu creator is set on the whole list view, not on the row: statuses 1, 4
				// and 6 get the menu from ShellHelper.getSensor, and any other status clears it.
				if (swipeMenuListView != null){
					if(entity.getStatus() == 1 || entity.getStatus() == 4 || entity.getStatus() == 6)
					swipeMenuListView.setMenuCreator(ShellHelper.getSensor(context));
					else
					swipeMenuListView.setMenuCreator(null);
				}
				String title = entity.getName();
				holder.tvTitle.setText(title);
				// The price is the money value prefixed with the currency sign, e.g. 12.5 shows as
				// ￥12.5.
				holder.tv_price.setText("￥" + entity.getMoney());
				Glide.with(context)
						.load(entity.getShowImage() + Api.Image)
						.placeholder(R.drawable.lodind).into(holder.givImage);
				// The order creation time goes through DateUtils.timess, not the times method used
				// for activity entries.
				holder.tv_time.setText(DateUtils.timess(entity.getOrder_create_at()));
				// shown again, as a recycled refunded row has it hidden
				holder.tv_days.setVisibility(View.VISIBLE);
				// Default handler: status 1 opens PayActivity with the order and stores its name
				// as the application subject, status 2 opens the refund screen, and any other
				// status does nothing. Several cases below replace this listener.
				holder.tv_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (entity.getStatus() == 1) {
							context.startActivity(new Intent(context,
									PayActivity.class).putExtra("orderInfo",
									entity));
							ShellApplication.getInstance().setSubject(
									entity.getName());
						} else if (entity.getStatus() == 2) {
							context.startActivity(new Intent(context,
									ApplyRefundActivity.class).putExtra(
									"orderInfo", entity));
						}
					}
				});
				// Type 1 labels each order by its status; types 2 to 4 use one fixed label and
				// action for every row; type 5 labels only statuses 5 and 6.
				switch (type) {
				case 1:
					switch (entity.getStatus()) {
					case 1:
						holder.tv_status.setText("付款得贝壳币");
						// View.setBackground exists only from API 16, so older devices keep the
						// previous background while the text color below still changes.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
						break;
					case 2:
						// Replaces the default listener; it opens the refund screen, the same
						// action the default gives for status 2.
						holder.tv_status.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								context.startActivity(new Intent(context,
										ApplyRefundActivity.class).putExtra(
										"orderInfo", entity));
							}
						});
						holder.tv_status.setText("申请退款");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
						break;
					case 3:
						holder.tv_status.setText("评价得贝壳币");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
						break;
					case 4:
						holder.tv_status.setText("已评价");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context.getResources()
											.getDrawable(
													R.drawable.text_half_center_border));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.font_black_3));
						break;
					case 5:
						holder.tv_status.setText("处理中");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
						break;
					case 6:
						holder.tv_status.setText("已退款");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status.setBackground(context
									.getResources().getDrawable(
											R.drawable.text_half_center_border));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.font_black_3));
						// Refunded orders hide the days view; the reset above shows it again for
						// the next row bound to this view.
						holder.tv_days.setVisibility(View.GONE);
						break;
					// Status 7 shows no label, as a new row has none.
					case 7:
						holder.tv_status.setText("");
						// Resource id 0 removes the background; the text color left from any
						// earlier bind is not reset.
						holder.tv_status.setBackgroundResource(0);
						break;
					}
					break;
				case 2:
					// Every row gets the pay label whatever its status, but a tap still follows
					// the default listener's status check.
					holder.tv_status.setText("付款得贝壳币");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						holder.tv_status
								.setBackground(context
										.getResources()
										.getDrawable(
												R.drawable.text_half_center_border_orange));
					holder.tv_status.setTextColor(context.getResources()
							.getColor(R.color.tab_selected));
					break;
				case 3:
					holder.tv_status.setText("申请退款");
					// Unlike the default listener, this opens the refund screen for any status.
					holder.tv_status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,
									ApplyRefundActivity.class).putExtra(
									"orderInfo", entity));
						}
					});
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						holder.tv_status
								.setBackground(context
										.getResources()
										.getDrawable(
												R.drawable.text_half_center_border_orange));
					holder.tv_status.setTextColor(context.getResources()
							.getColor(R.color.tab_selected));
					break;
				case 4:
					holder.tv_status.setText("评价得贝壳币");
					// The comment screen gets the shop id, product name and trade number of the
					// order.
					holder.tv_status.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									CommentActivity.class);
							intent.putExtra("shop_id", entity.getShop_id());
							intent.putExtra("name", entity.getName());
							intent.putExtra("tradeNo", entity.getTradeNo());
							context.startActivity(intent);
						}
					});
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						holder.tv_status
								.setBackground(context
										.getResources()
										.getDrawable(
												R.drawable.text_half_center_border_orange));
					holder.tv_status.setTextColor(context.getResources()
							.getColor(R.color.tab_selected));
					break;
				case 5:
					// Status 6 gets the grey refunded style and status 5 the orange processing
					// style.
					if (entity.getStatus() == 6) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context.getResources()
											.getDrawable(
													R.drawable.text_half_center_border));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.font_black_3));
						holder.tv_status.setText("已退款");
					} else if (entity.getStatus() == 5) {
						holder.tv_status.setText("处理中");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
					} else {
						// Any other status gets only the orange style; its text is not set here.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							holder.tv_status
									.setBackground(context
											.getResources()
											.getDrawable(
													R.drawable.text_half_center_border_orange));
						holder.tv_status.setTextColor(context.getResources()
								.getColor(R.color.tab_selected));
					}
					break;
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so rebinding avoids repeated lookups; which fields are filled
	 * depends on the layout chosen in getView.
	 */
	private static class ViewHolder {
		public TextView tv_status;
		public TextView tv_days;
		public TextView tvTitle, tv_time;
		public XCRoundRectImageView givImage;
		public TextView tv_price;
		TextView tv_day;
		TextView tv_interest01;
		TextView tv_interest02;
		TextView tv_yanzheng;
		TextView tv_content, tv_person_count, tv_distance, tv_interest;
	}

	/**
	 * Sends the article id as a POST to the host URL plus Api.RUL_ADDBROSER, with parameters built
	 * by ShellHelper.loadNetWorkPost; both callbacks are empty, so the outcome is ignored.
	 */
	private void addBrowse(String id) {
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		// String concatenation turns a null id into the text "null" instead of failing.
		map.put("id", id + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
				.getInstance().getURL_HOST()
				+ Api.RUL_ADDBROSER, ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException e, String s) {
					}
				});
	}
}
