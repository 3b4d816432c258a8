/*
 * Shows the signed-in user's own comments in a pull-to-refresh list, ten per page, and opens the
 * commented merchant's detail screen when a row is tapped. onCreateView inflates the layout,
 * initView reads the stored user id and wires the list, and then page one is requested.
 * initCommentdate POSTs pageNum, pageSize and user_id. Its reply fills list_comment, binds or
 * notifies an OptionAdapter and toggles the empty view. Pull-down resets pageNum to 1, pull-up
 * raises it first, and a failed pull-up lowers it again, so the field always names the last page
 * kept.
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
import com.zaltevia.shell.adapter.OptionAdapter;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * One-based page index; pull-down resets it to 1 and pull-up adds one before requesting, taken
     * back when that request fails.
     */
    private int pageNum = 1;
    /**
     * Root view inflated in onCreateView and searched by initView, so it has to be set before
     * initView runs.
     */
    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    /**
     * Comments shown so far; pull-ups append, and a refresh empties it only when its reply
     * arrives.
     */
    private List<HotMerchant.CommentModel> list_comment;
    private SharedPreferences sharedPreferences = null;
    /**
     * Empty unless the "user" preferences store a non-empty "id"; it is posted as is on every
     * request.
     */
    private String user_id = "";
    /**
     * Created lazily on the first successful reply, then only notified on later ones.
     */
    private OptionAdapter adapter;
    /**
     * No-data placeholder, inflated once and reused across replies.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frgment_mycomment, container, false);
        initView();
        // Must follow initView, which creates the list object and finds the view the loader uses.
        initCommentdate(true);
        return view;
    }

    public void onResume() {
        super.onResume();
        // Starts an analytics page named after this fragment; onPause ends the same name.
        MobclickAgent.onPageStart("MyCommentFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCommentFragment");
    }

    /**
     * loading my comment date
     */
    private void initCommentdate(final boolean isRefresh) {
        // isRefresh true replaces the rows, false appends the page held in pageNum. Example:
        // pageNum 4, pull-up makes it 5, the server answers with a non-zero code, and pageNum
        // returns to 4 so the same page is asked for next time.
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("user_id", user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST()
                        + Api.URL_MY_COMMENT,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A reply reaching a fragment that has left its activity is dropped.
                        if (getActivity() == null) return;
                        // Clearing only after a reply means a failed refresh keeps the previous
                        // rows visible.
                        if (isRefresh)
                            list_comment.clear();
                        JSONObject json_result = JSON
                                .parseObject(responseInfo.result);
                        Log.i("comment:", json_result+"");
                        // Rows are read from data.list only when code is 0; each element is parsed
                        // into a CommentModel. An empty page adds nothing and does not change
                        // pageNum.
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
                            // Takes back the pull-up's increment; refreshes never change pageNum
                            // here.
                            pageNum--;
                        }
                        // Later replies reuse the adapter and only call notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new OptionAdapter(getActivity(),
                                    list_comment);
                            mSwipeListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }
                        // An empty list gets the placeholder as its empty view; otherwise the
                        // placeholder is hidden.
                        if (list_comment.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Stops the pull indicator on every success path.
                        mSwipeListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed pull-up steps the page back; the rows stay as they were and a
                        // toast asks for a retry.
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
        // A missing or empty id leaves user_id as the empty string.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        list_comment = new ArrayList<HotMerchant.CommentModel>();
        mSwipeListView = (PullToRefreshSwipeMenuListView) view
                .findViewById(R.id.listview);
        // BOTH enables pulling from the top to reload page one and from the bottom to load the
        // next page.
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
        // This listener is replaced right after by setOnItemClickListener(this), because a
        // ListView keeps only one item click listener.
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtil.show(getActivity(), i + "");
            }
        });
        mSwipeListView.getRefreshableView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(getActivity(), MerChantDtailActivity.class);
        // NEW_TASK starts the detail screen as a new task where the system requires it, and
        // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Logs the shop id found at the shifted index along with the raw position.
        Log.i("result:::",list_comment.get(position-1).getShopId()+"=="+position);
        // The list reports positions one higher than the index in list_comment, so a tap at
        // position 1 opens list_comment.get(0)'s shop.
        intent.putExtra("id",list_comment.get(position-1).getShopId());
        startActivity(intent);
    }
}
