/*
 * Shows one order's details, loaded by trade number from one of two server endpoints. The order
 * type and trade number come from the launching Intent's extras, or from the values held on
 * ShellApplication when the extras are absent or zero; PayActivity writes those values before a
 * payment starts. initView resolves both, then initDate posts the request. On a success code the
 * callback inflates the details stub, fills its views from the response's data object and, when a
 * vCode extra was passed, draws that code as a QR image.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every view below except the back button is looked up inside the inflated details stub, so
     * these stay null until the first successful response.
     */
    private TextView tv_status, tv_orderno, tv_time, tv_subject, tv_year, tv_count, tv_price, tv_totalprice,
            tv_code, tv_vcode;
    private ImageView iv_recommend;
    /**
     * 1 selects the shop endpoint and 2 the other order endpoint; initDate builds no URL for any
     * other value.
     */
    private int type;
    private String tradeNo, vcode = "";
    private Intent intent;
    /**
     * Null until the first successful response; initDate uses it to tell whether the stub has
     * already been inflated.
     */
    private ViewStub viewStub;
    private View view_details;
    private RelativeLayout rl_vcode;
    private RoundedImageView iv_myCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics library can time each visit to this
        // page.
        MobclickAgent.onPageStart("OrderDetailsActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderDetailsActivity");
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        intent = getIntent();
        if (intent != null) {
            // A type extra of 0 counts as missing. For example, an Intent with type=2 yields 2,
            // while an Intent without the extra falls back to the type PayActivity last stored on
            // the application.
            if (intent.getIntExtra("type", 0) != 0) {
                type = intent.getIntExtra("type", 0);
            } else {
                type = ShellApplication.getInstance().getType();
            }
        } else {
            type = ShellApplication.getInstance().getType();
        }
        // The trade number falls back to the application value the same way, so this screen can be
        // reopened after a payment without extras.
        if (intent.getStringExtra("tradeNo") != null) {
            tradeNo = intent.getStringExtra("tradeNo");
        } else {
            tradeNo = ShellApplication.getInstance().getTradeNo();
        }
        Log.i("tradeNo:", tradeNo + "==" + type + "==" + ShellApplication.getInstance().getTradeNo() + "==" + intent.getStringExtra("tradeNo"));
        // The request needs both type and tradeNo, so it must run only after they are resolved.
        initDate();
    }

    /**
     * 数据加载
     */
    private void initDate() {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<String, Object>();
        String url = "";
        // A type of 1 picks the shop URL and 2 the other one; any other value leaves url empty and
        // the POST goes to that empty string.
        if (type == 1) {
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_ORDERBY_TRADENO_SHOP;
        } else if (type == 2) {
            url = ShellApplication.getInstance().getURL_HOST() + Api.URL_ORDERBY_TRADENO;
        }
        map.put("tradeNo", tradeNo);
        Log.i("result:============", url);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                JSONObject json_date = json_result.getJSONObject("data");
                Log.i("json:", json_result.toString());
                // A code of 0 means success. Any other code shows the server's msg instead of the
                // details, and the stub stays uninflated.
                if (json_result.getIntValue("code") == 0) {
                    // inflate() may only be called once on a ViewStub, so later responses reuse
                    // view_details from the first inflation and only make it visible.
                    if (viewStub == null) {
                        viewStub = (ViewStub) findViewById(R.id.stub_order_details);
                        view_details = viewStub.inflate();
                    } else {
                        viewStub.setVisibility(View.VISIBLE);
                    }
                    rl_vcode = (RelativeLayout) view_details.findViewById(R.id.rl_vcode);
                    tv_vcode = (TextView) view_details.findViewById(R.id.tv_vcode);
                    iv_myCode = (RoundedImageView) view_details.findViewById(R.id.iv_myCode);
                    // The trade-code row and QR image are filled only when the launching Intent
                    // carried a non-empty vCode. Otherwise the row keeps the visibility the layout
                    // gives it.
                    if (intent.getStringExtra("vCode") != null && !"".equals(intent.getStringExtra("vCode"))) {
                        rl_vcode.setVisibility(View.VISIBLE);
                        vcode = intent.getStringExtra("vCode");
                        Log.i("vcode:", vcode);
                        tv_vcode.setText("交易码:" + vcode);
                        // Encodes vcode as a 400 by 400 QR bitmap with the launcher icon drawn as
                        // its centre logo.
                        Bitmap mBitmap = CodeUtils.createImage(vcode,
                                400,
                                400,
                                BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_launcher));
                        iv_myCode.setImageBitmap(mBitmap);
                    }
                    tv_code = (TextView) view_details.findViewById(R.id.tv_code);
                    tv_status = (TextView) view_details.findViewById(R.id.tv_status);
                    iv_recommend = (ImageView) view_details.findViewById(R.id.iv_recommend);
                    tv_subject = (TextView) view_details.findViewById(R.id.tv_subject);
                    tv_year = (TextView) view_details.findViewById(R.id.tv_year);
                    tv_price = (TextView) view_details.findViewById(R.id.tv_price);
                    tv_totalprice = (TextView) view_details.findViewById(R.id.tv_totalprice);
                    tv_count = (TextView) view_details.findViewById(R.id.tv_count);
                    tv_orderno = (TextView) view_details.findViewById(R.id.tv_orderno);
                    tv_time = (TextView) view_details.findViewById(R.id.tv_time);
                    // Each text comes from the data object; prices get a yen prefix and the
                    // quantity an x prefix, so a quantity of 3 shows as x3.
                    tv_subject.setText(json_date.getString("name"));
                tv_year.setText(json_date.getString("ageGroup"));
                tv_price.setText("￥" + json_date.getDouble("unitPrice"));
                tv_totalprice.setText("￥" + json_date.getDouble("totalPrice"));
                tv_count.setText("x" + json_date.getIntValue("quantity"));
                tv_orderno.setText(json_date.getString("tradeNo"));
                tv_time.setText(DateUtils.timess(json_date.getLong("createAt")));
                tv_code.setText(json_date.getString("vcode"));
                // The picture is loaded only for a non-empty image URL. Glide gets the application
                // context, so the load is tied to the application rather than this activity.
                if (json_date.getString("image") != null && !"".equals(json_date.getString("image"))) {
                    Glide.with(getApplicationContext()).load(json_date.getString("image")).into(iv_recommend);
                }
                // Status 3 shows the verified label and 2 the unverified label; any other status
                // leaves the layout's default text.
                if (json_date.getIntValue("status") == 3) {
                    tv_status.setText("当前状态:已验证");
                } else if (json_date.getIntValue("status") == 2) {
                    tv_status.setText("当前状态:未验证");
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }

                Log.i("json:", json_result.toString());
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                // Network failures only show a retry toast; the details stub is not inflated.
                ToastUtil.show(getApplicationContext(), "网络异常，请重试!");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }

    }
}
