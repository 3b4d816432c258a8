/*
 * Shows the detail page for either a shop or an activity, chosen by which string extra the
 * starting Intent carries, and makes every network call the page needs. initView reads the
 * logged-in user from the "user" preferences and the extras, then initDate fetches the detail. Its
 * answer decides whether initDateView builds the tabbed layout (a web page, paged reviews and
 * paged messages) or initAuthenticationView builds the simpler page for an unverified shop, with
 * an image banner and three nearby shops. The fields type, shopid, activity_id and id are set in
 * initView (id again after a login) and read by the later requests, shares and tap handlers.
 * Lists, adapters and stubbed views are created on first use, so most handlers rely on
 * initDateView or the matching stub inflation having run first.
 */
package com.zaltevia.shell.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.BannerAdapter;
import com.zaltevia.shell.adapter.MessageAdapter;
import com.zaltevia.shell.adapter.OptionAdapter;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.fragment.ListFragment;
import com.zaltevia.shell.interfaces.ColorCallback;
import com.zaltevia.shell.interfaces.ISlideCallback;
import com.zaltevia.shell.model.ActiveModel;
import com.zaltevia.shell.model.Child;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.SharePrefenceUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.ActionSheetDialog;
import com.zaltevia.shell.view.FixedSpeedScroller;
import com.zaltevia.shell.view.LoadingDialog;
import com.zaltevia.shell.view.MyListView;
import com.zaltevia.shell.view.NewWebView;
import com.zaltevia.shell.view.PublishDialog;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.SlideDetailsLayout;
import com.zaltevia.shell.view.TimePickerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情
 */
