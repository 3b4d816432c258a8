/*
 * Shows one order passed in by the launching screen and lets the user post a written refund
 * request for it. initView reads the stored user id and the order extra, then fills the views.
 * Tapping submit runs sendRefund, which checks the message, shows a blocking loading dialog and
 * posts the content, user id and order id. The response callback closes the dialog and, only when
 * the server returns code 0, confirms and closes the screen.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.Order;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/*
 * 申请退款
 */
public class ApplyRefundActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv_submit,tv_title,tv_address,tv_price,tv_reduceprice;
	private EditText et_message;
	private Intent intent;
	private LoadingDialog dialog;
	private ImageView giv_image;
	private SharedPreferences sharedPreferences = null;
	/**
	 * User id read from the "user" preferences, the same store BindPhoneActivity writes after
	 * binding; it stays empty if nothing was saved there.
	 */
	private String id = "";
	/**
	 * Order taken from the "orderInfo" extra; both initView and sendRefund read it.
	 */
	private Order order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyrefund);
		initView();
	}

	/**
	 * Back and outside touches can't dismiss the dialog, so it stays up until a request callback
	 * closes it.
	 */
	private void showProgressDialog() {
		dialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void sendRefund(){
    	HttpUtils httpUtils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		
		// A blank or whitespace-only message stops here with a prompt; no dialog is shown and no
		// request is sent.
		if("".equals(et_message.getText().toString().trim())){
			ToastUtil.show(getApplicationContext(), "请输入您的退款说明");
		}else{
			showProgressDialog();
			map.put("content", et_message.getText().toString().trim());
			map.put("user_id", id);
			map.put("order_id", order.getOrder_id());
			httpUtils.send(HttpRequest.HttpMethod.POST, (ShellApplication.getInstance().getURL_HOST() + Api.URL_REFUSE_MONEY), 
					ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							JSONObject json_result = JSON.parseObject(responseInfo.result);
							Log.i("comment:", "" + json_result);
							int code = json_result.getIntValue("code");
							// Any non-zero code leaves the screen open with no message, because
							// the dialog was already closed above.
							if(code == 0){
								ToastUtil.show(getApplicationContext(), "提交成功!");
								finish();
							}
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							ToastUtil.show(getApplicationContext(), "服务器异常，请稍候重试!");
						}
			});
		}   	
    }

	private void initView() {
		sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		// Only a non-empty stored id replaces the default, so a user with no saved id posts an
		// empty user_id.
		if(!"".equals(sharedPreferences.getString("id", ""))){
			id = sharedPreferences.getString("id", "");
		}
		
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		giv_image = (ImageView) findViewById(R.id.giv_image);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_reduceprice = (TextView) findViewById(R.id.tv_reduceprice);
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		et_message = (EditText) findViewById(R.id.et_message);
		
		intent = getIntent();
		if(intent.getSerializableExtra("orderInfo") != null){
			order = (Order)intent.getSerializableExtra("orderInfo");
		}
		
		Glide.with(getApplicationContext()).load(order.getShowImage())
				.placeholder(R.drawable.lodind).into(giv_image);
		tv_address.setText("下单时间:" + DateUtils.timess(order.getOrder_create_at()));
		tv_title.setText(order.getName());
		tv_price.setText("￥" + order.getMoney());
		// The refund amount shown is the full order money, the same value as the price line.
		tv_reduceprice.setText("退款金额:￥" + order.getMoney());
	}

	@Override
	public void onClick(View v) {
		// Only the submit view is registered with this listener, so other ids fall through.
		switch (v.getId()) {
		case R.id.tv_submit:
			sendRefund();
			break;

		default:
			break;
		}
	}

}
