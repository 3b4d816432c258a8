/*
 * Shows the signed-in user's collected activities in a pull-to-refresh swipe list and lets the
 * user remove one. initView reads the user id from the "user" preferences and sets up both pull
 * directions and the swipe menu. initDate then posts user_id, pageNum and pageSize and merges the
 * returned data.list into travelingList, which SlideAdapter displays. pageNum is shared state:
 * pulling down resets it to 1 and replaces the list, while pulling up adds one and appends.
 * Removing a collection posts the row's activity_id and drops the row locally only after a code of
 * 0.
 */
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
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.SlideAdapter;
import com.zaltevia.shell.model.HotActiveModel;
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
 * Collected activities: 10 a page, pull down to refresh, pull up for more, swipe left to uncollect.
 * The list and (un)collecting share URL_COLLECTIONACTIVITY: without activity_id it answers the list.
 */
public class ActiveFragment extends Fragment {
    /**
     * The inflated root, kept so initView can find the child views in it.
     */
    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    private SlideAdapter mAdapter;
    /**
     * Owned here and handed to SlideAdapter, which reads the same list. Adding, clearing or
     * removing here and then calling notifyDataSetChanged updates the rows.
     */
    private List<HotActiveModel> travelingList = new ArrayList<>();
    /**
     * Page number of the next request. It starts at 1 to match the first load.
     */
    private int pageNum = 1;
    /**
     * User id from the preferences, or "" when none is stored. It is sent as user_id in every
     * request.
     */
    private String id = "";
    /**
     * Created on the first successful load and reused after that.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_active, container, false);
        // initView must run first, because it sets id and mSwipeListView, which initDate reads.
        initView();
        initDate(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActiveFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActiveFragment");
    }

    /**
     * position is the index into travelingList that the swipe menu reports.
     */
    private void exitCollection(final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("activity_id", "" + travelingList.get(position).getId());
        map.put("user_id", "" + id);
        // isCollection false marks the request as an uncollect.
        map.put("isCollection", false);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONACTIVITY,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // The row is removed only on code 0, and the server's msg is shown only
                        // then. Any other code leaves the list as it is.
                        if (json_result.getIntValue("code") == 0) {
                            ToastUtil.show(getActivity(), json_result.getString("msg"));
                            // remove(int) removes by index, since position is an int.
                            travelingList.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                        Log.i("json:", json_result.toString());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The toast uses the application context, which outlives the fragment.
                        ToastUtil.show(ShellApplication.getInstance(), "网络异常，请重试");
                    }
                });
    }

    /**
     * isRefresh true means the result replaces the list, as on the first load or a pull down.
     * false means the result is appended, as on a pull up.
     */
    private void initDate(final boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", "" + id);
        // pageNum and pageSize go out as form strings such as "1" and "10" through
        // loadNetWorkPost.
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONACTIVITY,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // On a refresh the old rows are cleared as soon as the response parses,
                        // before its code is checked.
                        if (isRefresh && travelingList.size() > 0) {
                            travelingList.clear();
                        }
                        if (json_result.getIntValue("code") == 0) {
                            // data must be an object holding list. Each element is parsed again
                            // from its JSON text into a HotActiveModel.
                            JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    travelingList.add(JSON.parseObject(jsonArray.getString(i), HotActiveModel.class));
                                }
                            } else if (!isRefresh) {
                                ToastUtil.show(getActivity(), "没有更多数据");
                            }
                            // tag "2": rows show the activity's state
                            if (mAdapter == null) {
                                // The adapter is created once, on the first successful load. Later
                                // loads only notify it, because it shares travelingList.
                                mAdapter = new SlideAdapter(getActivity(), travelingList, "2");
                                mSwipeListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (emptyView == null) {
                                // Inflated without a parent, and setEmptyView places it.
                                emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null);
                            }
                            // An empty list hands the empty view to the list view, otherwise the
                            // empty view is hidden.
                            if (travelingList.size() == 0) {
                                mSwipeListView.setEmptyView(emptyView);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                        // Called on success for any code and also on failure, so the pull
                        // indicator stops.
                        mSwipeListView.onRefreshComplete();
                        Log.i("json:", responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(ShellApplication.getInstance(), "网络异常，请刷新重试!");
                        mSwipeListView.onRefreshComplete();
                    }
                });
    }

    private void initView() {
        // The id read here is the only user identity the requests carry.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        id = sharedPreferences.getString("id", "");
        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // BOTH turns on both pull down and pull up.
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        SwipeMenuListView swipeMenuListView = (SwipeMenuListView) mSwipeListView.getRefreshableView();
        swipeMenuListView.setMenuCreator(ShellHelper.getSensor(getActivity()));
        swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the single delete item from ShellHelper.getSensor.
                if (index == 0) {
                    exitCollection(position);
                }
                return false;
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 before the request makes a refresh reload from the first page.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, and its rows are appended to the list.
                pageNum++;
                initDate(false);
            }
        });
    }
}
