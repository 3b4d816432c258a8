package com.zaltevia.shell.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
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
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenu;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the shops the user has collected, in pages of 10, with pull-down to reload, pull-up to
 * load the next page and a swipe menu to cancel a collection.
 */
public class ShangpuCollectionFragment extends Fragment{
	private PullToRefreshSwipeMenuListView mSwipeListView;
	private TravelingAdapter mAdapter;
	private View view;
	private List<HotModel> travelingList = new ArrayList<>();
	private int pageNum = 1;
	private SharedPreferences sharedPreferences = null;
	private String id = "";
	private HotMerchant.ShopListModel shopListModel;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shangpu, container, false);
		initView();
		// A view made again (the fragment kept) starts from page one too.
		pageNum = 1;
		initDate(true);
		return view;

	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShangpuCollectionFragment"); //统计页面
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShangpuCollectionFragment");
	}
	/**
	 * 取消收藏
	 */
	private void exitCollection(final int position) {
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<>();
		// The shop is taken at click time, so its id and the row removed on the reply are the
		// ones shown when the menu item was tapped.
		final HotModel model = travelingList.get(position);
		map.put("shop_id","" + model.getId());
		map.put("user_id", "" + id);
		map.put("isCollection", false);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONSHOP,
				ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json_result = JSON.parseObject(responseInfo.result);
						if (json_result.getIntValue("code") == 0) {
							ToastUtil.show(getActivity(), json_result.getString("msg"));
							// The shop itself is removed: the list may have been refreshed or
							// shortened before this reply arrives (a refreshed list no longer
							// holds it).
							travelingList.remove(model);
							mAdapter.notifyDataSetChanged();
						}

						Log.i("json:", json_result.toString());
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}

	private void initDate(final boolean isRefresh) {
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<>();
		map.put("user_id", "" + id);
		map.put("pageNum", pageNum);
		map.put("pageSize", 10);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_CONECTIONSHOP,
				ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The user may have left the screen before the reply came.
						if (getActivity() == null) {
							return;
						}
						JSONObject json_result = JSON.parseObject(responseInfo.result);
						// A refresh clears the old rows only once a code 0 reply arrives, so the
						// previous page stays visible while loading, and a failed request keeps it.
						if (json_result.getIntValue("code")== 0){
							if (isRefresh){
								if (travelingList.size() >0){
									travelingList.clear();
								}
							}

							shopListModel = JSON.parseObject(json_result.getString("data"),HotMerchant.ShopListModel.class);
							if (shopListModel.getList().size() > 0){
								travelingList.addAll(shopListModel.getList());
							}else if (!isRefresh){
								ToastUtil.show(getActivity(), "没有更多数据");
							}

							// The adapter holds travelingList itself, so later pages only need
							// notifyDataSetChanged rather than a new adapter.
							if (mAdapter == null){
								mAdapter = new TravelingAdapter(getActivity(), travelingList);
								mSwipeListView.setAdapter(mAdapter);
							}else{
								mAdapter.notifyDataSetChanged();
							}
							if (emptyView == null){
								emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout,null);
							}
							// The empty view is attached only when there are no rows; once set, it
							// is hidden again when rows come back.
							if (travelingList.size() == 0){
								mSwipeListView.setEmptyView(emptyView);
							}else{
								emptyView.setVisibility(View.GONE);
							}
						} else if (!isRefresh) {
							// The page not loaded is asked for again by the next pull-up.
							pageNum--;
						}
						// Called on every reply, including a non-zero code, so the pull indicator
						// never stays spinning.
						mSwipeListView.onRefreshComplete();//刷新完成
						Log.i("json:", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (!isRefresh) {
							pageNum--;
						}
						ToastUtil.show(ShellApplication.getInstance(), "网络异常，请刷新重试!");
						mSwipeListView.onRefreshComplete();//刷新完成

					}
				});
	}

	private void initView() {
		sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// id stays "" when no user id is stored, and requests are still sent with an empty
		// user_id.
		if (!"".equals(sharedPreferences.getString("id", ""))) {
			id = sharedPreferences.getString("id", "");
		}
		Log.i("id::", id+"==");
		mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
		// A view made again gets the adapter (and rows) the fragment kept.
		if (mAdapter != null) mSwipeListView.setAdapter(mAdapter);
		mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
		((SwipeMenuListView) mSwipeListView.getRefreshableView()).setMenuCreator(ShellHelper.getSensor(getActivity()));
		// listen for swipe menu item clicks
		((SwipeMenuListView) mSwipeListView.getRefreshableView())
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						switch (index) {
							//取消收藏
							case 0 :   exitCollection(position);
								break;
						}
						return true;
					}
				});

		// set SwipeListener
		((SwipeMenuListView) mSwipeListView.getRefreshableView())
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
						// swipe start
						Log.i("move:start:", "" + position);
					}

					@Override
					public void onSwipeEnd(int position) {
						// swipe end
						Log.i("move:end:", "" + position);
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
				// pageNum is raised before the request and rolled back on failure, but not on an
				// empty page, so after one the next pull-up asks for the page after it.
				pageNum++;
				initDate(false);
			}
		});


	}
}
