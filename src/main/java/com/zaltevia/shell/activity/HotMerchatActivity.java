/*
 * Shows one paged, pull-to-refresh list whose content depends on the launching Intent's "type"
 * extra: 2 loads a discount list by key, 3 loads hot articles under a swipeable banner header, and
 * any other value loads a merchant list whose endpoint and parameters come from the "title",
 * "titles" and "key" extras. onCreate picks the mode once, and initListener re-runs the same
 * loader on pull-down (page reset to 1, list replaced) or pull-up (next page, rows appended), with
 * the shared pageNum field carrying the page between calls. Each loader posts its form through
 * xUtils, parses the JSON with fastjson, fills its own list and adapter, and shows a no-data
 * layout while that list is empty. In hot mode, dealWithTheView builds the banner pages and dots
 * and starts one background thread that posts the next page index to mHandler every two seconds,
 * and mHandler moves the ViewPager on the main thread.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.DiscountAdapter;
import com.zaltevia.shell.adapter.HotAdapter;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.model.DiscountModel;
import com.zaltevia.shell.model.FindModel;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ScreenUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 热点商家商城
 */
public class HotMerchatActivity extends BaseActivity {
    /**
     * Pull-to-refresh wrapper; listView below is the ListView inside it, used for header views and
     * item clicks.
     */
    private PullToRefreshSwipeMenuListView smoothListView;//下拉刷新
    private ListView listView;
    private TextView tv_collection;

    /**
     * One-based page sent with every request; pull-down resets it to 1 and pull-up advances it.
     */
    private int pageNum = 1;
    private Intent intent;
    private List<HotModel> travelingList = new ArrayList<>();
    private TravelingAdapter mAdapter;
    private View emptyView;
    /**
     * Scene category id from the "id" extra, read only when a "title" extra is present and sent as
     * ic_id; stays 0 otherwise.
     */
    private int id;
    /**
     * Default merchant endpoint; initDate overwrites it when the "title", "titles" or type 1
     * extras select another one.
     */
    private String url = ShellApplication.getInstance().getURL_HOST() + Api.URL_SHAP_LIST;
    private DiscountAdapter adapter;
    private List<FindModel> list_discount = new ArrayList<>();
    private DiscountModel discountModel;
    private View emptyView_merchat;

    private Article articleModel;
    private List<Article> list_date = new ArrayList<>();
    private HotAdapter hotAdapter;
    private View emptyView_hot;
    private View view_head;

