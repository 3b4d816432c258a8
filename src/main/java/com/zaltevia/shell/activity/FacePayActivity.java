/*
 * Collects an amount, a remark and a child's name, sex and birthday, posts them as an order, and
 * on success opens PayActivity with the trade number the server returns. onCreate wires the static
 * views in initView, then initChild reads the stored user id and posts it to fetch the profile,
 * whose first child, if any, prefills the form. The pay button's onClick waits for that profile
 * and checks the amount before createOrder posts the form. On code 0 the returned data is handed
 * to PayActivity and also stored on ShellApplication, with the title as subject. The date picker
 * and the sex action sheet only write back into their two text views.
 */
package com.zaltevia.shell.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.ActionSheetDialog;
import com.zaltevia.shell.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FacePayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Captured in initView; createOrder reads the optional "shop_id" extra from it later.
     */
    private Intent intent;
    private TextView tv_title;
    private EditText  et_price,et_remark;
    private EditText et_name,et_mark;
    private TextView tv_sex,tv_birthday;
    private Order order = new Order();
    /**
     * Assigned only by the profile request's success callback, so it is null until that answer
     * arrives; createOrder reads its phone.
     */
    private UserModel userModel;
    private SharedPreferences sharedPreferences;
    /**
     * Stays "" when the "user" preferences hold no id, and is sent as is in both requests.
     */
    private String user_id = "";
    private String shop_goodsid = "";
    TimePickerView pvTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facepay);
        // initView runs first and builds the picker, whose callback writes tv_birthday; initChild
        // then binds the child fields that createOrder reads and starts the profile request.
        initView();
        initChild();
    }

    private void initChild() {
        sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // A missing id and a stored empty id both leave user_id as "".
        if(!"".equals(sharedPreferences.getString("id",""))){
            user_id = sharedPreferences.getString("id","");
        }

        et_name = (EditText) findViewById(R.id.et_name);
        // The birthday view is the R.id.tv_time view, which is why that case in onClick opens the
        // date picker.
        tv_birthday = (TextView) findViewById(R.id.tv_time);
        tv_birthday.setOnClickListener(this);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(this);
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("id", user_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_GET_USERINFOR, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                Log.i("json:", json_result.toString());
                // Only code 0 is handled; any other code, like onFailure, leaves userModel null,
                // so the pay button keeps returning early.
                if (json_result.getIntValue("code") == 0) {
                    userModel = JSON.parseObject(json_result.getString("data"), UserModel.class);
                    // Only the first child prefills the form; with no children the fields keep
                    // whatever the user enters.
                    if(userModel.getChild().size()>0){
                        Log.i("json:=========",userModel.getChild().get(0).getBirthday()+"");
                        et_name.setText(userModel.getChild().get(0).getName());
                        tv_sex.setText(userModel.getChild().get(0).getSex());
                        // The birthday value goes through new Date(...) and is shown as
                        // yyyy-MM-dd, and createOrder sends this text unchanged as child_birthday.
                        tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(userModel.getChild().get(0).getBirthday())));
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void initView() {
        intent = getIntent();
        et_price = (EditText) findViewById(R.id.et_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_pay).setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_collection);
        if (intent != null) {
            // The title text comes from the "name" extra and is later stored as the payment
            // subject.
            tv_title.setText(intent.getStringExtra("name"));
            shop_goodsid = intent.getStringExtra("goods_id");
        }

        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar= Calendar.getInstance();
        // The year range runs from fifty years back to the current year, e.g. a current year Y
        // gives Y-50 to Y.
        pvTime.setRange(calendar.get(Calendar.YEAR)-50, calendar.get(Calendar.YEAR));
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The chosen date replaces the birthday text, overwriting any value the profile
                // filled in.
                tv_birthday.setText(DateUtils.getTime(date));
            }

        });
    }

    /**
     * Builds the order from the form fields and the loaded profile. userModel is only assigned by
     * the profile request, so onClick sends no order before that request has succeeded.
     */
    private void createOrder(){
        final ProgressDialog pd = new ProgressDialog(this);
        // The dialog can't be dismissed by a touch outside it, so it stays until one of the two
        // callbacks below cancels it.
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("创建订单中，请稍等...");
        pd.show();
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        // shop_id is sent only when the launching intent carried it; otherwise the key is left out
        // of the request.
        if(intent.getStringExtra("shop_id")!=null){
            map.put("shop_id",intent.getStringExtra("shop_id"));
        }
        // Concatenating with "" sends the phone as a string whatever its declared type.
        map.put("phone",""+userModel.getPhone());
        map.put("child_name",et_name.getText().toString().trim());
        map.put("child_birthday",tv_birthday.getText().toString().trim());
        map.put("child_sex",tv_sex.getText().toString().trim());
        // money is the same trimmed text that onClick has already checked as a non-zero number.
        map.put("money",et_price.getText().toString().trim());

        map.put("user_id", user_id);
        map.put("desc",et_remark.getText().toString().trim());
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_FACE_ORDER, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                Log.i("json:", json_result.toString());
                // This local intent shadows the field; the field is not touched by this callback.
                Intent intent = new Intent(FacePayActivity.this, PayActivity.class);
                // On code 0, data is the trade number, passed to PayActivity as the tradeNo extra
                // and also stored on ShellApplication together with the subject.
                if(json_result.getIntValue("code")==0){
                    intent.putExtra("price", et_price.getText().toString().trim());
                    intent.putExtra("type",1);
                    ShellApplication.getInstance().setSubject(tv_title.getText().toString().trim());
                    intent.putExtra("tradeNo",json_result.getString("data"));
                    ShellApplication.getInstance().setTradeNo(json_result.getString("data"));
                    startActivity(intent);
                }else {
                    // Any other code shows the server's msg text and stays on this screen.
                    ToastUtil.show(getApplicationContext(),json_result.getString("msg"));
                }
                // Cancelled after either branch, so the dialog closes whether or not PayActivity
                // was opened.
                pd.cancel();
                Log.i("json:",json_result.toString());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请重试!");
                pd.cancel();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pay:
                // No order before the profile (the phone it sends) has arrived.
                if (userModel == null) {
                    return;
                }
                // An empty amount, a lone decimal point (all the decimal field takes that is no
                // number) and a zero amount are all rejected.
                if("".equals(et_price.getText().toString().trim()) || ".".equals(et_price.getText().toString().trim()) || Double.parseDouble(et_price.getText().toString().trim())==0){
                    ToastUtil.show(getApplicationContext(),"请输入金额");
                }else {
                    createOrder();
                }
                break;
            case R.id.tv_time:
                pvTime.show();
                break;
            case R.id.tv_sex:
                // The action sheet offers only 男 and 女, so these are the only values tv_sex can
                // take besides the profile's.
                new ActionSheetDialog(this).builder().setTitle("选择性别").setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_sex.setText("男");
                    }
                }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_sex.setText("女");
                    }
                }).show();
                break;
            default:break;
        }
    }
}
