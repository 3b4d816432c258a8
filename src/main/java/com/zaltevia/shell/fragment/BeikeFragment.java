package com.zaltevia.shell.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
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
import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MessageActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.SocialMainAdapter;
import com.zaltevia.shell.interfaces.OnGoodsListener;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The circle: posts (paged, likes), the way to "my" circle, and the unread check: with unread replies it
 * broadcasts ACTION to MainActivity (type 1 shows the red dot, 0 hides it).
 */
public class BeikeFragment extends Fragment {
    private View view;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    private SocialMainAdapter mAdapter;
    private List<CicileModel> articles = new ArrayList<CicileModel>();
    private View emptyView;
    private int pageNum = 1;
    private String user_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_beike, container, false);
        initView();
        initDate(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BeikeFragment");
        readUser();
        checkUnread();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BeikeFragment");
    }

    private void readUser() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("id", "");
    }

    private void initView() {
        readUser();
        mSwipeListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listview);
        mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        ListView listView = mSwipeListView.getRefreshableView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.font_black_6)));
        listView.setDividerHeight(10);
        mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                initDate(true);
                checkUnread();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                initDate(false);
            }
        });
        // my circle: posts I wrote and posts I joined
        view.findViewById(R.id.tv_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(user_id)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                }
            }
        });
    }

    /**
     * Circle posts
     */
    private void initDate(final boolean isRefresh) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_FIND_ALL_CICEL,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("json:", responseInfo.result);
                        if (isRefresh && articles.size() > 0) {
                            articles.clear();
                        }
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray = json_result.getJSONObject("data").getJSONArray("list");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    articles.add(JSON.parseObject(jsonArray.getString(i), CicileModel.class));
                                }
                            } else if (!isRefresh) {
                                ToastUtil.show(getActivity(), "没有更多数据");
                            }
                        }
                        if (mAdapter == null) {
                            mAdapter = new SocialMainAdapter(getActivity(), articles, new OnGoodsListener() {
                                @Override
                                public void onClick(int position) {
                                    setGood(position);
                                }

                                @Override
                                public void onDelete(int position) {
                                }
                            });
                            mSwipeListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null);
                        }
                        if (articles.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        mSwipeListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(ShellApplication.getInstance(), "网络异常，请刷新重试!");
                        mSwipeListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Like; logged out goes to login first
     */
    private void setGood(final int position) {
        if ("".equals(user_id)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("circle_id", articles.get(position).getId());
        map.put("user_id", user_id);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_GOOD,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        int code = json_result.getIntValue("code");
                        if (code == 0) {
                            CicileModel model = articles.get(position);
                            model.setLikeQuantity(model.getLikeQuantity() + 1);
                            model.setLikes(true);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(getActivity(), json_result.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(ShellApplication.getInstance(), "网络异常，请重试");
                    }
                });
    }

    /**
     * Unread circle replies: data.count above 0 shows the red dot in MainActivity
     */
    private void checkUnread() {
        if ("".equals(user_id)) {
            sendPoint(0);
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_MY_UNREAD_CIRCLE,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            sendPoint(json_result.getJSONObject("data").getIntValue("count") > 0 ? 1 : 0);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    private void sendPoint(int type) {
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent(MainActivity.ACTION).putExtra("type", type));
        }
    }
}
