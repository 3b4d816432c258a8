/*
 * Shows one user's coin history under a header built from intent extras: avatar, name, a sex label
 * and the current count. Rows come page by page from a POST request that sends the user id from
 * the "user" preferences. Pulling down resets to page 1 and replaces the rows. Pulling up moves to
 * the next page and appends. Both directions share pageNum, list and adapter through one callback,
 * and initView must run before initDate because it creates list and listView.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.DetailedModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KCoinActivity extends BaseActivity implements View.OnClickListener{
    private PullToRefreshSwipeMenuListView listView;
    private ListView pullListView;
    private MyAdapter adapter;
    /**
     * One instance is shared with MyAdapter, so clearing or adding here shows on screen after
     * notifyDataSetChanged.
     */
    private List<DetailedModel> list;
    Intent intent;
    private TextView tv_coin,tv_name,tv_usersex;
    private View emptyView;
    /**
     * One-based page sent to the server; a pull-up raises it before the request, and the callbacks
     * lower it again when that load-more fails.
     */
    private int pageNum = 1;
    /**
     * Stays empty unless the "user" preferences hold a non-empty "id"; it is sent as user_id.
     */
    private String id = "";
    private CircleImageView iv;
    private String img_url = "";
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        initView();
        // Must follow initView, which creates list and listView; before that the success callback
        // would hit a null list.
        initDate(true);
    }

    /**
     * isRefresh decides whether the reply replaces the rows or is appended to them, and whether
     * pageNum is rolled back when the request fails. Each request asks for a page of 10.
     */
    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String,Object> map = new HashMap<>();
        Log.i("id:",id);
        map.put("user_id",id);
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+Api.URL_FINBSCORELOGBYUSERID, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing happens only once a response arrives, so a refresh that fails at the
                // network level keeps the old rows on screen.
                if (isRefresh){
                    if (list.size()>0){
                        list.clear();
                    }
                }
                JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                // A code of 0 marks an accepted reply, whose rows are under data.list.
                if (json_result.getIntValue("code") ==0){
                    JSONArray jsonarray = json_result.getJSONObject("data").getJSONArray("list");
                    // An empty page adds nothing and only shows a toast, leaving earlier rows in
                    // place.
                    if (jsonarray.size()>0) {

                        for (int i =0;i<jsonarray.size();i++) {
                            DetailedModel model =  JSON.parseObject(jsonarray.getString(i),DetailedModel.class);
                            list.add(model);
                        }
                    }else {
                        ToastUtil.show(getApplicationContext(),"没有更多数据");
                    }

                    Log.i("json:",json_result.toString()+"=="+list.size());
                    // The first accepted reply creates the adapter over the shared list; later
                    // replies only notify it.
                    if (adapter == null) {
                        adapter = new MyAdapter(list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (emptyView == null) {
                        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                    }
                    // With no rows the inflated empty view is attached, though the adapter also
                    // draws its own placeholder row in that case.
                    if (list.size() == 0) {
                        listView.setEmptyView(emptyView);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    listView.onRefreshComplete();
                } else {
                    // A refused page (an expired session, a server error): a load-more asks for the
                    // same page next time, a refresh shows its cleared list, and the spinner ends.
                    if (!isRefresh) pageNum--;
                    if (adapter != null) adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listView.onRefreshComplete();
                // The list is left untouched here, so earlier rows stay visible after a failed
                // request.
                if (!isRefresh) pageNum--;
                ToastUtil.show(getApplicationContext(),"网络异常，请刷新重试!");
            }
        });
    }


    private void initView() {
        intent = getIntent();
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id",""))){
            id = sharedPreferences.getString("id","");
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        pullListView =  listView.getRefreshableView();
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_top_kcoin,null);
        iv = (CircleImageView) view.findViewById(R.id.iv);
        tv_usersex = (TextView) view.findViewById(R.id.tv_usersex);
        // Without an "img" extra the avatar keeps its layout default; a failed load falls back to
        // the hugh drawable.
        if (intent.getStringExtra("img")!=null){
            img_url = intent.getStringExtra("img");
            Glide.with(getApplicationContext()).load(img_url).error(R.drawable.hugh).into(iv);
        }
        if (intent.getStringExtra("sex")!=null){
            String sex = intent.getStringExtra("sex");
            if (!"".equals(sex)){
                // That one label value gets a red oval and any other non-empty value gets a green
                // one. setBackground needs API 16, so older devices show the text with no
                // background change.
                if("辣妈".equals(sex)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tv_usersex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tv_usersex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                    }
                }
                tv_usersex.setText(sex);
            }
        }
        tv_coin = (TextView) view.findViewById(R.id.tv_coin);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        // A missing "count" extra shows as 0.
        tv_coin.setText("当前拥有"+intent.getIntExtra("count",0));
        tv_name.setText(intent.getStringExtra("name"));
        // The header goes into the inner ListView and is in place before the first reply calls
        // setAdapter.
        pullListView.addHeaderView(view);

        // BOTH turns on pull-down and pull-up, which are routed to the two callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request; for example, page 2 becomes 3, and a failed load
                // returns it to 2 so the next pull-up asks for page 3 again.
                pageNum++;
                initDate(false);
            }
        });
        // Created only here, so a request started before initView would find no list.
        list = new ArrayList<>();
        findViewById(R.id.tv_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KCoinActivity.this,WebActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("title","贝壳币规则");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the activity's list rather than a copy, so every change made in initDate reaches the
     * adapter.
     */
    private class MyAdapter extends BaseAdapter {
        private List<DetailedModel> list;

        public MyAdapter(List<DetailedModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // An empty list still reports one row so a placeholder is drawn: 0 items give 1 row, 3
            // items give 3.
            return list.size() == 0 ? 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("json:==========",""+list.size());
            // The placeholder is inflated fresh each time and gets no ViewHolder tag, which is why
            // the check below rejects it for reuse.
            if (list.size() == 0) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, parent, false);
                return convertView;
            }

            ViewHolder holder;
            // a recycled "no data" view carries no holder and must be replaced
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_coin, null);
                holder = new ViewHolder();
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the description, the formatted creation time and the score prefixed
            // with "+".
            holder.tv_title.setText(list.get(position).getDesc());
            holder.tv_time.setText("时间: " + DateUtils.time(list.get(position).getCreatedAt()));
            holder.tv_money.setText("+" + list.get(position).getScore());

            return convertView;
        }

        /**
         * Caches the three text views found when a row is inflated, so a reused row skips
         * findViewById.
         */
        class ViewHolder {
            TextView tv_title;   //标题
            TextView tv_time;    //时间
            TextView tv_money;    // 金额
        }
    }
}
