/*
 * Shows the signed-in user's orders with status 0 in a pull-to-refresh list that loads ten rows
 * per page from the server. initDate posts the page request and fills the shared travelingList;
 * the adapter is built around that list once and afterwards only notified. pageNum is the shared
 * cursor: pull-down resets it to one and pull-up advances it. A swipe menu tap posts a delete and
 * drops the order on success, and a row tap opens a merchant or order-detail screen chosen by the
 * order's status and type. initView must run before initDate, because the reply handlers use the
 * list view it looks up.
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

public class ShangpuFragment extends Fragment {
    private PullToRefreshSwipeMenuListView mSwipeListView;
    private View view;
    private SlideAdapter mAdapter;
    /**
     * Rows on screen. The adapter holds this same list, so it is only changed in place (cleared,
     * appended to, removed from) and never replaced.
     */
    private List<Order> travelingList = new ArrayList<>();
    private SwipeMenuListView swipeMenuListView;
    private SharedPreferences sharedPreferences = null;
    /**
     * User id read from the "user" preferences. It stays the empty string when none is stored and
     * is sent that way.
     */
    private String id = "";
    private View emptyView;
    /**
     * One-based page last asked for; each request sends it with a page size of ten.
     */
    private int pageNum = 1;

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
        // Each resume reloads from page one. On first display this comes right after the request
        // made in onCreateView, so two page-one requests are sent.
        pageNum = 1;
        initDate(true);
        MobclickAgent.onPageStart("ShangpuFragment"); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShangpuFragment");
    }


    private void deleteOrder(final int position) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String,Object> map = new HashMap<>();
        // Taken at tap time, so the id sent belongs to the row whose menu was used; position must
        // be a valid index into travelingList.
        final Order order = travelingList.get(position);
        map.put("order_id",order.getOrder_id());
        map.put("user_id",id);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_DELETEORDER
                , ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // A non-zero code leaves the list unchanged and shows nothing to the user;
                        // only the log records the reply.
                        if (json_result.getIntValue("code") == 0){
                            // The order tapped is removed itself: a refresh arriving before this
                            // reply may have moved it (a refreshed list no longer holds it).
                            travelingList.remove(order);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(getActivity(),"删除成功");

                        }
                        Log.i("json:", json_result.toString());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(getActivity(),"网络异常，请重试");
                    }
                });
    }

    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", "" + id);
        map.put("status", 0);
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDORDER_IDANDSTATUS,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A refresh empties the list as soon as any reply arrives, before the code
                        // is checked. A refresh answered with a non-zero code therefore ends with
                        // an empty list and the empty view.
                        if (isRefresh) {
                            if (travelingList.size() > 0) {
                                travelingList.clear();
                            }
                        }
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            // Each element is parsed on its own into an Order and appended, so
                            // pull-up pages accumulate after the earlier ones.
                            JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Order order = JSON.parseObject(jsonArray.getString(i), Order.class);
                                    travelingList.add(order);
                                }
                            }else if (!isRefresh){
                                ToastUtil.show(getActivity(), "没有更多数据");
                            }
                        } else if (!isRefresh) {
                            // The page not loaded is asked for again by the next pull-up.
                            pageNum--;
                        }
                        // Created on the first reply and given the inner swipe list; later replies
                        // only notify it, since it already holds travelingList.
                        if (mAdapter == null) {
                            mAdapter = new SlideAdapter(getActivity(), travelingList, 1, swipeMenuListView);
                            mSwipeListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Inflated once from the application context and reused. It is registered
                        // as the empty view only when the list is empty, and hidden otherwise.
                        if (emptyView == null){
                            emptyView = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_no_data_layout,null);
                        }
                        if (travelingList.size() == 0){
                            mSwipeListView.setEmptyView(emptyView);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                        // Reached on every success path, whatever the code, so the pull indicator
                        // stops.
                        mSwipeListView.onRefreshComplete();//刷新完成
                        Log.i("json:", responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Undoes the pull-up's advance so the next pull-up asks for the same page;
                        // a failed refresh keeps the current rows and page one.
                        if (!isRefresh) {
                            pageNum--;
                        }
                        mSwipeListView.onRefreshComplete();//刷新完成
                        ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
                    }
                });
    }

    private void initView() {
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }
        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // BOTH turns on pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        swipeMenuListView = (SwipeMenuListView) mSwipeListView.getRefreshableView();
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Log.i("delete:", position + "==" + index);
                // Every menu item index leads to a delete; the menu is closed before the request
                // is sent.
                swipeMenuListView.smoothCloseMenu();
                deleteOrder(position);
                return true;
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the call so that initDate sends page one.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page number moves forward before the request and back if it fails, so a retried
                // pull-up asks for that page again.
                pageNum++;
                initDate(false);
            }
        });
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item positions run one ahead of travelingList: position i shows entry i - 1, so
                // the first order is at position 1.
                Log.i("types:", travelingList.get(i - 1).getType() + "");

                Intent intent;
                // Status 1 opens the merchant screen with the shop id and type 1, or with the
                // activity id and type 2. A type other than "shop" or "activity" adds neither
                // extra.
                if (travelingList.get(i - 1).getStatus() == 1) {
                    intent = new Intent(getActivity(), MerChantDtailActivity.class);
                    if ("shop".equals(travelingList.get(i - 1).getType())) {
                        intent.putExtra("id", travelingList.get(i - 1).getShop_id());
                        intent.putExtra("type", 1);
                    } else if ("activity".equals(travelingList.get(i - 1).getType())) {
                        intent.putExtra("activity_id", travelingList.get(i - 1).getActivity_id());
                        intent.putExtra("type", 2);
                    }
                } else {
                    // Other statuses open order details keyed by trade number; the verification
                    // code is added only when it is non-null and non-empty.
                    intent = new Intent(getActivity(), OrderDetailsActivity.class);
                    intent.putExtra("tradeNo", travelingList.get(i - 1).getTradeNo());
                    if (travelingList.get(i - 1).getVcode() != null && !"".equals(travelingList.get(i - 1).getVcode())) {
                        intent.putExtra("vCode", travelingList.get(i - 1).getVcode());
                    }
                    // Same type mapping as the merchant branch: 1 for "shop", 2 for "activity",
                    // nothing otherwise.
                    if ("shop".equals(travelingList.get(i - 1).getType())) {
                        intent.putExtra("type", 1);
                    } else if ("activity".equals(travelingList.get(i - 1).getType())) {
                        intent.putExtra("type", 2);
                    }
                }
                startActivity(intent);
                Log.i("index:", i + "");
            }
        });
    }


}
