/*
 * Builds the home screen: a pull-to-refresh list whose header views (banner, operation grid,
 * divider, hot pictures and news) and rows are filled from server responses, plus a daily sign-in
 * dialog. onCreateView wires every view in initView and then either starts a one-shot location fix
 * or asks for location permission. The location callback, or a refused permission, calls initDate,
 * which posts the shop-list request and also fires the news request. Scroll callbacks measure
 * header tops in dp to fade the title bar and to mark when the last header reaches it. user_id,
 * read from the "user" preferences, is sent by the requests, and count is shared by the sign-in
 * query, the dialog and sign.
 */
package com.zaltevia.shell.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.HotMerchatActivity;
import com.zaltevia.shell.activity.SearchActivity;
import com.zaltevia.shell.activity.SelectCityActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.adapter.SingAdapter;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.interfaces.HaderBannerClickLisener;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.model.ModelUtil;
import com.zaltevia.shell.model.OperateModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.HeaderBannerView;
import com.zaltevia.shell.view.HeaderDividerView;
import com.zaltevia.shell.view.HeaderHotView;
import com.zaltevia.shell.view.HeaderOperationView;
import com.zaltevia.shell.view.LoadingDialog;
import com.zaltevia.shell.view.MyGridView;
import com.zaltevia.shell.view.SmoothListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 主页
 */
