/*
 * Shows one of two screens, chosen by the "type" string extra of the starting intent. Type "1"
 * inflates a three-tab layout whose tabs swap fragments in one container while an indicator bar
 * slides under the chosen tab. Type "2" shows a swipe-menu list with pull-to-refresh, filled page
 * by page from a POST request for the stored user id. Loading and deletion share travelingList and
 * pageNum, and the adapter is created by the first successful load. initView must run after
 * setContentView, because it looks up views in that layout.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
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
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.TravelingAdapter;
import com.zaltevia.shell.fragment.ActiveFragment;
import com.zaltevia.shell.fragment.HotCollectionFragment;
import com.zaltevia.shell.fragment.ShangpuCollectionFragment;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenu;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles tab clicks itself through onClick; initView wires the list and the back button with
 * anonymous listeners.
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Indicator image; its matrix and animations move it between tab positions.
     */
    private ImageView scrollbar;
    private TextView shangpuLayout;
    private TextView activeLayout;
    private TextView hotLayout;
    /**
     * Pixel values computed once in initView: the left margin of tab 0's bar, the bar bitmap
     * width, and the step between tabs.
     */
    private int offset = 0;
    private int bmpW;
    /**
     * Index of the fragment now shown; index holds the tab just clicked until onClick copies it
     * here.
     */
    private int currIndex = 0;
    private int one;
    private ViewStub stub_collection;
    private int index = 0;
    /**
     * Tab order: 0 goes with shangpuLayout, 1 with activeLayout, 2 with hotLayout; onClick indexes
     * this list directly.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private View view_collection;
    private PullToRefreshSwipeMenuListView mSwipeListView;
    /**
     * Rows behind the adapter; swipe-menu positions passed to deleteCollection index into this
     * list.
     */
    private List<HotModel> travelingList = new ArrayList<>();
    private Intent intent;
    private TextView tv_title;

    /**
     * 1-based page to request; pull-down resets it to 1, pull-up raises it before the request and
     * the callbacks lower it again when that page yields nothing.
     */
    private int pageNum = 1;
    /**
     * Stays null until the first successful response creates it.
     */
    private TravelingAdapter mAdapter;
    private View emptyView;
    private LinearLayout linearLayout;
    private HotMerchant.ShopListModel shopListModel;
    private SwipeMenuListView swipeMenuListView;
    private SharedPreferences sharedPreferences = null;
    /**
     * Posted as "user_id"; keeps its default unless preferences hold a non-empty id.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_collection);
        initView();
    }

    /**
     * Posts the user id, pageNum and a fixed page size of 10; isRefresh decides whether rows are
     * replaced or appended, and whether pageNum is rolled back on an empty page or failure.
     */
    private void initYuYueDate(final boolean isRefresh) {
        HttpUtils httputils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", id);
        map.put("pageNum", pageNum);//页码
        map.put("pageSize", 10);//分页大小为十
        httputils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_RESERVATION_SHOP_LISTBYID,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("json:", responseInfo.result);
                        // Clearing happens in the callback rather than before sending, so the old
                        // rows stay on screen while the request runs.
                        if (isRefresh) {
                            if (travelingList.size() > 0) {
                                travelingList.clear();
                            }
                        }
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        shopListModel = JSON.parseObject(json_result.getString("data"), HotMerchant.ShopListModel.class);
                        // An error answer has no "data" object or list: it counts as a page without
                        // rows. The "no more data" toast appears only when rows already exist, so a
                        // first empty page shows the empty view instead.
                        if (shopListModel != null && shopListModel.getList() != null && shopListModel.getList().size() > 0) {
                            // Appends to the same list instance the adapter holds, so a notify is
                            // enough afterwards.
                            travelingList.addAll(shopListModel.getList());
                        } else {
                            if (travelingList.size() > 0) {
                                ToastUtil.show(getApplicationContext(), "没有更多数据");
                            }
                            // a load-more without rows asks for the same page next time
                            if (!isRefresh) pageNum--;
                        }
                        // Later responses reuse the adapter, which also receives the inner swipe
                        // list.
                        if (mAdapter == null) {
                            mAdapter = new TravelingAdapter(getApplicationContext(),travelingList,swipeMenuListView);
                            mSwipeListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Inflated once and reused by later responses.
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                        }
                        // The empty view is attached only when no rows remain; otherwise it is
                        // hidden.
                        if (travelingList.size() == 0) {
                            mSwipeListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Ends the refresh indicator whichever way the page turned out.
                        mSwipeListView.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // pageNum was already incremented before a load-more request: taken back, so
                        // the next pull-up asks for the failed page again.
                        if (!isRefresh) pageNum--;
                        ToastUtil.show(getApplicationContext(), "网络异常,请刷新重试!");
                        mSwipeListView.onRefreshComplete();
                    }

                }
        );
    }

    /**
     * position is the swiped row; its reservation id is read before sending, and the row at that
     * same position is removed once the server confirms.
     */
    private void deleteCollection(final int position) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("reservation_id", travelingList.get(position).getReservationId());
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST() + Api.URL_DELETE_YUYUE,
                ShellHelper.loadNetWorkPost(map),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // Only code 0 counts as deleted; any other code leaves the list unchanged
                        // and only logs the reply.
                        if (json_result.getIntValue("code") == 0) {
                            travelingList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(getApplicationContext(), "删除成功");
                        }
                        Log.i("json:", json_result.toString());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request leaves the row in place, so the user can swipe and
                        // delete again.
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试");
                    }
                });
    }


    /**
     * Reads the stored user id, then sets up the screen for the intent's "type"; any other value
     * sets up neither screen, only the back button.
     */
    private void initView() {
        intent = getIntent();
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            this.id = sharedPreferences.getString("id", "");
        }
        mSwipeListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listview);
        // Tab mode: the list is hidden and the tab layout is inflated from its stub.
        if ("1".equals(intent.getStringExtra("type"))) {

            mSwipeListView.setVisibility(View.GONE);

            // A ViewStub can be inflated only once, so the branch is guarded and otherwise just
            // shows the view inflated earlier.
            if (stub_collection == null) {
                stub_collection = (ViewStub) findViewById(R.id.stub_collection);
                view_collection = stub_collection.inflate();
                Log.i("view:", "================================");
                scrollbar = (ImageView) view_collection.findViewById(R.id.scrollbar);

                // The order of these adds fixes the indices used by onClick.
                fragments.add(new ShangpuCollectionFragment());
                fragments.add(new ActiveFragment());
                fragments.add(new HotCollectionFragment());
                shangpuLayout = (TextView) view_collection.findViewById(R.id.shangpuLayout);
                activeLayout = (TextView) view_collection.findViewById(R.id.activeLayout);
                hotLayout = (TextView) view_collection.findViewById(R.id.hotLayout);
                shangpuLayout.setOnClickListener(this);
                // Tab 0 starts selected, matching fragment 0 being shown and currIndex starting at
                // 0.
                shangpuLayout.setSelected(true);
                activeLayout.setSelected(false);
                activeLayout.setOnClickListener(this);
                hotLayout.setSelected(false);
                hotLayout.setOnClickListener(this);
                // 在代码中进行切换时，也需要将进行切换Fragment加入到事务管理器中
                // 创建事务管理器
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragments.get(0))
                        .show(fragments.get(0)).commit();

                // 设置滚动条和偏移量
                // 获取位图的宽度
                bmpW = BitmapFactory.decodeResource(getResources(),
                        R.drawable.popin).getWidth();
                // 获取屏幕分辨率
                DisplayMetrics dm = new DisplayMetrics();
                // Screen width in pixels, split into three equal tab widths for the offset below.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenW = dm.widthPixels;
                // 设置偏移量
                offset = (screenW / 3 - bmpW) / 3;
                // On a 1080 px screen with a 60 px bar, offset = (360 - 60) / 3 = 100 and one =
                // 100*3 + 60 = 360, which is one tab width. Tab n's bar therefore sits at offset + n*one.
                one = offset * 3 + bmpW;// 每切换一个标签滚动条移动的距离
                // Places the bar at offset, tab 0's spot; the tab animations translate relative to
                // this starting position.
                Matrix matrix = new Matrix();
                matrix.postTranslate(offset, 0);
                scrollbar.setImageMatrix(matrix);// 通过matrix设置Imgeview位移
            } else {
                Log.i("view:", "================================000000001");
                view_collection.setVisibility(View.VISIBLE);
            }


        } else if ("2".equals(intent.getStringExtra("type"))) {

            // List mode: pull-to-refresh list of reservations under the title set below.
            tv_title = (TextView) findViewById(R.id.tv_title);

            mSwipeListView.setVisibility(View.VISIBLE);
            // BOTH enables pull-down refresh and pull-up loading of the next page.
            mSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
            tv_title.setText("预约");
            swipeMenuListView = (SwipeMenuListView) mSwipeListView.getRefreshableView();
            // The menu item's index is only logged, so any item in a row's menu deletes that row;
            // the menu is closed before the request starts.
            swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    Log.i("delete:", position + "==" + index);
                    swipeMenuListView.smoothCloseMenu();
                    deleteCollection(position);
                    return true;
                }
            });
            // First load asks for page 1 as a refresh.
            initYuYueDate(true);
            mSwipeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    //下拉刷新

                    pageNum = 1;
                    initYuYueDate(true);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    //加载更多
                    pageNum++;
                    initYuYueDate(false);

                }
            });
            mSwipeListView.setOnItemClickListener(this);

        }
        // Back button closes the activity in both modes.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }


    /**
     * Marks the clicked tab selected and the other two unselected, slides the bar, then swaps
     * fragments.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shangpuLayout:
                index = 0;
                shangpuLayout.setSelected(true);
                activeLayout.setSelected(false);
                hotLayout.setSelected(false);
                break;
            case R.id.activeLayout:
                index = 1;
                shangpuLayout.setSelected(false);
                activeLayout.setSelected(true);
                hotLayout.setSelected(false);
                break;
            case R.id.hotLayout:
                index = 2;
                hotLayout.setSelected(true);
                shangpuLayout.setSelected(false);
                activeLayout.setSelected(false);
                break;

        }

        // 显示滚动条的动画显示
        Animation animation = new TranslateAnimation(one * currIndex, one
                * index, 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        // From tab 0 to tab 2 with one = 360, the bar moves from 0 to 720 px; setFillAfter keeps
        // it there, so the next animation starts from one * currIndex.
        scrollbar.startAnimation(animation);
        // 切换到选中标签对应的Fragment
        if (currIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments.get(currIndex));// 隐藏当前的Fragment
            // Each fragment is added on its first display only; afterwards hide and show keep its
            // state.
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.fragment_container, fragments.get(index));
            }
            trx.show(fragments.get(index)).commit();
        }
        // Updated last, so both the animation and the hide above used the previous tab.
        currIndex = index;
    }
}
