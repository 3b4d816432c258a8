/*
 * Logs a user in either with a phone number and an SMS code, or through a WeChat or QQ
 * authorization handed to the server, then records the session in the "user" preferences. Asking
 * for a code starts a one-second Timer whose ticks go through a main-thread Handler; the Handler
 * counts the button label down from 60 and re-enables it at zero. Phone login and third-party
 * login each show a progress dialog and post to their own endpoint. On code 0 both meet in
 * loginSuccess, which stores the user, sets the push alias and closes the screen.
 */
package com.zaltevia.shell.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import cn.jpush.android.api.JPushInterface;

/**
 * Login by phone and verification code, or through WeChat/QQ.
 * A non-zero "type" means the caller waits in startActivityForResult: a login answers RESULT_OK and the
 * caller reads the id from "user". A third-party account without a phone (URL_LOGINTHIRD code 2) goes
 * to BindPhoneActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Eleven digits starting with 1: an eleven-digit string beginning with 1 matches, while ten
     * digits, twelve digits or a leading 2 do not.
     */
    public String PHONE_PATTERN = "^1\\d{10}$";
    private EditText et_phone, et_code;
    private TextView tv_time;
    private SharedPreferences share = null;
    private ProgressDialog pd;
    /**
     * Created on demand and set back to null when stopped, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private Timer mTimer = null;
    /**
     * Seconds left before another code may be requested; reset to 60 when the countdown ends.
     */
    private int countdown = 60;
    /**
     * Copied from the "type" extra; 0 when the screen was opened without one.
     */
    private int type;

    /**
     * Created on the main thread, so the timer thread's messages are handled there and may touch
     * tv_time. Each tick shows the current count and then decrements it: ticks show 60 down to 1.
     * The tick after the one showing 1 finds 0, stops the timer, restores 60 and makes the label
     * clickable again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (countdown == 0) {
                stopTimer();
                countdown = 60;
                tv_time.setClickable(true);
                tv_time.setText("重新获取验证码");
            } else {
                tv_time.setText(countdown + "秒");
                countdown--;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
    }

    private void initView() {
        type = getIntent().getIntExtra("type", 0);
        share = getSharedPreferences("user", MODE_PRIVATE);
        ((TextView) findViewById(R.id.tv_title)).setText("登录");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_weixin).setOnClickListener(this);
        findViewById(R.id.tv_qq).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for every button, including those that do not use it.
        String phone = et_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_time:
                if (!ShellHelper.isMatchered(PHONE_PATTERN, phone)) {
                    ToastUtil.show(getApplicationContext(), "手机号输入有误");
                } else {
                    // The countdown starts before the request, so the label stays locked even if
                    // the request then fails.
                    startTimer();
                    getCode(phone);
                }
                break;
            case R.id.tv_login:
                if (!ShellHelper.isMatchered(PHONE_PATTERN, phone)) {
                    ToastUtil.show(getApplicationContext(), "手机号输入有误");
                } else if ("".equals(et_code.getText().toString().trim())) {
                    ToastUtil.show(getApplicationContext(), "请输入验证码");
                } else {
                    login(phone, et_code.getText().toString().trim());
                }
                break;
            case R.id.tv_weixin:
                // The result arrives in authListener; onActivityResult below passes the platform's
                // return to UMShareAPI.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.tv_qq:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
        }
    }

    private void startTimer() {
        // Unclickable until the countdown ends, which keeps a second schedule from running
        // alongside the first.
        tv_time.setClickable(false);
        if (mTimer == null) {
            // true makes it a daemon timer, so it does not keep the process alive.
            mTimer = new Timer(true);
        }
        // No initial delay and a 1000 ms period: the first tick fires at once and shows 60.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Asks the server to send the code to the phone by SMS; its answer carries no code (data is empty), so the user
     * types in the one the SMS brings.
     */
    private void getCode(String phone) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_GET_VERTIFICATIONCODE, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    et_code.setText(json_result.getString("data"));
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtil.show(getApplicationContext(), "服务器异常，请稍候重试!");
            }
        });
    }

    private void login(final String phone, String vcode) {
        // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
        // fails.
        showProgress();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("vcode", vcode);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_LOGIN, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("login:", responseInfo.result);
                pd.dismiss();
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    JSONObject json = json_result.getJSONObject("data");
                    JSONObject json_user = json.getJSONObject("user");
                    // A newly registered user goes on to the child form, as BindPhoneActivity does
                    if (json.getBooleanValue("register")) {
                        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                        intent.putExtra("register", true);
                        startActivity(intent);
                    }
                    // Runs for new and returning users alike; for a new user it stores the login
                    // and closes this screen after SplashActivity has been started.
                    loginSuccess(phone, json_user.getString("id"), json_user.getString("sex"));
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                pd.dismiss();
                ToastUtil.show(getApplicationContext(), "服务器异常，请稍候重试!");
            }
        });
    }

    /**
     * Third-party auth: with the platform's user info, log in at the server
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Any platform other than QQ is sent as "weixin"; only the two buttons above start
            // authorization here.
            loginThird(platform == SHARE_MEDIA.QQ ? "qq" : "weixin", data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.show(getApplicationContext(), "授权失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(getApplicationContext(), "取消授权");
        }
    };

    private void loginThird(final String platform, final Map<String, String> data) {
        showProgress();
        Map<String, Object> map = new HashMap<String, Object>();
        // The platform's uid is sent as the token, along with the avatar, gender and screen name
        // from the auth result.
        map.put("type", platform);
        map.put("token", data.get("uid"));
        map.put("avatar", data.get("iconurl"));
        map.put("sex", data.get("gender"));
        map.put("nick_name", data.get("screen_name"));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_LOGINTHIRD, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("loginThird:", responseInfo.result);
                pd.dismiss();
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                int code = json_result.getIntValue("code");
                if (code == 0) {
                    JSONObject json_user = json_result.getJSONObject("data").getJSONObject("user");
                    loginSuccess(json_user.getString("phone"), json_user.getString("id"), json_user.getString("sex"));
                } else if (code == 2) {
                    // no phone bound yet: bind one, passing the platform info
                    HashMap<String, String> info = new HashMap<String, String>();
                    info.put("iconurl", data.get("iconurl"));
                    info.put("gender", data.get("gender"));
                    info.put("uid", data.get("uid"));
                    info.put("screen_name", data.get("screen_name"));
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    // HashMap is Serializable, so it can travel as an Intent extra that
                    // BindPhoneActivity reads back with the same four keys.
                    intent.putExtra("data", info);
                    intent.putExtra("platform", platform);
                    startActivity(intent);
                    // This screen finishes so the user continues from BindPhoneActivity.
                    finish();
                } else {
                    ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                pd.dismiss();
                ToastUtil.show(getApplicationContext(), "服务器异常，请稍候重试!");
            }
        });
    }

    /**
     * Stores the login as BindPhoneActivity does, sets the push alias, then returns.
     */
    private void loginSuccess(String phone, String id, String sex) {
        // Written to the same "user" preferences that other screens read the id from.
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean("isLogin", true);
        edit.putString("phone", phone);
        edit.putString("id", id);
        edit.putString("sex", sex);
        // commit writes synchronously, so the id is stored before a caller that receives RESULT_OK
        // reads it.
        edit.commit();
        // The user id becomes the JPush alias, so pushes addressed to that id reach this device.
        JPushInterface.setAliasAndTags(getApplicationContext(), id, null, null);
        // Only a caller that passed a non-zero type gets RESULT_OK; otherwise the screen just
        // closes.
        if (type != 0) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void showProgress() {
        // A new dialog is created on each call; pd holds the latest one, which the request
        // callbacks dismiss.
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在登录...");
        pd.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the WeChat or QQ authorization screens report back to
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here keeps ticks from reaching the handler after the screen is gone.
        stopTimer();
        // release frees the UMShareAPI resources tied to this activity.
        UMShareAPI.get(this).release();
    }
}
