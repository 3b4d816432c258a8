/*
 * Shows one user's orders requested with status 1 in a pull-to-refresh list that loads ten rows
 * per page, and lets a row be deleted from its swipe menu. initView reads the stored user id and
 * wires the pull, swipe-menu and click listeners. initDate posts the page request and merges the
 * reply into travelingList, which the adapter, delete and the click handler all read. pageNum is
 * shared state: pull-down and onResume set it to 1, pull-up raises it before the load, and a
 * failed load lowers it back. Tapping a row opens MerChantDtailActivity with the ids that row's
 * type needs.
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

public class ShangpuFragment01 extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up the list inside it, so it must be set
     * before initView runs.
     */
    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    private SlideAdapter mAdapter;
    /**
     * Rows in display order; a refresh replaces them, a pull-up appends to them, and delete
     * removes single orders from them.
     */
    private List<Order> travelingList = new ArrayList<>();
    private SharedPreferences sharedPreferences = null;
    /**
     * Stored user id sent with every request; it stays empty when none is saved.
     */
    private String id = "";
    /**
     * One-based page index sent to the server; each page holds up to ten orders.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_shangpu, container, false);
        // initView must run first because the reply callback uses mSwipeListView and the user id
        // that it sets.
        initView();
        initDate(true);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        pageNum=1;
        // Reloads the first page each time the fragment resumes. On first display this follows the
        // request from onCreateView, but each reply clears the list before adding rows, so rows
        // are not doubled.
        initDate(true);
        MobclickAgent.onPageStart("ShangpuFragment1");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShangpuFragment1");
    }

    /**
     * Placeholder shown when the list is empty; inflated once on the first reply and reused after
     * that.
     */
    private View emptyView;

    /**
     * Posts one page request. With isRefresh true a successful reply replaces the list with page
     * pageNum; with false it appends that page. Results arrive in the callbacks below.
     */
    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
                Map<String, Object> map = new HashMap<>();

                map.put("user_id", "" + id);//用户id
                map.put("status", 1);
                map.put("pageNum",pageNum);//页码编号
                map.put("pageSize", 10);//单页面条数

        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDORDER_IDANDSTATUS,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The list is cleared only once a reply arrives, so a failed refresh keeps
                        // the old rows on screen.
                        if (isRefresh&&travelingList.size() > 0) {
                            travelingList.clear();
                        }
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // A code other than 0 adds no rows; a refresh with such a code has still
                        // cleared the list above.
                        if(json_result.getIntValue("code") == 0){
                            JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Order order = JSON.parseObject(jsonArray.getString(i), Order.class);
                                    travelingList.add(order);
                                }
                            } else if (!isRefresh) {
                                // An empty page on a pull-up only shows a notice, and pageNum is
                                // not lowered here.
                                ToastUtil.show(getActivity(), "没有更多数据");
                            }
                        } else if (!isRefresh) {
                            // The page not loaded is asked for again by the next pull-up.
                            pageNum--;
                        }
                        // The adapter is built on the first reply, whether or not its code is 0,
                        // and is bound to travelingList; later replies only notify it.
                        if (mAdapter == null) {
                            mAdapter = new SlideAdapter(getActivity(), travelingList, 2, null);
                            mSwipeListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        if(emptyView == null){
                            emptyView = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_no_data_layout, null);
                        }
                        // With no rows the placeholder becomes the list's empty view; once rows
                        // exist it is hidden.
                        if (travelingList.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }


                        // Ends the pull indicator for whichever direction started the load; the
                        // failure path does the same.
                        mSwipeListView.onRefreshComplete();
                        Log.i("json:", responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Example: a pull-up has raised pageNum to 2 and the request fails, so
                        // pageNum drops back to 1 and the next pull-up asks for page 2 again.
                        // Refreshes leave it at 1.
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
     * Asks the server to delete the order at the given list index and drops that order from the
     * list when the reply code is 0. Other codes change nothing, and a failed request only shows a
     * toast.
     */
    private void delete(final int position) {
        HttpUtils httpUtils = new HttpUtils();
                Map<String, Object> map = new HashMap<>();

                map.put("user_id", "" + id);//用户id
                // The order is taken at request time and the callback removes that same order,
                // so a refresh in between cannot make it remove another row.
                final Order order = travelingList.get(position);
                // Both ids are sent as strings.
                map.put("order_id", "" + order.getOrder_id());//订单id
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_DELETEORDER,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i("json:", "" + responseInfo.result);
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if(json_result.getIntValue("code") == 0){
                            // Index is the one given by the swipe menu, without the header offset
                            // used by item clicks; the order read there is removed.
                            travelingList.remove(order);
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        ToastUtil.show(getActivity(), "删除失败，请重试");
                    }

                }
        );

    }

    /**
     * Reads the saved user id, then configures the pull-to-refresh list: both pull directions, the
     * swipe menu built by ShellHelper, and listeners for the menu, the pulls and row clicks.
     */
    private void initView() {

        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The id is read only when a non-empty one is stored; otherwise id keeps its empty
        // default.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }

        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // BOTH enables pull-down refresh and pull-up paging, and the listener below serves both.
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        ((SwipeMenuListView) mSwipeListView.getRefreshableView()).setMenuCreator(ShellHelper.getSensor(getActivity()));
        ((SwipeMenuListView) mSwipeListView.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.i("position:", "" + index);
                switch (index) {
                    // Only menu button 0 acts; it deletes the swiped row.
                    case 0://删除
                        delete(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return true;
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to page 1 before refreshing, so the next pull-up asks for page 2.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                 // Raised before the request and lowered again if the load fails, so the next
                 // pull-up asks for the same page.
                 pageNum++;
                initDate(false);
            }
        });
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MerChantDtailActivity.class);
                // Click positions are offset by one header row, so the order sits at position - 1;
                // for example, the first order arrives as position 1.
                intent.putExtra("tradeNo", travelingList.get(position - 1).getTradeNo());
                // A shop order passes its shop id with type 1, and an activity order passes its
                // activity id with type 2; any other type sends only tradeNo.
                if ("shop".equals(travelingList.get(position - 1).getType())) {
                    intent.putExtra("type", 1);
                    intent.putExtra("id", travelingList.get(position - 1).getShop_id());
                } else if ("activity".equals(travelingList.get(position - 1).getType())) {
                    intent.putExtra("type", 2);
                    intent.putExtra("activity_id", travelingList.get(position - 1).getActivity_id());
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
