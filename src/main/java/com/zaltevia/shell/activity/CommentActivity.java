/*
 * Lets a user score a shop and write a review, then posts it to the server and, on a success code,
 * moves to the success page. The star row is a LinearLayout whose children act as buttons:
 * clicking one sets score, and showStars repaints the row from that value. submit gathers the
 * stored user id, the shop and optional order number from the launching Intent, the score and the
 * trimmed text into the form that ShellHelper.loadNetWorkPost builds.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Rates a shop: 1 to 5 stars and a text, sent to URL_GET_SHOPCOMMENT.
 * Opened from an order (shop_id, name, tradeNo) or the payment success dialog (shop_id, name, no tradeNo).
 * Then goes to CommentSuccessActivity (type 2: commented).
 */
public class CommentActivity extends BaseActivity {
    private LinearLayout ll_star;
    private EditText et_content;
    /**
     * Starts at 5, so all stars are lit and a review sent without touching the stars carries the
     * top score.
     */
    private int score = 5;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentActivity");
    }

    private void initView() {
        // Kept in a field because submit reads shop_id and tradeNo from it later.
        intent = getIntent();
        ((TextView) findViewById(R.id.tv_title)).setText("评价");
        ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("name"));
        et_content = (EditText) findViewById(R.id.et_content);
        ll_star = (LinearLayout) findViewById(R.id.ll_star);
        // star i gives i+1 points
        for (int i = 0; i < ll_star.getChildCount(); i++) {
            // Copied into a final local so each listener keeps its own value rather than the loop
            // variable.
            final int star = i + 1;
            ll_star.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    score = star;
                    showStars();
                }
            });
        }
        showStars();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty, matching the trimmed content that submit
                // sends.
                if ("".equals(et_content.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入评价内容");
                } else {
                    submit();
                }
            }
        });
    }

    private void showStars() {
        // Child i is lit when i < score; with score 3, children 0 to 2 show the selected drawable
        // and the rest show the unselected one.
        for (int i = 0; i < ll_star.getChildCount(); i++) {
            ((ImageView) ll_star.getChildAt(i)).setImageResource(i < score ? R.drawable.xing_select : R.drawable.xing_unselect);
        }
    }

    private void submit() {
        Map<String, Object> map = new HashMap<String, Object>();
        // An empty id is sent when nobody is logged in, since the preference falls back to "".
        map.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("id", ""));
        map.put("shop_id", "" + intent.getStringExtra("shop_id"));
        // tradeNo is added only when the Intent carries it, so a review from the payment dialog
        // sends no order number.
        if (intent.getStringExtra("tradeNo") != null) {
            map.put("tradeNo", intent.getStringExtra("tradeNo"));
        }
        map.put("score", score);
        map.put("content", et_content.getText().toString().trim());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_GET_SHOPCOMMENT, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Only code 0 counts as success; any other code shows the server's msg and leaves
                // the form filled so the user can resend.
                if (json_result.getIntValue("code") == 0) {
                    startActivity(new Intent(CommentActivity.this, CommentSuccessActivity.class).putExtra("type", 2));
                    finish();
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请重试");
            }
        });
    }
}