public class MerChantDtailActivity extends BaseActivity implements ISlideCallback,
        View.OnClickListener {

    /**
     * The only Message kind the banner Handler acts on; enqueueBannerLoopMessage posts it and the
     * Handler reposts it.
     */
    private static final int BANNER_TYPE = 0;
    /**
     * Delay in milliseconds between banner page advances, so each image stays on screen for five
     * seconds before the next slide.
     */
    private static final int BANNER_TIME = 5000;
    /**
     * Request code sent with PERMISSIONS_STORAGE when a QQ share finds write access missing; the
     * share itself runs only on a later tap made while the permission is already granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for together in one runtime prompt.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Share sheet built on the first tap of either share button and reused afterwards; its buttons
     * read the web field at tap time, not when they were wired.
     */
    PublishDialog pDialog;
    AlertDialog dlg;
    private SlideDetailsLayout mSlideDetailsLayout;
    private TextView tv_title, tv_name, tv_phone, tv_place, tv_merchant;
    private LinearLayout ll_bottom;
    private LinearLayout ll_interest;
    private Intent intent;
    private SharedPreferences sharedPreferences;
    private float mInitMotionY;
    private ViewStub ll_message;
    private NewWebView webView;
    private RadioButton tab_a, tab_b, tab_c;
    private RadioGroup rgs;
    private View view_message;
    private EditText et_message;
    private TextView tv_liuyan;
    private MessageAdapter messageAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Shop id from the "id" extra. It stays empty on an activity page, and an empty value stops
     * submitErrorToService from sending anything.
     */
    private String shopid = "";
    private HotModel hotModel;
    /**
     * Message count behind the third tab's label; seeded from the detail response and raised by
     * one for each message sent, so the label tracks posts without a reload.
     */
    private int count_message;
    private OptionAdapter adapter;
    private PullToRefreshSwipeMenuListView pullToRefreshSwipeMenuListView;
    private TextView tv_share_noAthauth;
    private TextView tv_collection;
    private TextView tv_pay, tv_pay_reserve;
    /**
     * Logged-in user id from the "user" preferences. An empty string means logged out, and the
     * login-gated actions check it with "".equals(id) before sending.
     */
    private String id = "";
    private View emptyView, emptyView_message;
    private String activity_id;
    private ViewPager viewPager;
    private LinearLayout llIndexContainer;
    private TextView tv_page;
    private HotMerchant comment;
    private MyListView myListView;
    private View window;
    private EditText et_child_name;
    private RelativeLayout rl_main;
    /**
     * Tab underline image, moved by a TranslateAnimation in steps of one tab width.
     */
    private ImageView scrollbar = null;
    /**
     * Tab the underline currently sits under; the tab listener compares it with index so a tap on
     * the current tab skips the animation and the view swap.
     */
    private int current_index = 0;
    private Context instance;
    private TextView tv_child_birthday, tv_child_sex;
    private View view_Authentication;
    private ViewStub viewStub_Authentication;
    /**
     * sex, name and birthday prefill the reservation form; they come from the first child returned
     * by initChild and stay null until that answer arrives.
     */
    private String sex;
    private String name;
    private String birthday;
    private String phone;
    /**
     * 0 for a shop page and 1 for an activity page. If both extras are present the activity wins,
     * because initView checks activity_id second.
     */
    private int type;
    private ActiveModel activeModel;
    /**
     * Review and message pages accumulated across pull-ups. Both lists are created in
     * initDateView, so they exist only on the tabbed layout.
     */
    private List<HotMerchant.CommentModel> list_comment;
    private List<HotMerchant.CommentModel> list_message;
    private TimePickerView pvTime;
    /**
     * Reservation popup stub; null until the first reserve tap inflates it into window.
     */
    ViewStub viewStub;
    private LoadingDialog dialog;
    /**
     * Target tab index chosen by the tab listener; the banner loop in mHandler also uses this same
     * field as its step counter.
     */
    private int index;
    UserModel userModel;
    /**
     * offset is the margin that centres the underline inside one tab and lineWidth is the
     * underline image width in pixels; initImageView sets both before any tab tap reads them.
     */
    private static int offset = 0;
    private static int lineWidth = 0;
    /**
     * Request code for the login screen; onActivityResult rereads the user when it comes back with
     * this code.
     */
    public static final int MERCHANT_REQUEST_CODE = 1;
    private Child child;
    /**
     * Number of visible tabs: 3 for a shop (detail, reviews, messages) and 2 for an activity,
     * whose review tab is hidden. It sizes the underline and maps the message tab to index 1 on a
     * two-tab page.
     */
    private int TAB_COUNT = 3;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Next page to request for reviews and messages. Pull-ups raise it before the request and the
     * failure callbacks lower it again, so a failed page is asked for again on the next pull.
     */
    private int pageNum = 1, pageNum_message = 1;
    /**
     * True while the web page is scrolled to its top; only then may the detail tab turn the slide
     * gesture back on.
     */
    private boolean isEnable = true;
    /**
     * Path of the in-app web page; initDateView appends the detail route and the id to it.
     */
    private String url_web = "share.html#/";
    /**
     * Share link prefixes; the id and "&web=1" are appended when a share is built, so the host
     * plus prefix plus id forms the full link.
     */
    private String share_activity = "share.html#/activityDetails?activity_id=";
    private String share_shop = "share.html#/businessDetails?shop_id=";
    /**
     * Banner image URLs split from the shop's comma-separated image string. It starts as an empty
     * array so the length checks in the Handler and the banner setup work before any detail
     * arrives.
     */
    private String[] list_url =new String[0];
    /**
     * Nearby shops for the unverified-shop page; each successful response replaces the list as a
     * whole instead of appending to it.
     */
    private List<HotModel> travelingList = new ArrayList<>();
    /**
     * Link being shared; rebuilt on each tap of a share button and read by the share buttons when
     * they are tapped.
     */
    UMWeb web;
    private View itemHeaderBannerView;
    private int bannerViewTopMargin;
    /**
     * Drives the banner carousel: each BANNER_TYPE message advances one page and queues the next,
     * so the loop runs until onDestroy clears the queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With an empty banner list the message is dropped and nothing is reposted, which ends
            // the loop.
            if (msg.what == BANNER_TYPE && list_url.length > 0) {
                // index is reset whenever the next step would land on page 1, which keeps it from
                // growing forever. With three images the pages shown go 1, 2, 0, 1 and index runs
                // 1, 2, 3, then drops to 0 and becomes 1 again.
                if ((index + 1) % list_url.length == 1) {
                    index = 0;
                }
                viewPager.setCurrentItem((index + 1) % list_url.length);
                index = index + 1;
                Log.i("imag:", "" + (viewPager.getCurrentItem() + 1));
                // Reposting from inside the handler is what repeats the advance every BANNER_TIME
                // milliseconds.
                enqueueBannerLoopMessage();
            }
        }
    };

    /**
     * Sets the layout and hands off to initView, which starts the detail request; most of the page
     * is built from that request's callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initView();
    }

    /**
     * Analytics page timing: onResume starts and onPause ends the same page name, so the two
     * strings must stay identical.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MerChantDtailActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MerChantDtailActivity");
    }

    /**
     * 请求留言数据
     */
    private void initMessagedate() {
        // Fetches one page of ten entries for the message tab: shop messages when type is 0,
        // activity comments when type is 1. Both kinds are appended to list_message.
        HttpUtils httpUtils = new HttpUtils();
        final Map<String, Object> map = new HashMap<String, Object>();
        String url = "";
        map.put("pageNum", pageNum_message);
        map.put("pageSize", 10);
        if (type == 0) {
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_FIND_MESSAGE;
            map.put("shop_id", "" + shopid);
            Log.i("shop_id", "" + shopid);
        } else if (type == 1) {
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_FIND_ACTIVE_COMMENT;
            map.put("activity_id", "" + activity_id);
            Log.i("activity_id", "" + activity_id);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);

                Log.i("comment:", "" + json_result);

                // A non-zero code appends nothing but still falls through, so the adapter, the
                // empty view and the pull-up are settled either way.
                if (json_result.getIntValue("code") == 0) {
                    JSONArray jsonArray_comment = json_result.getJSONObject("data").getJSONArray("list");
                    if (jsonArray_comment.size() > 0) {
                        for (int i = 0; i < jsonArray_comment.size(); i++) {
                            list_message.add(JSON.parseObject(jsonArray_comment.getString(i), HotMerchant.CommentModel.class));
                        }
                    }
                }

                // The adapter is built on the first answer; later pages only notify it, because
                // they were added to the same list it holds.
                if (messageAdapter == null) {
                    messageAdapter = new MessageAdapter(getApplicationContext(), list_message);
                    listView.setAdapter(messageAdapter);
                    Log.i("comemnt:", "" + list_message.size());
                } else {
                    messageAdapter.notifyDataSetChanged();
                }

                // One empty view is inflated and kept. It is attached only while the list is empty
                // and hidden once any entry arrives.
                if (emptyView_message == null) {
                    emptyView_message = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                }
                if (list_message.size() == 0) {
                    listView.setEmptyView(emptyView_message);
                } else {
                    emptyView_message.setVisibility(View.GONE);
                }
                listView.onRefreshComplete();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The pull-up ends on failure too, and takes back its page (page 1 is the first load).
                listView.onRefreshComplete();
                if (pageNum_message > 1) pageNum_message--;
            }
        });
    }

    /**
     * 请求评论数据
     */
    private void initCommentdate() {
        // Switching back to the review tab calls this only while the list is empty, so no page is
        // appended twice. A pull-up has moved pageNum past 1, so it always requests.
        if (!(pageNum == 1 && list_comment.size() > 0)) {
            HttpUtils httpUtils = new HttpUtils();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pageNum", pageNum);
            map.put("pageSize", 10);
            map.put("shop_id", "" + shopid);
            Log.i("shop_id", "" + shopid);
            // Asks for page pageNum of ten reviews for the shop; the answer is appended to
            // list_comment, so earlier pages stay in place.
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FIND_COMMENTBYSHOPID, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject json_result = JSON.parseObject(responseInfo.result);

                    Log.i("comment:", "" + json_result);

                    // A non-zero code adds nothing, but the adapter, the empty view and the
                    // pull-up are still settled below.
                    if (json_result.getIntValue("code") == 0) {
                        JSONArray jsonArray_comment = json_result.getJSONObject("data").getJSONArray("list");
                        if (jsonArray_comment.size() > 0) {
                            for (int i = 0; i < jsonArray_comment.size(); i++) {
                                list_comment.add(JSON.parseObject(jsonArray_comment.getString(i), HotMerchant.CommentModel.class));
                            }
                        }
                    }
                    // Same pattern as the message list: first answer builds the adapter, later
                    // ones only notify it about rows added to the shared list.
                    if (adapter == null) {
                        adapter = new OptionAdapter(getApplicationContext(), list_comment);
                        pullToRefreshSwipeMenuListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    if (emptyView == null) {
                        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                    }
                    if (list_comment.size() == 0) {
                        pullToRefreshSwipeMenuListView.setEmptyView(emptyView);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    pullToRefreshSwipeMenuListView.onRefreshComplete();

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // The pull-up ends on failure too, and takes back its page (page 1 is the first load).
                    pullToRefreshSwipeMenuListView.onRefreshComplete();
                    if (pageNum > 1) pageNum--;
                }
            });
        }
    }

    /**
     * 请求详情数据
     */
    private void initDate() {
        // Loads the main detail. An activity page builds its tabbed layout before sending, since
        // every activity gets it; a shop page waits for the answer to learn whether the shop is
        // verified.
        HttpUtils httpUtils = new HttpUtils();
        final Map<String, Object> map = new HashMap<String, Object>();
        String url_post = "";
        // Activities have no review tab, so tab_b is hidden here; initView already set TAB_COUNT
        // to 2 to match.
        if (type == 1) {
            initDateView();
            mSlideDetailsLayout.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            tab_b.setVisibility(View.GONE);
            map.put("activity_id", activity_id);
            url_post = ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_DETAILBYID;
        } else {
            map.put("id", shopid);
            url_post = ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_INFOBYID;
        }
        // user_id is sent even when logged out, as an empty string.
        map.put("user_id", "" + id);
        httpUtils.send(HttpRequest.HttpMethod.POST, url_post, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    if (type == 1) {
                        activeModel = JSON.parseObject(json_result.getString("data"), ActiveModel.class);
                        // An activity that cannot be paid for gets a greyed, unclickable reserve
                        // bar.
                        if (!activeModel.isPay()) {
                            findViewById(R.id.rl_reserve).setBackgroundColor(getResources().getColor(R.color.font_black_5));
                            findViewById(R.id.rl_reserve).setClickable(false);
                        }
                        tv_title.setText(activeModel.getTitle());
                        // With zero comments the tab keeps the label from the layout instead of
                        // showing a count.
                        if (activeModel.getCommentQuantity() > 0) {
                            tab_c.setText("留言(" + activeModel.getCommentQuantity() + ")");
                        }
                        count_message = activeModel.getCommentQuantity();
                        if (activeModel.isCollection()) {
                            tv_collection.setSelected(true);
                        } else {
                            tv_collection.setSelected(false);
                        }
                        FragmentManager fm = getSupportFragmentManager();
                        // The title starts fully transparent; ListFragment is handed tv_title
                        // along with the slide layout.
                        tv_title.setAlpha(0f);
                        // The same data is parsed a second time as HotMerchant, because
                        // ListFragment takes that type as well as activeModel.
                        comment = JSON.parseObject(json_result.getString("data"), HotMerchant.class);
                        fm.beginTransaction().replace(R.id.slidedetails_front, new ListFragment(comment, shopid, new ColorCallback() {
                            @Override
                            public void onColorChange(float color) {
                                Log.i("color:=", color + "=-=" + type);
                            }
                        }, mSlideDetailsLayout, tv_title, type, activeModel)).commit();
                    } else {
                        comment = JSON.parseObject(json_result.getString("data"), HotMerchant.class);
                        hotModel = comment.getShop();
                        tv_title.setText(hotModel.getName());
                        // Only a verified shop gets the tabbed layout, with counts and collection
                        // state set as for an activity; any other shop falls through to the
                        // simpler stub page below.
                        if (hotModel.isApply()) {//是否认证过商家
                            initDateView();
                            mSlideDetailsLayout.setVisibility(View.VISIBLE);
                            ll_bottom.setVisibility(View.VISIBLE);
                            if (hotModel.getLeavingMessageQuantity() > 0) {
                                tab_c.setText("留言(" + hotModel.getLeavingMessageQuantity() + ")");
                            }
                            count_message = hotModel.getLeavingMessageQuantity();
                            if (hotModel.getCommentQuantity() > 0) {
                                tab_b.setText("评论(" + hotModel.getCommentQuantity() + ")");
                            }
                            if (comment.isUserCollection()) {
                                tv_collection.setSelected(true);
                            } else {
                                tv_collection.setSelected(false);
                            }
                            FragmentManager fm = getSupportFragmentManager();
                            tv_title.setAlpha(0f);
                            fm.beginTransaction().replace(R.id.slidedetails_front, new ListFragment(comment, shopid, new ColorCallback() {
                                @Override
                                public void onColorChange(float color) {
                                    Log.i("color:=", color + "=-=" + type);
                                }
                            }, mSlideDetailsLayout, tv_title, type, activeModel)).commit();
                        } else {
                            // The stub is inflated once. A ViewStub that has inflated passes
                            // setVisibility on to its inflated view, so the else branch re-shows
                            // the same page.
                            if (viewStub_Authentication == null) {
                                viewStub_Authentication = (ViewStub) findViewById(R.id.stub_unAthentication);
                                view_Authentication = viewStub_Authentication.inflate();
                                initAuthenticationView(view_Authentication);
                            } else {
                                viewStub_Authentication.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                }


                // The loading dialog opened in initView is closed on every success answer,
                // whatever its code, as the failure path does too.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请重试");
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * 错误纠正
     *
     * @param type 错误类型，1表示基础信息错误；2表示电话空号；3表示门店倒闭；4表示地理位置错误
     */
    private void submitErrorToService(int type) {
        // Nothing is sent on an activity page, where shopid is empty.
        if (!"".equals(shopid)) {
            HttpUtils httpUtils = new HttpUtils();
            Map<String, Object> map = new HashMap<String, Object>();
            // The parameter type here is the error kind 1 to 4 picked in the sheet; it shadows the
            // page type field.
            map.put("type", type);
            map.put("shop_id", shopid);
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_CREATE_CORRECTION, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("json_result:", responseInfo.result);
                    JSONObject json_result = JSON.parseObject(responseInfo.result);
                    if (json_result.getIntValue("code") == 0) {
                        ToastUtil.show(getApplicationContext(), "提交成功，感谢您为广大消费者提供准确的商家信息");
                    } else {
                        ToastUtil.show(getApplicationContext(), "提交失败，请稍候重试");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.show(getApplicationContext(), "网络异常，请稍候重试");
                }
            });
        }

    }

    /**
     * 错误纠正弹窗
     */
    private void showErrorDialog() {
        // Each of the four sheet items opens a confirmation carrying its reason text and code;
        // only the confirmation sends the report.
        new ActionSheetDialog(this)
                .builder()
                .setTitle("商家信息报错")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("基础信息错误", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showErrorDialog("基础信息错误", 1);
                            }
                        })
                .addSheetItem("电话空号", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showErrorDialog("电话空号", 2);
                            }
                        }).addSheetItem("门店倒闭", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showErrorDialog("门店倒闭", 3);
                            }
                        })
                .addSheetItem("地理位置错误", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showErrorDialog("地理位置错误", 4);
                            }
                        }).show();
    }

    /**
     * 初始化未认证商家界面
     *
     * @param view_authentication
     */
    private void initAuthenticationView(View view_authentication) {
        // The top-bar share button appears only on this unverified-shop page; the tv_share branch
        // of onClick builds that share.
        tv_share_noAthauth.setVisibility(View.VISIBLE);
        myListView = (MyListView) view_authentication.findViewById(R.id.listView);
        // A plain text header placed above the list of nearby shops.
        TextView textView = new TextView(getApplicationContext());
        textView.setText("更多商家");
        textView.setTextColor(getResources().getColor(R.color.font_black_0));
        textView.setTextSize(14);
        textView.setCompoundDrawablePadding(10);
        textView.setPadding(20, 10, 10, 10);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        myListView.addHeaderView(textView);
        // The request is sent before the rest of this page is wired; its answer sets the list
        // adapter later, asynchronously.
        initMoreShop();
        rl_main = (RelativeLayout) view_authentication.findViewById(R.id.rl_main);
        // The width is known only after layout, so the height is set on the first pre-draw and the
        // listener removes itself to run just once.
        rl_main.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rl_main.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams linearParams = rl_main.getLayoutParams();
                // Height is width divided by 1.6666666667, a 5:3 box: a width of 1080 pixels gives
                // a height of about 648.
                linearParams.height = (int) (rl_main.getWidth() / 1.6666666667f);
                rl_main.setLayoutParams(linearParams);
                return true;
            }
        });
        //跳转至入驻webview
        view_authentication.findViewById(R.id.tv_merchant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cooperation page in WebActivity, passing the host plus share route, a
                // title, type 1 and this shop's id.
                Intent intent1 = new Intent(MerChantDtailActivity.this, WebActivity.class);
                intent1.putExtra("url", ShellApplication.getInstance().getURL_HOST() + "share.html#/joinShell");
                intent1.putExtra("title", "我要合作");
                Log.i("url:", ShellApplication.getInstance().getURL_HOST() + "share.html#/joinShell");
                intent1.putExtra("type", 1);
                intent1.putExtra("shop_id", shopid);
                startActivity(intent1);
            }
        });
        //跳出错误弹窗
        view_authentication.findViewById(R.id.tv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorDialog();
            }
        });
        // These views exist only inside the inflated stub, so they are looked up here and not in
        // initView.
        tv_phone = (TextView) view_authentication.findViewById(R.id.tv_phone);
        tv_place = (TextView) view_authentication.findViewById(R.id.tv_place);
        tv_place.setOnClickListener(this);
        tv_name = (TextView) view_authentication.findViewById(R.id.tv_name);
        // The collection flag comes from the model matching the page type; when that model is
        // still null the button is left as it is.
        if (type == 0) {
            if (comment != null) {
                if (comment.isUserCollection()) {
                    tv_collection.setSelected(true);
                } else {
                    tv_collection.setSelected(false);
                }
            }
        } else if (type == 1) {
            if (activeModel != null) {
                if (activeModel.isCollection()) {
                    tv_collection.setSelected(true);
                } else {
                    tv_collection.setSelected(false);
                }
            }
        }
        if (hotModel != null) {
            if (hotModel.getImages() != null) {
                // A shop without images keeps list_url empty, which leaves the banner with no
                // loop, no dots and no page counter.
                list_url = hotModel.getImages().split(",");
            }
            tv_name.setText(hotModel.getName());
            tv_place.setText(hotModel.getAddress());
            // Logged-out users see a prompt in place of the number, and a tap gives them a toast
            // instead of the call dialog.
            if (!"".equals(id)) {
                tv_phone.setText(hotModel.getContact1());
            } else {
                tv_phone.setText("显示联系方式");
            }
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"".equals(id)) {
                        showPhotoDialog(hotModel.getContact1());
                    } else {
                        ToastUtil.show(getApplicationContext(), "注册登录查看联系方式");
                    }
                }
            });
            tv_page = (TextView) view_authentication.findViewById(R.id.tv_page);
            viewPager = (ViewPager) view_authentication.findViewById(R.id.vp_banner);
            llIndexContainer = (LinearLayout) view_authentication.findViewById(R.id.ll_index_container);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Shows the page as 1-based: position 2 with four images reads "3/4".
                    tv_page.setText((position + 1) + "/" + list_url.length);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // With no images the page counter is hidden; otherwise it starts at 1 of the image count.
        if (list_url.length == 0) {
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Glide.with(getApplicationContext())
                    .load(R.drawable.active_huodongs)
                    .placeholder(R.drawable.active_huodongs)   // 占位图
                    .into(imageView);
            tv_page.setVisibility(View.GONE);
        } else {
            tv_page.setVisibility(View.VISIBLE);
            tv_page.setText("1" + "/" + list_url.length);
        }
        // The adapter, dots, dot listener and loop are all sized from the same list_url, so the
        // array must be final before this point.
        BannerAdapter bannerAdapter = new BannerAdapter(getApplicationContext(), list_url);
        viewPager.setAdapter(bannerAdapter);
        addIndicatorImageViews(list_url.length);
        setViewPagerChangeListener(list_url.length);
        // 修改ViewPager切换速度
        controlViewPagerSpeed(viewPager, 500);
        // Starts the loop; it posts nothing for fewer than two images.
        enqueueBannerLoopMessage();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_page.setText((position + 1) + "/" + list_url.length);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 请求更多商家数据
     */
    private void initMoreShop() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A location of exactly 0,0 is taken as no location, and the coordinates are left out of
        // the request.
        if (!(ShellApplication.getInstance().getLat() == 0 && ShellApplication.getInstance().getLon() == 0)) {
            map.put("lat", ShellApplication.getInstance().getLat());
            map.put("lng", ShellApplication.getInstance().getLon());
        }
        // Always the first page of three shops; this list is not paged further.
        map.put("pageNum", 1);
        map.put("pageSize", 3);
        if (comment != null) {
            if (comment.getShop() != null) {
                // Only the first entry of the shop's getShopICTList is sent as ict_id.
                if (comment.getShop().getShopICTList() != null) {
                    map.put("ict_id", comment.getShop().getShopICTList().get(0).getIctId());
                }
            }
        }
        // The current shop id is sent whenever there is one.
        if (!"".equals(shopid)) {
            map.put("shop_id", shopid);
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_MORESHOP, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                // On a non-zero code the adapter is still set, using whatever travelingList
                // already held, which is empty before the first success.
                if (json_result.getIntValue("code") == 0) {
                    Log.i("code:", json_result.getString("data"));
                    HotMerchant hotMerchant = JSON.parseObject(json_result.getString("data"), HotMerchant.class);
                    travelingList = hotMerchant.getList();
                }
                myListView.setAdapter(new TravelingAdapter(getApplicationContext(), travelingList, 1));
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
            }
        });
    }

    /**
     * 启动引导图的循环消息
     */
    public void enqueueBannerLoopMessage() {
        // Only carousels of two or more images loop; each call queues a single delayed message.
        if (list_url != null && list_url.length > 1) {
            mHandler.sendEmptyMessageDelayed(BANNER_TYPE, BANNER_TIME);
        }
    }

    /**
     * 控制viewpager切换速度
     *
     * @param viewpager
     * @param speedTimeMillis
     */
    private void controlViewPagerSpeed(ViewPager viewpager, int speedTimeMillis) {
        try {
            // Replaces ViewPager's private mScroller field by reflection with a
            // FixedSpeedScroller, so each page change takes speedTimeMillis. Any reflection
            // failure is swallowed and the default scroller stays in use.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getApplicationContext(), new AccelerateDecelerateInterpolator());
            scroller.setDuration(speedTimeMillis);
            field.set(viewpager, scroller);
        } catch (Exception e) {

        }
    }

    /**
     * 设置viewPager滑动监听
     *
     * @param bannerCount 轮播图数目
     */
    private void setViewPagerChangeListener(final int bannerCount) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Returns early when there are no images, since there are no dots to update.
                if (list_url == null || list_url.length == 0)
                    return;
                // The selected position is reduced modulo the image count and only that dot is
                // enabled; with four images, position 5 enables dot 1.
                final int newPosition = position % bannerCount;
                for (int i = 0; i < bannerCount; ++i) {
                    llIndexContainer.getChildAt(i).setEnabled(i == newPosition);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 添加指示器图片视图
     *
     * @param bannerCount 轮播图数目
     */
    private void addIndicatorImageViews(final int bannerCount) {
        // Old dots are always cleared first, and a single image gets no dots at all.
        llIndexContainer.removeAllViews();
        if (bannerCount >= 2) {
            for (int i = 0, len = bannerCount; i < len; ++i) {
                ImageView iv = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 5), DensityUtil.dip2px(getApplicationContext(), 5));
                // Each dot is 5 dp square with a 7 dp gap before every dot but the first; only the
                // first starts enabled, matching page 0.
                lp.leftMargin = DensityUtil.dip2px(getApplicationContext(), i == 0 ? 0 : 7);
                iv.setLayoutParams(lp);
                iv.setBackgroundResource(R.drawable.xml_round_orange_grey_sel);
                iv.setEnabled(i == 0);
                llIndexContainer.addView(iv);
            }
        }
    }

    /**
     * 拨打电话弹窗
     *
     * @param phone
     */
    public void showPhotoDialog(final String phone) {
        // Built on instance, the activity itself, since a dialog window needs an activity context.
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();
        // show() runs before setContentView, so the custom layout replaces the dialog's own
        // content instead of being replaced when the dialog builds itself.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();

            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        tv_phone.setText(phone);
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is started through ToastUtil.intentToCall with the shown number, then
                // the dialog closes.
                ToastUtil.intentToCall(instance, phone);
                dlg.cancel();
            }
        });

    }

    /**
     * 出现loading狂
     */
    private void showProgressDialog() {
        // Cannot be cancelled by back or outside taps, so it stays up until a callback of initDate
        // dismisses it.
        dialog = new LoadingDialog(this, R.layout.view_tips_loading2);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public static String getTime(Date date) {
        // Formats as four-digit year, two-digit month and two-digit day joined by hyphens, with a
        // new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 预约弹窗
     */
    private void showReserveDialog() {
        // child is read back from preferences, but the form below is filled from the name, sex and
        // birthday fields that initChild set.
        child = (Child) SharePrefenceUtils.readObject(getApplicationContext(), "childname");
        // An empty listener makes the card clickable, so taps on it are consumed rather than
        // reaching the views behind the popup.
        window.findViewById(R.id.rl_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewStub passes this on to the inflated popup, so the next reserve tap shows the
                // same view again.
                viewStub.setVisibility(View.GONE);
            }
        });
        final EditText et_phone = (EditText) window.findViewById(R.id.et_phone);
        TextView tv_reserve = (TextView) window.findViewById(R.id.tv_reserve);
        TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
        // The reserve button opens ConfirmOrderActivity for activities, so this form is normally
        // reached only for shops.
        if (type == 1) {
            tv_content.setText(activeModel.getTitle());
        } else {
            tv_content.setText(hotModel.getName());
        }
        // phone comes from preferences and may be null when none was stored, which leaves the
        // field empty.
        et_phone.setText(phone);
        tv_child_birthday = (TextView) window.findViewById(R.id.tv_child_brthday);
        tv_child_birthday.setOnClickListener(this);
        tv_child_sex = (TextView) window.findViewById(R.id.tv_child_sex);
        tv_child_sex.setOnClickListener(this);
        et_child_name = (EditText) window.findViewById(R.id.et_child_name);
        et_child_name.setText(name);
        tv_child_sex.setText(sex);
        tv_child_birthday.setText(birthday);
        tv_reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order phone, name, sex, birthday, and only the first
                // empty one is reported.
                if ("".equals(et_phone.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入手机号!");
                } else if ("".equals(et_child_name.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入孩子姓名!");
                } else if ("".equals(tv_child_sex.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请选择孩子性别!");
                } else if ("".equals(tv_child_birthday.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请选择孩子出生日期!");
                } else {
                    submitDate(et_phone.getText().toString().trim(), et_child_name.getText().toString().trim(), tv_child_sex.getText().toString().trim(), tv_child_birthday.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 提交预约数据
     *
     * @param phone
     * @param name
     * @param sex
     * @param birthday
     */
    private void submitDate(final String phone, final String name, final String sex, final String birthday) {
        // Logged-out users are sent to the login screen with a plain start, so onActivityResult
        // does not reload the user afterwards.
        if (!"".equals(id)) {
            HttpUtils httpUtils = new HttpUtils();
            Map<String, Object> map = new HashMap<>();
            map.put("shop_id", "" + shopid);
            map.put("user_id", "" + id);
            map.put("phone", phone);
            map.put("child_name", name);
            map.put("child_sex", sex);
            map.put("child_birthday", birthday);
            // Posts the trimmed form values along with the shop and user ids.
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_RESERVATION_SHOP, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject json_result = JSON.parseObject(responseInfo.result);
                    // Only a success answer closes the popup; the server's msg is shown in both
                    // cases.
                    if (json_result.getIntValue("code") == 0) {
                        ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                        viewStub.setVisibility(View.GONE);
                    } else {
                        ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                    }
                    Log.i("json:", json_result.toString());
                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        } else {
            // The form stays open behind the login screen.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 请求用户的孩子信息
     */
    private void initChild() {
        if (!"".equals(id)) {
            // Loads the user profile; nothing is done when logged out or when the user has no
            // children.
            HttpUtils httpUtils = new HttpUtils();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", "" + id);
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_USERINFOR, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject json_result = JSON.parseObject(responseInfo.result);
                    Log.i("json:", json_result.toString());
                    if (json_result.getIntValue("code") == 0) {
                        userModel = JSON.parseObject(json_result.getString("data"), UserModel.class);
                        if (userModel.getChild().size() > 0) {
                            Log.i("json:=========", "" + userModel.getChild().get(0).getBirthday());
                            name = userModel.getChild().get(0).getName();
                            sex = userModel.getChild().get(0).getSex();
                            // The first child's birthday arrives as a millisecond timestamp and is
                            // formatted the same way getTime formats picker dates.
                            birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(userModel.getChild().get(0).getBirthday()));
                        }

                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        }
    }

    public void watchSearch() {
        et_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSuccess = false;
                // Only the keyboard's send action is handled; any other action returns false and
                // is left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    InputMethodManager imm = (InputMethodManager) et_message.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden first, and the action is consumed even when the box
                    // is empty, so nothing else reacts to it.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (!"".equals(et_message.getText().toString())) {
                        sendMessage();
                    }
                    isSuccess = true;
                }
                return isSuccess;
            }
        });
        et_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send label is selected and clickable only while the box holds text.
                if (!"".equals(s.toString())) {
                    tv_liuyan.setSelected(true);
                    tv_liuyan.setClickable(true);
                } else {
                    tv_liuyan.setSelected(false);
                    tv_liuyan.setClickable(false);
                }
            }
        });
    }

    /**
     * 留言
     */
    private void sendMessage() {
        Log.i("json:", id);
        // Logged-out users get a toast and nothing is sent.
        if (!"".equals(id)) {
            HttpUtils httpUtils = new HttpUtils();
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", "" + id);
            map.put("content", et_message.getText().toString().trim());
            String url = "";
            // type picks the endpoint and the id key exactly as initMessagedate does, so the post
            // lands in the list this tab shows.
            if (type == 0) {
                url = ShellApplication.getInstance().getURL_HOST() + Api.RUL_ADD_MESSAGE;
                map.put("shop_id", "" + shopid);
                Log.i("shop_id", "" + shopid);
            } else if (type == 1) {
                url = ShellApplication.getInstance().getURL_HOST() + Api.URL_CREATE_ACTIVE_COMMENT;
                map.put("activity_id", "" + activity_id);
                Log.i("activity_id", "" + activity_id);
            }

            httpUtils.send(HttpRequest.HttpMethod.POST, url, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject json_result = JSON.parseObject(responseInfo.result);

                    Log.i("comment:", "" + json_result);

                    if (json_result.getIntValue("code") == 0) {
                        // The count is raised locally instead of reloading the detail.
                        ++count_message;
                        if (count_message > 0) {
                            tab_c.setText("留言(" + count_message + ")");
                        }
                        et_message.setText("");
                        ToastUtil.show(getApplicationContext(), "留言成功,商家会尽快给您回复");
                        // The entry the server returns is inserted at the top, so it shows without
                        // fetching the page again.
                        list_message.add(0, JSON.parseObject(json_result.getString("data"), HotMerchant.CommentModel.class));
                        // The list's first load may have failed or not answered yet: no adapter then.
                        if (messageAdapter == null) {
                            messageAdapter = new MessageAdapter(getApplicationContext(), list_message);
                            listView.setAdapter(messageAdapter);
                        } else {
                            messageAdapter.notifyDataSetChanged();
                        }
                        listView.invalidate();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                }
            });
        } else {
            ToastUtil.show(getApplicationContext(), "请先登录后在留言");

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity.
        UMShareAPI.get(this).release();
        // Ends the banner's self-re-posting loop with the page.
        mHandler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("NewApi")
    private void initDateView() {
        // The tabbed layout's views are looked up here, once the detail request has decided this
        // page needs them.
        tv_pay_reserve = (TextView) findViewById(R.id.tv_reserve);
        pullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        //判断是活动还是商铺
        if (intent.getStringExtra("activity_id") != null) {
            findViewById(R.id.v_line).setVisibility(View.GONE);
            pullToRefreshSwipeMenuListView.setVisibility(View.GONE);
            tv_pay_reserve.setText("立即报名");
            tv_pay_reserve.setPadding(0, 10, 0, 10);
            tv_pay_reserve.setCompoundDrawables(null, null, null, null);
            tv_title.setText("活动详情");
        }
        // All three tabs share clickListener, and tab a starts checked to match current_index 0.
        mSlideDetailsLayout = (SlideDetailsLayout) findViewById(R.id.slidedetails);
        tab_a = (RadioButton) findViewById(R.id.tab_rb_a);
        tab_b = (RadioButton) findViewById(R.id.tab_rb_b);
        tab_c = (RadioButton) findViewById(R.id.tab_rb_c);

        tab_a.setOnClickListener(clickListener);
        tab_b.setOnClickListener(clickListener);
        tab_c.setOnClickListener(clickListener);
        tab_a.setChecked(true);
        tab_b.setChecked(false);
        tab_c.setChecked(false);

        webView = (NewWebView) findViewById(R.id.webView);
        // Any web scroll locks the slide gesture and marks the page as no longer at its top;
        // reaching the top again unlocks it.
        webView.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                Log.i("index:", l + "==" + t + "+" + oldl + "==" + oldt);
                isEnable = false;
                mSlideDetailsLayout.setEnabled(false);
            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                mSlideDetailsLayout.setEnabled(true);
                isEnable = true;
            }
        });
        // JavaScript, zoom, wide viewport and DOM storage are turned on for the detail page.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);   //支持缩放
        settings.setBuiltInZoomControls(true);  //显示缩放按钮
        settings.setUseWideViewPort(true);      //设置webview推荐使用的窗口
        settings.setDomStorageEnabled(true); // 设置可以使用localStorage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode for mixed secure and insecure content; this setting exists only
            // from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Returning true after loading keeps every link inside this WebView instead of handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            // The anonymous object only wraps the overview-mode call behind its version check.
            new Object() {
                public void setLoadWithOverviewMode(boolean overview) {
                    settings.setLoadWithOverviewMode(overview);
                }
            }.setLoadWithOverviewMode(true);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Loading is posted to the decor view, so it runs after the current setup has finished.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (type == 1) {
                    webView.loadUrl(ShellApplication.getInstance().getURL_HOST() + url_web + "activeDetails?activity_id=" + activity_id);
                    Log.i("type:", url_web + "activeDetails?activity_id=" + activity_id);
                } else {
                    webView.loadUrl(ShellApplication.getInstance().getURL_HOST() + url_web + "shopDetails?shop_id=" + shopid);
                    Log.i("type:", url_web + "shopDetails?shop_id=" + shopid);
                }
            }
        });

        // Only pulling from the end is enabled, so paging only moves forward.
        pullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A second, two-way listener is registered right after; that one handles the pull-up.
        pullToRefreshSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        pullToRefreshSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, and its failure callback lowers it again.
                pageNum++;
                initCommentdate();
            }
        });
        pullToRefreshSwipeMenuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The slide gesture works only while the first row is at the top, so scrolling
                // through the reviews does not drag the page.
                if (firstVisibleItem != 0) {
                    mSlideDetailsLayout.setEnabled(false);
                } else {
                    mSlideDetailsLayout.setEnabled(true);
                }
            }
        });
        // Both lists are created here, before any callback or tab tap can append to them.
        list_message = new ArrayList<>();
        list_comment = new ArrayList<>();
        findViewById(R.id.rl_share).setOnClickListener(this);

        // Logged-in users reserve: activities go to order confirmation with the model, shops get
        // the popup form. Others go to login for a result, so the user is reloaded when they come
        // back.
        findViewById(R.id.rl_reserve).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"".equals(id)) {
                    if (type == 1) {
                        Intent intent = new Intent(MerChantDtailActivity.this, ConfirmOrderActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("activemodel", activeModel);
                        startActivity(intent);
                    } else {
                        // The popup is inflated once into window; later taps re-show it through
                        // the stub.
                        if (viewStub == null) {
                            viewStub = (ViewStub) findViewById(R.id.vs_popwindow);
                            window = viewStub.inflate();
                        } else {
                            viewStub.setVisibility(View.VISIBLE);
                        }
                        showReserveDialog();
                    }
                } else {
                    Intent intent = new Intent(MerChantDtailActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, MERCHANT_REQUEST_CODE);
                }
            }
        });
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        // TAB_COUNT is already final here, because initView set it before initDate ran.
        initImageView();
        //时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // Birthday choices span the last 50 years up to the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // The chosen date is written into the form's birthday field as year-month-day.
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tv_child_birthday.setText(getTime(date));
            }
        });
        // Loads the child prefill for the reservation form.
        initChild();
    }


    @SuppressLint("NewApi")
    public void initView() {
        // Order matters: views first, then the user id and phone, then the extras that set type,
        // and only then initDate, which reads them all.
        tv_share_noAthauth = (TextView) findViewById(R.id.tv_share);
        tv_share_noAthauth.setOnClickListener(this);
        instance = this;
        // The loading dialog opened here is closed in initDate's callbacks.
        showProgressDialog();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        tv_collection.setOnClickListener(this);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        intent = getIntent();
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // When no id is stored both fields keep their defaults: id empty and phone null.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
            phone = sharedPreferences.getString("phone", "");
        }

        // A missing "id" extra leaves shopid empty and type at 0.
        if (intent.getStringExtra("id") != null) {
            shopid = intent.getStringExtra("id");
            type = 0;
        }
        // Checked after the shop id, so an activity_id extra always decides type and cuts the tabs
        // to two.
        if (intent.getStringExtra("activity_id") != null) {
            activity_id = intent.getStringExtra("activity_id");
            TAB_COUNT = 2;
            type = 1;
        }
        Log.i("result:::", "" + type);

        initDate();


    }

    private void initImageView() {
        // The underline starts under the first tab, shifted right by offset.
        scrollbar = (ImageView) findViewById(R.id.scrollbar);
        // Width in pixels of the underline drawable as decoded for this screen.
        lineWidth = BitmapFactory.decodeResource(getResources(), R.drawable.popin).getWidth();  //获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels; //获取分辨率宽度
        Matrix matrix = new Matrix();
        // Centres the underline in one tab: a 1080-pixel screen, three tabs and a 60-pixel image
        // give (360 - 60) / 2 = 150.
        offset = (int) (((float) screenW / TAB_COUNT - lineWidth) / 2);
        matrix.postTranslate(offset, 0);
        scrollbar.setImageMatrix(matrix);
    }

    /**
     * Handles all three tabs: it picks the target index, inflates the message panel on the first
     * tap of any tab, then, if the tab changed, slides the underline and swaps which content view
     * is visible.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation animation = null;
            switch (v.getId()) {
                case R.id.tab_rb_a:
                    // Back on the detail tab the slide gesture follows the web page: it is enabled
                    // only if the page was at its top.
                    if (isEnable) {
                        mSlideDetailsLayout.setEnabled(true);

                    } else {
                        mSlideDetailsLayout.setEnabled(false);
                    }
                    index = 0;
                    tab_a.setChecked(true);
                    tab_b.setChecked(false);
                    tab_c.setChecked(false);


                    break;
                case R.id.tab_rb_b:
                    // The review tab exists only on shop pages, so index 1 here always means
                    // reviews.
                    index = 1;
                    tab_a.setChecked(false);
                    tab_b.setChecked(true);
                    tab_c.setChecked(false);
                    if (!tab_b.isChecked()) {
                        tab_b.setChecked(true);
                    }
                    break;
                case R.id.tab_rb_c:

                    // On a two-tab page the message tab sits in the second slot, so it maps to
                    // index 1.
                    if (TAB_COUNT == 2) {
                        index = 1;
                    } else {
                        index = 2;
                    }

                    tab_a.setChecked(false);
                    tab_b.setChecked(false);
                    tab_c.setChecked(true);
                    break;
            }
            // 留言
            if (ll_message == null) {
                // Inflated on the first tap of any tab, which also loads the first page of
                // messages.
                ll_message = (ViewStub) findViewById(R.id.ll_message);
                view_message = ll_message.inflate();
                // Hidden until the tab switch below shows it, so a tap on the current tab never does.
                view_message.setVisibility(View.GONE);
                tv_liuyan = (TextView) view_message.findViewById(R.id.tv_liuyan);
                // Tapping the label sends the box's text; it is clickable only while the box holds
                // text.
                tv_liuyan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendMessage();
                    }
                });
                // Starts unclickable because the message box starts empty.
                tv_liuyan.setClickable(false);
                et_message = (EditText) view_message.findViewById(R.id.et_message);
                watchSearch();
                listView = (PullToRefreshSwipeMenuListView) view_message.findViewById(R.id.listView_message);
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // As with reviews, the slide gesture works only while the first message
                        // row is at the top.
                        if (firstVisibleItem == 0) {
                            mSlideDetailsLayout.setEnabled(true);

                        } else {
                            mSlideDetailsLayout.setEnabled(false);
                        }
                    }
                });
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNum_message++;
                        initMessagedate();
                    }
                });

                initMessagedate();
            }

            // Nothing moves when the tapped tab is the current one.
            if (current_index != index) {
                // Each step is one tab width, offset * 2 + lineWidth; with the numbers from
                // initImageView that is 360 pixels, so moving from tab 0 to tab 2 slides from 0 to
                // 720. setFillAfter keeps the underline where it lands.
                animation = new TranslateAnimation(current_index * (offset * 2 + lineWidth), index * (offset * 2 + lineWidth), 0, 0);
                animation.setFillAfter(true);
                animation.setDuration(300);
                scrollbar.startAnimation(animation);
                current_index = index;
                // index 1 means the message panel on a two-tab page and the review list on a
                // three-tab page.
                switch (index) {
                    case 0:
                        webView.setVisibility(View.VISIBLE);
                        pullToRefreshSwipeMenuListView.setVisibility(View.GONE);
                        // ll_message is the already inflated stub, which passes visibility changes
                        // on to the message panel.
                        ll_message.setVisibility(View.GONE);
                        break;
                    case 1:
                        // On an activity page the second slot is the message tab, because the
                        // reviews are hidden.
                        if (TAB_COUNT == 2) {
                            pullToRefreshSwipeMenuListView.setVisibility(View.GONE);
                            ll_message.setVisibility(View.VISIBLE);
                        } else {
                            pullToRefreshSwipeMenuListView.setVisibility(View.VISIBLE);
                            ll_message.setVisibility(View.GONE);
                            // Only an empty list loads here: the pages already shown stay as they are.
                            if (list_comment.size() == 0) initCommentdate();
                        }
                        webView.setVisibility(View.GONE);
                        break;
                    case 2:
                        webView.setVisibility(View.GONE);
                        pullToRefreshSwipeMenuListView.setVisibility(View.GONE);
                        ll_message.setVisibility(View.VISIBLE);
                        break;
                }
                Log.i("index:", current_index * (offset * 2 + lineWidth) + "==" + index * (offset * 2 + lineWidth));
            }
        }
    };

    @Override
    public void openDetails(boolean smooth) {
        // Open and close for the ISlideCallback interface, both forwarded to SlideDetailsLayout
        // with the caller's smooth flag.
        mSlideDetailsLayout.smoothOpen(smooth);
    }

    @Override
    public void closeDetails(boolean smooth) {
        mSlideDetailsLayout.smoothClose(smooth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share SDK so it can deliver results from the apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.i("user_id======", sharedPreferences.getString("id", "") + "==" + resultCode);
        switch (requestCode) {
            case MERCHANT_REQUEST_CODE:
                // After a login returns, the user id and phone are read again and the child
                // prefill reloaded; if no id was saved nothing changes.
                if (!"".equals(sharedPreferences.getString("id", ""))) {
                    id = sharedPreferences.getString("id", "");
                    phone = sharedPreferences.getString("phone", "");
                    initChild();
                }
                break;
        }

    }

    private void showErrorDialog(final String reason, final int type) {
        // Reuses the call dialog's layout as a confirmation box, built on the activity context
        // like showPhotoDialog.
        final AlertDialog dlg = new AlertDialog.Builder(instance).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        // The extra line, hidden in the call dialog, shows the chosen reason as a question.
        TextView tv_exitbeike = (TextView) window.findViewById(R.id.tv_exitbeike);
        tv_exitbeike.setVisibility(View.VISIBLE);
        tv_exitbeike.setText("确认" + reason + "?");
        tv_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();

            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        // The number line becomes the heading and the call button becomes the confirm button.
        tv_phone.setText("提示");
        tv_call.setText("确认");
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming sends the report with the chosen code from 1 to 4, then closes the
                // dialog.
                submitErrorToService(type);
                dlg.cancel();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Handles the taps this activity receives as listener: collection, address, both share
        // buttons and the reservation form's sex and birthday fields.
        switch (v.getId()) {
            // 收藏
            case R.id.tv_collection:
                // Logged-out taps go to login for a result, and nothing is toggled.
                if (!"".equals(id)) {
                    HttpUtils httpUtils = new HttpUtils();
                    final Map<String, Object> map = new HashMap<String, Object>();
                    String url = "";
                    if (type == 1) {
                        map.put("activity_id", "" + activity_id);
                        url = ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONACTIVITY;
                    } else {
                        url = ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONSHOP;
                        map.put("shop_id", "" + shopid);
                    }
                    map.put("user_id", "" + id);

                    // The button is flipped before the request, and the new state is sent as
                    // isCollection.
                    if (tv_collection.isSelected()) tv_collection.setSelected(false);
                    else tv_collection.setSelected(true);
                    // The server's msg is shown whatever the code, and the flipped state is kept
                    // if the request fails.
                    map.put("isCollection", tv_collection.isSelected());
                    Log.i("json:", "" + tv_collection.isSelected());

                    httpUtils.send(HttpRequest.HttpMethod.POST, url, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject json_result = JSON.parseObject(responseInfo.result);
                            if (json_result.getIntValue("code") == 200) {
                                ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                            } else {
                                ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                            }
                            Log.i("json:", responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                        }
                    });
                } else {
                    Intent intent = new Intent(this, LoginActivity.class).putExtra("type", 1);
                    startActivityForResult(intent, MERCHANT_REQUEST_CODE);
                }
                break;
            case R.id.tv_place:
                // location is read as "lon,lat": the first part is the longitude and the second
                // the latitude, so "120.1,30.2" opens the map at longitude 120.1 and latitude
                // 30.2, with the shown address.
                if (hotModel.getLocation() != null) {
                    if (hotModel.getLocation().split(",") != null) {
                        Intent intent = new Intent(this, MapActivity.class);
                        intent.putExtra("lon", Double.parseDouble(hotModel.getLocation().split(",")[0]));
                        intent.putExtra("lat", Double.parseDouble(hotModel.getLocation().split(",")[1]));
                        Log.i("lat:", Double.parseDouble(hotModel.getLocation().split(",")[0]) + "==" + Double.parseDouble(hotModel.getLocation().split(",")[1]));
                        intent.putExtra("address",tv_place.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rl_share: {
                // Activity and shop shares use the same bundled thumbnail and differ only in link,
                // title and description.
                UMImage thumb;
                if (type == 1) {
                    thumb = new UMImage(this, R.drawable.hugh);
                    // The activity link is the host, the activity prefix, the id and "&web=1".
                    web = new UMWeb(ShellApplication.getInstance().getURL_HOST() + share_activity + activity_id + "&web=1");
                } else {
                    thumb = new UMImage(this, R.drawable.hugh);
                    web = new UMWeb(ShellApplication.getInstance().getURL_HOST() + share_shop + shopid + "&web=1");
                }

                web.setThumb(thumb); //缩略图
                if (type == 1) {
                    web.setTitle(activeModel.getTitle());//标题
                    web.setDescription(activeModel.getSubtitle());//描述
                } else {
                    web.setTitle(hotModel.getName());//标题
                    web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述
                }

                // The dialog and its four buttons are built once, on whichever share button is
                // tapped first. The buttons read web when tapped, so each new share only needs to
                // rebuild web.
                if (pDialog == null) {
                    pDialog = new PublishDialog(this);

                    pDialog.setArticleBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(web)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    });

                    pDialog.setMiniBlogBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(web)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    });

                    pDialog.setLetterBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // QQ sharing first needs write access to storage; without it, this tap
                            // only asks for the permission and shares nothing.
                            int permission = ActivityCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MerChantDtailActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                                // We don't have permission so prompt the user
                            } else {
                                new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(web)
                                        .setCallback(umShareListener)//回调监听器
                                        .share();
                            }

                        }
                    });
                    pDialog.setPhotoBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                    .withMedia(web)
                                    .setCallback(umShareListener)//回调监听器
                                    .share();
                        }
                    });
                }
                pDialog.show();
                break;
            }
            case R.id.tv_share:
                UMImage thumb;
                // The shop's showImage is the thumbnail when it is present and not empty;
                // otherwise the bundled image is used.
                if (hotModel.getShowImage() != null) {
                    if (!"".equals(hotModel.getShowImage())) {
                        thumb = new UMImage(this, hotModel.getShowImage());
                    } else {
                        thumb = new UMImage(this, R.drawable.hugh);
                    }
                } else {
                    thumb = new UMImage(this, R.drawable.hugh);
                }

                // This link always points at the shop, since the unverified page exists only for
                // shops.
                web = new UMWeb(ShellApplication.getInstance().getURL_HOST() + share_shop + shopid + "&web=1");
                web.setThumb(thumb); //缩略图
                web.setTitle(hotModel.getName());//标题
                web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述


                // Shares the dialog built by rl_share when that ran first; the wiring is the same
                // either way.
                if (pDialog == null) {
                    pDialog = new PublishDialog(this);

                    pDialog.setArticleBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(web)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    });

                    pDialog.setMiniBlogBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(web)
                                    .setCallback(umShareListener)
                                    .share();
                        }
                    });

                    pDialog.setLetterBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int permission = ActivityCompat.checkSelfPermission(getApplicationContext(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MerChantDtailActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                                // We don't have permission so prompt the user
                            } else {
                                new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(web)
                                        .setCallback(umShareListener)//回调监听器
                                        .share();
                            }
                        }
                    });
                    pDialog.setPhotoBtnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ShareAction(MerChantDtailActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                    .withMedia(web)
                                    .setCallback(umShareListener)//回调监听器
                                    .share();
                        }
                    });
                }
                pDialog.show();
                break;
            case R.id.tv_liuyan:
                ToastUtil.show(getApplicationContext(), "点击");
                break;
            case R.id.tv_child_sex:
                new ActionSheetDialog(this)
                        .builder()
                        .setTitle("选择性别")
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The chosen sex is written straight into the form field
                                        // that submitDate reads.
                                        tv_child_sex.setText("男");
                                    }
                                })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        tv_child_sex.setText("女");
                                    }
                                }).show();
                break;
            case R.id.tv_child_brthday:
                // The picker writes its choice into tv_child_birthday through getTime.
                pvTime.show();
                break;
        }
    }


    /**
     * Share SDK callbacks: every outcome closes the share dialog, and a success also reports the
     * platform to the server when logged in.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The success toast is shown even when no user is logged in.
            ToastUtil.show(getApplicationContext(), "分享成功");
            Log.d("plat", "platform" + platform);
            // Only logged-in users report a share.
            if (!"".equals(id)) {
                HttpUtils httpUtils = new HttpUtils();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("user_id", id);


                // Platform codes sent as type: WEIXIN 1, WEIXIN_CIRCLE 2, QQ 3, QZONE 4; any other
                // platform sends no type.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    map.put("type", 1);
                } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    map.put("type", 2);
                } else if (platform == SHARE_MEDIA.QQ) {
                    map.put("type", 3);
                } else if (platform == SHARE_MEDIA.QZONE) {
                    map.put("type", 4);
                }

                httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_SHARE_COIN, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i("plat", responseInfo.result);

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
            }

            // The dialog closes after the report is sent, without waiting for its answer.
            pDialog.dismiss();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Errors close the dialog without a toast; the throwable's message is only logged.
            pDialog.dismiss();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            pDialog.dismiss();
        }
    };
}
