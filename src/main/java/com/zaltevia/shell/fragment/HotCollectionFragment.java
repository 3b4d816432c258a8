/*
 * Lists the current user's collected hot articles page by page and lets a swipe menu remove an
 * article from the collection. initView reads the user id from the "user" preferences and wires
 * the list; initDate posts that id with pageNum and a page size of 10 and fills travelingList,
 * which the lazily made SlideAdapter shows. Pull-down reloads page one and replaces the rows,
 * pull-up appends the next page, and a failed or rejected load-more steps pageNum back. Choosing
 * menu index 0 on a swiped row calls exitCollection, which removes the article locally only after
 * the server answers code 0.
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
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.SlideAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenu;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotCollectionFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View                               view;
    private PullToRefreshSwipeMenuListView     mSwipeListView;
    private SlideAdapter                       mAdapter;
    /**
     * Shared by the adapter and both requests; rows are added, cleared and removed in place so the
     * adapter always shows this list.
     */
    private List<Article>               travelingList = new ArrayList<>();
    private int                                pageNum       = 1;
    /**
     * Holds the last article parsed; each parsed article is also added to travelingList.
     */
    private Article articleModel;
    private SharedPreferences                  sharedPreferences = null;
    /**
     * User id read from preferences; it stays empty when none is stored and is then sent as an
     * empty user_id.
     */
    private String                             id                = "";
    /**
     * Inflated once, from the application context, on the first code 0 reply.
     */
    private View                               emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shangpu, container, false);
        initView();
        // A view made again (the fragment kept) starts from page one too.
        pageNum = 1;
        initDate(true);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotCollectionFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotCollectionFragment");
    }


    /**
     * position is the travelingList index passed by the swipe menu; the article is read at tap
     * time and sent with its id, the user id and isCollection false.
     */
    private void exitCollection(final int position) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        final Article article = travelingList.get(position);
        map.put("hot_article_id", article.getId() + "");
        map.put("user_id", id + "");
        map.put("isCollection", false);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTION_HOT_ACTIVE, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    // The article tapped is removed itself: the list may have changed between
                    // the tap and the response (a refreshed list no longer holds it).
                    travelingList.remove(article);
                    mAdapter.notifyDataSetChanged();
                    // The toast shows the msg text from the server's reply.
                    ToastUtil.show(getActivity(), json_result.getString("msg"));
                }
                Log.i("json:", json_result.toString());
            }

            // A failed request changes nothing and shows nothing, so the row stays in the list.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * isRefresh true replaces the rows with page 1; false appends the page held in pageNum.
     */
    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", id + "");
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTION_HOT, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Clearing happens once a code 0 response arrives, so a refresh that fails or
                // returns a nonzero code keeps the rows shown.
                if (json_result.getIntValue("code") == 0) {
                    if (isRefresh && travelingList.size() > 0) {
                        travelingList.clear();
                    }
                    JSONArray jsonarry = json_result.getJSONObject("data").getJSONArray("list");
                    if (jsonarry.size() > 0) {
                        for (int i = 0; i < jsonarry.size(); i++) {
                            articleModel = JSON.parseObject(jsonarry.getString(i), Article.class);
                            travelingList.add(articleModel);
                        }
                    } else {
                        // An empty page shows the toast only on load-more; a refresh with no rows
                        // falls through to the empty view.
                        if (!isRefresh) {
                            ToastUtil.show(getActivity(), "没有更多数据");
                        }
                    }
                    // The adapter is built on the first code 0 reply; later replies only notify
                    // it.
                    if (mAdapter == null) {
                        mAdapter = new SlideAdapter(getActivity(), travelingList);
                        mSwipeListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (emptyView == null) {
                        emptyView = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_no_data_layout, null);
                    }
                    // With no rows the empty view is attached; with rows it is hidden instead of
                    // detached.
                    if (travelingList.size() == 0) {
                        mSwipeListView.setEmptyView(emptyView);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else if (!isRefresh) {
                    // The page not loaded is asked for again by the next pull-up.
                    pageNum--;
                }
                // Ends the pull indicator for code 0 and nonzero codes alike.
                mSwipeListView.onRefreshComplete();
                Log.i("json:", responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only load-more steps pageNum back; a refresh already asked for page 1.
                if (!isRefresh) {
                    pageNum--;
                }
                // The toast uses the application context rather than the activity.
                ToastUtil.show(ShellApplication.getInstance(), "网络异常，请刷新重试!");
                mSwipeListView.onRefreshComplete();
            }
        });
    }

    private void initView() {
        // initView runs from onCreateView, while the fragment is attached, so getActivity()
        // returns the host here.
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // An empty stored id leaves id as the empty string.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }
        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        // A view made again gets the adapter (and rows) the fragment kept.
        if (mAdapter != null) mSwipeListView.setAdapter(mAdapter);
        // BOTH: pull-down reloads page 1, pull-up asks for the next page.
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Taps only show the position in a toast; a second such listener is set on the inner list
        // further down.
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.show(getActivity(), "=====" + position);
            }
        });

        ((SwipeMenuListView) mSwipeListView.getRefreshableView()).setMenuCreator(ShellHelper.getSensor(getActivity()));

        ((SwipeMenuListView) mSwipeListView.getRefreshableView()).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Only menu index 0 removes the collection; other indexes do nothing but still
                // report the click as handled.
                switch (index) {
                    case 0:
                        Log.i("icCollection:", "-------------------------");
                        exitCollection(position);
                        break;
                }
                return true;
            }
        });
        ((SwipeMenuListView) mSwipeListView.getRefreshableView()).setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            // Swipe start and end are only logged with the row position.
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                Log.i("move:start:", position + "");
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
                Log.i("move:end:", position + "");
            }
        });
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the replacing load starts again from the first page.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is advanced before the request, so each pull-up fetches the next page
                // (rolled back when the request fails).
                pageNum++;
                initDate(false);
            }
        });
        // Set on the inner ListView; a tap shows its raw position i in a toast.
        mSwipeListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ToastUtil.show(getActivity(), "+++++++" + i);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
