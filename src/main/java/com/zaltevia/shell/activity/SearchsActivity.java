/*
 * Shows a paged, pull-to-refresh list of shops for one category id passed in by the launching
 * intent. initView reads the "type" and "title" extras and wires the list so that pulling down
 * reloads page 1 and pulling up asks for the next page. initDate posts the category id, the page
 * number, a page size of 10 and the app's stored latitude and longitude, then merges the returned
 * shops into list_hot, which the adapter displays. The shared pageNum field and the isRefresh flag
 * decide whether a response replaces or extends the list.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import com.zaltevia.shell.adapter.TargGirdViewAdpater;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.model.InterestModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchsActivity extends BaseActivity {
	private TextView tv_title;
	private List<InterestModel> list_targ; // 列表数据
	private PullToRefreshSwipeMenuListView lv_recommend;
	private TargGirdViewAdpater targAdapter;// 标签
	private TravelingAdapter listAdapter;
	private TagFlowLayout gridView_targ;
	private View emptyView;

	/**
	 * Category id from the "type" extra, 0 when absent; sent to the server as "ic_id".
	 */
	private int type = 0;
	/**
	 * One-based page counter shared by both pull directions: pull-down resets it to 1, pull-up
	 * increments it before the request, and a failed pull-up decrements it again.
	 */
	private int pageNum = 1;
	private Intent intent;
	private HotMerchant.ShopListModel shopListModel;
	/**
	 * Accumulates shops across pages; this same list instance is handed to the adapter, so
	 * notifyDataSetChanged is enough to show later changes.
	 */
	private List<HotModel> list_hot = new ArrayList<HotModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchs);
		initView();
		// The first load counts as a refresh of page 1.
		initDate(true);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchsActivity");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchsActivity");
	}

	/***************************************** 初始化相关信息 **********************************************/
	private void initView() {
		intent = getIntent();
		type = intent.getIntExtra("type", 0);
		String title = intent.getStringExtra("title");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		lv_recommend = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_recommend);
		// BOTH enables pull-down and pull-up, so each gesture reaches its own callback below.
		lv_recommend.setMode(PullToRefreshBase.Mode.BOTH);
		lv_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum = 1;
				initDate(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNum += 1;
				initDate(false);
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_targ = new ArrayList<InterestModel>();
	}

	/********************************** 获取网络数据量信息 ********************************/
	private void initDate(final boolean isRefresh) {
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ic_id", type);
		map.put("pageNum", pageNum);
		map.put("pageSize", 10);
		map.put("lat", ShellApplication.getInstance().getLat());
		map.put("lng", ShellApplication.getInstance().getLon());
		httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GETSHOPLISTBYICID, ShellHelper.loadNetWorkPost(map),
		        new RequestCallBack<String>() {
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
				        // Old rows are dropped only on a refresh, and only once a response has
				        // arrived, so they stay visible until then.
				        if (isRefresh && list_hot.size() > 0) {
					        list_hot.clear();
				        }
				        JSONObject json_result = JSON.parseObject(responseInfo.result);
				        // A code other than 0 leaves list_hot untouched, but the adapter, empty
				        // view and spinner below are still updated.
				        if (json_result.getIntValue("code") == 0) {
					        shopListModel = JSON.parseObject(json_result.getString("data"), HotMerchant.ShopListModel.class);
					        if (shopListModel != null) {
						        if (shopListModel.getList().size() > 0) {
							        list_hot.addAll(shopListModel.getList());
						        } else {
							        // An empty page on pull-up means the end was reached and a
							        // toast says so; an empty refresh stays silent and falls
							        // through to the no-data view.
							        if (!isRefresh) {
								        ToastUtil.show(getApplicationContext(), "没有更多数据");
							        }
						        }
					        }
				        }
				        // The adapter is built once, on the first response, with mode 1; every
				        // later response only notifies it.
				        if (listAdapter == null) {
					        listAdapter = new TravelingAdapter(getApplicationContext(), list_hot, 1);
					        lv_recommend.setAdapter(listAdapter);
				        } else {
					        listAdapter.notifyDataSetChanged();
				        }
				        if (emptyView == null) {
					        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
				        }
				        // When nothing is loaded, a freshly inflated no-data layout becomes the
				        // list's empty view.
				        if (list_hot.size() == 0) {
					        lv_recommend.setEmptyView(LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null));
				        } else {
					        emptyView.setVisibility(View.GONE);
				        }
				        // Ends the pull animation for both directions.
				        lv_recommend.onRefreshComplete();
			        }

			        @Override
			        public void onFailure(HttpException e, String msg) {
				        // The pull-to-refresh spinner must be released on failure too, or the list
				        // stays stuck in its loading state; a failed pull-up takes back its page.
				        lv_recommend.onRefreshComplete();
				        if (!isRefresh) pageNum--;
				        ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
			        }
		        });
	}
}
