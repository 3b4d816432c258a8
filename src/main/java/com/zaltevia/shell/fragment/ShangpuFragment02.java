/*
 * Shows one user's orders requested with status 2 in a pull-to-refresh list loaded ten rows per
 * page, with swipe-to-delete and tap-through to a detail screen. initView reads the stored user id
 * and attaches the menu, pull and click listeners. initDate posts a page request whose reply
 * replaces or extends travelingList, the list that deleteOrder and the click handler also index.
 * pageNum is shared state: onResume and pull-down reset it to 1, pull-up raises it first, and a
 * failed load lowers it. Which detail screen opens depends on each row's own status, not on the
 * status 2 sent in the request.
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

public class ShangpuFragment02 extends Fragment implements AdapterView.OnItemClickListener {

    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    /**
     * Inner menu list, kept so it can be handed to the adapter and used to close an open menu
     * before a delete.
     */
    private SwipeMenuListView swipeMenuListView;
    private SlideAdapter mAdapter;
    /**
     * Rows in display order: refreshes replace them, pull-ups extend them and deleteOrder trims
     * them.
     */
    private List<Order> travelingList = new ArrayList<>();
    private SharedPreferences sharedPreferences = null;
    /**
     * Saved user id sent with each request; it is empty when none is stored.
     */
    private String id = "";
    /**
     * One-based page number; each request asks for up to ten orders.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_shangpu, container, false);
        // The order of these calls matters: the reply callback relies on mSwipeListView and
        // swipeMenuListView, which initView sets.
        initView();
        initDate(true);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        pageNum=1;
        // Each resume reloads page 1. Together with onCreateView, the first display sends two
        // refresh requests, but each reply clears the list before adding rows, so rows are not
        // doubled.
        initDate(true);
        MobclickAgent.onPageStart("ShangpuFragment2");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShangpuFragment2");
    }

    /**
     * No-data placeholder, inflated on the first reply and reused after that.
     */
    private View emptyView;

    /**
     * Requests page pageNum. On success, true replaces travelingList and false appends to it.
     * Results come back in the callbacks below.
     */
    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();

        map.put("user_id", "" + id);//用户id
        map.put("status", 2);
        map.put("pageNum",pageNum);//页码编号
        map.put("pageSize", 10);//单页面条数

        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDORDER_IDANDSTATUS,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The list is cleared only when a reply arrives, so a failed refresh
                        // leaves the old rows visible.
                        if (isRefresh&&travelingList.size() > 0) {
                            travelingList.clear();
                        }
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // Any code but 0 adds no rows; on a pull-up it also rolls pageNum back.
                        if(json_result.getIntValue("code") == 0){
                            JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Order order = JSON.parseObject(jsonArray.getString(i), Order.class);
                                    travelingList.add(order);
                                }
                            } else if (!isRefresh) {
                                // An empty page on a pull-up only shows a notice and leaves the
                                // rows unchanged.
                                ToastUtil.show(getActivity(), "没有更多数据");
                            }
                        } else if (!isRefresh) {
                            // The page not loaded is asked for again by the next pull-up.
                            pageNum--;
                        }
                        // Created on the first reply over travelingList, with swipeMenuListView
                        // handed in; later replies only notify it.
                        if (mAdapter == null) {
                            mAdapter = new SlideAdapter(getActivity(), travelingList, 3, swipeMenuListView);
                            mSwipeListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        if(emptyView == null){
                            emptyView = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_no_data_layout, null);
                        }
                        // An empty list gets the placeholder as its empty view; otherwise the
                        // placeholder is hidden.
                        if (travelingList.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                        // Stops the pull indicator for whichever pull started the load.
                        mSwipeListView.onRefreshComplete();
                        Log.i("json:", responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Example: a pull-up raises pageNum from 3 to 4 and the request fails, so
                        // it returns to 3 and the next pull-up retries page 4.
                        if (!isRefresh) {
                            pageNum--;
                        }
                        mSwipeListView.onRefreshComplete();
                        ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
                    }

                }
        );
    }
    /**
     * Posts a delete for the order at the menu's position. On code 0 it removes that order,
     * refreshes the adapter and confirms with a toast. Any other code only logs the reply, and a
     * failed request shows a retry toast.
     */
    private void deleteOrder(final int position) {

        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();

        // Reads the row now; the reply removes that same order later, never another row if the
        // list changed in between.
        final Order order = travelingList.get(position);
        // Here order_id and user_id are put as their own values, not built into strings.
        map.put("order_id", order.getOrder_id());
        map.put("user_id", id);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST()+Api.URL_DELETEORDER,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if(json_result.getIntValue("code") == 0){
                            travelingList.remove(order);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(getActivity(), "删除成功");
                        }
                        // The reply is logged whether or not the order was deleted.
                        Log.i("json:", json_result.toString());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        ToastUtil.show(getActivity(), "网络异常，请重试");
                    }

                }
        );
    }

    /**
     * Reads the user id, then wires the list: both pull modes, the menu listener, the pull
     * listener and row clicks.
     */
    private void initView() {

        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Only a non-empty stored id replaces the empty default.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }

        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The inner SwipeMenuListView is cast once and kept in the field for the adapter and the
        // menu listener.
        swipeMenuListView=(SwipeMenuListView) mSwipeListView.getRefreshableView();
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Any menu button deletes, because index is not checked; the open menu is closed
                // first, before the request starts.
                swipeMenuListView.smoothCloseMenu();
                deleteOrder(position);
                return true;
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to page 1 before refreshing, so the following pull-up asks for page 2.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; rolled back when it fails, not after an empty page.
                pageNum++;
                initDate(false);
            }
        });
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by one header row, so the order index is position -
                // 1; for example, the first order arrives as position 1.
                Log.i("status:", "" + travelingList.get(position - 1).getStatus());
                Intent intent;
                // Rows with status 1 open MerChantDtailActivity with the shop or activity id;
                // every other status opens OrderDetailsActivity.
                if (travelingList.get(position - 1).getStatus() == 1) {
                    intent = new Intent(getActivity(), MerChantDtailActivity.class);
                    intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
                    if ("shop".equals(travelingList.get(position - 1).getType())) {
                        intent.putExtra("type", 1);
                        intent.putExtra("id", travelingList.get(position - 1).getShop_id());
                    } else if ("activity".equals(travelingList.get(position - 1).getType())) {
                        intent.putExtra("type", 2);
                        intent.putExtra("activity_id", travelingList.get(position - 1).getActivity_id());
                    }
                } else {
                    intent = new Intent(getActivity(), OrderDetailsActivity.class);
                    // vCode is sent only when it is present and non-empty. This branch sends
                    // tradeNo and type but no shop or activity id.
                    if (travelingList.get(position - 1).getVcode() != null && !"".equals(travelingList.get(position - 1).getVcode()))
                        intent.putExtra("vCode", travelingList.get(position - 1).getVcode());
                    intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
                    // Types other than shop or activity send no type extra.
                    if ("shop".equals(travelingList.get(position - 1).getType()))
                        intent.putExtra("type", 1);
                    else if ("activity".equals(travelingList.get(position - 1).getType()))
                        intent.putExtra("type", 2);
                }

                startActivity(intent);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
