/*
 * Shows the signed-in user's shop messages in a pull-to-refresh list, ten per page, and opens a
 * merchant's detail screen when a row is tapped. onCreateView inflates the layout, then initView
 * reads the stored user id, finds the list and wires the pull gestures, and then page one is
 * requested. Every load goes through initCommentdate. It POSTs pageNum, pageSize and user_id, and
 * on reply it fills list_comment, binds or notifies the adapter and shows or hides the empty view.
 * Both gestures share the pageNum field: each sets it before calling the loader, and a failed
 * pull-up steps it back.
 */
package com.zaltevia.shell.fragment;

import android.app.Activity;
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
import com.zaltevia.shell.adapter.MessageAdapter;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MShopOptionFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * One-based page index sent to the server; reset to 1 on pull-down and bumped by one on
     * pull-up, taken back when that pull-up fails.
     */
    private int pageNum = 1;
    /**
     * Root view from onCreateView; initView looks the list up inside it, so it must be assigned
     * before initView runs.
     */
    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    /**
     * Rows shown so far, in server order; pull-ups append to it, and a refresh empties it only
     * once its reply arrives.
     */
    private List<HotMerchant.CommentModel> list_comment;
    private SharedPreferences sharedPreferences = null;
    /**
     * Stays empty unless the "user" preferences hold a non-empty "id"; it is sent unchanged with
     * every request.
     */
    private String user_id = "";
    /**
     * Built on the first successful reply; later replies only notify it instead of building a new
     * one.
     */
    private MessageAdapter adapter;
    /**
     * Placeholder shown when there are no rows, inflated once on the first successful reply and
     * reused afterwards.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frgment_mycomment, container, false);
        initView();
        // Runs after initView because the loader needs list_comment and mSwipeListView to exist
        // already.
        initCommentdate(true);
        return view;
    }
    public void onResume() {
        super.onResume();
        // Opens an analytics page under this fragment's name; onPause closes the same name, so the
        // two calls stay paired.
        MobclickAgent.onPageStart("MShopOptionFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MShopOptionFragment");
    }
    /**
     * loading shop message data
     */
    private void initCommentdate(final boolean isRefresh) {
        // With isRefresh true the reply replaces the list; with false it is appended as the page
        // named by pageNum. Example: with pageNum at 2, a pull-up sets 3; if that request fails or
        // returns a non-zero code, pageNum goes back to 2, so the next pull-up asks for page 3
        // again.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("user_id", user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST()
                        + Api.URL_MY_SHOPLEAVIND_MESSAGE,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A reply reaching a fragment that has left its activity is dropped.
                        if (getActivity() == null) return;
                        // Clearing waits for the reply, so a refresh that fails leaves the old
                        // rows on screen.
                        if (isRefresh)
                            list_comment.clear();
                        JSONObject json_result = JSON
                                .parseObject(responseInfo.result);
                        Log.i("comment:", json_result+"");
                        // Only code 0 reads data.list, and each element is parsed into a
                        // CommentModel and appended. An empty page adds nothing and leaves pageNum
                        // unchanged.
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray_comment = json_result
                                    .getJSONObject("data")
                                    .getJSONArray("list");
                            if (jsonArray_comment.size() > 0) {
                                for (int i = 0; i < jsonArray_comment.size(); i++) {
                                    list_comment.add(JSON.parseObject(
                                            jsonArray_comment.getString(i),
                                            HotMerchant.CommentModel.class));
                                }
                            }
                        } else if (!isRefresh) {
                            // Undoes the increment made by the pull-up; on a refresh pageNum is
                            // already 1 and stays there.
                            pageNum--;
                        }
                        if (adapter == null) {
                            adapter = new MessageAdapter(getActivity(),
                                    list_comment);
                            mSwipeListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }
                        // With no rows the placeholder is set as the list's empty view; once rows
                        // exist it is hidden.
                        if (list_comment.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Ends the pull animation on every success path, whatever the code was.
                        mSwipeListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Same rollback as a non-zero code; the list is left untouched and a toast
                        // asks the user to refresh and retry.
                        if (!isRefresh) pageNum--;
                        mSwipeListView.onRefreshComplete();
                        ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
                    }
                });
    }

    /**
     * initializtion view
     */
    private void initView() {
        sharedPreferences = getActivity()
                .getSharedPreferences("user", Activity.MODE_PRIVATE);
        // A missing or empty id keeps user_id as the empty string it started with.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        list_comment = new ArrayList<HotMerchant.CommentModel>();
        mSwipeListView = (PullToRefreshSwipeMenuListView) view
                .findViewById(R.id.listview);
        // BOTH allows pulling from the top, which reloads page one, and from the bottom, which
        // loads the next page.
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        mSwipeListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNum = 1;
                        initCommentdate(true);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNum++;
                        initCommentdate(false);
                    }
                });
        mSwipeListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(getActivity(), MerChantDtailActivity.class);
        // The reported position is one more than the row's index: a tap at position 3 opens the
        // shop of list_comment.get(2). The shop id travels as the "id" extra.
        intent.putExtra("id",list_comment.get(position-1).getShopId());
        startActivity(intent);
    }
}
