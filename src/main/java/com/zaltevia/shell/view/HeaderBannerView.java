/*
 * Builds a ListView header holding an auto-rotating image banner, page-indicator dots and a search
 * bar whose opacity handleTitleBarColor sets from a vertical offset. The base class's fillView
 * passes the banner list to getView, which inflates the layout, calls dealWithTheView, then adds
 * the header to the list. dealWithTheView fills ivList, which the pager's AdvAdapter shares,
 * starts a background thread that posts page indices to mHandler, and builds dots that follow page
 * changes. Touches on the pager pause rotation through isContinue.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zaltevia.shell.R;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.adapter.HeaderBannerAdapter;
import com.zaltevia.shell.interfaces.HaderBannerClickLisener;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Header banner for a ListView. The background thread and mHandler are created once per instance;
 * the thread runs until the list leaves the window (its screen is closed).
 */
public class HeaderBannerView extends AbsHeaderView<List<BannerModel>> {
    /**
     * This is the start value of what, so the first page the thread posts is page 0.
     */
    private static final int BANNER_TYPE = 0;
    private static final int BANNER_TIME = 5000;
    ViewPager vpBanner;
    LinearLayout llIndexContainer;

    /**
     * Cleared while a finger is down or moving on the pager and set again on release, so the
     * thread posts no pages during a manual swipe.
     */
    private boolean isContinue = true;
    /** Set when the list leaves the window: ends the banner thread. */
    private volatile boolean isStopped = false;

    /**
     * Created only by the first dealWithTheView call. A later call reuses it, and it reads
     * ivList's current size on each tick.
     */
    private Thread thread = null;
    /**
     * Index of the next page the thread posts. whatOption advances it and wraps past the last page
     * back to 0.
     */
    private AtomicInteger what = new AtomicInteger(BANNER_TYPE);
    /**
     * Bound to the looper of the thread that constructs this object, so indices sent from the
     * banner thread change the page on that thread; msg.what is the target page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            vpBanner.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * The same list object is given to AdvAdapter, so clearing or filling it here also changes the
     * pager's pages.
     */
    private List<ImageView> ivList = new ArrayList<>();
    private int bannerCount;
    private Context context;
    RelativeLayout rlBanner;
    private HaderBannerClickLisener haderBannerClickLisener;
    private RelativeLayout rl_top;
    /**
     * Window width times 9/16 with integer division; for example, 1080 px gives 607.
     */
    private int bannerHeight;
    RelativeLayout rl_sousuo;
    public HeaderBannerAdapter adapter;

    public HeaderBannerView(Activity context, HaderBannerClickLisener haderBannerClickLisener) {
        super(context);
        bannerHeight = DensityUtil.getWindowWidth(context) * 9 / 16;
        this.context = context;
        this.haderBannerClickLisener = haderBannerClickLisener;
    }


    /**
     * Only offsets at or below 0 act. Alpha is 1 + top/60, so 0 gives 1, -30 gives 0.5, and -60 or
     * lower gives 0. A positive offset leaves the alpha as it was, and nothing changes before
     * getView has found the search bar.
     */
    public void handleTitleBarColor(int top) {
        if (top <= 0) {
            float alpha = (1 + 1.0f * top / 60);
            if (alpha < 0) {
                alpha = 0;
            }
            Log.i("alpha:", alpha + "=="+rl_sousuo);
            if(rl_sousuo!=null){
                rl_sousuo.setAlpha(alpha);
            }
        }
    }


