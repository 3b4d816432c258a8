/*
 * Shows one activity's details, fetched by id, and lets the user mark it as a favorite or go on to
 * payment. onCreate runs initView first, so the stored user id and the views are ready. Then
 * initDate posts activity_id and user_id to the detail endpoint. Its success callback fills
 * hotActiveModel and the views. onClick relies on that state. Both favoriting and paying need a
 * non-empty user_id and otherwise open LoginActivity. Paying also needs hotActiveModel to be
 * loaded.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.HotActiveModel;
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ScreenUtils;
import com.zaltevia.shell.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动详情界面
 */
public class ActiveActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title,tv_price,tv_person,tv_child,tv_active_time,tv_place,
            tv_cost,tv_usageRules,tv_importantClause, tv_distance,tv_collection,tv_reserve;
    private ImageView iv_bg;
    private SharedPreferences sharedPreferences =null;
    /**
     * An empty string means no stored login. Every action in onClick checks this before sending
     * requests.
     */
    private String user_id="";
    private Intent intent;
    private HotActiveModel hotActiveModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        // Order matters: initDate reads user_id and its callback writes to views, and both are set
        // up in initView.
        initView();
        initDate();
    }
    private void initDate() {
        HttpUtils httpUtils =new HttpUtils();
        // Kept in a field because onClick reads the same activity_id. A missing extra becomes 0
        // and is sent as "0".
        intent=getIntent();
        Map<String,Object> map =new HashMap<>();
        map.put("activity_id",""+(intent.getIntExtra("activity_id",0)));
        map.put("user_id",user_id);
        // The request runs asynchronously. Until onSuccess assigns hotActiveModel, it stays null
        // and the pay button returns early.
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+ Api.URL_GET_DETAILBYID, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Only code 0 counts as success here. Any other code leaves hotActiveModel as it
                // was, so the null check below stops the refresh.
                if (json_result.getIntValue("code")==0){
                    hotActiveModel=JSON.parseObject(json_result.getString("data"),HotActiveModel.class);
                }
                // 没有拿到活动数据时不刷新界面
                if (hotActiveModel == null){
                    return;
                }
                // Fills iv_bg from the model's show image through ShellHelper, passing
                // R.drawable.huodong as the resource argument.
                ShellHelper.loadIntoUseFitWidths(getApplicationContext(), hotActiveModel.getShowImage(),R.drawable.huodong, iv_bg);
                iv_bg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the height change below runs on a single pre-draw pass,
                        // not on every frame.
                        iv_bg.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams layoutParams=iv_bg.getLayoutParams();
                        // The height follows the screen width by a fixed ratio. For example, a
                        // width of 1080 px divided by 2.7637796 gives 390.77, which the int cast
                        // cuts to 390.
                        layoutParams.height= (int)(ScreenUtils.getScreenWidth(getApplicationContext())/2.7637796f);
                        Log.i("image:===",""+layoutParams.height);
                        iv_bg.setLayoutParams(layoutParams);
                        // Returning true lets the pending frame draw with the new layout params.
                        return true;
                    }
                });
                // Starts the favorite toggle from the server's isCollection value, which onClick
                // then flips.
                if (hotActiveModel.isCollection()){
                    tv_collection.setSelected(true);
                }else{
                    tv_collection.setSelected(false);
                }
                tv_price.setText("售价:￥"+hotActiveModel.getPrice());
                // The signed-up count shown is the model's limitNumber value.
                tv_person.setText("已报名"+hotActiveModel.getLimitNumber()+"人");
                tv_title.setText(hotActiveModel.getTitle());
                tv_child.setText("适龄儿童:"+hotActiveModel.getAgeGroup());
                tv_active_time.setText("活动时间:"+hotActiveModel.getActivityHours());
                tv_place.setText(hotActiveModel.getAddress());
                tv_cost.setText(hotActiveModel.getPriceInclude());
                tv_usageRules.setText(hotActiveModel.getUsageRules());
                tv_importantClause.setText(hotActiveModel.getImportantClause());
                tv_reserve.setText("贝壳号特惠"+hotActiveModel.getPrice()+"元");


            }
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the views keep their layout defaults and hotActiveModel stays null.
                ToastUtil.show(getApplicationContext(),"网络异常，请重试");
            }
        });
    }

    private void initView() {
        sharedPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
        // Only a non-empty stored "id" replaces the default empty user_id.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        tv_collection=(TextView)findViewById(R.id.tv_collection);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        iv_bg=(ImageView)findViewById(R.id.iv_bg);
        tv_reserve=(TextView)findViewById(R.id.tv_reserve);
        tv_place=(TextView)findViewById(R.id.tv_place);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_person=(TextView)findViewById(R.id.tv_person);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_child=(TextView)findViewById(R.id.tv_child);
        tv_active_time=(TextView)findViewById(R.id.tv_active_time);
        tv_distance=(TextView)findViewById(R.id.tv_distance);
        tv_cost=(TextView)findViewById(R.id.tv_cost);
        tv_usageRules=(TextView)findViewById(R.id.tv_usageRules);
        tv_importantClause=(TextView)findViewById(R.id.tv_importantClause);
        // iv_back, tv_pay and tv_collection are the only views routed to onClick.
        tv_collection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_collection:
                if (!"".equals(user_id)){
                    HttpUtils httputils = new HttpUtils();
                    Map<String,Object> map = new HashMap<String, Object>();
                    map.put("activity_id",""+(intent.getIntExtra("activity_id",0)));
                    map.put("user_id",""+user_id);
                    // The selection flips before the request is sent, so the value posted is the
                    // new state. Nothing in the callbacks sets it back.
                    if (tv_collection.isSelected()){
                        tv_collection.setSelected(false);
                    }else{
                        tv_collection.setSelected(true);
                    }
                    // Example: a selected toggle becomes unselected and posts isCollection=false.
                    map.put("isCollection",tv_collection.isSelected());
                    httputils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_COLLECTIONACTIVITY, ShellHelper.loadNetWorkPost(map),
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    JSONObject json_result = JSON.parseObject(responseInfo.result);
                                    // Both branches show the server's msg, so the user sees its
                                    // text whatever the code.
                                    if (json_result.getIntValue("code") == 200) {
                                        ToastUtil.show(getApplicationContext(),json_result.getString("msg"));
                                    } else {
                                        ToastUtil.show(getApplicationContext(),json_result.getString("msg"));
                                    }
                                    Log.i("json:",responseInfo.result);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {

                                }
                            });
                }else{
                    startActivity(new Intent(ActiveActivity.this, LoginActivity.class));
                }
                break;
            case R.id.tv_pay:
                if (!"".equals(user_id)){
                    Order order =new Order();
                    // hotActiveModel is set only after a successful load: nothing to pay before
                    // the detail arrives, or when its request failed.
                    if (hotActiveModel == null){
                        return;
                    }
                    order.setName(hotActiveModel.getTitle());
                    // Sent as a string built from the price, the same number shown in tv_price.
                    order.setMoney(hotActiveModel.getPrice()+"");
                    order.setType("activity");
                    // The order's shop_id carries the activity id taken from the launching intent.
                    order.setShop_id(""+intent.getIntExtra("activity_id",0));
                    // PayActivity reads the order from the "orderInfo" extra.
                    startActivity(new Intent(ActiveActivity.this, PayActivity.class).putExtra("orderInfo",order));
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }

    }
}
