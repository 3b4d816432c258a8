/*
 * Shows the current user's comments as a paged list that can be pulled down or up to reload, and
 * opens a merchant detail screen for a tapped row. onCreateView inflates the layout and calls
 * initView, which reads the user id and wires the pull gestures to initCommentdate; then the first
 * page is loaded. initCommentdate posts pageNum, a page size of 10 and user_id, and on reply fills
 * list_comment, which the adapter shares. pageNum is state shared by the gestures and the
 * callbacks.
 */
package com.zaltevia.shell.fragment;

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

/**
 * 我的参加
 */

public class MActiveOptionFragment extends Fragment implements AdapterView.OnItemClickListener{
    private  PullToRefreshSwipeMenuListView mSwipeListView;
    private View view;
    private MessageAdapter adapter;
    /**
     * Rows behind the list, made anew in initView; while an adapter holds it, it is only cleared
     * and appended to, never replaced.
     */
    private List<HotMerchant.CommentModel> list_comment;
    /**
     * One-based page sent to the server: pull-down resets it to 1 and pull-up increments it.
     */
    private int pageNum=1;
    private SharedPreferences sharedPreferences=null;
    /**
     * Stays an empty string when the "id" preference is missing or empty, and is still sent as is.
     */
    private String user_id="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.frgment_mycomment,container,false);
        initView();
        // A view made again (the fragment kept) starts from page one too.
        pageNum=1;
        initCommentdate(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MActiveOptionFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MActiveOptionFragment");
    }


    /**
     * Inflated on the first reply and reused afterwards.
     */
    private View emptyView;
    /**
     * isRefresh true replaces the list with the reply's rows; false appends them as the next page.
     */
    private void initCommentdate(final boolean isRefresh){
        HttpUtils httpUtils = new HttpUtils();
        Map<String,Object> map = new HashMap<>();
        map.put("pageNum",pageNum);
        map.put("pageSize",10);
        map.put("user_id",user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+ Api.URL_MY_ACTIVITY_LEAVIND_MESSAGE, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The user may have left the screen before the reply came.
                if (getActivity() == null) {
                    return;
                }
                // Clearing only once a reply arrives keeps the old rows visible while a refresh is
                // in flight; a refresh whose code is not 0 still clears, leaving the list empty.
                if (isRefresh){
                    list_comment.clear();
                }
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                Log.i("comment:",""+json_result);
                if (json_result.getIntValue("code")==0){
                    // With code 0 the rows sit at data.list, and each element is parsed again from
                    // its JSON string into a CommentModel. An empty page adds nothing and keeps
                    // pageNum where pull-up left it.
                    JSONArray jsonArray_comment = json_result.getJSONObject("data").getJSONArray("list");
                    if (jsonArray_comment.size()>0){
                        for (int i = 0; i < jsonArray_comment.size(); i++) {
                            list_comment.add(JSON.parseObject(jsonArray_comment.getString(i), HotMerchant.CommentModel.class));
                        }

                    }
                } else if (!isRefresh) {
                    // The page not loaded is asked for again by the next pull-up.
                    pageNum--;
                }
                // The adapter shares list_comment, so later responses only need
                // notifyDataSetChanged (initView makes a new list and drops the adapter).
                if (adapter == null) {
                    adapter = new MessageAdapter(getActivity(), list_comment);
                    mSwipeListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null);
                }
                // A refresh that returns no rows sets the no-data layout as the list's empty view;
                // once rows exist that layout is hidden.
                if (list_comment.size() == 0){
                    mSwipeListView.setEmptyView(emptyView);
                }else{
                    emptyView.setVisibility(View.GONE);
                }

                // Reached for every reply, so the pull indicator stops in both directions.
                mSwipeListView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed load of page 3 steps pageNum back to 2, so the next pull-up asks for
                // page 3 again; a failed refresh leaves pageNum at 1 and keeps the old rows.
                if (!isRefresh) {
                    pageNum--;
                }
                mSwipeListView.onRefreshComplete();
                ToastUtil.show(MActiveOptionFragment.this.getActivity(),"网络异常，请刷新重试!");
            }
        });
    }

    private void initView() {
                // Read once per created view; a later empty "id" leaves the previous user_id in
                // place.
                sharedPreferences=getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
                if (!"".equals(sharedPreferences.getString("id",""))){
                    user_id=sharedPreferences.getString("id","");
                }
        list_comment=new ArrayList<>();
        // A view made again gets a new adapter on this new list at the first reply.
        adapter=null;
         mSwipeListView=(PullToRefreshSwipeMenuListView)view.findViewById(R.id.listview);
                // Enables both gestures: pull-down for a refresh, pull-up for the next page.
                mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
                mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNum=1;
                        initCommentdate(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The page number advances before the request and is rolled back when
                        // it fails.
                        pageNum=pageNum+1;
                        initCommentdate(false);
                    }
                });
                mSwipeListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(), MerChantDtailActivity.class);
        // The inner ListView's position is taken as one past the row index, so a tap at position 1
        // reads list_comment entry 0.
        intent.putExtra("activity_id",list_comment.get(position-1).getActivityId());
        startActivity(intent);

    }
}
