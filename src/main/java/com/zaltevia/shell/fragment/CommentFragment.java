package com.zaltevia.shell.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.zaltevia.shell.adapter.OptionAdapter;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.SlideDetailsLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The constructor takes arguments, so the lint check for a no-argument fragment constructor is
 * suppressed; shop_id and slideDetailsLayout are set only through this constructor. The system
 * re-creates the fragment through the empty one: shop_id is then 0 and the list shows no comments.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment {
    private View                                   view;
    private int                                    shop_id;
    private SlideDetailsLayout                     slideDetailsLayout;
    private PullToRefreshSwipeMenuListView         pullToRefreshSwipeMenuListView;
    private OptionAdapter                          adapter;
    private List<HotMerchant.CommentModel>         list_comment;

    private int                                    pageNum = 1;

    public CommentFragment() {
    }

    public CommentFragment(int shop_id, SlideDetailsLayout slideDetailsLayout) {
        this.shop_id = shop_id;
        this.slideDetailsLayout = slideDetailsLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is shared with a web view variant, so initView hides that web view and shows
        // only the list.
        this.view = inflater.inflate(R.layout.fragment_details, container, false);
        initView();
        // A view made again (the fragment kept) starts from page one too.
        pageNum = 1;
        initDate();
        initCommentDate();
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentFragment");
    }

    private void initCommentDate() {

    }

    private void initView() {
        view.findViewById(R.id.webView).setVisibility(View.GONE);
        pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listView);
        // Only the pull-up gesture is enabled, so the list loads further pages from the end and is
        // never refreshed by pulling down.
        pullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list_comment = new ArrayList<>();
        // A view made again gets a new adapter on this new list at the first reply.
        adapter = null;
        pullToRefreshSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarts paging from the first page. The next response is still appended to
                // list_comment.
                pageNum = 1;
                initDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances to the next page before the request, so pageNum always names the page
                // being fetched; a failed request steps it back.
                pageNum++;
                initDate();
            }
        });
        pullToRefreshSwipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    Log.d("ListView", "##### 滚动到顶部 #####");
                }
            }
        });
    }

    /**
     * Requests one page of comments, 10 per page, for shop_id and page pageNum. Results are
     * appended to list_comment, which is never cleared.
     */
    private void initDate() {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        // shop_id is sent as a decimal string, for example 42 becomes "42".
        map.put("shop_id", shop_id + "");
        Log.i("shop_id", shop_id + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FIND_COMMENTBYSHOPID, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The user may have left the screen before the reply came.
                if (getActivity() == null) {
                    return;
                }
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                Log.i("comment:", json_result + "");
                // Only code 0 adds rows. Any other code adds nothing and steps pageNum back, but
                // the adapter, the empty view and the refresh indicator are still updated below.
                if (json_result.getIntValue("code") == 0) {
                    JSONArray jsonArray_comment = json_result.getJSONObject("data").getJSONArray("list");
                    if (jsonArray_comment.size() > 0) {
                        for (int i = 0; i < jsonArray_comment.size(); i++) {
                            list_comment.add(JSON.parseObject(jsonArray_comment.getString(i), HotMerchant.CommentModel.class));
                        }
                    }
                } else {
                    // The page not loaded is asked for again by the next pull-up.
                    pageNum--;
                }
                // The adapter is built on the first response and keeps a reference to
                // list_comment. Later responses only need notifyDataSetChanged to show appended
                // rows.
                if (adapter == null) {
                    adapter = new OptionAdapter(getActivity(), list_comment);
                    pullToRefreshSwipeMenuListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (list_comment.size() == 0) {
                    pullToRefreshSwipeMenuListView.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null));
                } else {
                    // This clears the empty view on the inner ListView, which is where the wrapper
                    // placed it.
                    pullToRefreshSwipeMenuListView.getRefreshableView().setEmptyView(null);
                }
                // Ends the pull animation. Without this call the loading footer stays visible.
                pullToRefreshSwipeMenuListView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                pageNum--;
                pullToRefreshSwipeMenuListView.onRefreshComplete();
            }
        });
    }
}