public class HomeFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    FrameLayout flActionMore;

    private View view;

    LoadingDialog dialog;


    private Context mContext;


    /*************************************
     * banner相关
     **************************************************************************************/
    private HeaderBannerView headerBannerView;
    /**
     * Starts empty so the banner header can be filled before any response; replaced by the server
     * list only on a successful shop-list response and redrawn from its last value on failure.
     */
    private List<BannerModel> bannerList = new ArrayList<>();

    private HeaderOperationView headerOperationView;
    private List<OperateModel> operationList = new ArrayList<>();

    private HeaderDividerView headerDividerView;

    private HeaderHotView headerHotView;
    /**
     * Hot-picture list for headerHotView, replaced on the same success path as bannerList.
     */
    private List<BannerModel> hotList = new ArrayList<>();
    /**
     * Rows of the list, taken from the shop list inside the server data.
     */
    private List<HotModel> travelingList = new ArrayList<>();
    /**
     * Created on the first shop-list callback; later successes hand it new data through setData
     * instead of creating another adapter.
     */
    private TravelingAdapter mAdapter;
    /**
     * Assigned only when the sign dialog shows the eight-day grid, that is when count is below 8;
     * sign() updates it only when it is non-null.
     */
    SingAdapter singAdapter;

    SmoothListView smoothListView;

    // 顶部bar
    private int bannerViewTopMargin;
    RelativeLayout rlBar;
    View viewTitleBg;
    View viewActionMoreBg;
    TextView tvTitle;
    /**
     * Measured in dp, like the values from px2dip it is compared with, and used both as the fade
     * distance for the title bar and as the sticky threshold.
     */
    private int titleViewHeight = 65; //标题栏view的高度

    // 固定显示在顶部的view，及view所在位置和高度(数据显示等)
    private View itemHeaderBannerView;
    private View itemHeaderFilterView;
    private int filterViewTopMargin;

    /**
     * Overwritten in initView with the header count minus one, the index of the last header added,
     * so the initial 4 only holds until then.
     */
    private int filterViewPosition = 4;

    // 优化
    private boolean isScrollIdle = true;
    // 标识filterview是否固定到了顶部
    private boolean isStickyTop = false;
    private boolean isSmooth = false;

    /**
     * Set to 1 and 25 in initView and sent with every shop-list request; a pull-to-refresh resets
     * the page to 1.
     */
    private int pageNum;
    private int pageSize;
    private TextView tv_edit;
    /**
     * Days signed so far; loaded from the server's quantity before the dialog opens and increased
     * locally after each successful sign.
     */
    private int count;

    /** 定位 **/
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Stay 0.0 until a successful fix; initDate leaves the coordinates out while both are zero.
     */
    private double lat,lon;
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_CODE = 1;

    /** 共享 **/
    private SharedPreferences sharedPreferences = null;
    /**
     * An empty id means no logged-in user; sign-in refuses to run and the shop request omits it.
     */
    private String user_id = "";

    /**
     * initView runs before the permission check because it creates mLocationClient and registers
     * the listener that setUpMap depends on. Both branches end in initDate: the granted branch
     * through the location callback, the requested branch through onRequestPermissionsResult, and
     * that is what dismisses the loading dialog opened in initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        // 如果有权限，进行定位
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            setUpMap();
        else
            // 申请权限
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        return view;
    }

    /**
     * Stores a good fix both here and in the application singleton so other screens can read it;
     * on an error code the previous coordinates are kept, which are 0.0 before the first fix.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if ( amapLocation != null ) {
                if (amapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    lat = amapLocation.getLatitude();
                    lon = amapLocation.getLongitude();
                    ShellApplication.getInstance().setLat(lat);
                    ShellApplication.getInstance().setLon(lon);
                    Log.i("result:==",lat+"=="+lon);
                } else {
                    //ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            // Called whether the fix succeeded, failed or arrived null, so the list always loads,
            // just without coordinates when no fix exists. Because onRefresh restarts location,
            // every pull-to-refresh also reloads through this callback.
            initDate();
        };
    };

    /**
     *  签到
     */
    private void initSignDate() {
            if(!"".equals(user_id)) {
                Map<String, Object> map = new HashMap<>();
                map.put("user_id", ""+user_id);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GETSIGN, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                            Log.i("json:",json_result.toString());
                            if(json_result.getIntValue("code") == 0) {
                                // count must be set before showSignDialog, since the dialog builds
                                // its grid and reward label from it.
                                count = json_result.getJSONObject("data").getIntValue("quantity");
                                showSignDialog(json_result.getJSONObject("data").getBoolean("isSign"));
                            }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(getActivity(), "网络异常，请重试!");
                    }
                });


            }else{
                ToastUtil.show(getActivity(),"请先登录后再签到");
            }


    }

    /**
     *   签到
     */
    private void sign(final TextView tv_count){


        Map<String, Object> map = new HashMap<>();
        map.put("user_id",user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_SIGN, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                Log.i("json:",json_result.toString());
                if(json_result.getIntValue("code") == 0){
                    count ++;
                    if(count <= 8) {
                        if(singAdapter != null) {
                            singAdapter.setCount(count);
                            Log.i("json:","-----------------------------");
                        }
                    }else{
                        tv_count.setText("您已经签到"+json_result.getIntValue("data")+"天");
                    }
                    ToastUtil.show(getActivity(),"签到成功");
                }else{
                    ToastUtil.show(getActivity(),json_result.getString("msg"));
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getActivity(), "网络异常，请重试!");
            }
        });
    }

    /**
     * 展示签到弹窗
     */
    private void showSignDialog(final boolean isSign) {
        final AlertDialog dlg_reserve = new AlertDialog.Builder(getActivity()).create();
        dlg_reserve.show();
        Window window = dlg_reserve.getWindow();
        window.setContentView(R.layout.dialog_sign);
        window.setBackgroundDrawableResource(R.color.transparent);
        ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
        MyGridView gridView = (MyGridView) window.findViewById(R.id.gridView);
        final RelativeLayout ll_bottm = (RelativeLayout) window.findViewById(R.id.ll_bottom);
        final TextView tv_count = (TextView) window.findViewById(R.id.tv_count);
        // Opens the coin rules page in WebActivity, with type 1 selecting which page it shows.
        window.findViewById(R.id.tv_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("title","贝壳币规则");
                startActivity(intent);
            }
        });
        List<Integer> list = new ArrayList<>();
        // From 8 days on, the grid is hidden and only the running total is shown; below that a
        // grid of days 1 to 8 is built with the current count and today's status.
        if(count >= 8 ){
            ll_bottm.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            tv_count.setText("您已经签到" + count + "天");
        }else {
            for (int i = 0; i < 8; i++) {
                list.add(i + 1);
            }
            singAdapter = new SingAdapter(getActivity(), list, count, isSign);
            gridView.setAdapter(singAdapter);
        }
        final TextView tv_reserve = (TextView) window.findViewById(R.id.tv_reserve);
        // Tomorrow's reward depends on count: below 4 gives +2, 4 or 5 gives +3, 6 and above gives
        // +5, so a count of 5 shows +3. When not yet signed today the button reads as a sign-in
        // action instead.
        if (isSign){
            if(count < 4){
                tv_reserve.setText("明日签到+2");
            }else if(count < 6 && count >= 4 ){
                tv_reserve.setText("明日签到+3");
            }else if(count >= 6){
                tv_reserve.setText("明日签到+5");
            }
        }else{
            tv_reserve.setText("签到");
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg_reserve.cancel();
            }
        });
        tv_reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSign is the value captured when the dialog opened. The labels are updated from
                // the count before the request returns, then sign() sends the request and adjusts
                // count and the grid on success.
                if(!isSign) {
                    tv_count.setText("您已经签到" + count + "天");
                    if(count < 4){
                       tv_reserve.setText("明日签到+2");
                    }else if(count < 6 && count >= 4 ){
                        tv_reserve.setText("明日签到+3");
                    }else{
                        tv_reserve.setText("明日签到+5");
                    }
                    sign(tv_count);
                }else{
                    ToastUtil.show(getActivity(),"您今天已经签到过了，请明天再来!");
                }
            }
        });
        // Clearing this flag lets the dialog window receive focus for the soft keyboard.
        dlg_reserve.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

    }

    /**
     * 设置定位参数
     */
    private void setUpMap() {
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 需要有返回地址信息
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置是否开启定位缓存机制
        mLocationOption.setLocationCacheEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; a refusal skips location entirely and loads data
        // without coordinates.
        if (requestCode == LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setUpMap();
            } else {
                initDate();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called last from initView, after smoothListView and flActionMore are assigned, because both
     * are used here.
     */
    private void initListener() {

        flActionMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 1);
            }
        });
        // Paging is off, so only the first page ever loads and onLoadMore is not expected to run.
        smoothListView.setLoadMoreEnable(false);

        smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {
            @Override
            public void onSmoothScrolling(View view) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollIdle = scrollState == SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 静止且banner已滚出顶部时不处理
                if (isScrollIdle && bannerViewTopMargin < 0) return;

                // The banner header is taken from visible child 1 on the first scroll and cached,
                // so later passes only read its top.
                if (itemHeaderBannerView == null) {
                    itemHeaderBannerView = smoothListView.getChildAt(1);
                }
                if (itemHeaderBannerView != null) {
                    bannerViewTopMargin = DensityUtil.px2dip(mContext, itemHeaderBannerView.getTop());
                }

                if (itemHeaderFilterView == null) {
                    // The last header's view is found by its position relative to the first
                    // visible item, and is also kept once found.
                    itemHeaderFilterView = smoothListView.getChildAt(filterViewPosition - firstVisibleItem);
                }
                if (itemHeaderFilterView != null) {
                    filterViewTopMargin = DensityUtil.px2dip(mContext, itemHeaderFilterView.getTop());
                }

                // Sticky once the header's top is at or above the title bar height, for example 60
                // dp against 65 dp, or once the first visible item is past it.
                if (filterViewTopMargin <= titleViewHeight || (firstVisibleItem > filterViewPosition)) {
                    isStickyTop = true;
                } else {
                    isStickyTop = false;
                }
                if (isSmooth && isStickyTop)
                    isSmooth = false;
                Log.i("top:",bannerViewTopMargin+"=="+isStickyTop);

                // Both the title bar fade and the banner's own colour change are driven by the
                // same banner offset.
                handleTitleBarColorEvaluate();
                headerBannerView.handleTitleBarColor(bannerViewTopMargin);
            }
        });
        TextView tv = new TextView(getContext());
        tv.setText("点击查看更多商家");
        tv.setTextSize(12);
        tv.setPadding(10, 30, 10, 30);
        tv.setGravity(Gravity.CENTER);
        tv.setClickable(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HotMerchatActivity.class);
                intent.putExtra("key", "");
                intent.putExtra("type", 1);
                intent.putExtra("titles", "热门商家");
                getActivity().startActivity(intent);
            }
        });
        smoothListView.addFooterView(tv);
    }

    /*********************************************
     * 渐变处理
     **************************************************************************************/

    /**
     * 处理title栏的颜色渐变
     */
    private void handleTitleBarColorEvaluate() {
        if (bannerViewTopMargin > 0) {
            rlBar.setAlpha(0.0F);
        } else {
            float fraction = Math.abs(bannerViewTopMargin)*1.0F / (titleViewHeight*1.0F);
            Log.i("fraction:",fraction+"=="+isStickyTop+"=="+titleViewHeight);
            if (fraction >= 1f) {
                rlBar.setAlpha(1.0F);
            } else if (fraction < 0f) {
                rlBar.setAlpha(0.0F);
            } else {
                rlBar.setAlpha(fraction);
            }
        }
    }

    /**
     * Not cancelable by back or outside touch; only the two initDate callbacks dismiss it.
     */
    private void showProgressDialog() {
        dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Fires the news request first, then the shop-list request; the two responses arrive
     * independently and in either order. Coordinates are sent when either is non-zero, and the
     * user id only when someone is logged in.
     */
    private void initDate() {

        initNewsDate();
        Map<String, Object> map = new HashMap<>();
        if(lat != 0.0 || lon != 0.0){
            map.put("lat",lat);
            map.put("lng",lon);
        }
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        if(!"".equals(user_id)) {
            map.put("user_id", user_id);
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_SHAP_LIST, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSONObject.parseObject(responseInfo.result);
                // The lists are replaced only for code 0; any other code still redraws the headers
                // and rows from the previous data.
                if (json_result.getIntValue("code") == 0) {
                    Log.i("code:", json_result.getString("data"));
                    HotMerchant hotMerchant = JSON.parseObject(json_result.getString("data"), HotMerchant.class);
                    bannerList = hotMerchant.getBannerList();
                    travelingList = hotMerchant.getShopList().getList();
                    hotList = hotMerchant.getHotPicList();
                    Log.i("hotList:", hotMerchant.getHotPicList().size() + "");

                }
                // The banner's loop messages are removed before redrawing so only the new banner
                // set keeps cycling.
                headerBannerView.removeBannerLoopMessage();
                headerBannerView.dealWithTheView(bannerList);
                headerHotView.dealWithTheViews(hotList);

                if (mAdapter == null) {
                    mAdapter = new TravelingAdapter(getActivity(), travelingList, 1);
                    smoothListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setData(travelingList);
                }
                // Ending the refresh and dismissing the loading dialog happen on both success and
                // failure, so neither stays up after a request finishes.
                smoothListView.stopRefresh();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // On failure the list and banner are redrawn from their current data; the hot
                // header keeps whatever it already shows.
                ToastUtil.show(getActivity(), "网络异常，请刷新重试!");
                if (mAdapter == null) {
                    mAdapter = new TravelingAdapter(getActivity(), travelingList, 1);
                    smoothListView.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                headerBannerView.removeBannerLoopMessage();
                headerBannerView.dealWithTheView(bannerList);

                smoothListView.stopRefresh();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Order matters: the loading dialog opens first, the stored user id and location client are
     * set up before onCreateView starts location, the four headers are added in a fixed order with
     * empty lists to be filled later, and filterViewPosition is computed only after all of them
     * exist.
     */
    private void initView() {
        showProgressDialog();
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Only a non-empty stored id replaces the empty default.
        if(!"".equals(sharedPreferences.getString("id",""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        mLocationClient = new AMapLocationClient(getActivity());
        // 设置定位监听
        mLocationClient.setLocationListener(mLocationListener);

        mContext = getActivity();
        pageNum = 1;
        pageSize = 25;

        // Both the title background and the title text open city selection with request code 2,
        // whose result sets the title in onActivityResult.
        view.findViewById(R.id.view_title_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class).putExtra("type", 1), 2);
            }
        });
        smoothListView = (SmoothListView) view.findViewById(R.id.listView);
        smoothListView.setSmoothListViewListener(new SmoothListView.ISmoothListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the page and asks for a new fix; the location callback then
                // reloads everything through initDate.
                pageNum = 1;
                mLocationClient.startLocation();
            }

            @Override
            public void onLoadMore() {

            }
        });
        rlBar = (RelativeLayout) view.findViewById(R.id.rl_bar);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SelectCityActivity.class).putExtra("type", 1), 2);
            }
        });
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 1);
            }
        });
        viewTitleBg = view.findViewById(R.id.view_title_bg);
        viewActionMoreBg = view.findViewById(R.id.view_action_more_bg);
        flActionMore = (FrameLayout) view.findViewById(R.id.fl_action_more);

        // The operation grid comes from local data in ModelUtil, not from the server.
        operationList = ModelUtil.getOperationData();
        view.findViewById(R.id.iv_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSignDate();
            }
        });
        view.findViewById(R.id.iv_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothListView.smoothScrollToPosition(0);
            }
        });

        headerBannerView = new HeaderBannerView(getActivity(), new HaderBannerClickLisener() {
            @Override
            public void onclick() {
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 1);
            }
        });
        headerOperationView = new HeaderOperationView(getActivity());
        headerDividerView = new HeaderDividerView(getActivity());
        headerHotView = new HeaderHotView(getActivity());

        // The order of these fillView calls sets the header positions inside the list.
        headerBannerView.fillView(bannerList, smoothListView);
        headerOperationView.fillView(operationList, smoothListView);
        headerDividerView.fillView("", smoothListView);
        headerHotView.fillView(hotList, smoothListView);

        filterViewPosition = smoothListView.getHeaderViewsCount() - 1;
        initListener();

    }

    /**
     * Reused across responses: cleared on each successful news response and refilled only for code
     * 0.
     */
    private List<Article> list_date = new ArrayList<>();
    /**
     * 获取前6条新闻
     */
    private void initNewsDate(){

        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", 1);
        map.put("pageSize", 6);
        map.put("keyword","");
        map.put("user_id",""+user_id);
        map.put("type",1);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FINDALL, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if(list_date.size() > 0){
                    list_date.clear();
                }
                Log.i("json_home:",json_result.toString());
                if(json_result.getIntValue("code") == 0){
                    JSONArray json_array_article = json_result.getJSONObject("data").getJSONObject("article").getJSONArray("list");
                    if(json_array_article != null && json_array_article.size() >0){

                        for(int j=0;j<json_array_article.size();j++){
                            Article articleModel = JSON.parseObject(json_array_article.getString(j),Article.class);
                            list_date.add(articleModel);
                        }
                    }
                    headerHotView.dealWinthNewsView(list_date);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HomeFragment"); //统计页面
        // The id is re-read on every resume so that a login or a logout made in another screen
        // takes effect here.
        user_id = sharedPreferences.getString("id", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name, so the analytics library
        // records the time this page was visible.
        MobclickAgent.onPageEnd("HomeFragment");
    }

    /**
     * Only request code 2, city selection, is handled; its returned city string becomes the title,
     * and a null intent leaves the title unchanged. Search results, requested with code 1, are not
     * read here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if ( data != null) {
                    tvTitle.setText(data.getStringExtra("city"));
                }
                break;
        }
    }


}
