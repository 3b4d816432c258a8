/*
 * Collects a shop application form and posts it, with the logged-in user's id, to the server. The
 * submit button checks the fields in a fixed order and sends only when all of them pass. submit
 * adds a shop id when the launching Intent carries one. A success code shows a confirmation toast
 * and closes the screen; a failed request or another code keeps the form so it can be sent again.
 */
package com.zaltevia.shell.activity;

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
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shop application: shop name, contact, phone, address, sent to URL_SEND_APPLYADMISSION.
 * From an unverified shop's "我要合作" it carries "shop_id", and the application claims that shop.
 */
public class MerchantSettledActivity extends BaseActivity {
    /**
     * Same rule as on the login screen: eleven digits beginning with 1.
     */
    public String PHONE_PATTERN = "^1\\d{10}$";
    private EditText et_name, et_contacts, et_phone, et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_settled);
        ((TextView) findViewById(R.id.tv_title)).setText("商家入驻");
        et_name = (EditText) findViewById(R.id.et_name);
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run name, contacts, phone, address and stop at the first failure, so only
                // one toast appears; with an empty name and a bad phone, only the name message
                // shows.
                if ("".equals(et_name.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入商家名称");
                } else if ("".equals(et_contacts.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入联系人");
                } else if (!ShellHelper.isMatchered(PHONE_PATTERN, et_phone.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "手机号输入有误");
                } else if ("".equals(et_address.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入商家地址");
                } else {
                    submit();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MerchantSettledActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MerchantSettledActivity");
    }

    /**
     * Builds the form from the launch extra, the stored id and the four fields, then posts it
     * through ShellHelper.loadNetWorkPost.
     */
    private void submit() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Without the extra, the key is left out of the form entirely instead of being sent empty.
        if (getIntent().getStringExtra("shop_id") != null) {
            map.put("shop_id", getIntent().getStringExtra("shop_id"));
        }
        // Falls back to an empty id when the preferences hold none.
        map.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("id", ""));
        map.put("name", et_name.getText().toString().trim());
        map.put("contacts", et_contacts.getText().toString().trim());
        map.put("phone", et_phone.getText().toString().trim());
        // All four values are sent trimmed, the same way they were checked.
        map.put("address", et_address.getText().toString().trim());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_SEND_APPLYADMISSION, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Only code 0 closes the screen; other codes show the server's msg.
                if (json_result.getIntValue("code") == 0) {
                    ToastUtil.show(getApplicationContext(), "提交成功，我们会尽快与您联系");
                    finish();
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure keeps the entered data on screen for a retry.
                ToastUtil.show(getApplicationContext(), "网络异常，请重试");
            }
        });
    }
}