    private ViewPager vpBanner;
    /**
     * Banners from the latest hot-mode response; replaced, not appended, on every load.
     */
    private ArrayList<BannerModel> list_url = new ArrayList<>();
    private LinearLayout llIndexContainer;
    /**
     * Page views for the banner ViewPager; it holds one placeholder image when no banner came
     * back, so its size can differ from bannerCount.
     */
    private List<ImageView> ivList;
    /**
     * Number of banners from the server; drives the indicator dots and the modulo in
     * onPageSelected.
     */
    private int bannerCount;
    private boolean isContinue = true;//是否持续轮播
    private BannerModel bannerModel;
    /**
     * Auto-scroll thread; created at most once per activity, so later loads reuse the running
     * loop.
     */
    private Thread thread = null;
    /**
     * Index of the banner page to show next; written by the auto-scroll thread and passed to
     * mHandler as the message code.
     */
    private AtomicInteger what = new AtomicInteger(0);
    /**
     * Banner container whose height is set from its width once it has been laid out.
     */
    private RelativeLayout rl_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotmerchat);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotMerchatActivity.this.finish();
            }
        });
        smoothListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        listView = smoothListView.getRefreshableView();
        intent = getIntent();
        // A "title" extra sets the heading and reads the scene category id, defaulting to 0; types
        // 2 and 3 below overwrite the heading with their own text.
        if (intent.getStringExtra("title") != null) {
            tv_collection.setText(intent.getStringExtra("title"));
            id = intent.getIntExtra("id", 0);
        }
        if (intent.getIntExtra("type", 0) == 2) {
            tv_collection.setText("发现");
            initDateToFind(true, "");
        } else if (intent.getIntExtra("type", 0) == 3) {//热点
            // Only hot mode builds the banner header; it is inflated against listView without
            // attaching, so it gets list-row layout params, and it is added to the list once a
            // successful response arrives.
            view_head = LayoutInflater.from(ShellApplication.getInstance()).inflate(R.layout.item_view_head, listView, false);
            //初始化头部数据
            rl_top = (RelativeLayout) view_head.findViewById(R.id.rl_top);
            vpBanner = (ViewPager) view_head.findViewById(R.id.vp_banner);
            llIndexContainer = (LinearLayout) view_head.findViewById(R.id.ll_index_container);
            tv_collection.setText("贝壳热点");
            initDateOfHot(true);
        } else {
            initDate(true);
        }
        initListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume so Umeng analytics can record how long this screen is
        // visible.
        MobclickAgent.onPageEnd("HotMerchatActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("HotMerchatActivity");
    }

    //热点数据
    private void initDateOfHot(final boolean isRefresh) {
        // Hot mode: one request returns both the banner list and a page of articles. A fresh
        // ivList is created here, so the adapter built in the previous load keeps the old list
        // object while dealWithTheView fills this one.
        ivList = new ArrayList<>();
        //轮播图
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        // pageNum goes into the same request for banners and articles, so a pull-up also
        // re-fetches the banners.
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // A refresh replaces the articles while a load-more keeps them and appends; the
                // banners are always rebuilt from this response.
                if (list_date.size() > 0 && isRefresh) {
                    list_date.clear();
                }
                if (list_url.size() > 0) {
                    list_url.clear();
                }
                // The header is taken off before parsing and only added back when code is 0, so an
                // error response leaves the list without a banner.
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(view_head);
                }
                Log.i("json:", json_result.toString());
                // Any code other than 0 skips parsing, but the adapter, empty view and refresh
                // state below are still updated.
                if (json_result.getIntValue("code") == 0) {
                    JSONArray json_arrry_banner = json_result.getJSONObject("data").getJSONArray("banner");
                    if (json_arrry_banner != null && json_arrry_banner.size() > 0) {
                        for (int i = 0; i < json_arrry_banner.size(); i++) {
                            bannerModel = JSON.parseObject(json_arrry_banner.getString(i), BannerModel.class);
                            list_url.add(bannerModel);
                        }
                    }
                    dealWithTheView(list_url);
                // Runs once per registration because the listener removes itself before acting;
                // the height is the width divided by 2.7985075 and truncated, so a 1080-pixel-wide
                // area becomes 385 pixels high. Returning true lets that draw go ahead.
                rl_top.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rl_top.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams layoutParams = rl_top.getLayoutParams();
                        layoutParams.height = (int)(rl_top.getWidth()/2.7985075F);
                        Log.i("heitht:",rl_top.getWidth()+"=="+ScreenUtils.getScreenWidth(ShellApplication.getInstance())+"=="+layoutParams.height);
                        rl_top.setLayoutParams(layoutParams);
                        return true;
                    }
                });

                    // addHeaderView comes after the removal above, so repeated loads keep a single
                    // banner header.
                    listView.addHeaderView(view_head);
                    //热点数据
                    JSONArray json_array_article = json_result.getJSONObject("data").getJSONObject("article").getJSONArray("list");
                    if (json_array_article != null) {
                        if (json_array_article.size() > 0) {
                            for (int j = 0; j < json_array_article.size(); j++) {
                                articleModel = JSON.parseObject(json_array_article.getString(j), Article.class);
                                list_date.add(articleModel);
                            }
                        } else {
                            ToastUtil.show(getApplicationContext(), "没有更多数据");
                        }
                    }

                }
                // The adapter is created and attached on the first successful response; later
                // responses, load-more included, only call notifyDataSetChanged after changing
                // list_date.
                if (hotAdapter == null) {
                    hotAdapter = new HotAdapter(getApplicationContext(), list_date);
                    smoothListView.setAdapter(hotAdapter);
                } else {
                    hotAdapter.notifyDataSetChanged();
                }
                // The no-data layout is inflated once and registered as the empty view only while
                // the list is empty; otherwise it is hidden.
                if (emptyView_hot == null) {
                    emptyView_hot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                }
                if (list_date.size() == 0) {
                    smoothListView.setEmptyView(emptyView_hot);
                } else {
                    emptyView_hot.setVisibility(View.GONE);
                }
                // Called on every success callback, whatever the response code, so the pull
                // indicator stops.
                smoothListView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                smoothListView.onRefreshComplete();
                // A failed load-more gives back the page it advanced to; a failed refresh leaves
                // pageNum at 1.
                if (!isRefresh) pageNum--;
                ToastUtil.show(getApplicationContext(), "服务器异常，请刷新重试!");
            }
        });
    }

    //同过key获取数据
    private void initDateToFind(final boolean isRefresh, String key) {
        // Discount mode, called from this class only with an empty key, and always with dc_id 0.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("key", key);
        map.put("dc_id", 0);
        // Each coordinate is truncated to an int before the test, so location is sent only when
        // either value has a magnitude of at least 1; for example lat 0.5 and lon 0.3 both
        // truncate to 0 and no lat/lng is sent.
        if ((int) ShellApplication.getInstance().getLon() != 0 || (int) ShellApplication.getInstance().getLat() != 0) {
            map.put("lat", ShellApplication.getInstance().getLat());
            map.put("lng", ShellApplication.getInstance().getLon());
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDBY_KEY, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isRefresh) {
                    list_discount.clear();
                }
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    // The data object is parsed as a DiscountModel and only its list is kept; a
                    // non-zero code leaves list_discount as it was, or empty after a refresh.
                    discountModel = JSON.parseObject(json_result.getString("data"), DiscountModel.class);
                    if (discountModel.getList().size() > 0) {
                        list_discount.addAll(discountModel.getList());
                    } else {
                        ToastUtil.show(getApplicationContext(), "没有更多数据");
                    }

                }
                if (adapter == null) {
                    adapter = new DiscountAdapter(getApplicationContext(), list_discount);
                    smoothListView.setAdapter(adapter);
                    Log.i("date:", "====================");
                } else {
                    adapter.notifyDataSetChanged();
                }

                if (emptyView_merchat == null) {
                    emptyView_merchat = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                }
                if (list_discount.size() == 0) {
                    smoothListView.setEmptyView(emptyView_merchat);
                } else {
                    emptyView_merchat.setVisibility(View.GONE);
                }
                smoothListView.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
                smoothListView.onRefreshComplete();
                if (!isRefresh) pageNum--;
            }
        });
    }

    //商戶
    private void initDate(final boolean isRefresh) {
        // Merchant mode. The endpoint is picked from the extras in order, each later match
        // overriding url: the default list, then the scene-category list when "title" is present
        // (adding ic_id), then the key-search list when "titles" is present or type is 1, so with
        // both extras the key-search endpoint still receives ic_id.
        Map<String, Object> map = new HashMap<String, Object>();
        if (intent.getStringExtra("title") != null) {//场景分类
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_GETSHOPLISTBYICID;
            map.put("ic_id", id);
        }
        if (intent.getStringExtra("titles") != null || intent.getIntExtra("type", 0) == 1) {//筛选
            // An empty "titles" string still selects the key-search endpoint but keeps the current
            // heading.
            if (intent.getStringExtra("titles") != null && !"".equals(intent.getStringExtra("titles"))) {
                tv_collection.setText(intent.getStringExtra("titles"));
            }
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_SHOPLISTBYKEY;
        }
        // The search key is sent whenever the extra exists, whatever endpoint was chosen.
        if (intent.getStringExtra("key") != null) {//查询
            map.put("key", intent.getStringExtra("key"));
        }
        // Unlike discount mode, lat and lng are always sent here, even when both are 0.
        map.put("lat", ShellApplication.getInstance().getLat());
        map.put("lng", ShellApplication.getInstance().getLon());
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isRefresh) {
                    travelingList.clear();
                }
                JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    // The response shape follows the extras: without "title" and "titles" the data
                    // wraps the list in shopList, otherwise data is the shop list itself. A type 1
                    // launch without "titles" therefore takes the wrapped branch.
                    if (intent.getStringExtra("title") == null && intent.getStringExtra("titles") == null) {
                        HotMerchant hotMerchant = JSON.parseObject(json_result.getString("data"), HotMerchant.class);

                        if (hotMerchant.getShopList().getList().size() > 0) {
                            travelingList.addAll(hotMerchant.getShopList().getList());
                        } else {
                            ToastUtil.show(getApplicationContext(), "没有更多数据");
                        }
                    } else {
                        HotMerchant.ShopListModel shopListModel = JSON.parseObject(json_result.getString("data"), HotMerchant.ShopListModel.class);
                        if (shopListModel.getList().size() > 0) {
                            travelingList.addAll(shopListModel.getList());
                        } else {
                            ToastUtil.show(getApplicationContext(), "没有更多数据");
                        }

                    }
                }
                if (mAdapter == null) {
                    mAdapter = new TravelingAdapter(getApplicationContext(), travelingList, 1);
                    smoothListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                }
                if (travelingList.size() == 0) {
                    smoothListView.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                smoothListView.onRefreshComplete();
                Log.i("result:", responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                smoothListView.onRefreshComplete();
                if (!isRefresh) pageNum--;
                ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");

            }
        });
    }

    private void initListener() {
        // BOTH enables pull-down and pull-up; each branch below dispatches to the same loader
        // onCreate chose, keyed by the "type" extra.
        smoothListView.setMode(PullToRefreshBase.Mode.BOTH);
        smoothListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 pairs with isRefresh true, which clears the list when the
                // response arrives.
                pageNum = 1;
                if (intent.getIntExtra("type", 0) == 2) {
                    initDateToFind(true, "");
                } else if (intent.getIntExtra("type", 0) == 3) {
                    initDateOfHot(true);
                } else {
                    initDate(true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is incremented before the request and rolled back if it fails, so the
                // next pull-up asks for the same page; a page without rows keeps it.
                pageNum++;
                if (intent.getIntExtra("type", 0) == 2) {
                    initDateToFind(false, "");
                } else if (intent.getIntExtra("type", 0) == 3) {
                    initDateOfHot(false);
                } else {
                    initDate(false);
                }
            }
        });


        // Clicks are handled only in discount (type 2) and hot (type 3) modes; merchant rows do
        // nothing here.
        smoothListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("index:", position + "");
                if (intent.getIntExtra("type", 0) == 2) {
                    // position counts one leading row ahead of the data, so row 1 maps to
                    // list_discount[0].
                    startActivity(new Intent(HotMerchatActivity.this, MerChantDtailActivity.class).putExtra("activity_id", list_discount.get(position - 1).getId()));
                } else if (intent.getIntExtra("type", 0) == 3) {
                    // This local Intent shadows the intent field for the rest of the block.
                    Intent intent = new Intent(HotMerchatActivity.this, WebActivity.class);
                    // In hot mode the banner header view is also a header row, so the data index
                    // counts both header rows; WebActivity opens the article by hot_article_id.
                    Article article = list_date.get(position - listView.getHeaderViewsCount());
                    intent.putExtra("hot_article_id", article.getId());
                    intent.putExtra("title", article.getTitle());
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Builds one centre-cropped ImageView per banner and appends it to ivList in the same order,
     * so page i shows banner i. The click action depends on the banner type: 2 opens the url in
     * WebActivity, 3 passes it as a merchant id, 4 as an activity id, and any other type does
     * nothing.
     */
    private void createImageViews(final List<BannerModel> list) {
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Copied to a final local so the anonymous listener can read the banner index.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (list.get(finalI).getType()) {
                        // 2. 外链：以内嵌式浏览器展示链接内容
                        case 2:
                            // Started from the application context rather than this activity,
                            // which Android allows only with FLAG_ACTIVITY_NEW_TASK;
                            // EXCLUDE_FROM_RECENTS keeps that new task out of the recents list.
                            Intent intent = new Intent(ShellApplication.getInstance(), WebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("url", list.get(finalI).getUrl());
                            intent.putExtra("type", 1);
                            ShellApplication.getInstance().startActivity(intent);
                            break;
                        case 3://点击后跳转商家id对应的商家详情页面
                            Intent intent_shop = new Intent(ShellApplication.getInstance(), MerChantDtailActivity.class);
                            intent_shop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // For this type the banner's url field carries the merchant id as a
                            // string.
                            intent_shop.putExtra("id", list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_shop);
                            break;
                        case 4://4,首页banner商家活动url值：活动id[点击用户可以进入对应商家的活动详情页面］
                            Intent intent_activity = new Intent(ShellApplication.getInstance(), MerChantDtailActivity.class);
                            intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_activity.putExtra("activity_id", list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_activity);
                            break;
                        default:
                            break;
                    }
                }

            });


            // Glide shows the default banner drawable until the remote image loads.
            Glide.with(ShellApplication.getInstance()).load(list.get(i).getImage()).placeholder(R.drawable.redian_banner).into(imageView);
            ivList.add(imageView);
            Log.i("imag:", list.get(i).getImage() + "===========" + i);
        }
    }

    /**
     * Called only from the auto-scroll thread after it posts the current index; it advances the
     * index and then blocks that thread for 2000 ms, which sets the scroll interval. An interrupt
     * only ends the wait early.
     */
    private void whatOption() {
        what.incrementAndGet();
        // Compared against the image count after incrementing, so with 3 images the index runs 0,
        // 1, 2 and then 3 wraps back to page 0.
        if (what.get() > (ivList.size() - 1)) {
            what.set(0);
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 图片轮播处理相关
     */
    public void dealWithTheView(List<BannerModel> list) {
        // 清除之前的视图
        ivList.clear();
        // 设置默认广告个数
        bannerCount = list.size();
        Log.i("size:", "" + bannerCount);
        // Banner pages are built first; when the server sent none, a single placeholder page is
        // added so the ViewPager has a page, while bannerCount stays 0 and no dots are drawn.
        createImageViews(list);
        if (list.size() == 0) {
            ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(ShellApplication.getInstance()).load(R.drawable.redian_banner).into(imageView);
            ivList.add(imageView);
        }

        // A new adapter is set on every load, wrapping the current ivList.
        vpBanner.setAdapter(new AdvAdapter(ivList));
        // Touch handling only toggles isContinue and returns false, so the ViewPager still handles
        // the swipe itself. Down and move pause the auto-scroll; up and every other action, cancel
        // included, resume it.
        vpBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当手指滑动广告条，设置标志位，不让其自动播放
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
        // The null check keeps a single auto-scroll thread; later refreshes only replace the pages
        // it scrolls through, since it reads what and isContinue from the fields.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until the activity is destroyed; while isContinue is false nothing
                    // sleeps, so the loop spins without pausing until the user lifts their finger.
                    while (!isDestroyed()) {
                        if (isContinue) {
                            // The index travels as the message code because views may only be
                            // changed on the main thread; mHandler applies it there.
                            mHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            });
            thread.start();
        }
        // Dots are rebuilt to match bannerCount before the page listener that updates them is
        // attached.
        addIndicatorImageViews();
        setViewPagerChangeListener();
    }

    /**
     * page翻页监听
     */
    private void setViewPagerChangeListener() {
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 页面滚动事件
            }

            @Override
            public void onPageSelected(int position) {
                // 获取当前页面对应小圆点，并使其状态设置为选中
                if (ivList == null || ivList.size() == 0) {
                    return;
                }
                // The modulo maps the selected page onto the dot range; with 3 banners, page 2
                // enables dot 2 and disables dots 0 and 1.
                int newPosition = position % bannerCount;
                for (int i = 0; i < bannerCount; i++) {
                    // Each dot's enabled state drives its selector background, so exactly one dot
                    // shows as selected.
                    llIndexContainer.getChildAt(i).setEnabled(i == newPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Created without a Looper argument on the thread that constructs the activity, so messages
     * sent from the banner thread are handled on the main thread; msg.what is the page index to
     * show.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vpBanner.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * 添加广告标题对应的小圆点
     */
    private void addIndicatorImageViews() {
        // Old dots are removed first so a refresh does not duplicate them; with fewer than two
        // banners no dots are shown at all.
        llIndexContainer.removeAllViews();
        if (bannerCount >= 2) {
            for (int i = 0; i < bannerCount; i++) {
                // 一个相应的视图对象
                ImageView iv = new ImageView(ShellApplication.getInstance());
                // imageView的大小
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(ShellApplication.getInstance(), 5), DensityUtil.dip2px(ShellApplication.getInstance(), 5));
                // Each dot is sized 5 and spaced 7 through DensityUtil.dip2px, with no gap before
                // the first dot.
                lp.leftMargin = DensityUtil.dip2px(ShellApplication.getInstance(), (i == 0 ? 0 : 7));
                iv.setLayoutParams(lp);
                //  设置背景
                iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
                // 默认选中第一个
                iv.setEnabled(i == 0);
                llIndexContainer.addView(iv);
            }
        }
    }

    /**
     * viewpager适配器
     */
    private class AdvAdapter extends PagerAdapter {
        /**
         * The list the pages are drawn from, passed in by dealWithTheView as ivList; each page's
         * key object is the ImageView itself.
         */
        private List<ImageView> views = null;

        public AdvAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the page view only while its index is still inside views, so a position
            // beyond the current list is skipped.
            if (views.size() > position) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            // The count is at least 1 because dealWithTheView adds a placeholder when no banner
            // came back.
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            // The view is added to the container and also returned as the page key, which is why
            // isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }
}
