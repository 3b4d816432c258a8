/*
 * Lists the signed-in user's orders with status 56, ten orders per page. The list offers pull-down
 * reload, pull-up paging, swipe-to-delete and tap-to-open details. The flow matches
 * ShangpuFragment03: initView reads the user id and attaches the listeners, and initDate posts the
 * query for the current pageNum. The reply callback rebuilds or extends travelingList and
 * refreshes one lazily created SlideAdapter, here created with argument 5. deleteOrder and the row
 * click handler read the same list, so their positions refer to whatever rows the last reply left.
 * Analytics page start and end are reported under the name "ShangpuFragment4".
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

/**
 * Declares the item click interface, but the list's row clicks go to the anonymous listener
 * attached in initView.
 */
public class ShangpuFragment04 extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    private SlideAdapter mAdapter;
    /**
     * Backing list for the adapter. Load replies, deletes and row clicks all share it, and it is
     * never reassigned.
     */
    private List<Order> travelingList = new ArrayList<Order>();
    private SharedPreferences sharedPreferences = null;
    private SwipeMenuListView swipeMenuListView;
    /**
     * The user id from preferences, or "" when none is stored. It is sent as user_id with every
     * request.
     */
    private String id = "";
    /**
     * Next page to request, starting at 1. Pull-down and onResume reset it, pull-up raises it, and
     * a failed append lowers it again.
     */
    private int pageNum = 1;
    /**
     * Inflated lazily with no parent and shown only while the list has no rows.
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
        // Every resume reloads page 1, which also happens right after onCreateView on first
        // display.
        pageNum = 1;
        initDate(true);
        MobclickAgent.onPageStart("ShangpuFragment4");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume.
        MobclickAgent.onPageEnd("ShangpuFragment4");
    }

    /**
     * @Description: 获取订单数据
     */
    private void initDate(final boolean isRefresh) {
        // The isRefresh flag tells the callback whether to replace the rows or append to them. The
        // caller must set pageNum first.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", id + "");
        // Filters by status 56 and asks for ten orders per page.
        map.put("status", 56);
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDORDER_IDANDSTATUS, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing before the code check means a reload whose reply has a nonzero code
                // shows no rows.
                if (isRefresh) {
                    if (travelingList.size() > 0) {
                        travelingList.clear();
                    }
                }
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                    // Each array element is parsed on its own into an Order and added to the end
                    // of the list.
                    if (jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Order order = JSON.parseObject(jsonArray.getString(i), Order.class);
                            travelingList.add(order);
                        }
                    } else {
                        // Only an append with an empty page reports that no more data exists. A
                        // reload relies on the empty view instead.
                        if (!isRefresh) {
                            ToastUtil.show(getActivity(), "没有更多数据");
                        }
                    }
                } else if (!isRefresh) {
                    // The page not loaded is asked for again by the next pull-up.
                    pageNum--;
                }

                // The first reply creates the adapter over travelingList. Every later reply only
                // calls notifyDataSetChanged.
                if (mAdapter == null) {
                    mAdapter = new SlideAdapter(getActivity(), travelingList, 5, swipeMenuListView);
                    mSwipeListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_no_data_layout, null);
                }
                // When rows exist the empty view is hidden, and when none exist it is attached to
                // the list.
                if (travelingList.size() == 0) {
                    mSwipeListView.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Ends the refresh animation whether the call was a reload or an append.
                mSwipeListView.onRefreshComplete();
                Log.i("json:", responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!isRefresh) {
                    // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
                    // same page. Pulling from page 1 to 2 and failing returns pageNum to 1.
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
        // Captures the order now, using the swipe menu's index directly as the list index.
        final Order order = travelingList.get(position);
        map.put("order_id", order.getOrder_id());
        map.put("user_id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_DELETEORDER, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Only a reply with code 0 removes the row. Other codes leave the list unchanged
                // and show no toast.
                if (json_result.getIntValue("code") == 0) {
                    // The order read when the request was sent is removed, so a refresh that
                    // completes in between cannot make it remove another row.
                    travelingList.remove(order);
                    mAdapter.notifyDataSetChanged();
                    ToastUtil.show(getActivity(), "删除成功");
                }
                Log.i("json:", json_result.toString());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure leaves the row in place.
                ToastUtil.show(getActivity(), "网络异常，请重试");
            }
        });
    }

    /**
     * @Description: 初始化控件
     */
    private void initView() {
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Only a non-empty stored id replaces the default empty string.
        if (!("").equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }
        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // Enables both pull-down to reload and pull-up to load the next page.
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        swipeMenuListView = (SwipeMenuListView) mSwipeListView.getRefreshableView();
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Closes the open swipe menu, sends the delete, and returns true so the click
                // counts as handled.
                swipeMenuListView.smoothCloseMenu();
                deleteOrder(position);
                return true;
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts over from page 1 and replaces the rows.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up raises pageNum before the request, and the callbacks lower it again on
                // failure.
                pageNum++;
                initDate(false);
            }

        });
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                Intent intent;
                // Rows are looked up at position - 1, so list position 1 maps to travelingList
                // index 0. Orders with status 1 open merchant details, and all other statuses open
                // order details.
                if (travelingList.get(position - 1).getStatus() == 1) {// 状态为1，跳转到商家详情
                    intent = new Intent(getActivity(), MerChantDtailActivity.class);
                    intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
                    // A "shop" order also passes its shop id, and an "activity" order passes its
                    // activity id. Any other type passes only tradeNo.
                    if ("shop".equals(travelingList.get(position - 1).getType())) {
                        intent.putExtra("type", 1);
                        intent.putExtra("id", travelingList.get(position - 1).getShop_id());
                    } else if ("activity".equals(travelingList.get(position - 1).getType())) {
                        intent.putExtra("type", 2);
                        intent.putExtra("activity_id", travelingList.get(position - 1).getActivity_id());
                    }
                } else {// 其他状态，跳转到订单详情
                    intent = new Intent(getActivity(), OrderDetailsActivity.class);
                    // The verification code is passed only when it is present and not empty.
                    if (null != travelingList.get(position - 1).getVcode() && !("").equals(travelingList.get(position - 1).getVcode())) {
                        intent.putExtra("vCode", travelingList.get(position - 1).getVcode());
                    }
                    intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
                    // The type extra is 1 for shop orders and 2 for activity orders. Other types
                    // pass no type.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
