/*
 * Shows a searchable, paged list of discount entries fetched from the server, with pull-down to
 * reload page one and pull-up to append the next page. Each search, pull or first view calls
 * initDate, which posts pageNum, a page size of 10 and the search key, then fills the shared
 * list_discount that the lazily made DiscountAdapter displays. A non-cancelable loading dialog is
 * opened per request and closed by the reply callbacks. Picking a city starts SelectCityActivity,
 * whose result only changes the city label; tapping a row opens the merchant detail screen for
 * that entry's id.
 */
package com.zaltevia.shell.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.zaltevia.shell.activity.SelectCityActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.adapter.DiscountAdapter;
import com.zaltevia.shell.model.DiscountModel;
import com.zaltevia.shell.model.FindModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.LoadingDialog;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends Fragment {
    private TextView                           tv_city;
    private View                               view;
    private PullToRefreshSwipeMenuListView     lv_discount;
    /**
     * Holds every loaded row; the adapter is built on this same list, so changes appear after
     * notifyDataSetChanged.
     */
    private List<FindModel>                    list_discount = new ArrayList<>();
    private DiscountAdapter adapter;
    /**
     * Page sent with the next request; reset to 1 by pull-down and search, raised by pull-up.
     */
    private int                                pageNum       = 1;
    private DiscountModel                      discountModel;
    private EditText                           et_search;
    /**
     * Inflated once on the first reply and reused by every later reply.
     */
    private View                               emptyView;
    LoadingDialog                              dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, container, false);

        initView();
        // The first load uses an empty search key and replaces any rows.
        initDate(true,"");
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FindFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindFragment");
    }

    /**
     * isRefresh decides whether the reply replaces the rows (true) or appends to them (false); key
     * is the trimmed search text.
     */
    private void initDate(final boolean isRefresh,String key) {
        // Each call opens a new dialog and stores it in dialog, so a reply dismisses whichever
        // dialog was opened last.
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("key", key);
        map.put("dc_id", 0);
        // Coordinates are sent only when at least one truncates to a nonzero int: lat 0.4 and lon
        // 0.7 both cast to 0, so neither is sent.
        if ((int)ShellApplication.getInstance().getLon() != 0 || (int)ShellApplication.getInstance().getLat() != 0) {
            map.put("lat", ShellApplication.getInstance().getLat());
            map.put("lng", ShellApplication.getInstance().getLon());
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDBY_KEY, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // On a refresh the rows are cleared as soon as any reply arrives, before the code
                // is checked, so a refresh answered with a nonzero code leaves the list empty.
                if (isRefresh) {
                    list_discount.clear();
                }
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    discountModel = JSON.parseObject(json_result.getString("data"), DiscountModel.class);
                    if (discountModel.getList().size() > 0) {
                        list_discount.addAll(discountModel.getList());
                    } else {
                        // An empty page shows the toast only when appending.
                        if (!isRefresh) {
                            ToastUtil.show(getActivity(), "没有更多数据");
                        }
                    }
                }
                // Every row, old and new, gets a timer value made by putting its index in front of
                // a fixed digit string and parsing it: index 0 gives 23456122, index 12 gives
                // 1223456122.
                for (int i = 0; i < list_discount.size(); i++) {
                    list_discount.get(i).setTimer(Long.parseLong(i + "23456122"));
                }
                // The adapter is made once, on the first reply, and afterwards only notified.
                if (adapter == null) {
                    adapter = new DiscountAdapter(getActivity(), list_discount);
                    lv_discount.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null);
                }
                // With no rows the shared empty view is attached; with rows it is hidden rather
                // than detached.
                if (list_discount.size() == 0) {
                    lv_discount.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Ends the pull indicator on every reply, including a nonzero code.
                lv_discount.onRefreshComplete();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure leaves the rows untouched and only shows the toast, closes the dialog
                // and ends the indicator.
                ToastUtil.show(getActivity(), "网络异常，请刷新重试");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                lv_discount.onRefreshComplete();
            }
        });
    }

    private void showProgressDialog() {
        // Back presses and outside touches cannot close it, so it stays until a reply callback
        // dismisses it.
        dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void initView() {
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0x3 is the one matched in onActivityResult; type 2 is passed to the
                // city picker as an extra.
                startActivityForResult(new Intent(FindFragment.this.getActivity(), SelectCityActivity.class).putExtra("type", 2), 0x3);
            }
        });
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.clearFocus();
        lv_discount = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_city);
        // BOTH enables pull-down (page 1, replacing rows) and pull-up (next page, appended).
        lv_discount.setMode(PullToRefreshBase.Mode.BOTH);
        lv_discount.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // The search text is read again on every pull, so an edited box takes effect on
                // the next pull.
                initDate(true,et_search.getText().toString().trim());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                initDate(false,et_search.getText().toString().trim());
            }
        });
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon acts like a pull-down with the typed key.
                pageNum = 1;
                initDate(true,et_search.getText().toString().trim());
            }
        });
        lv_discount.setOnItemClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x3:
                // data is null when the picker returns no result intent; the label then keeps its
                // text.
                if (data != null) {
                    // The city only changes the label; initDate does not read it.
                    tv_city.setText(data.getStringExtra("city"));
                }
                break;
        }

    }

    private AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is taken as one past the row index: position 1 opens
            // list_discount row 0.
            startActivity(new Intent(getActivity(), MerChantDtailActivity.class).putExtra("activity_id", list_discount.get(position - 1).getId()));
        }
    };
}
