package com.zaltevia.shell.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.adapter.HotAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ScreenUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.HotHeaderDividerView;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 热点
 */
public class HotspotFragment extends Fragment {
    private View view;
    private ListView listView;
    private PullToRefreshSwipeMenuListView smoothListView;
    private HotAdapter mAdapter;
    private List<Article> list_date = new ArrayList<Article>();//定义数据源
    private ArrayList<BannerModel> list_url = new ArrayList<>();
    private int pageNum = 1;
    private HotHeaderDividerView hotHeaderBannerView;
    private EditText et_search;
    private ImageView iv_bg;
    private RelativeLayout rl_top;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hot, container, false);
        initView();
        initListener();
        // Loads page one as a refresh on first creation; pull-to-refresh reuses the same path
        // after resetting pageNum.
        initDate(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the banner's auto-scroll thread; a new view starts its own in dealWithTheView.
        thread = null;
    }


    private void initListener() {
        smoothListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                initDate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request; a failed load rolls it back,
                // while an empty one still moves the next pull-up one page further on.
                pageNum += 1;
                initDate(false);
            }
        });
    }

    private View emptyView;
    /**
     * When isRefresh is true the article list is replaced by the response; when false the
     * response's articles are appended. The banner list is always rebuilt from the response.
     */
    private void initDate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        // The search text is sent with every request, including paging, so pulling up continues
        // the current search rather than the unfiltered list.
        map.put("keyword", et_search.getText().toString().trim());
        map.put("user_id",""+user_id);
        Log.i("host:",ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply reaching a fragment that has left its activity is dropped.
                if (getActivity() == null) return;
                //请求数据成功
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // The old data is cleared only after a response has arrived, so a failed request
                // keeps the previous list on screen.
                if (list_date.size() > 0 && isRefresh) {
                    list_date.clear();
                }
                if (list_url.size() > 0) {
                    list_url.clear();
                }
                // The header is removed and added back further down on every success, so it
                // appears exactly once and ends up after any other header.
                if (listView.getHeaderViewsCount()>0){
                    listView.removeHeaderView(view_head);//移除view_head，防止加入两次
                }

                Log.i("list_date", "+++++++++++++++++++++++++");
                Log.i("json:", json_result.toString());
                // Any non-zero code skips parsing (and rolls back a pull-up's page), but the banner,
                // header and adapter are still rebuilt below from the lists as they now stand.
                if (json_result.getIntValue("code") == 0) {
                    JSONArray json_arrry_banner = json_result.getJSONObject("data").getJSONArray("banner");
                    if (json_arrry_banner != null && json_arrry_banner.size() > 0) {
                        for (int i = 0; i < json_arrry_banner.size(); i++) {
                            bannerModel = JSON.parseObject(json_arrry_banner.getString(i), BannerModel.class);
                            list_url.add(bannerModel);
                        }
                    }
                    Log.i("list_date", "-------------------------");


                    JSONArray json_array_article = json_result.getJSONObject("data").getJSONObject("article").getJSONArray("list");
                    if (json_array_article != null) {
                        if (json_array_article.size() > 0) {
                            for (int j = 0; j < json_array_article.size(); j++) {
                                articleModel = JSON.parseObject(json_array_article.getString(j), Article.class);
                                list_date.add(articleModel);
                            }
                        } else if (!isRefresh) {
                            ToastUtil.show(HotspotFragment.this.getActivity(),"没有更多数据了");
                        }
                    }
                } else if (!isRefresh) {
                    pageNum--;
                }


                Log.i("list_date", "0000000000000000000000");
                dealWithTheView(list_url);
                Log.i("list_date", "11111111111111111111111111");
                /**
                 * 轮播图数据加载之后重新设置高度
                 * 宽高比 750/268
                 */
                rl_top.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                rl_top.getViewTreeObserver().removeOnPreDrawListener(this);
                                ViewGroup.LayoutParams layoutParams = rl_top.getLayoutParams();
                                // 2.7985075 is 750 / 268, so a 1080 px wide banner comes out 385
                                // px high.
                                layoutParams.height = (int) (rl_top.getWidth() / 2.7985075F);
                                Log.i("heitht:",""+rl_top.getWidth()+"=="+ScreenUtils.getScreenWidth(ShellApplication.getInstance())+"=="+layoutParams.height);
                                rl_top.setLayoutParams(layoutParams);

                                return true;
                            }
                        });
                Log.i("list_date", "2222222222222222222222");
                listView.addHeaderView(view_head);

                Log.i("list_date", "3333333333333333333333333333");
                Log.i("list_date", "" + list_date.size() + "==" + listView.getHeaderViewsCount());
                // The adapter holds a reference to list_date, so later responses only need
                // notifyDataSetChanged after the list has been changed in place.
                if (mAdapter == null) {
                    mAdapter = new HotAdapter(getActivity(), list_date);
                    smoothListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }

                // The empty view is inflated once and reused across responses.
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data_layout, null);
                }
                if (list_date.size() == 0) {
                    smoothListView.setEmptyView(emptyView);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                smoothListView.onRefreshComplete();


            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!isRefresh) pageNum--;
                smoothListView.onRefreshComplete();
                ToastUtil.show(HotspotFragment.this.getActivity(), "网络异常，请刷新重试!");
            }
        });
    }


    public void watchSearch() {
        /**
         * 监听软件盘回车键的回调
         */
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  //判断是否是搜索键
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Assumes the activity has a focused view when the search key is pressed,
                    // since getCurrentFocus is dereferenced directly.
                    imm.hideSoftInputFromWindow(HotspotFragment.this.getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏软键盘
                    //搜索处理的过程
                    pageNum = 1;
                    initDate(true);
                    return true;

                }
                return false;
            }

        });

    }

    //viewPager轮播图需要的组件
    private View view_head;
    private BannerModel bannerModel;
    private Article articleModel;
    private ViewPager vpBanner;
    private LinearLayout llIndexContainer;
    private List<ImageView> ivList;
    private int bannerCount;
    private final String DATA = "data";
    private final String TYPE = "type";
    /**
     * Adds one ImageView per banner to ivList without clearing it; dealWithTheView clears the list
     * first.
     */
    private void createImageViews(final List<BannerModel> list) {
        for (int i = 0; i < list.size(); i++) {
            final ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The index is copied into a final local so each click handler keeps its own banner
            // position.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens the banner URL in WebActivity. Type 3 passes the URL field as a
                    // merchant "id". Type 4 passes it as "activity_id". Other types do nothing.
                    switch (list.get(finalI).getType()){
                        case 2://url
                            Intent intent = new Intent(ShellApplication.getInstance(), WebActivity.class);
                            // The activity is started from the application context, so
                            // FLAG_ACTIVITY_NEW_TASK is needed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("url", list.get(finalI).getUrl());
                            intent.putExtra("type", 1);
                            ShellApplication.getInstance().startActivity(intent);
                            break;
                        case 3://商户
                            Intent intent_shop=new Intent(ShellApplication.getInstance(), MerChantDtailActivity.class);
                            intent_shop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_shop.putExtra("id",list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_shop);
                            break;
                        case 4://活动
                            Intent intent_activity=new Intent(ShellApplication.getInstance(),MerChantDtailActivity.class);
                            intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_activity.putExtra("activity_id",list.get(finalI).getUrl());
                            ShellApplication.getInstance().startActivity(intent_activity);
                            break;
                    }
                }
            });
            Glide.with(ShellApplication.getInstance())
                    .load(list.get(i).getImage())
                    .placeholder(R.drawable.redian_banner)
                    .into(imageView);

            ivList.add(imageView);
            Log.i("imag:",list.get(i).getImage()+"==========="+i);
        }
    }


    // Set to null when the view is destroyed, which ends the auto-scroll loop.
    private volatile Thread thread = null;
    private boolean isContinue = true;
    /**
     * This is the banner index the auto-scroll thread will show next. It is atomic because the
     * background thread changes it while the UI thread only receives it as a message.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * Advances the index and wraps to 0 past the last page, then sleeps 2 s. With 3 banners the
     * sequence is 0, 1, 2, 0, and so on.
     */
    private void whatOption() {
        what.incrementAndGet();
        if (what.get() > ivList.size() - 1) {
            what.getAndAdd(-ivList.size());
        }
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs on the thread that created the fragment, so the ViewPager is only changed on the UI
     * thread while the background loop only posts indexes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            vpBanner.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * 开放给外面对ViewPager进行初始化操作
     */
    public void dealWithTheView(List<BannerModel> list) {
        // ivList is the same list the previous AdvAdapter held, so it is rebuilt and then wrapped
        // in a new adapter.
        ivList.clear();
        bannerCount = list.size();
        Log.i("size:",bannerCount+"");
        createImageViews(list);
        // With no banners a single placeholder page is shown. bannerCount stays 0, so no indicator
        // dots are added.
        if (list.size() == 0) {
            final ImageView imageView = new ImageView(ShellApplication.getInstance());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(ShellApplication.getInstance())
                    .load(R.drawable.redian_banner)
                    .into(imageView);
            ivList.add(imageView);
        }
        vpBanner.setAdapter(new AdvAdapter(ivList));
        // Touching the pager pauses auto-scrolling until the finger lifts, so a user drag isn't
        // overridden by the timer.
        vpBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
                return false;
            }
        });
        // Only one auto-scroll thread is started per view of the fragment. Later responses reuse
        // it and it keeps reading the current ivList size; onDestroyView ends it.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop only sleeps while isContinue is true, so it spins without pausing
                    // while the user is touching the pager.
                    while (thread == Thread.currentThread()) {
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

    @SuppressWarnings("deprecation")
    private void setViewPagerChangeListener() {
        // Adds a listener on every dealWithTheView call; earlier listeners remain registered on
        // the same ViewPager.
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                if (ivList != null && ivList.size() != 0) {
                    // The modulo maps the page onto the dot range, so with 4 dots page 5 lights
                    // dot 1.
                    int newPosition = position % bannerCount;
                    for (int i = 0; i < bannerCount; i++) {
                        llIndexContainer.getChildAt(i).setEnabled(i == newPosition);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
    }

    private void addIndicatorImageViews() {
        llIndexContainer.removeAllViews();
        // Dots are shown only for two or more banners; a single page needs no position indicator.
        if (bannerCount >= 2) {
            for (int i = 0; i < bannerCount; i++) {
                ImageView iv = new ImageView(ShellApplication.getInstance());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(ShellApplication.getInstance(), 5), DensityUtil.dip2px(ShellApplication.getInstance(), 5)
                );
                // Dots are 5 dp square with 7 dp gaps. The first dot has no left margin so the row
                // has no leading gap.
                lp.leftMargin = DensityUtil.dip2px(ShellApplication.getInstance(), i == 0 ? 0 : 7);
                iv.setLayoutParams(lp);
                iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
                iv.setEnabled((i == 0));
                llIndexContainer.addView(iv);
            }

        }
    }

    /**
     * Pages are the prebuilt ImageViews themselves, so each view serves as its own key object.
     */
    private class AdvAdapter extends PagerAdapter {
        private List<ImageView> views = null;

        public AdvAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The guard avoids an index error when the view list has shrunk before the pager
            // destroys an old page.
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
        public void restoreState(Parcelable view, ClassLoader object) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {

        }
    }

    private void initView() {
        ivList = new ArrayList<ImageView>();
        view.findViewById(R.id.tv_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum = 1;
                initDate(true);
            }
        });
        smoothListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.listView);
        smoothListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = smoothListView.getRefreshableView();
        /**
         * 加载header_view
         */
        view_head=LayoutInflater.
                from(ShellApplication.getInstance()).
                inflate(R.layout.item_view_head, listView, false);
        rl_top = (RelativeLayout) view_head.findViewById(R.id.rl_top);
        vpBanner = (ViewPager) view_head.findViewById(R.id.vp_banner);
        llIndexContainer = (LinearLayout) view_head.findViewById(R.id.ll_index_container);
        et_search = (EditText) view.findViewById(R.id.et_search);
        // user_id stays "" when no "id" is stored, so requests are sent with an empty user.
        sharedPreferences=getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id",""))){
            user_id=sharedPreferences.getString("id","");
        }
        view.findViewById(R.id.iv_sousuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum = 1;
                initDate(true);
            }
        });
        watchSearch();
    }

    private SharedPreferences sharedPreferences=null;
    private String user_id="";
}
