/*
 * Shows an order confirmation for a shop item (intent type 1) or an activity (type 2). It collects
 * the child's name, sex and birthday, a quantity and a remark, creates the order on the server and
 * opens PayActivity with the returned trade number. Startup is chained: onCreate asks for the user
 * profile, and only that request's callback runs initView, which fills the item from a model in
 * the intent or, when a tradeNo extra exists, from the server through initDate. The add and reduce
 * buttons and the quantity field's text watcher share count, limitbuy and countBefore, so the
 * shown total follows the quantity. Submitting without a stored user id opens LoginActivity first,
 * and its result re-reads the id.
 */
package com.zaltevia.shell.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.zaltevia.shell.model.ActiveModel;
import com.zaltevia.shell.model.RecommentHotModel;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.ActionSheetDialog;
import com.zaltevia.shell.view.TimePickerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认支付界面
 *
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_name,et_count,et_mark;
	private TextView tv_sex,tv_birthday,tv_subject,tv_price,tv_total_price,tv_year,tv_minbuy;
	private ImageView iv_recommend;
	/**
	 * Set only when the intent carries a tradeNo extra; initDate sends it to load an existing
	 * order.
	 */
	private String tradeNo;
	private SharedPreferences sharedPreferences = null;
	/**
	 * Stored user id, empty when no one is logged in; the submit button checks it to choose
	 * between creating the order and opening login.
	 */
	private String id = "" ;
	private UserModel userModel;
	/**
	 * Current quantity, kept in step with et_count by the buttons and the text watcher; it is sent
	 * as the order quantity and multiplies the unit price passed to PayActivity.
	 */
	private int count ;
	private RecommentHotModel recommentHotModel;
	private ActiveModel activeModel;
	private Intent intent;
	/**
	 * Unit price read from a loaded order; the text watcher prices edits with it whenever a
	 * tradeNo is present.
	 */
	private double singelPrice;
	/**
	 * Copy of the intent's type extra: 1 for a shop item, 2 for an activity.
	 */
	private int type ;
	/**
	 * Text of et_count just before each edit, put back when an edit goes past a limit.
	 */
	private String countBefore;
	/**
	 * Request code for the login screen, also passed to it as its type extra.
	 */
	private static final int REQEUST_LOGIN_TYPE= 1 ;
	/**
	 * Cap used by the add button and the watcher: -2 marks a shop item with no per-account cap, -1
	 * an activity with no cap (the server sends 99999), any other value an activity's per-account
	 * cap.
	 */
	private int limitbuy = -1 ;
	/**
	 * Formats prices with no grouping separators and no trailing zeros, so 30.0 shows as 30 and
	 * 12.5 as 12.5.
	 */
	DecimalFormat decimalFormat=new DecimalFormat("###################.###########");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		initChild();
	}

	/**
	 * Reads the stored user id, then fetches the user's profile. The remaining views and the
	 * intent are only set up in initView, which runs from the request's callback (an answer or a
	 * failure), so every other field is null until then.
	 */
	private void initChild() {
		sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
		// An empty stored id means nobody is logged in; id then stays empty and the profile
		// request is sent with an empty id.
		if(!"".equals(sharedPreferences.getString("id",""))){
			id = sharedPreferences.getString("id","");
		}
		// Only the child fields are bound here because the profile callback fills them; every
		// other view waits for initView.
		et_name = (EditText)findViewById(R.id.et_name);
		tv_birthday = (TextView)findViewById(R.id.tv_time);
		tv_birthday.setOnClickListener(this);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_sex.setOnClickListener(this);
		HttpUtils httpUtils = new HttpUtils();
		Map<String,Object> map =  new HashMap<>();
		map.put("id",id);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST()+Api.URL_GET_USERINFOR,
				ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json_result=JSON.parseObject(responseInfo.result);
						Log.i("json:",json_result.toString());
						// Code 0 marks a successful answer in each response this screen reads.
						if(json_result.getIntValue("code") == 0){
							userModel = JSON.parseObject(json_result.getString("data"), UserModel.class);
							// Only the first child pre-fills the form; its birthday is a
							// millisecond timestamp shown as yyyy-MM-dd.
							if(userModel.getChild().size()>0){
								Log.i("json:=========",""+userModel.getChild().get(0).getBirthday());
								et_name.setText(userModel.getChild().get(0).getName());
								tv_sex.setText(userModel.getChild().get(0).getSex());
								tv_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(userModel.getChild().get(0).getBirthday())));
							}
						}
						// initView runs after any pre-fill on every answer, whatever the code.
						initView();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// As on a non-zero code: the order screen builds without a pre-filled child.
						initView();
					}
				}
		);
	}

	/**
	 * Loads an existing order by tradeNo and fills the item views from it; the type extra picks
	 * the shop order endpoint (1) or the activity one (2). Called from initView when a tradeNo is
	 * passed and again after a successful login.
	 */
	private void initDate() {
		HttpUtils httpUtils = new HttpUtils();
		Map<String,Object> map =  new HashMap<>();
		String url = "";
		if(intent.getIntExtra("type",0) == 1){
			// Shop items have no per-account cap, so the add button only stops at its fixed top.
			limitbuy = -2 ;
			url = ShellApplication.getInstance().getURL_HOST()+Api.URL_ORDERBY_TRADENO_SHOP ;
		}else if(intent.getIntExtra("type",0) == 2){
			url = ShellApplication.getInstance().getURL_HOST()+Api.URL_ORDERBY_TRADENO ;
		}
		map.put("tradeNo",tradeNo) ;
		httpUtils.send(HttpRequest.HttpMethod.POST, url,ShellHelper.loadNetWorkPost(map),new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json_result = JSON.parseObject(responseInfo.result) ;
				JSONObject json_date = json_result.getJSONObject("data") ;
				Log.i("json:",json_result.toString());
				if(json_result.getIntValue("code") == 0){
					if(intent.getIntExtra("type",0)==1){
						tv_subject.setText(json_date.getString("name"));
						tv_price.setText("￥"+decimalFormat.format(json_date.getDouble("unitPrice")));
						if(!"".equals(json_date.getString("ageGroup"))){
							tv_year.setText(json_date.getString("ageGroup"));
						}else {
							tv_year.setVisibility(View.GONE);
						}
						tv_minbuy.setText("温馨提示:"+json_date.getIntValue("limit_number")+"份起售~");
						// For shop items, limit_number is a minimum, so the count starts at it.
						// The type 2 branch below reads the same field as a per-account maximum for activities.
						count = json_date.getIntValue("limit_number") ;
						et_count.setText(""+count);
						// Set after et_count and its watcher, so the server's totalPrice is what
						// stays shown until the quantity is edited.
						tv_total_price.setText("￥"+decimalFormat.format(json_date.getDouble("totalPrice")));
						Log.i("totalPrice",""+json_date.getDouble("totalPrice"));
						singelPrice = json_date.getDouble("unitPrice");
						Glide.with(getApplicationContext())
								.load(json_date.getString("image"))
								.placeholder(R.drawable.lodind)
								.into(iv_recommend);
					}else if(intent.getIntExtra("type",0) == 2){
						// 99999 is the server's value for no cap: the hint hides, the count starts
						// at 1 and limitbuy becomes -1.
						if(json_date.getIntValue("limit_number") == 99999){
							limitbuy = -1 ;
							tv_minbuy.setVisibility(View.GONE);
							et_count.setText("1");
							count = 1 ;
						}else {
							// Otherwise the count starts at the cap itself, e.g. a limit of 3
							// shows 3 and the add button cannot raise it.
							tv_minbuy.setText("温馨提示:一个账户限购"+json_date.getIntValue("limit_number")+"张~");
							count = json_date.getIntValue("limit_number") ;
							limitbuy = json_date.getIntValue("limit_number") ;
							et_count.setText(""+count);
						}
						tv_price.setText("￥"+decimalFormat.format(json_date.getDouble("unitPrice")));
						if(!"".equals(json_date.getString("ageGroup"))){
							tv_year.setText(json_date.getString("ageGroup"));
						}else {
							tv_year.setVisibility(View.GONE);
						}
						tv_subject.setText(json_date.getString("name"));
						singelPrice = json_date.getDouble("unitPrice");
						Glide.with(getApplicationContext())
								.load(json_date.getString("image"))
								.placeholder(R.drawable.hugh)
								.into(iv_recommend);
						tv_total_price.setText("￥"+decimalFormat.format(json_date.getDouble("totalPrice")));
					}
				}else {
					// A non-zero code shows the server's msg and leaves the item views empty.
					ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
				}
				Log.i("json:",json_result.toString());
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.show(getApplicationContext(),"网络异常，请重试!");
			}
		});
	}

	/**
	 * Binds the remaining views and click handlers, reads type and fills the item from one of
	 * three sources: a server order when tradeNo is present, a RecommentHotModel under shopmodel
	 * for type 1, or an ActiveModel under activemodel for type 2. The quantity watcher is attached
	 * only after these first setText calls, so the starting values are not checked by it; the
	 * birthday picker is built last.
	 */
	private void initView() {
		tv_minbuy = (TextView)findViewById(R.id.tv_minbuy);
		tv_year = (TextView)findViewById(R.id.tv_year);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_subject = (TextView)findViewById(R.id.tv_subject);
		iv_recommend = (ImageView)findViewById(R.id.iv_recommend);
		tv_total_price = (TextView)findViewById(R.id.tv_totalprice);
		et_count = (EditText)findViewById(R.id.et_count);
		et_mark = (EditText)findViewById(R.id.et_mark);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_reduce).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		intent = getIntent();
		type = intent.getIntExtra("type",0);
		Log.i("type:",""+intent.getIntExtra("type",0));
		if(intent.getStringExtra("tradeNo")!=null){
			tradeNo = intent.getStringExtra("tradeNo");
			initDate();
		}else if(intent.getIntExtra("type",0)==1){
			limitbuy = -2 ;
			recommentHotModel = (RecommentHotModel)intent.getSerializableExtra("shopmodel");
			tv_subject.setText(recommentHotModel.getName());
			tv_price.setText("￥"+decimalFormat.format(recommentHotModel.getMoney()));
			if(!"".equals(recommentHotModel.getAgeGroup())){
				tv_year.setText(recommentHotModel.getAgeGroup());
			}else {
				tv_year.setVisibility(View.GONE);
			}
			// A minimum of 99999 means none: the hint hides and the count starts at 1. Otherwise
			// the count starts at the minimum, e.g. minimum 5 at 20.0 each shows 5 and a total of
			// 100.
			if(recommentHotModel.getMinBuy() == 99999){
				tv_minbuy.setVisibility(View.GONE);
				et_count.setText("1");
				count = 1 ;
			}else{
				tv_minbuy.setVisibility(View.VISIBLE);
				tv_minbuy.setText("温馨提示:"+ recommentHotModel.getMinBuy()+"份起售~");
				count = recommentHotModel.getMinBuy();
				et_count.setText(""+count);
			}

			tv_total_price.setText("￥"+decimalFormat.format(count*recommentHotModel.getMoney()));
			Glide.with(getApplicationContext())
					.load(recommentHotModel.getShowImage())
					.placeholder(R.drawable.hugh)
					.into(iv_recommend);
		}else if(intent.getIntExtra("type",0)==2){
			activeModel = (ActiveModel)intent.getSerializableExtra("activemodel");
			// Activities always start at a count of 1; a limit other than 99999 becomes limitbuy
			// and is shown as a per-account cap.
			if(activeModel.getLimitNumber() != 99999){
				tv_minbuy.setText("温馨提示:一个账户限购"+activeModel.getLimitNumber()+"张~");
				limitbuy = activeModel.getLimitNumber() ;
				count = 1 ;
				tv_total_price.setText("￥"+decimalFormat.format(count*activeModel.getPrice().doubleValue()));
				et_count.setText(""+count);
			}else{
				tv_total_price.setText("￥"+decimalFormat.format(1*activeModel.getPrice().doubleValue()));
				et_count.setText("1");
				tv_minbuy.setVisibility(View.GONE);
				count = 1 ;
			}
			tv_price.setText("￥"+decimalFormat.format(activeModel.getPrice()));
			if(!"".equals(activeModel.getAgeGroup())){
				tv_year.setText(activeModel.getAgeGroup());
			}else {
				tv_year.setVisibility(View.GONE);
			}
			tv_subject.setText(activeModel.getTitle());
			Glide.with(getApplicationContext())
					.load(activeModel.getShowImage())
					.placeholder(R.drawable.hugh)
					.into(iv_recommend);
		}
		et_count.addTextChangedListener(textWatcher);
		pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		Calendar calendar = Calendar.getInstance();
		// Birthdays can be picked from fifty years before the current year up to the current year;
		// the picker opens on today.
		pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_birthday.setText(DateUtils.getTime(date));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_submit:
				// Submitting needs a stored user id; without one LoginActivity opens for a result,
				// handled in onActivityResult.
				if(!"".equals(id)){
					getInfo();
				}else {
					Intent intent = new Intent(ConfirmOrderActivity.this,LoginActivity.class);
					intent.putExtra("type",REQEUST_LOGIN_TYPE);
					startActivityForResult(intent,REQEUST_LOGIN_TYPE) ;
				}
				break;
			case R.id.tv_time:
				// The picker is made in initView, once the profile request has answered.
				if(pvTime != null) pvTime.show();
				break;
			case R.id.tv_reduce:
				// This button never takes the quantity below 1.
				if(count>1){
				count = count -1 ;
				et_count.setText(""+count);
				}
				break;
			case R.id.tv_add:
				// An activity cap stops the count at limitbuy; every case also stops once count
				// passes 999, and at 999 a tap sets 1000, which the text watcher turns back to
				// 999.
				if(limitbuy != -2){
					if(limitbuy != - 1){
						if(count < limitbuy && count<=999){
							count = count + 1 ;
							et_count.setText(""+count);
						}
					}else{
						if( count<=999){
							count = count + 1 ;
							et_count.setText(""+count);
						}
					}
				}else {
					if( count<=999){
						count = count + 1 ;
						et_count.setText(""+count);
					}
				}
				break;
			case R.id.tv_sex:
				// Sex is chosen from a two-item sheet and kept only as the text of tv_sex, which
				// getInfo sends.
				new ActionSheetDialog(this)
						.builder()
						.setTitle("选择性别")
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										tv_sex.setText("男");
									}
								})
						.addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										tv_sex.setText("女");
									}
								}).show();
				break;
		}
	}

	/**
	 * Checks that child name, sex and birthday are filled, in that order, and toasts for the first
	 * one missing; only then is the order posted. Type 1 sends shop_goods_id from the shop model,
	 * any other type sends activity_id from the activity model.
	 */
	private void getInfo() {
		if("".equals(et_name.getText().toString().trim())){
			ToastUtil.show(getApplicationContext(), "请输入孩子姓名");
		}else {
			if("".equals(tv_sex.getText().toString().trim())){
				ToastUtil.show(getApplicationContext(), "请选择孩子性别");
			}else {
				if("".equals(tv_birthday.getText().toString().trim())){
					ToastUtil.show(getApplicationContext(), "请选择孩子出生日期");
				}else {
					HttpUtils httpUtils = new HttpUtils();
					Map<String,Object> map =  new HashMap<>();
					String url="";
					Log.i("type:",""+intent.getIntExtra("type",0));
					if(intent.getIntExtra("type",0)==1){
						map.put("shop_goods_id",""+recommentHotModel.getId());
						url = ShellApplication.getInstance().getURL_HOST()+Api.URL_CREATEORDER;
					}else {
						url = ShellApplication.getInstance().getURL_HOST()+Api.URL_GET_ACTIVITY_CREATEORDER;
						map.put("activity_id",""+activeModel.getId());
					}
					// The dialog cannot be dismissed by touching outside while the order is
					// created; both callbacks cancel it.
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setCanceledOnTouchOutside(false);
					pd.setMessage("创建订单中，请稍等...");
					pd.show();
					map.put("desc",et_mark.getText().toString().trim());
					// Without the profile (its request failed, or the user logged in from this screen
					// after it was asked for with no id) the phone stored at login is the account's.
					map.put("phone",""+(userModel != null ? userModel.getPhone() : sharedPreferences.getString("phone","")));
					map.put("child_name",et_name.getText().toString().trim());
					map.put("child_birthday",tv_birthday.getText().toString().trim());
					map.put("child_sex",tv_sex.getText().toString().trim());
					// quantity goes as the int count, the other values as strings.
					map.put("quantity",count);
					map.put("user_id",""+id);
					httpUtils.send(HttpRequest.HttpMethod.POST,url,ShellHelper.loadNetWorkPost(map),new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject json_result = JSON.parseObject(responseInfo.result);
							Log.i("json:",json_result.toString());
							Intent intent = new Intent(ConfirmOrderActivity.this,PayActivity.class);
							// On code 0 the data field holds the new trade number; it goes to
							// PayActivity and is stored on ShellApplication together with the
							// subject text.
							if(json_result.getIntValue("code")==0){
								if(type==1){
									// The price passed on is count times the unit price as
									// unformatted text, e.g. 2 at 15.5 gives "31.0".
									intent.putExtra("price",""+count*recommentHotModel.getMoney());
									intent.putExtra("type",1) ;
								}else {
									intent.putExtra("type",2) ;
									intent.putExtra("price", "" + count * activeModel.getPrice().doubleValue());
								}
								ShellApplication.getInstance().setSubject(tv_subject.getText().toString().trim());
								intent.putExtra("tradeNo",json_result.getString("data"));
								ShellApplication.getInstance().setTradeNo(json_result.getString("data"));
								startActivity(intent);
							}else {
								ToastUtil.show(getApplicationContext(),json_result.getString("msg"));
							}
							pd.cancel();
							Log.i("json:",json_result.toString());
						}

						@Override
						public void onFailure(HttpException e, String s) {
							ToastUtil.show(getApplicationContext(),"网络异常，请重试!");
							pd.cancel();
						}
					});
				}}}}

	/**
	 * After a successful login, re-reads the user id saved by the login screen and reloads the
	 * order by tradeNo through initDate; other results and request codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQEUST_LOGIN_TYPE:
					if(!"".equals(sharedPreferences.getString("id",""))){
						id = sharedPreferences.getString("id","");
						initDate();
					}
					break;
				default:
					break;
			}}
	}

	TimePickerView pvTime;

	/**
	 * Keeps count and the total in step with what is typed in et_count; beforeTextChanged saves
	 * the old text so an out-of-range edit can restore it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			countBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.i("resultsss:",s.toString()+"=="+start+"=="+before+"=="+count);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i("price:",s.toString()+"=="+limitbuy);
			// An emptied field is reset to 1; that setText runs this watcher again, which then
			// prices one unit.
			if(!"".equals(s.toString())){
				// Above 999 the previous text is put back, e.g. typing another digit onto 999
				// gives 9991 and restores 999.
				if(Integer.parseInt(s.toString())<=999){
					if(!"".equals(s.toString())){
						// With a loaded order the unit price is singelPrice; without one it is the
						// shop model's money for type 1 and the activity's price otherwise.
						if(intent.getStringExtra("tradeNo")!=null){
							tv_total_price.setText("￥"+decimalFormat.format(DateUtils.roundDouble(singelPrice*Integer.parseInt(s.toString()), 2)));
							count = Integer.parseInt(s.toString())	;
						}else {
							if(type==1){
								tv_total_price.setText("￥"+decimalFormat.format(DateUtils.roundDouble(recommentHotModel.getMoney()*Integer.parseInt(s.toString()), 2)));
								count = Integer.parseInt(s.toString())	;
							}else {
								// For activities the typed value must not exceed limitbuy (-1: no
								// cap). With a cap of 5, typing 8 reverts to the previous text.
								if(limitbuy == -1 || Integer.parseInt(s.toString())<=limitbuy){
									tv_total_price.setText("￥"+decimalFormat.format(DateUtils.roundDouble(activeModel.getPrice().doubleValue()*Integer.parseInt(s.toString()), 2)));
									count = Integer.parseInt(s.toString())	;
								}else {
									count = Integer.parseInt(countBefore);
									et_count.setText(countBefore);
								}
							}
						}
					}else {
						et_count.setText("1");
						count = 1 ;
					}
				}else {
					count = Integer.parseInt(countBefore);
					et_count.setText(countBefore);
				}}else {
				count = 1 ;
				et_count.setText("1");
			}
		}
	};
}
