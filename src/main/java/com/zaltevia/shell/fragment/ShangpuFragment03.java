/*
 * Shows the signed-in user's orders with status 3 as a list that loads ten orders per page.
 * Pull-down reloads the list, pull-up appends the next page, a swipe menu deletes an order, and a
 * tap opens its details. initView wires the list and its listeners, and initDate posts the query.
 * The reply callback fills travelingList, which the adapter, deleteOrder and the tap handler all
 * read. pageNum is the shared page cursor: callers set it before each initDate call, and failed
 * appends undo it.
 */
package com.zaltevia.shell.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.OrderDetailsActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.SlideAdapter;
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenu;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShangpuFragment03 extends Fragment {
	private View view;
	private PullToRefreshSwipeMenuListView mSwipeListView;
	private SlideAdapter mAdapter;
	/**
	 * The rows on screen. This one list object is given to SlideAdapter once, so it is only ever
	 * changed in place.
	 */
	private List<Order> travelingList = new ArrayList<Order>();
	private SharedPreferences sharedPreferences = null;
	private SwipeMenuListView swipeMenuListView;
	/**
	 * Stays empty unless the "user" preferences hold an id. It is sent as user_id with every
	 * request.
	 */
	private String id = "";
	/**
	 * Page number, starting at 1, that the next initDate call asks for.
	 */
	private int pageNum = 1;
	/**
	 * Inflated lazily on the first reply and reused for every later reply.
	 */
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangpu, container, false);
		initView();
		initDate(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting to page 1 makes the reply replace the rows, so returning to this screen shows
		// a fresh first page.
		pageNum = 1;
		initDate(true);
		// Pairs with the onPageEnd call in onPause, and both must use the same page name.
		MobclickAgent.onPageStart("ShangpuFragment3");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShangpuFragment3");
	}

	/**
	 * @Description: 获取订单数据
	 */
	private void initDate(final boolean isRefresh) {
		// When isRefresh is true the reply replaces all rows, and when false it is appended.
		// pageNum must already hold the wanted page.
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", id + "");
		map.put("status", 3);
		map.put("pageNum", pageNum);
		map.put("pageSize", 10);
		httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDORDER_IDANDSTATUS,
				ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The list is cleared before the code is checked, so a reload answered
						// with a nonzero code leaves the list empty and the empty view appears.
						if (isRefresh) {
							if (travelingList.size() > 0) {
								travelingList.clear();
							}
						}
						JSONObject json_result = JSON.parseObject(responseInfo.result);
						if (json_result.getIntValue("code") == 0) {
							JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
							if (jsonArray.size() > 0) {
								for (int i = 0; i < jsonArray.size(); i++) {
									Order order = JSON.parseObject(jsonArray.getString(i), Order.class);
									travelingList.add(order);
								}
							} else {
								// An empty page only shows a toast when appending. On a reload the
								// empty view covers that case.
								if (!isRefresh) {
									ToastUtil.show(getActivity(), "没有更多数据");
								}
							}
						} else if (!isRefresh) {
							// The page not loaded is asked for again by the next pull-up.
							pageNum--;
						}

						// The adapter is built from the first reply and bound to travelingList.
						// Later replies only notify it that the list changed.
						if (mAdapter == null) {
							mAdapter = new SlideAdapter(getActivity(), travelingList, 4, swipeMenuListView);
							mSwipeListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						if (emptyView == null) {
							emptyView = LayoutInflater.from(ShellApplication.getInstance())
									.inflate(R.layout.item_no_data_layout, null);
						}
						// setEmptyView is called only when there are no rows. When rows exist, the
						// same view is hidden instead.
						if (travelingList.size() == 0) {
							mSwipeListView.setEmptyView(emptyView);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						// Stops the pull spinner for both reloads and appends.
						mSwipeListView.onRefreshComplete();
						Log.i("json:", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (!isRefresh) {
							// The pull-up raised pageNum before sending, so undoing it here makes
							// the next pull-up ask for the same page. For example, pageNum goes
							// from 2 to 3, the request fails, and it returns to 2.
							pageNum--;
						}
						mSwipeListView.onRefreshComplete();
						ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
					}
				});
	}

	private void deleteOrder(final int position) {
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		// The order is read at send time from the row index the swipe menu reports, with no offset
		// applied.
		final Order order = travelingList.get(position);
		map.put("order_id", order.getOrder_id());
		map.put("user_id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_DELETEORDER,
				ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json_result = JSON.parseObject(responseInfo.result);
						if (json_result.getIntValue("code") == 0) {
							// The order was taken when the request was sent and only that order is
							// removed, so a refresh before this reply cannot remove another row.
							travelingList.remove(order);
							mAdapter.notifyDataSetChanged();
							ToastUtil.show(getActivity(), "删除成功");
						}
						Log.i("json:", json_result.toString());
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastUtil.show(getActivity(), "网络异常，请重试");
					}
				});
	}

	/**
	 * @Description: 初始化控件
	 */
	private void initView() {
		sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// The id is read twice from the same key, and only a non-empty value replaces the default
		// "".
		if (!("").equals(sharedPreferences.getString("id", ""))) {
			id = sharedPreferences.getString("id", "");
		}
		mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
		// BOTH enables pulling down to reload and pulling up for the next page.
		mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
		swipeMenuListView = (SwipeMenuListView) mSwipeListView.getRefreshableView();
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Closes the open menu before the delete request. Returning true marks the click
				// as handled.
				swipeMenuListView.smoothCloseMenu();
				deleteOrder(position);
				return true;
			}
		});
		mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				initDate(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				initDate(false);
			}

		});
		mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Click positions run one ahead of travelingList, so every lookup uses position -
				// 1, and a click at position 1 opens the first order. Status 1 opens merchant
				// details, and any other status opens order details.
				if (travelingList.get(position - 1).getStatus() == 1) {// 状态为1，跳转到商家详情
					intent = new Intent(getActivity(), MerChantDtailActivity.class);
					intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
					// A type that is neither "shop" nor "activity" adds no type extra, so only
					// tradeNo is passed.
					if ("shop".equals(travelingList.get(position - 1).getType())) {
						intent.putExtra("type", 1);
						intent.putExtra("id", travelingList.get(position - 1).getShop_id());
					} else if ("activity".equals(travelingList.get(position - 1).getType())) {
						intent.putExtra("type", 2);
						intent.putExtra("activity_id", travelingList.get(position - 1).getActivity_id());
					}
				} else {// 其他状态，跳转到订单详情
					intent = new Intent(getActivity(), OrderDetailsActivity.class);
					// vCode is added only when it is neither null nor empty.
					if (null != travelingList.get(position - 1).getVcode()
							&& !("").equals(travelingList.get(position - 1).getVcode())) {
						intent.putExtra("vCode", travelingList.get(position - 1).getVcode());
					}
					intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
					if ("shop".equals(travelingList.get(position - 1).getType())) {
						intent.putExtra("type", 1);
					} else if ("activity".equals(travelingList.get(position - 1).getType())) {
						intent.putExtra("type", 2);
					}
				}
				startActivity(intent);
			}
		});

	}
}
