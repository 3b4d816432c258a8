/*
 * Shows one product's detail page. initView reads the intent extras, fills the title and price,
 * wires both buy buttons, loads the detail web page and builds the share link. initDate then posts
 * goods_id to the goods endpoint and fills the sold count, banner images, included-cost lines and
 * the purchase list from the response. The banner auto-scrolls through BannerHandler, which
 * re-posts a delayed message to itself, and onScrollChanged swaps in a sticky buy bar once the
 * in-page one reaches the top bar. The share dialog sends the link through the share SDK, and each
 * successful share is reported to the share-coin endpoint.
 */
package com.zaltevia.shell.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.BannerAdapter;
import com.zaltevia.shell.adapter.ShopAdatper;
import com.zaltevia.shell.model.RecommentHotModel;
import com.zaltevia.shell.model.ShopModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.FixedSpeedScroller;
import com.zaltevia.shell.view.MyListView;
import com.zaltevia.shell.view.ObservableScrollView;
import com.zaltevia.shell.view.PublishDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个商品的详情页
 */
@SuppressLint("NewApi") public class ShopDetailsActivity extends BaseActivity implements ObservableScrollView.ScrollViewListener,
    View.OnClickListener {
  /**
   * Parsed from the response's "others" JSON and handed to ShopAdatper to fill
   * listview_buy_include.
   */
  private ShopModel shopModel;
  private LinearLayout ll_price_include;
  private MyListView listview_buy_include;
  private RelativeLayout ll_buy, ll_buy_gone;
  private TextView tv_buy, tv_buy_gone, tv_count, tv_price, tv_price_gone, tv_title, tv_buy_shop;
  private WebView webView;
  private ObservableScrollView mScrollView;
  private Intent intent;
  private SharedPreferences sharedPreferences;
  private RelativeLayout rl_top;
  /**
   * Checked and requested only by the QQ-friend share button before it shares.
   */
  private static String[] PERMISSIONS_STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopdetails);
    initView();
    // initDate must follow initView: it sends goods_id, which initView reads from the intent, and
    // its callback writes into the views initView looks up.
    initDate();
  }

  private void initDate() {
    HttpUtils httpUtils = new HttpUtils();
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("goods_id", "" + goods_id);
    // The callback runs only after onCreate has returned, so initView's empty-list branch has
    // already hidden tv_page by then.
    httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GOOD_SHOP, ShellHelper.loadNetWorkPost(map),
        new RequestCallBack<String>() {

          @Override public void onFailure(HttpException e, String s) {
          }

          @Override public void onSuccess(ResponseInfo<String> responseInfo) {
            JSONObject json_result = JSON.parseObject(responseInfo.result);
            // Only code 0 fills the page, but every response still reaches the adapter setup at
            // the end of onSuccess.
            if (json_result.getIntValue("code") == 0) {
              JSONObject json = json_result.getJSONObject("data");
              // When the sold count is 0, tv_count keeps the visibility it has in the layout.
              if (json.getIntValue("buyQuantity") != 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText("累计已售" + json.getIntValue("buyQuantity") + "件");
              }
              if (json.getString("images") != null && !"".equals(json.getString("images"))) {
                // "images" is a comma-separated list, so "a.jpg,b.jpg" gives two entries and the
                // counter "1/2".
                list_url = json.getString("images").split(",");
                Log.i("iamges:", list_url[0] + "==" + list_url.length);
                tv_page.setVisibility(View.VISIBLE);
                tv_page.setText("1/" + list_url.length);
                // Indicators and the dot listener need the image count. The speed change must be
                // in place before auto-scroll starts, so the first automatic swipe already uses
                // 500 ms.
                addIndicatorImageViews(list_url.length);
                setViewPagerChangeListener(list_url.length);
                controlViewPagerSpeed(viewPager, 500);
                enqueueBannerLoopMessage();
              }
              if (json.getString("others") != null && !"".equals(json.getString("others"))) {
                // "others" is parsed twice: once as a raw object for the containCosts strings, and
                // again below as a ShopModel for the list adapter.
                JSONObject json_other = JSON.parseObject(json.getString("others"));
                if (json_other.getJSONArray("containCosts") != null) {
                  JSONArray json_containCosts = json_other.getJSONArray("containCosts");

                  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT);
                  // Each containCosts string becomes one 12sp line with a left icon, added in
                  // order under ll_price_include.
                  for (int i = 0; i < json_containCosts.size(); i++) {
                    TextView textView = new TextView(ShopDetailsActivity.this);
                    Drawable opicon_d = getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    opicon_d.setBounds(5, 5, 5, 5);
                    textView.setTextSize(12);
                    textView.setCompoundDrawables(opicon_d, null, null, null);//添加左侧图标
                    textView.setCompoundDrawablePadding(10);
                    textView.setText(json_containCosts.getString(i));
                    textView.setTextColor(getResources().getColor(R.color.font_black_3));
                    textView.setLayoutParams(layoutParams);
                    ll_price_include.addView(textView);
                  }
                }
                shopModel = JSON.parseObject(json.getString("others"), ShopModel.class);
                listview_buy_include.setAdapter(new ShopAdatper(getApplicationContext(), shopModel));
              }
            }
            Log.i("comment:", "" + json_result);
            // With code other than 0, or no images, list_url is still its empty initial array, so
            // the adapter gets zero images.
            bannerAdapter = new BannerAdapter(getApplicationContext(), list_url);
            viewPager.setAdapter(bannerAdapter);
          }
        });
  }

  private TextView tv_page;
  /**
   * Starts empty and is replaced only by the images from the response. The handler, both page
   * listeners and the adapter all read it.
   */
  private String[] list_url = {};
  private List<String[]> list_buy_data = new ArrayList<String[]>();
  private BannerAdapter bannerAdapter;
  private RelativeLayout rl_main;
  private ViewPager viewPager;
  private LinearLayout llIndexContainer;
  /**
   * Counts automatic advances since the last reset. The handler keeps it small by setting it back
   * to 0 once per cycle.
   */
  private int index = 0;
  /**
   * Delay in milliseconds between automatic banner advances.
   */
  private static final int BANNER_TIME = 5000;
  private static final int BANNER_TYPE = 0;
  /**
   * share is the link sent to share targets, with "&web=1" appended. shares is the page loaded
   * into the WebView. Both take the host at construction time.
   */
  private String share = ShellApplication.getInstance().getURL_HOST() + "share.html#/goodsDetails?goods_id=";
  private String shares = ShellApplication.getInstance().getURL_HOST() + "share.html#/goodsBlock?goods_id=";  //进web
  UMWeb web;

  /**
   * A Handler built without a looper binds to the thread that creates the activity, so banner
   * messages run on the UI thread, where viewPager may be changed.
   */
  private BannerHandler mHandler = new BannerHandler();
  /**
   * An empty string means no logged-in user. It is filled from the "user" preferences "id" in
   * initView and again after a successful login.
   */
  private String user_id = "";
  private String name = "";
  /**
   * Set from the intent in initView, so it is still null if the extra was missing.
   */
  private String goods_id;

  /**
   * 向消息队列中加入一个延迟消息，实现自动滚动
   */
  public void enqueueBannerLoopMessage() {
    // Auto-scroll only runs with at least two images. Each handled message enqueues the next one,
    // so a single call starts a 5 s loop that runs until onDestroy.
    if (list_url != null && list_url.length > 1) {
      mHandler.sendEmptyMessageDelayed(BANNER_TYPE, BANNER_TIME);
    }
  }

  /**
   * Advances the banner one page per message, wrapping at the end. With 3 images and index 0 it
   * selects pages 1, 2, 0, then resets and selects 1 again.
   */
  private class BannerHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case BANNER_TYPE:
          if (list_url.length > 0) {
            // With 3 images this is true when index is 0, 3, 6 and so on. Resetting to 0 keeps the
            // selected page the same while stopping index from growing.
            if ((index + 1) % list_url.length == 1) {
              index = 0;
            }

            viewPager.setCurrentItem((index + 1) % list_url.length);
            ++index;
            Log.i("imag:", (viewPager.getCurrentItem() + 1) + "");
            // 加入下一条延迟消息，从而实现无限循环
            enqueueBannerLoopMessage();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * 添加指示器图片
   */
  private void addIndicatorImageViews(int bannerCount) {
    // 清空所有布局内容
    llIndexContainer.removeAllViews();
    // 只有2张以上的图片才添加index指示器
    if (bannerCount >= 2) {
      // One 5dp dot per image, with a 7dp gap before every dot except the first.
      for (int i = 0; i < bannerCount; i++) {
        // 根据广告个数新建ImageView，并添加到布局中
        ImageView iv = new ImageView(getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 5),
            DensityUtil.dip2px(getApplicationContext(), 5));
        lp.leftMargin = DensityUtil.dip2px(getApplicationContext(), i == 0 ? 0 : 7);
        iv.setLayoutParams(lp);
        iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
        // The enabled state marks the dot for the current page, so only the first dot starts
        // enabled.
        iv.setEnabled(i == 0);

        llIndexContainer.addView(iv);
      }
    }
  }

  /**
   * 设置ViewPager页面改变监听器，用于更新banner下方index圆点
   */
  private void setViewPagerChangeListener(int bannerCount) {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // 轮播图切换时，切换index序号图片
        if (list_url == null || list_url.length == 0) {
          return;
        }
        // Maps the page to its dot. The modulo keeps the index inside the dot count even if a
        // position reaches bannerCount or more.
        int newPosition = position % bannerCount;
        for (int i = 0; i < bannerCount; i++) {
          View v = llIndexContainer.getChildAt(i);
          v.setEnabled(i == newPosition);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
  }

  /** 改变viewPager切换过渡动画的速率 */
  private void controlViewPagerSpeed(ViewPager viewPager, int speedTimeMillis) {
    try {
      // ViewPager exposes no setter for its scroller, so the private mScroller field is swapped by
      // reflection. If this fails, the exception is ignored and the default scroller stays.
      Field fieldMScroller = ViewPager.class.getDeclaredField("mScroller");
      fieldMScroller.setAccessible(true);
      // Each animated page change then takes speedTimeMillis (500 ms here) with ease-in-out
      // timing.
      FixedSpeedScroller scroller = new FixedSpeedScroller(getApplicationContext(), new AccelerateDecelerateInterpolator());
      scroller.setDuration(speedTimeMillis);
      fieldMScroller.set(viewPager, scroller);
    } catch (Exception e) {
    }
  }

  private void initView() {
    tv_buy_shop = (TextView) findViewById(R.id.tv_buy_shop);
    rl_top = (RelativeLayout) findViewById(R.id.rl_top);
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        finish();
      }
    });
    findViewById(R.id.tv_share).setOnClickListener(this);
    intent = getIntent();
    mScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
    mScrollView.setScrollViewListener(this);
    webView = (WebView) findViewById(R.id.webView);
    ll_buy = (RelativeLayout) findViewById(R.id.ll_buy);
    ll_buy_gone = (RelativeLayout) findViewById(R.id.ll_buy_gone);
    listview_buy_include = (MyListView) findViewById(R.id.list_buy);
    ll_price_include = (LinearLayout) findViewById(R.id.ll_price_include);

    tv_count = (TextView) findViewById(R.id.tv_count);
    tv_title = (TextView) findViewById(R.id.tv_title);
    tv_price = (TextView) findViewById(R.id.tv_price);
    tv_price_gone = (TextView) findViewById(R.id.tv_price_gone);
    tv_buy = (TextView) findViewById(R.id.tv_buy);
    tv_buy_gone = (TextView) findViewById(R.id.tv_buy_gone);
    // Without a goods_id extra, the title, price, buy buttons, goods_id and WebView are all left
    // unset.
    if (intent.getStringExtra("goods_id") != null) {
      tv_title.setText(intent.getStringExtra("title"));
      // This serialized model supplies both prices and is passed unchanged to
      // ConfirmOrderActivity.
      recommentHotModel = (RecommentHotModel) intent.getSerializableExtra("shopmodel");
      // The '#' pattern drops trailing zeros and grouping, so 59.90 shows as "59.9" and 100.0 as
      // "100".
      DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
      String price = "￥" + decimalFormat.format(recommentHotModel.getMoney());

      Spannable sp = new SpannableString(price);
      // The currency sign at index 0 is drawn at 12dp and the digits from index 1 to the end at
      // 16dp. For "￥59.9" the spans are 0–1 and 1–5.
      sp.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      sp.setSpan(new AbsoluteSizeSpan(16, true), 1, price.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      tv_price.setText(sp);
      tv_price_gone.setText(sp);
      tv_buy.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // 确认订单
          if (!"".equals(user_id)) {
            Intent intent = new Intent(ShopDetailsActivity.this, ConfirmOrderActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("shopmodel", recommentHotModel);
            startActivity(intent);
          } else {
            Intent intent = new Intent(ShopDetailsActivity.this, LoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, START_LOGIN_IN_LISTFRAGMENT);
          }
        }
      });
      // The store price is shown only when it is higher than the selling price. Equal or lower
      // prices hide it.
      if (recommentHotModel.getMoney() < recommentHotModel.getShopMoney()) {
        tv_buy_shop.setVisibility(View.VISIBLE);
        tv_buy_shop.setText("门店价:￥" + decimalFormat.format(recommentHotModel.getShopMoney()));
      } else {
        tv_buy_shop.setVisibility(View.GONE);
      }
      // Same purchase flow as tv_buy, attached to the button in the sticky bar that
      // onScrollChanged shows.
      tv_buy_gone.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // 确认订单
          if (!"".equals(user_id)) {
            Intent intent = new Intent(ShopDetailsActivity.this, ConfirmOrderActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("shopmodel", recommentHotModel);
            startActivity(intent);
          } else {
            Intent intent = new Intent(ShopDetailsActivity.this, LoginActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, START_LOGIN_IN_LISTFRAGMENT);
          }
        }
      });

      name = intent.getStringExtra("name");
      goods_id = intent.getStringExtra("goods_id");

      // Loads the block page for this goods_id. The shared link uses the other URL built from
      // share.
      webView.loadUrl(shares + goods_id);
      Log.i("url:", shares + goods_id);
      WebSettings mWebSettings = webView.getSettings();
      //添加支持Flash
      mWebSettings.setPluginState(WebSettings.PluginState.ON);
      mWebSettings.setAllowFileAccess(true);
      // 设置不使用缓存，只从网络获取数据
      mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      // setMixedContentMode exists only from API 21 on. Always allowing mixed content lets HTTPS
      // pages load HTTP resources.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      }
      mWebSettings.setSupportZoom(true);
      mWebSettings.setAppCacheEnabled(false);
      mWebSettings.setLoadWithOverviewMode(true);
      //是否随需适应
      mWebSettings.setUseWideViewPort(true);
      mWebSettings.setLoadsImagesAutomatically(true);
      mWebSettings.setJavaScriptEnabled(true);
      // Returning true after loading the URL here keeps every followed link inside this WebView.
      webView.setWebViewClient(new WebViewClient() {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
          view.loadUrl(url);
          return true;
        }
      });
    }
    rl_main = (RelativeLayout) findViewById(R.id.rl_main);

    sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
    // Reads the stored login id. If none is stored, user_id keeps its empty default.
    if (!"".equals(sharedPreferences.getString("id", ""))) {
      user_id = sharedPreferences.getString("id", "");
    }
    tv_page = (TextView) findViewById(R.id.tv_page);

    /**
     * 添加 banner 栏目
     */
    viewPager = (ViewPager) findViewById(R.id.vp_banner);
    llIndexContainer = (LinearLayout) findViewById(R.id.ll_index_container);

    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {

        // Converts the 0-based position into the 1-based counter, so position 0 of 3 images reads
        // "1/3".
        tv_page.setText((position + 1) + "/" + list_url.length);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    // initView runs before initDate sends its request, so list_url is still its empty initial
    // array here. The counter starts hidden until onSuccess shows it.
    if (list_url.length == 0) {
      ImageView imageView = new ImageView(getApplicationContext());
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      Glide.with(getApplicationContext()).load(R.drawable.active_huodongs).placeholder(R.drawable.active_huodongs).into(imageView);
      tv_page.setVisibility(View.GONE);
    }
    else {
      tv_page.setVisibility(View.VISIBLE);
      tv_page.setText("1/" + list_url.length);
    }

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {

        tv_page.setText((position + 1) + "/" + list_url.length);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    rl_main.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override public boolean onPreDraw() {
        // 移除监听
        rl_main.getViewTreeObserver().removeOnPreDrawListener(this);
        // 根据宽度按比例指定banner高度
        ViewGroup.LayoutParams layoutParams = rl_main.getLayoutParams();
        // Dividing by about 1.667 makes the height 60% of the width. A 1080 px wide banner gets
        // 648 px.
        layoutParams.height = (int) (rl_main.getWidth() / 1.6666666f);
        rl_main.setLayoutParams(layoutParams);
        return true;
      }
    });
    UMImage thumb = null;
    // web is used by all four share buttons. Its title combines the shown product title with the
    // "name" extra.
    if (!"".equals(goods_id)) {
      thumb = new UMImage(ShopDetailsActivity.this, R.drawable.hugh);
      web = new UMWeb(share + intent.getStringExtra("goods_id") + "&web=1"); //链接地址
      web.setTitle(tv_title.getText().toString().trim() + "---" + name);//标题
      web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述
      web.setThumb(thumb);  //缩略图
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Ends the banner's self-re-posting loop with the page.
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    /**  回调函数 */
    UMShareAPI.get(ShopDetailsActivity.this).onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {

        case START_LOGIN_IN_LISTFRAGMENT:
          // The login screen is expected to store the new id in the same "user" preferences this
          // screen reads.
          if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
          }

          break;
        default:
          break;
      }
    }
  }

  public int getStatusBarHeight() {
    int result = 0;
    // getIdentifier returns 0 when the system has no such dimen, so the height falls back to 0.
    int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Compares ll_buy's on-screen Y with the bottom edge of the top bar.
   */
  @Override public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
    int[] location = new int[2];
    ll_buy.getLocationOnScreen(location);
    int i = location[0]; //控件在屏幕X坐标
    int yPosition = location[1]; //控件在屏幕中Y坐标

    Log.d("ScrollViewActivity", "yPosition:" + yPosition);

    int statusBarHeight = getStatusBarHeight() + rl_top.getHeight();
    Log.d("ScrollViewActivity", "statusBarHeight:" + statusBarHeight);
    // Example: a 72 px status bar plus a 150 px top bar give 222. When ll_buy scrolls up to Y 200,
    // the sticky ll_buy_gone is shown; once it is back below 222, it is hidden.
    if (yPosition <= statusBarHeight) {
      ll_buy_gone.setVisibility(View.VISIBLE);
    }
    else {
      ll_buy_gone.setVisibility(View.GONE);
    }
  }

  private RecommentHotModel recommentHotModel;
  /**
   * Used as the login request code for both buy buttons and matched in onActivityResult.
   */
  private static final int START_LOGIN_IN_LISTFRAGMENT = 1;
  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  PublishDialog pDialog;

  /**
   * Shared by all four share buttons. Success, error and cancel all dismiss the dialog, which
   * onClick creates before any share can start.
   */
  private UMShareListener umShareListener = new UMShareListener() {
    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
      //分享成功的回调
      ToastUtil.show(getApplicationContext(), "分享成功");
      Log.d("plat", "platform" + platform);

      HttpUtils httpUtils = new HttpUtils();
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("user_id", user_id);
      // Maps the share target to the type code the share-coin endpoint receives. Any other target
      // sends no type.
      if (platform == SHARE_MEDIA.WEIXIN) {
        map.put("type", 1);
      }
      else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
        map.put("type", 2);
      }
      else if (platform == SHARE_MEDIA.QQ) {
        map.put("type", 3);
      }
      else if (platform == SHARE_MEDIA.QZONE) {
        map.put("type", 4);
      }
      // Reports the share with the current user_id. The reply is only logged and failures are
      // ignored.
      httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_SHARE_COIN, ShellHelper.loadNetWorkPost(map),
          new RequestCallBack<String>() {

            @Override public void onSuccess(ResponseInfo<String> responseInfo) {
              Log.i("json:", responseInfo.result);
            }

            @Override public void onFailure(HttpException e, String s) {

            }
          });
      pDialog.dismiss();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      //分享失败的回调
      ToastUtil.show(getApplicationContext(), "分享失败");
      Log.d("throw", "throw:" + t.getMessage() + "==" + platform);
      pDialog.dismiss();

      if (t != null) {
        Log.d("throw", "throw:" + t.getMessage());
      }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
      //分享取消的回调
      pDialog.dismiss();
    }
  };

  @Override public void onClick(View v) {
    // The dialog is built once on the first tap and reused by later taps with the same listeners.
    switch (v.getId()) {
      case R.id.tv_share:
        if (pDialog == null) {
          pDialog = new PublishDialog(this);
          pDialog.setArticleBtnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
              //微信好友
              new ShareAction(ShopDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                  .withMedia(web)
                  .setCallback(umShareListener)//回调监听器
                  .share();
            }
          });
          pDialog.setMiniBlogBtnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
              //微信朋友圈
              new ShareAction(ShopDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                  .withMedia(web)
                  .setCallback(umShareListener)//回调监听器
                  .share();
            }
          });
          pDialog.setLetterBtnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
              // Without write-storage permission, this tap only asks for it and does not share.
              // Once it is granted, a later tap shares.
              int permission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
              if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ShopDetailsActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
              }
              else {
                //qq好友
                new ShareAction(ShopDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ)//传入平台
                    .withMedia(web)
                    .setCallback(umShareListener)//回调监听器
                    .share();
              }
            }
          });
          pDialog.setPhotoBtnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
              //qq空间
              new ShareAction(ShopDetailsActivity.this).setPlatform(SHARE_MEDIA.QZONE)//传入平台
                  .withMedia(web)
                  .setCallback(umShareListener)//回调监听器
                  .share();
            }
          });
        }
        pDialog.show();
        break;

      default:
        break;
    }
  }
}
