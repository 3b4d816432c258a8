/*
 * Shows one category of articles in a pull-to-refresh list, ten per page; each instance comes from
 * newInstance with its own position. onCreate reads the stored user id and that position, and then
 * onCreateView builds the list, reloads page one and wires both pull gestures to initDate.
 * initDate POSTs the page, an empty keyword, a type of position plus one and the user id. It then
 * fills list_date and updates the adapter and the empty view. pageNum is shared by both gestures
 * and stepped back when a pull-up fails.
 */
package com.zaltevia.shell.fragment;

import android.app.Activity;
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
import com.zaltevia.shell.adapter.HotAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Zero-based position given to newInstance; requests send position+1, so position 0 asks for
     * type 1.
     */
    private int position;
    /**
     * Holds the article most recently parsed in the reply loop.
     */
    private Article articleModel;

    PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView;
    private HotAdapter mAdapter;
    private int pageNum = 1;
    private String user_id="";
    /**
     * Created with the fragment, not the view, so rows outlive a rebuilt view until the next
     * successful refresh clears them.
     */
    private List<Article> list_date=new ArrayList<Article>();
    private SharedPreferences sharedPreferences = null;
    private View emptyView;

    /**
     * onCreate reads the position from the arguments bundle set here, so instances need to be made
     * through this method.
     */
    public static NewsFragment newInstance(int position) {
        NewsFragment f = new NewsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("user", Activity.MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        // Read in onCreate, so it is set before onCreateView makes the first request.
        position = getArguments().getInt(ARG_POSITION);
    }
    /**
     * isRefresh true replaces list_date with the reply; false appends the page in pageNum.
     * Example: pageNum 3, pull-up makes it 4, a failure or non-zero code brings it back to 3.
     */
    private void initDate(final boolean isRefresh) {
        final HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("keyword", "");
        map.put("type", position+1);
        map.put("user_id", ""+user_id);
        Log.i("host:", ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                .getInstance().getURL_HOST() + Api.URL_FINDALL,ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply reaching a fragment that has left its activity is dropped.
                if (getActivity() == null) return;
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Clearing only once a reply arrives keeps the old rows when a refresh fails.
                if (list_date.size() > 0 && isRefresh) {
                    list_date.clear();
                }
                if (json_result.getIntValue("code") == 0) {
                    // Articles sit under data.article.list; if that list is absent nothing is
                    // added and pageNum stays.
                    JSONArray json_array_article = json_result.getJSONObject("data").getJSONObject("article").getJSONArray("list");
                    if (json_array_article != null) {
                        if (json_array_article.size() > 0) {
                            for (int j = 0; j < json_array_article.size (); j++) {
                                articleModel = JSON.parseObject(json_array_article.getString(j), Article.class);
                                list_date.add(articleModel);
                            }
                        } else if (!isRefresh) {
                            ToastUtil.show(getActivity(), "没有更多数据了");
                        }
                    }
                } else if (!isRefresh) {
                    // Undoes the pull-up's increment when the code is not 0.
                    pageNum--;
                }
                // The first successful reply builds and binds the adapter; later replies only
                // notify it.
                if (mAdapter == null) {
                    mAdapter = new HotAdapter(getActivity(), list_date);
                    pullToRefreshSwipeMenuListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.item_no_data_layout, null);
                }
                // No rows shows the placeholder as the empty view; otherwise the placeholder is
                // hidden.
                if (list_date.size() == 0) {
                    pullToRefreshSwipeMenuListView.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                pullToRefreshSwipeMenuListView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed pull-up steps back; the rows are kept and a toast asks the user to
                // refresh and retry.
                if (!isRefresh) pageNum--;
                pullToRefreshSwipeMenuListView.onRefreshComplete();
                ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from a
        // container.
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.hotspost_layout, null);
        pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView)view.findViewById(R.id.listView);
        // BOTH lets a pull from the top reload page one and a pull from the bottom fetch the next
        // page.
        pullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.BOTH);
        // A view made again for a surviving fragment gets the existing adapter and reloads page one.
        if (mAdapter != null) pullToRefreshSwipeMenuListView.setAdapter(mAdapter);
        pageNum = 1;
        initDate(true);
        pullToRefreshSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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

        return view;
    }
}
