/*
 * Shows a paged article list fetched by category type or search keyword, and a banner pager built
 * from banner models. onCreate runs initView, which reads the type or key extra, sets the title
 * and loads the stored user id. It then runs initListener and initDate(true) for the first page.
 * initDate posts the page number, page size 10, the user id and the optional type and keyword,
 * then replaces or extends list_date, which one shared HotAdapter shows. dealWithTheView refills
 * ivList, sets AdvAdapter on the pager and adds indicator dots. It also starts a background thread
 * that posts the current index to mHandler about every 2 s, paused while the pager is touched.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.HotAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.HotHeaderDividerView;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 热点: article list for one category, or for a keyword search, with pull-down refresh and pull-up
 * paging, plus a banner pager.
 */
public class HostpotActivity extends BaseActivity {
    private Intent intent;
    private TextView tv_title;
    // 标题内嵌子控件
    private ImageView iv_bg;
    private RelativeLayout rl_top;
    private View view_head;
    // 头部广告
    private HotHeaderDividerView hotHeaderBannerView;
    private ViewPager vpBanner;
    private LinearLayout llIndexContainer;
    /**
     * Created in initView; dealWithTheView clears and refills this same list, which AdvAdapter
     * holds, so the pager, whatOption and onPageSelected all see its current size.
     */
    private List<ImageView> ivList;
    private PullToRefreshSwipeMenuListView smoothListView;

    private View emptyView;
    /**
     * The one list HotAdapter displays: a refresh clears it, a load-more appends to it.
     */
    private List<Article> list_date = new ArrayList<Article>();
    /**
     * Starts at 1; pull-up raises it before the request, and an empty, failed or non-zero-code
     * load-more takes it back by one.
     */
    private int pageNum = 1;
    private BannerModel bannerModel;
    private Article articleModel;
    private HotAdapter mAdapter;
    private final String DATA = "data";
    private final String TYPE = "type";
    // 轮播条数
    private int bannerCount;

    private SharedPreferences sharedPreferences = null;

    private String user_id = "";

    /**
     * Cleared while a finger is down or moving on the pager and set again on release; the rotation
     * thread posts nothing while it is false.
     */
    private boolean isContinue = true;

    private Thread thread = null;

    // 从0开始计数
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Category from the "type" extra; when not empty initDate parses it with Integer.parseInt.
     */
    private String type = "";

    /**
     * Search keyword from the "key" extra; when not empty initDate sends it as keyword.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_hot);
        // initView must run first: it creates ivList and smoothListView and reads type and key,
        // all of which the listener and initDate depend on.
        initView();
        initListener();
        initDate(true);
    }

    /**
     * Pages directly over a list of image views, one page per view; a view is added when its page
     * is created and removed when it is destroyed, and isViewFromObject matches because
     * instantiateItem returns the view itself.
     */
    public class AdvAdapter extends PagerAdapter {
        private List<ImageView> views = null;

        public AdvAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The size check skips removal when the list has shrunk below this position since the
            // page was created, as after dealWithTheView refills it.
            if (views.size() > position) {
                ((ViewPager) container).removeView(views.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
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
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Appends one view per banner to ivList without clearing it; dealWithTheView clears the list
     * before calling this.
     */
    private void createImageViews(List<BannerModel> list){
        for (int i = 0; i < list.size(); i++) {
            ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A final copy of the loop index is captured, so each click listener reads its own
            // banner.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens WebActivity with the banner's url, type 3 opens
                    // MerChantDtailActivity with it as "id", type 4 opens the same screen with it
                    // as "activity_id"; any other type does nothing.
                    switch (list.get(finalI).getType()){
                        case 2:
                            Intent intent = new Intent(ShellApplication.getInstance(),WebActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
                            // application context, not this activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("url",list.get(finalI).getUrl());
                            intent.putExtra("type",1);//标志为banner
                            ShellApplication.getInstance().startActivity(intent);
                            break;
                        case 3:
                            Intent intent_shop = new Intent(ShellApplication.getInstance(),MerChantDtailActivity.class);
                            intent_shop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_shop.putExtra("id",list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_shop);
                            break;
                        case 4:
                            Intent intent_activity = new Intent(ShellApplication.getInstance(),MerChantDtailActivity.class);
                            intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_activity.putExtra("activity_id",list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_activity);
                            break;
                        default:break;
                    }
                }
            });
            // Glide shows the redian_banner drawable until the banner image has loaded.
            Glide.with(ShellApplication.getInstance()).load(list.get(i).getImage()).placeholder(R.drawable.redian_banner).into(imageView);
            ivList.add(imageView);
            Log.i("imag:",list.get(i).getImage()+"==========="+i);
        }
    }

