/*
 * Binds a phone number to a third-party login and signs the user in. The user first asks for a
 * verification code, which starts a 60-second countdown on the code button and posts the phone
 * number. A Timer thread ticks each second, and a main-thread Handler updates the button and
 * resets it at zero. The login button is clickable only while both fields hold text; tapping it
 * validates again and posts the phone, the code and any social profile data from the launching
 * intent. On success the user id is saved to the "user" preferences and the next screen opens.
 */
package com.zaltevia.shell.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.UMShareAPI;
import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 绑定手机号
 *
 */
public class BindPhoneActivity extends BaseActivity {

	private EditText et_phone, et_code;
	private TextView tv_login;
	private Timer mTimer = null;
	private TextView tv_time;
	private Intent intent;
	LoadingDialog dialog;
	/**
	 * Accepts exactly eleven digits starting with 1, that is, 1 followed by ten more digits; ten
	 * or twelve digits fail.
	 */
	public String PHONE_PATTERN = "^1\\d{10}$";
	private SharedPreferences share = null;
	private HttpUtils httpUtils = new HttpUtils();
	/**
	 * Seconds left on the code button; resume sets it back to 60.
	 */
	private int countdown = 60;

	/**
	 * 重新开始
	 */
	private void resume() {
		// Cancels the ticking timer first so no further messages reach the handler, then makes the
		// button usable again.
		stopTimer();
		countdown = 60;
		tv_time.setClickable(true);
		tv_time.setText("重新获取验证码");
		tv_time.setAlpha((float) 0.9);
	}

	/**
	 * 停止计时
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 开始计时
	 */
	private void startTimer() {
		tv_time.setClickable(false);
		// Reuses a timer that is still set; stopTimer nulls it, so the next start creates a fresh
		// one.
		if (mTimer == null) {
			// A daemon thread, so the timer alone won't keep the process running.
			mTimer = new Timer(true);
		}
		// The first tick fires at once and then every 1000 ms; run only posts to the handler
		// because views may be touched only on the main thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the value before decrementing: starting from 60 it shows 60, 59 … 0, so the
			// reset comes on the 61st tick, about 60 seconds after the start.
			tv_time.setText(countdown + "秒");
			tv_time.setAlpha((float) 0.5);

			if (countdown == 0) {
				resume();
				stopTimer();
			} else {
				countdown--;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		initView();
	}
	
	private void showProgressDialog() {
		dialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void postDate(){
		HttpUtils httpUtils = new HttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", et_phone.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
				+ Api.URL_SEND_VERTIFICATIONCODE,ShellHelper.loadNetWork(map),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("result:", responseInfo.result);
						JSONObject json_result = JSON.parseObject(responseInfo.result);
						int code = json_result.getIntValue("code");
						// On code 0 the response's data field is written straight into the code
						// box.
						if(code == 0){
							et_code.setText(json_result.getString("data"));
						}
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						ToastUtil.show(getApplicationContext(), "服务器异常，请稍候重试!");
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * Stores the login state, phone and user id in the "user" preferences; ApplyRefundActivity
	 * reads the id back from there.
	 */
	public void SaveData(boolean isLogin, String phone, String id){                 
        SharedPreferences.Editor edit = share.edit();                
        edit.putBoolean("isLogin", isLogin);                
        edit.putString("phone", phone);
        edit.putString("id", id);
        edit.commit();                
    }
	
	private void initView(){
		intent = getIntent();
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		share = getSharedPreferences("user", MODE_PRIVATE);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The dialog is shown before validation; an invalid phone dismisses it at once,
				// and neither the countdown nor the request starts.
				showProgressDialog();
				if(!ShellHelper.isMatchered(PHONE_PATTERN, et_phone.getText().toString().trim())){
					Toast.makeText(getApplicationContext(), "手机号输入有误", Toast.LENGTH_LONG).show();
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}else{
					startTimer();
					postDate();
				}		
			}
		});
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_code = (EditText) findViewById(R.id.et_code);
		
		tv_login = (TextView) findViewById(R.id.tv_login);
		TextChange textChange = new TextChange();
		et_phone.addTextChangedListener(textChange);
		et_code.addTextChangedListener(textChange);
		
		tv_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ShellHelper.isMatchered(PHONE_PATTERN,
						et_phone.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "手机号输入有误",
							Toast.LENGTH_LONG).show();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if ("".equals(et_code.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入验证码",
							Toast.LENGTH_LONG).show();
				} else {
					loginInSever();
				}
			}
		});
	}
	
	private void loginInSever(){
		final ProgressDialog pd = new ProgressDialog(BindPhoneActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在登陆...");
        pd.show();
		HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		// Profile fields come from the "data" extra, a map of social login values; when it is
		// absent, only phone, vcode and, if a platform was given, type are sent.
		if(intent.getSerializableExtra("data") != null){
			Map<String, String> data = (Map<String, String>) intent.getSerializableExtra("data");
			map.put("avatar", data.get("iconurl"));
			map.put("sex", data.get("gender"));
			map.put("token", data.get("uid"));
			map.put("nick_name", data.get("screen_name"));
		}
		
		if(intent.getStringExtra("platform") != null){
			map.put("type", intent.getStringExtra("platform"));
		}
		map.put("phone", et_phone.getText().toString().trim());
		map.put("vcode", et_code.getText().toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, (ShellApplication.getInstance().getURL_HOST()
				+ Api.URL_BINDING), ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("login:", responseInfo.result);
						JSONObject jsonObject = JSON.parseObject(responseInfo.result);
						int code = jsonObject.getInteger("code");
						if(code == 0){
							JSONObject json = jsonObject.getJSONObject("data");
							JSONObject json_user = json.getJSONObject("user");
							// A new registration opens SplashActivity with the register flag and
							// leaves this screen open; otherwise MainActivity opens and this
							// screen finishes.
							if(json.getBoolean("register")){
								intent = new Intent(BindPhoneActivity.this, SplashActivity.class);
								intent.putExtra("register", json.getBoolean("register"));
								startActivity(intent);
							}else{
								Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
							// Saved in both branches, after the next screen has been started.
							SaveData(true, et_phone.getText().toString().trim(), json_user.getString("id"));
						}else{
							// Any non-zero code closes the progress dialog and shows a busy
							// message.
							pd.dismiss();
							Toast.makeText(BindPhoneActivity.this, "服务器繁忙请重试...", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						pd.dismiss();
					}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the social share API held for this context when the screen is destroyed.
		UMShareAPI.get(this).release();
	}
	
	class TextChange implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			boolean hasPhone = et_phone.getText().length() > 0;
			boolean hasCode = et_code.getText().length() > 0;

			// Both fields must be non-empty; clearing either one makes the login button
			// unclickable again.
			if (hasPhone & hasCode) {
				tv_login.setClickable(true);
			} else {
				tv_login.setClickable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
