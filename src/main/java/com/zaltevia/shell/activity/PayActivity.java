/*
 * Pays for one order through WeChat or Alipay. initView takes the trade number and amount either
 * from plain extras or from a serialized Order. It also stores the order type (1 for shop orders,
 * 2 otherwise) and the trade number on ShellApplication, which OrderDetailsActivity falls back to
 * later. Submitting posts the trade number and payment type to the server. The payment parameters
 * that come back go to the WeChat SDK directly, or to Alipay's PayTask on a worker thread. That
 * thread reports through mHandler on the main thread, which opens a success screen or shows a
 * failure toast.
 */
package com.zaltevia.shell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.pay.AuthResult;
import com.zaltevia.shell.pay.PayResult;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cb_weixin, cb_zhifubao;
    private TextView tv_orderInfo, tv_price, tv_submit;
    private Intent intent;
    /**
     * Message.what values used to tell Alipay payment results apart from authorization results in
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private SharedPreferences sharedPreferences = null;
    /**
     * Stays empty unless the "user" preferences hold a non-empty id.
     */
    private String user_id = "";
    /**
     * Set only when the Intent carries an orderInfo extra; showPhotoDialog and the payment-result
     * handling read its type, shop id and name.
     */
    private Order order;


    /**
     * Reuses the centred phone dialog layout as a payment-success prompt whose second button opens
     * CommentActivity for order's shop. It therefore needs order to be non-null.
     */
    private void showPhotoDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // The window's content is replaced only after show(), because AlertDialog installs its own
        // layout when first shown and would otherwise overwrite this one.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        tv_phone.setText("支付成功");
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        tv_call.setText("去评论");
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(PayActivity.this,CommentActivity.class);
                intent.putExtra("shop_id",order.getShop_id());
                intent.putExtra("name",order.getName());
                startActivity(intent);
                dlg.cancel();
                // Finishing closes the payment screen, so Back from the comment page does not
                // return to it.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    private void initView() {
        intent = getIntent();
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        tv_orderInfo = (TextView) findViewById(R.id.tv_orderno);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        Log.i("json:------", intent.getStringExtra("tradeNo") + "==" + intent.getIntExtra("price", 0)+"=="+intent.getSerializableExtra("orderInfo"));
        // The plain-extras path: price is read as a String extra and shown as is, and the type
        // extra is copied to the application together with the trade number.
        if (intent.getStringExtra("tradeNo") != null) {
            tv_price.setText("￥" + intent.getStringExtra("price"));
            tv_submit.setText("确认支付￥" + intent.getStringExtra("price"));
            tv_orderInfo.setText("贝壳号支付订单号-" + intent.getStringExtra("tradeNo"));
            ShellApplication.getInstance().setType(intent.getIntExtra("type", 0));
            ShellApplication.getInstance().setTradeNo(intent.getStringExtra("tradeNo"));
        }
        // When an Order is also present its values are applied second, so they overwrite the
        // labels and application state set from the plain extras.
        if(intent.getSerializableExtra("orderInfo") != null){
            order = (Order) intent.getSerializableExtra("orderInfo");
            tv_price.setText("￥" + order.getMoney());
            tv_submit.setText("确认支付￥" +order.getMoney());
            tv_orderInfo.setText("贝壳号支付订单号-" + order.getTradeNo());
            // Only a "shop" order type maps to 1; any other or null type maps to 2, matching the
            // two endpoints OrderDetailsActivity chooses between.
            if("shop".equals(order.getType())){
                ShellApplication.getInstance().setType(1);
            }else {
                ShellApplication.getInstance().setType(2);
            }
            ShellApplication.getInstance().setTradeNo(order.getTradeNo());
        }
        cb_weixin = (CheckBox) findViewById(R.id.cb_weixin);
        cb_zhifubao = (CheckBox) findViewById(R.id.cb_zhifubao);
        cb_zhifubao.setChecked(false);
        // WeChat is the preselected method; onClick keeps exactly one of the two boxes checked.
        cb_weixin.setChecked(true);
        cb_weixin.setOnClickListener(this);
        cb_zhifubao.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_zhifubao).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);
    }

    /**
     * 微信支付
     */
    private void pay_weixin(JSONObject jsonObject) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
        Log.i("appid:", jsonObject.getString("appid"));
        // The app id from the server response is registered before sending, because the SDK must
        // know the app id before it accepts a request.
        msgApi.registerApp(jsonObject.getString("appid"));
        PayReq request = new PayReq();
        request.appId = jsonObject.getString("appid");
        request.partnerId = jsonObject.getString("partnerid");
        request.prepayId = jsonObject.getString("prepayid");
        // The package field is a fixed constant; the remaining signed fields all come from the
        // server's data object.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = jsonObject.getString("noncestr");
        request.timeStamp = jsonObject.getString("timestamp");
        request.sign = jsonObject.getString("sign");
        // sendReq only hands the request to the WeChat app; this method gets no payment result
        // back.
        msgApi.sendReq(request);
    }

    /**
     * 提交订单并获取支付参数
     */
    private void getInfo(final int payment_type) {
        // The dialog cannot be dismissed by touching outside it, and both callbacks cancel it once
        // the server has answered.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("提交订单中，请稍等...");
        pd.show();
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        // The trade number comes from the Order when one was passed, otherwise from the tradeNo
        // extra. An Order-only launch therefore still sends a value.
        if(intent.getSerializableExtra("orderInfo") != null) {
            map.put("tradeNo", order.getTradeNo());
        }else {
            map.put("tradeNo", intent.getStringExtra("tradeNo"));
        }
        map.put("payment_type", payment_type);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_ORDER_PAY, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                Log.i("json:", json_result.toString());
                if (json_result.getIntValue("code") == 0) {
                    // The SDK is chosen by reading the checkboxes again when the response arrives.
                    // WeChat gets data as a JSON object, while Alipay gets it as a signed order
                    // string.
                    if (cb_weixin.isChecked()) {
                        pay_weixin(json_result.getJSONObject("data"));
                    } else if (cb_zhifubao.isChecked()) {
                        pay(json_result.getString("data"));
                    }
                }else {
                    ToastUtil.show(getApplicationContext(),json_result.getString("msg"));
                }
                pd.cancel();
                Log.i("json:", json_result.toString());
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtil.show(getApplicationContext(), "网络异常，请重试!");
                pd.cancel();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Alipay submits payment type 1 and WeChat payment type 2.
                if (cb_zhifubao.isChecked()) {
                    getInfo(1);
                } else if (cb_weixin.isChecked()) {
                    getInfo(2);
                }

                break;
            // The row and its checkbox force the same state. A tap that unchecks a checked box is
            // undone straight away, so the pair behaves like radio buttons.
            case R.id.rl_weixin:
                cb_zhifubao.setChecked(false);
                cb_weixin.setChecked(true);
                break;
            case R.id.cb_weixin:
                cb_zhifubao.setChecked(false);
                cb_weixin.setChecked(true);
                break;
            case R.id.rl_zhifubao:
                cb_zhifubao.setChecked(true);
                cb_weixin.setChecked(false);
                break;
            case R.id.cb_zhifubao:
                cb_zhifubao.setChecked(true);
                cb_weixin.setChecked(false);

                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread with that thread's looper, so results posted from the payment
     * thread are handled where views and toasts are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(PayActivity.this,CommentSuccessActivity.class);
                        Log.i("oder:",order+"=="+intent.getIntExtra("type",0)+"=="+intent.getStringExtra("tradeNo"));
                        // The status extra is 2 for shop orders and 1 for others, and the
                        // application type is refreshed to match. Without an Order no status extra
                        // is added.
                        if(order != null && order.getType() != null){
                            if("shop".equals(order.getType())){
                                ShellApplication.getInstance().setType(1);
                                intent.putExtra("status",2);
                            }else {
                                ShellApplication.getInstance().setType(2);
                                intent.putExtra("status",1);
                            }
                        }
                        // The success screen always receives type 1, whatever the order type.
                        intent.putExtra("type",1);
                        startActivity(intent);
                        // The activity finishes before the toast is shown; the toast still appears
                        // because Toast does not depend on the activity staying open.
                        finish();
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Authorization results carry an auth code, which is shown in both the success and
                // the failure toast.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付宝支付
     */
    private void pay(final String data) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                // payV2 blocks until Alipay returns and, with the second argument true, shows
                // Alipay's loading indicator. That is why it runs here rather than on the main
                // thread.
                Map<String, String> result = alipay.payV2(data, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result map is sent to mHandler, which wraps it in PayResult to read the
                // status.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