    /**
     * Moves to the next banner index, then blocks the rotation thread for 2 s. For example, with 5
     * views, stepping from 4 to 5 wraps back to 0.
     */
    private void whatOption() {
        what.incrementAndGet();
        if (what.get() > ivList.size() - 1) {
            what.set(0);
        }
        // The sleep runs on the rotation thread, so it paces the posts to mHandler without
        // blocking the UI; an interrupt only ends the wait early.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
    }

    /**
     * Created with the activity, so handleMessage runs on the main thread, where it is safe to
     * call setCurrentItem; msg.what carries the page index.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            vpBanner.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    public void dealWithTheView(List<BannerModel> list) {
        ivList.clear();
        // bannerCount is taken before the placeholder below is added, so an empty banner list
        // gives 0 dots but one pager view.
        bannerCount = list.size();
        Log.i("size:",bannerCount+"");
        createImageViews(list);

        // An empty list still gets one placeholder view, so the pager always has at least one page
        // to show.
        if(list.size()==0){
            ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(ShellApplication.getInstance()).load(R.drawable.redian_banner).into(imageView);
            ivList.add(imageView);
        }

        // A fresh AdvAdapter is set on each call, so the pager rebuilds its pages from the
        // refilled list.
        vpBanner.setAdapter(new AdvAdapter(ivList));
        // 滑动中断轮播
        vpBanner.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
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
                // Returning false leaves the event to the pager, so swiping still works while the
                // rotation is paused.
                return false;
            }
        });

        // Only one rotation thread is ever started, even when this method runs again after a
        // refresh. The thread ends once the activity is destroyed.
        if (thread == null) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (!isDestroyed()) {
                        if (isContinue) {
                            mHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            });
            thread.start();
        }
        addIndicatorImageViews();
        setViewPagerChangeListener();
    }

    // 向轮播容器添加指示器ImageView
    private void addIndicatorImageViews() {
        llIndexContainer.removeAllViews();
        // Fewer than two banners leave the container empty, e.g. a single banner or the
        // placeholder alone shows no dots.
        if (bannerCount < 2) {
            return;
        }
        for (int i = 0; i < bannerCount; i++) {
            // 实例化一个ImageView
            ImageView iv = new ImageView(ShellApplication.getInstance());
            // 设置布局参数 大小：5*5 左侧距离为：7
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(ShellApplication.getInstance(), 5),
                    DensityUtil.dip2px(ShellApplication.getInstance(), 5));
            // The first dot has no left margin and each later one gets 7 dp, so the dots sit 7 dp
            // apart.
            lp.leftMargin = DensityUtil.dip2px(ShellApplication.getInstance(),
                    (i == 0) ? 0 : 7);
            iv.setLayoutParams(lp);
            // 设置背景选择器
            iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
            // 设置默认选中项
            iv.setEnabled((i == 0) ? true : false);
            llIndexContainer.addView(iv);
        }
    }

    /**
     * 设置viewPager改变监听
     */
    private void setViewPagerChangeListener() {
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // 遍历轮播容器所有子view
                if (ivList == null || ivList.size() == 0) {
                    return;
                }
                // 计算选中位置
                int newPosition = position % bannerCount;
                for (int i = 0; i < bannerCount; i++) {
                    View view = llIndexContainer.getChildAt(i);
                    view.setEnabled(i == newPosition);
                }
            }
        });
    }

    private void initListener() {
        smoothListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 and asks initDate to replace the list.
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page and appends it; the callbacks undo this increment
                // when no page comes back.
                pageNum++;
                initDate(false);
            }
        });
    }

    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        // With pageSize 10, page n covers items 10*(n-1)+1 to 10*n, e.g. page 3 is items 21 to 30.
        map.put("pageNum",pageNum);
        map.put("pageSize",10);
        map.put("user_id", "" + user_id);
        // Sent as an int, so type must hold digits when it is not empty.
        if(!"".equals(type)) map.put("type",Integer.parseInt(type));
        if(!"".equals(key)) map.put("keyword",key);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The refresh animation is stopped first in both callbacks, whatever the answer.
                smoothListView.onRefreshComplete();
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // On refresh the list is cleared before the code is checked, so a refresh answered
                // with a non-zero code leaves the list empty.
                if(list_date.size()>0 && isRefresh){
                    list_date.clear();
                }
                if (json_result.getIntValue("code") == 0) {
                    // Articles are read from data.article.list; a missing list array leaves
                    // list_date and pageNum as they are.
                    JSONArray json_array_article = json_result.getJSONObject("data").getJSONObject("article").getJSONArray("list");
                    if(json_array_article!=null){
                        if (json_array_article.size() > 0) {
                            for (int j = 0; j < json_array_article.size(); j++) {
                                // Each element is parsed into Article and appended; articleModel
                                // only keeps the last one parsed.
                                articleModel = JSON.parseObject(json_array_article.getString(j), Article.class);
                                list_date.add(articleModel);
                            }
                        }else {
                            // An empty page on load-more takes pageNum back, so the next pull asks
                            // for the same page again.
                            if(!isRefresh)ToastUtil.show(getApplicationContext(), "没有更多数据了");
                            if(!isRefresh)pageNum--;
                        }
                    }
                } else if (!isRefresh) {
                    // A non-zero code on load-more also takes pageNum back, so the same page is
                    // asked for next time.
                    pageNum--;
                }

                // The adapter is created once on the first answer and only notified after that,
                // since it holds list_date itself.
                if (mAdapter == null) {
                    mAdapter = new HotAdapter(getApplicationContext(), list_date);
                    smoothListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                }
                // An empty list gets the inflated no-data view; otherwise that view is hidden.
                if (list_date.size() == 0) {
                    smoothListView.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                smoothListView.onRefreshComplete();
                // A failed load-more takes pageNum back, so a retry asks for the same page.
                if (!isRefresh) pageNum--;
                ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
            }
        });
    }

    private void initView() {
        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        if(intent!=null){
            // Types "1" to "5" each set a category title; any other value leaves the layout's
            // title.
            if(intent.getStringExtra(TYPE)!=null){
                type = intent.getStringExtra(TYPE);
                if("1".equals(type)){
                    tv_title.setText("本地");
                }else if("2".equals(type)){
                    tv_title.setText("育儿");
                }else if("3".equals(type)){
                    tv_title.setText("食谱");
                }else if("4".equals(type)){
                    tv_title.setText("安全");
                }else if("5".equals(type)){
                    tv_title.setText("玩乐");
                }
            }
            // This runs after the type branch, so when both extras come the title reads 搜索结果 while
            // both type and keyword are still sent.
            if(intent.getStringExtra("key")!=null){
                key = intent.getStringExtra("key");
                tv_title.setText("搜索结果");
            }

        }
        // Created here, before any call to dealWithTheView or createImageViews, which add to it.
        ivList = new ArrayList<ImageView>();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        smoothListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        // Mode.BOTH turns on both pull-down refresh and pull-up load-more.
        smoothListView.setMode(PullToRefreshBase.Mode.BOTH);

        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        if(!"".equals(sharedPreferences.getString("id",""))){
            user_id = sharedPreferences.getString("id","");
        }
    }
}