    @Override
    protected void getView(List<BannerModel> banners, ListView lv) {

        // Inflated against lv for its layout params but not attached; addHeaderView at the end
        // puts it in the list.
        View mView = mInflate.inflate(R.layout.header_banner_layout, lv, false);
        Log.i("images:", banners+"");
        rl_top=(RelativeLayout)mView.findViewById(R.id.rl_top);
        vpBanner = (ViewPager) mView.findViewById(R.id.vp_banner);
        llIndexContainer = (LinearLayout) mView.findViewById(R.id.ll_index_container);
        rl_sousuo=(RelativeLayout) mView.findViewById(R.id.rl_sousuo);
        mView.findViewById(R.id.tv_sousuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the search bar is fully transparent.
                if(rl_sousuo.getAlpha()!=0){
                    haderBannerClickLisener.onclick();
                }
            }
        });
        for (int i = 0; i < banners.size(); i++) {
            Log.i("images:", banners.get(i).getImage());
        }

        rlBanner = (RelativeLayout) mView.findViewById(R.id.rl_banner);

        // This runs before the detach listener below is registered, so thread is non-null by the
        // time that listener interrupts it.
        dealWithTheView(banners);
        // The thread holds this view and its activity: it ends when the list leaves the window (a
        // new screen view builds a new header).
        lv.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                isStopped = true;
                // The interrupt cuts the five-second sleep short. whatOption swallows the
                // exception, then the loop sees isStopped and ends.
                thread.interrupt();
            }
        });

        rl_top.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the height is set only once, on the first draw
                // pass.
                rl_top.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = rl_top.getLayoutParams();
                // Screen width divided by 1.6666666, plus 18 dp converted by DensityUtil.dip2px; a
                // 1080 px screen gives 648 px before that addition.
                layoutParams.height = (int) (ScreenUtils.getScreenWidth(context)/1.6666666f)+ DensityUtil.dip2px(context,18);
                Log.i("heitht:", rl_top.getWidth() + "=="+ScreenUtils.getScreenWidth(context)+"=="+layoutParams.height);
                rl_top.setLayoutParams(layoutParams);
                return true;
            }
        });
        lv.addHeaderView(mView);
    }

    //初始化轮播图片、指示圆点与自动轮播线程
    public void dealWithTheView(List<BannerModel> banners) {
        // Cleared first so a repeated call replaces the pages instead of appending to them.
        ivList.clear();
        //广告轮循图片数量
        bannerCount = banners.size();
        Log.i("size:", bannerCount + "");
        createImageViews(banners);
        // With no banners a single placeholder image is added, so the adapter always has at least
        // one page.
        if (banners.size() == 0) {
            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(mActivity).load(R.drawable.active_huodongs).into(iv);
            ivList.add(iv);
        }
        //设置轮播适配器
        vpBanner.setAdapter(new AdvAdapter(ivList));
        vpBanner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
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
                // Returning false leaves the event to the pager, so swiping still works while
                // rotation is paused.
                return false;
            }
        });

        if (thread == null) {

            thread = new Thread(new Runnable() {
                public void run() {
                    // Each tick posts the current index, then sleeps BANNER_TIME. With three pages
                    // the posts run 0, 1, 2, 0 and so on, five seconds apart, with the first sent
                    // at once.
                    while (!isStopped) {
                        if (isContinue) {
                            mHandler.sendEmptyMessage(what.get());
                            whatOption();
                        }
                    }
                }
            });
            thread.start();
        }

        // 加入下边圆点
        addIndicatorImageViews();
        // 设置滑动监听
        setViewPagerChangeListener();
    }

    private void whatOption() {
        what.incrementAndGet();
        // Wraps past the last page: with 3 pages, 2 becomes 3 and is reset to 0. With only the
        // placeholder it stays 0.
        if (what.get() > ivList.size() - 1) {
            what.set(0);
        }
        try {
            Thread.sleep(BANNER_TIME);
        } catch (InterruptedException e) {
        }
    }

    private void createImageViews(final List<BannerModel> banners) {
        // 为每条广告创建图片
        for (int i = 0; i < banners.size(); i++) {

            ImageView iv = new ImageView(mActivity);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            final int finalI = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens the banner's url in WebActivity, and types 3 and 4 open
                    // MerChantDtailActivity with the url value under id or activity_id. Any other
                    // type does nothing.
                    switch (banners.get(finalI).getType()) {
                        case 2:
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent.putExtra("url", banners.get(finalI).getUrl());
                            intent.putExtra("type", 1);
                            context.startActivity(intent);

                            break;
                        case 3:
                            Intent intent_shop = new Intent(context, MerChantDtailActivity.class);
                            intent_shop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            intent_shop.putExtra("id", banners.get(finalI).getUrl());
                            context.startActivity(intent_shop);

                            break;
                        case 4:
                            Intent intent_activity = new Intent(context, MerChantDtailActivity.class);
                            intent_activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                            intent_activity.putExtra("activity_id", banners.get(finalI).getUrl());
                            context.startActivity(intent_activity);
                            break;
                    }
                }
            });
            // The placeholder drawable shows while the image loads and also replaces an image that
            // fails to load.
            Glide.with(context).load(banners.get(i).getImage()).placeholder(R.drawable.active_huodongs).error(R.drawable.active_huodongs).into(iv);
            ivList.add(iv);
            Log.i("imag:", banners.get(i).getImage() + "===========" + i);
        }
    }

    /**
     * 加入下边的圆点
     */
    private void addIndicatorImageViews() {
        llIndexContainer.removeAllViews();
        // Dots are made only for two or more banners, one per banner, 5 dp wide and 7 dp apart.
        if (bannerCount >= 2) {
            for (int i = 0; i < bannerCount; i++) {
                ImageView iv = new ImageView(mActivity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mActivity, 5), DensityUtil.dip2px(mActivity, 5));
                lp.leftMargin = DensityUtil.dip2px(mActivity, i == 0 ? 0 : 7); //小圆点左外边距
                iv.setLayoutParams(lp);
                //低是灰色 选择橙色
                iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
                // The selector drawable shows the enabled state as the current page, so only the
                // first dot starts enabled.
                iv.setEnabled(i == 0);
                llIndexContainer.addView(iv);
            }
        }
    }

    private void setViewPagerChangeListener() {
        vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                if (ivList == null || ivList.size() == 0) {
                    return;
                }
                // Maps the selected page to its dot: with 3 banners, page 2 enables dot 2 and
                // disables the rest.
                int pos = arg0 % bannerCount;
                for (int i = 0; i < bannerCount; i++) {
                    llIndexContainer.getChildAt(i).setEnabled(i == pos);
                }
            }
        });
    }

    // 更新Viewpager
    public void enqueueBannerLoopMessage() {
        // 广告数量(adapter.getCount())等于1时不需要设置定时器
        if (ivList != null && ivList.size() > 1) {
            // Posts what 0 after BANNER_TIME, so mHandler jumps back to the first page; nothing is
            // posted for a single page.
            mHandler.sendEmptyMessageDelayed(0, BANNER_TIME);
        }
    }

    /**
     * Removes every queued message with what 0, including a page-0 message from the thread that is
     * still waiting.
     */
    public void removeBannerLoopMessage() {
        if (mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
        }
    }

    /**
     * Swaps the pager's private mScroller field, by reflection, for a FixedSpeedScroller with the
     * given duration; on any failure the pager keeps its own scroller.
     */
    private void controlViewPagerSpeed(ViewPager viewPager, int durationTime) {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mActivity, new AccelerateDecelerateInterpolator());
            scroller.setDuration(durationTime);
            mField.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    public final class AdvAdapter extends PagerAdapter {
        private List<ImageView> views = null;

        public AdvAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The view is removed only if position still lies inside the shared list, which
            // dealWithTheView may have cleared.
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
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

}
