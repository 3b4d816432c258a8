/*
 * Hosts three tabs (my comments, shop inquiries and activity inquiries), each a fragment swapped
 * inside one container when its header label is tapped, while an underline image slides under the
 * chosen label. Start-up reads the stored user id, requests the three totals shown on the labels,
 * shows the first fragment, and then sizes the underline from the screen width. Three paged
 * loaders POST user_id, pageSize 10 and a per-list page number, parse the JSON reply with fastjson
 * and append each entry to a list bound to a swipe list view. currIndex is shared state between
 * the click handler and the fragment switching.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.MessageAdapter;
import com.zaltevia.shell.adapter.OptionAdapter;
import com.zaltevia.shell.fragment.MActiveOptionFragment;
import com.zaltevia.shell.fragment.MShopOptionFragment;
import com.zaltevia.shell.fragment.MyCommentFragment;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentActivity extends BaseActivity implements OnClickListener {
    /**
     * One pull-to-refresh list per tab: mSwipeListView takes comments, listView_shop shop
     * inquiries and listView_active activity inquiries.
     */
    private PullToRefreshSwipeMenuListView mSwipeListView, listView_shop, listView_active;
    /**
     * Each loader appends one page at a time to its own list here; a refresh clears the list
     * first.
     */
    private List<HotMerchant.CommentModel> list_comment, list_message_shop, list_message_active;
    private OptionAdapter adapter;
    private int type;
    private MessageAdapter messageAdapter, mesageShopAdapter;
    private View emptyView_message_active, empty_shop, empty_active;
    private ImageView scrollbar;
    private int bmpW;// 动画图片宽度
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int one;// 单个水平动画位移
    /**
     * Tab the last click asked for; onClick compares it with currIndex to decide whether fragments
     * must change.
     */
    private int index = 0;
    private TextView tv_activeoption, tv_shopactive, tv_comemnt;
    /**
     * Page numbers start at 1 and are sent unchanged as pageNum for comments, shop inquiries and
     * activity inquiries.
     */
    private int pageNum = 1, pageNum_shop = 1, pageNum_active = 1;
    private SharedPreferences sharedPreferences = null;
    /**
     * Stays the empty string unless a non-empty id is stored, so requests then carry an empty
     * user_id.
     */
    private String user_id = "";
    /**
     * Order matters: positions 0, 1 and 2 match the index values onClick gives the comment, shop
     * and activity labels.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mycomment);
        // initView must run first because it assigns scrollbar, which initLineImage then moves to
        // its start position.
        initView();
        initLineImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page tracking for this screen; onPause ends it under the same name so the
        // two calls stay paired.
        MobclickAgent.onPageStart("MyCommentActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyCommentActivity");
    }

    /**
     * Loads one page of shop inquiries for page pageNum_shop; with isRefresh true the list is
     * emptied before the new page is added, otherwise the page is appended after what is already
     * shown.
     */
    private void initShipdate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("pageSize", 10);
        map.put("pageNum", pageNum_shop);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_MY_SHOPLEAVIND_MESSAGE,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The clear happens inside the callback, so the old rows stay visible
                        // until the reply arrives.
                        if (isRefresh) {
                            list_message_shop.clear();
                        }
                        JSONObject json_result = JSON.parseObject(arg0.result);
                        Log.i("comment:", "" + json_result);
                        // Only code 0 lets the rows be read from data.list; any other code leaves
                        // the list as it was, or empty after a refresh clear.
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray_comment = json_result
                                    .getJSONObject("data").getJSONArray("list");
                            if (jsonArray_comment.size() > 0) {
                                for (int i = 0; i < jsonArray_comment.size(); i++) {
                                    list_message_shop.add(JSON.parseObject(
                                            jsonArray_comment.getString(i),
                                            HotMerchant.CommentModel.class));
                                }
                            }
                        }
                        Log.i("comemnt:", list_message_shop.size() + "=="
                                + type + "=="
                                + listView_shop.getVisibility());
                        // The adapter is built and bound on the first reply; later replies keep it
                        // and only call notifyDataSetChanged.
                        if (mesageShopAdapter == null) {
                            mesageShopAdapter = new MessageAdapter(
                                    getApplicationContext(),
                                    list_message_shop);
                            listView_shop.setAdapter(mesageShopAdapter);

                        } else {
                            mesageShopAdapter.notifyDataSetChanged();

                        }
                        // The no-data layout is inflated once and kept in the field so later
                        // replies do not inflate it again.
                        if (empty_shop == null) {
                            empty_shop = LayoutInflater.from(
                                    getApplicationContext()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }

                        // Ends the pull-to-refresh state after a successful reply, whatever the
                        // code was.
                        listView_shop.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        // A failed request only shows a toast; the list and page number stay as
                        // they were.
                        ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
                    }
                });
    }

    /**
     * Same flow as the shop loader, but for activity inquiries with pageNum_activity,
     * list_message_active and messageAdapter; its second log line prints the shop list size and
     * shop list visibility.
     */
    private void initActivedate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        map.put("pageSize", 10);
        map.put("pageNum", pageNum_active);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_MY_ACTIVITY_LEAVIND_MESSAGE,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (isRefresh) {
                            list_message_active.clear();
                        }
                        JSONObject json_result = JSON.parseObject(arg0.result);
                        Log.i("comment:", "" + json_result);
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray_comment = json_result
                                    .getJSONObject("data").getJSONArray("list");
                            if (jsonArray_comment.size() > 0) {
                                for (int i = 0; i < jsonArray_comment.size(); i++) {
                                    list_message_active.add(JSON.parseObject(
                                            jsonArray_comment.getString(i),
                                            HotMerchant.CommentModel.class));
                                }
                            }
                        }
                        Log.i("comemnt:", list_message_shop.size() + "=="
                                + type + "=="
                                + listView_shop.getVisibility());
                        if (messageAdapter == null) {
                            messageAdapter = new MessageAdapter(
                                    getApplicationContext(),
                                    list_message_active);
                            listView_active.setAdapter(messageAdapter);
                            Log.i("comemnt:", list_message_active.size() + "");
                        } else {
                            messageAdapter.notifyDataSetChanged();
                        }
                        if (empty_active == null) {
                            empty_active = LayoutInflater.from(
                                    getApplicationContext()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }

                        // Ends the pull-to-refresh state of the activity list after a successful
                        // reply.
                        listView_active.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
                    }
                });
    }

    /**
     * Derives the gap before the underline and the step per tab from the screen width and the
     * width of the popin drawable.
     */
    private void initLineImage() {

        // 动画图片宽度
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.popin).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenW = dm.widthPixels;
        // 计算偏移量
        offset = (screenW / 3 - bmpW) / 3;
        // Continuing the example, one = 90 * 3 + 90 = 360, one third of the screen, so tab i lies
        // i * 360 pixels from tab 0.
        one = offset * 3 + bmpW;

        // imageview设置平移，使下划线平移到初始位置（平移一个offset）
        Matrix matrix = new Matrix();
        // The matrix places the underline offset pixels from the left; the TranslateAnimation in
        // onClick moves it from that base.
        matrix.postTranslate(offset, 0);
        scrollbar.setImageMatrix(matrix);
    }

    /**
     * Fetches all three totals in one request and writes them into the tab labels as label text
     * plus the count in brackets.
     */
    public void setCommentCount() {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GETCOUNT_COMMENT, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                Log.i("json_result:", stringResponseInfo.result);
                JSONObject json_result = JSON.parseObject(stringResponseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    // For example, commentCount 5 gives the text 我的评论(5); the other two labels use
                    // shopLeavingMessageCount and activityLeavingMessageCount.
                    tv_comemnt.setText("我的评论(" + json_result.getJSONObject("data").getIntValue("commentCount") + ")");
                    tv_shopactive.setText("商家咨询(" + json_result.getJSONObject("data").getIntValue("shopLeavingMessageCount") + ")");
                    tv_activeoption.setText("活动咨询(" + json_result.getJSONObject("data").getIntValue("activityLeavingMessageCount") + ")");
                }
            }
        });
    }

    /**
     * Reads the user id, wires the back button and the three labels, and shows tab 0.
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The id is read twice, and user_id changes only when the stored value is non-empty.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        findViewById(R.id.iv_back).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The count request goes out before the labels are looked up below, and its callback
        // writes those labels, so they must be assigned by the time the reply is handled.
        setCommentCount();
        fragments.add(new MyCommentFragment());
        fragments.add(new MShopOptionFragment());
        fragments.add(new MActiveOptionFragment());
        // Only the first fragment is added at start; the others are added on first selection in
        // onClick, matching currIndex 0.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragments.get(0)).show(fragments.get(0)).commit();
        scrollbar = (ImageView) findViewById(R.id.scrollbar);
        tv_comemnt = (TextView) findViewById(R.id.tv_comment);
        tv_activeoption = (TextView) findViewById(R.id.tv_activeoption);
        tv_shopactive = (TextView) findViewById(R.id.tv_shopoption);
        tv_comemnt.setOnClickListener(this);
        tv_activeoption.setOnClickListener(this);
        tv_shopactive.setOnClickListener(this);
        // Marks the comment label as selected to match the fragment just shown.
        tv_comemnt.setSelected(true);
        tv_shopactive.setSelected(false);
        tv_activeoption.setSelected(false);
    }

    /**
     * Comment loader with the same flow as the other two, using pageNum, list_comment and an
     * OptionAdapter on mSwipeListView.
     */
    private void initCommentdate(final boolean isRefresh) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNum", pageNum);
        map.put("pageSize", 10);
        map.put("user_id", user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_MY_COMMENT,
                ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (isRefresh) {
                            list_comment.clear();
                        }
                        JSONObject json_result = JSON.parseObject(arg0.result);
                        Log.i("comment:", "" + json_result);
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray_comment = json_result
                                    .getJSONObject("data").getJSONArray("list");
                            if (jsonArray_comment.size() > 0) {
                                for (int i = 0; i < jsonArray_comment.size(); i++) {
                                    list_comment.add(JSON.parseObject(
                                            jsonArray_comment.getString(i),
                                            HotMerchant.CommentModel.class));
                                }
                            }
                        }
                        if (adapter == null) {
                            adapter = new OptionAdapter(
                                    getApplicationContext(),
                                    list_comment);
                            mSwipeListView.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();

                        }
                        // The no-data layout for the comment list is kept in
                        // emptyView_message_active and inflated only once.
                        if (emptyView_message_active == null) {
                            emptyView_message_active = LayoutInflater.from(
                                    getApplicationContext()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }
                        mSwipeListView.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each label sets index and leaves only its own label selected.
        switch (v.getId()) {
            case R.id.tv_comment:
                index = 0;
                tv_comemnt.setSelected(true);
                tv_shopactive.setSelected(false);
                tv_activeoption.setSelected(false);
                break;
            case R.id.tv_shopoption:
                index = 1;
                tv_comemnt.setSelected(false);
                tv_shopactive.setSelected(true);
                tv_activeoption.setSelected(false);
                break;
            // This case has no break and runs on into default, which only breaks.
            case R.id.tv_activeoption:
                index = 2;
                tv_comemnt.setSelected(false);
                tv_shopactive.setSelected(false);
                tv_activeoption.setSelected(true);
            default:
                break;
        }
        // Slides the underline from currIndex to index in steps of one; with one = 360, going from
        // tab 0 to tab 2 runs x from 0 to 720.
        Animation animation = new TranslateAnimation(one * currIndex, one
                * index, 0, 0);
        // fillAfter keeps the underline at the end position after the 300 ms animation, so the
        // next animation starts from where this one stopped.
        animation.setFillAfter(true);
        animation.setDuration(300);
        scrollbar.startAnimation(animation);
        // Tapping the tab that is already shown runs a zero-length slide and skips the fragment
        // transaction.
        if (currIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            // The current fragment is hidden rather than removed, so its view and loaded state
            // stay for when the tab is chosen again.
            trx.hide(fragments.get(currIndex));
            // A fragment is added to the container only on its first selection; adding it again
            // would throw.
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.fragment_container, fragments.get(index));
            }
            trx.show(fragments.get(index)).commit();
        }
        // Recording the new tab here is what lets the next click start its slide and its hide from
        // the right place.
        currIndex = index;

    }


}
