/*
 * An Android screen that shows one web page in a WebView and picks the page from Intent extras: an
 * explicit url, an activity page for a nonzero type, a goods page with a buy bar when goods_id is
 * set, or else a hot-article page with comment and collection controls. onCreate runs initView,
 * which reads the intent and the stored user id, loads the page and builds the share payload, and
 * then initDate, which fetches the comment total into tv_count. Comment, collection and
 * share-reward actions each post a map built by ShellHelper.loadNetWorkPost through a new
 * HttpUtils. user_id is the shared login state: it is read from the "user" preferences at start
 * and reread when a login started here returns OK.
 */
package com.zaltevia.shell.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.model.ActiveModel;
import com.zaltevia.shell.model.RecommentHotModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PublishDialog;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity implements OnClickListener{
	private WebView webView;
	private TextView  tv_title;
	private TextView tv_share;
	private EditText et_comment;
	private TextView tv_collection;
	private Intent intent;
	private RelativeLayout rl_bottom;
	private LinearLayout ll_buy;
	private TextView tv_buy;
	private TextView tv_price;
	private SharedPreferences sharedPreferences=null;
	/**
	 * An empty string means no logged-in user; the buy, comment and collection actions compare
	 * against "" before doing anything.
	 */
	private String user_id="";
	private String hot_article_id;
	/**
	 * Local collected flag for the article; addCollection flips it before sending and later
	 * mirrors it onto tv_collection's selected state.
	 */
	private boolean isCollection=false;
	/**
	 * Request code for the login started from the buy button; onActivityResult matches it to
	 * reload user_id.
	 */
	private static final int START_LOGIN_IN_LISTFRAGMENT = 0x1;
	private RecommentHotModel recommentHotModel;
	PublishDialog pDialog;
	private ActiveModel activeModel;
	/**
	 * Share payload built at the end of initView and read by every share button in the dialog, so
	 * initView must have run before any share.
	 */
	UMWeb web ;
	private TextView tv_count;
	/**
	 * Base URLs for the page kinds are built once from the host; the goods and article forms
	 * expect an id appended.
	 */
	private String share=ShellApplication.getInstance().getURL_HOST()+"share.html#/goodsDetails?goods_id=";
	private String url_beikebi=ShellApplication.getInstance().getURL_HOST()+"share.html#/activity20170601";
	private String url_hot=ShellApplication.getInstance().getURL_HOST()+"share.html#/hotArticle?article_id=";
	/**
	 * Marker substring: any page navigation whose URL contains it opens the merchant screen
	 * instead of loading.
	 */
	private String buttonurl="jumpNative_joinShell";
	private final static int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Storage permissions requested before a QQ share is allowed.
	 */
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private View v_line;
	private String name;
	private String goods_id;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the share SDK state held for this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time spans the visible period.
		MobclickAgent.onPageStart("WebActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebActivity");
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_web);
		initView();
		// Must follow initView, which assigns intent and tv_count; initDate reads both.
		initDate();
	}
	/**
	 * Total comment count from the server, raised locally after each successful comment.
	 */
	private int count;
	private void initDate() {
		HttpUtils httpUtils=new HttpUtils();
		Map<String, Object> map=new HashMap<>();
		// Only the first page of 10 is requested, because only totalRow from the response is used.
		map.put("pageNum", 1);
		map.put("pageSize", 10);
		map.put("hot_article_id", intent.getStringExtra("hot_article_id"));
		httpUtils.send(HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+Api.URL_GET_COMMENT_LIST,ShellHelper.loadNetWorkPost(map),new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i("json_result:",response.result);
				JSONObject json_result=JSON.parseObject(response.result);
				if(json_result.getIntValue("code")==0){
				json_result.getJSONObject("data").getJSONArray("list");
				// A total of 0 hides the counter; for example totalRow 5 shows "5".
				if(json_result.getJSONObject("data").getIntValue("totalRow")!=0){
				count=json_result.getJSONObject("data").getIntValue("totalRow");
				tv_count.setText(""+count);
				}else{
					tv_count.setVisibility(View.GONE);
				}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	private void initView() {
		v_line=findViewById(R.id.v_line);
		rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_buy= (TextView) findViewById(R.id.tv_buy);
		tv_price= (TextView) findViewById(R.id.tv_price);
		ll_buy= (LinearLayout) findViewById(R.id.ll_buy);
		tv_count= (TextView) findViewById(R.id.tv_count);
		sharedPreferences=getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty or missing stored id keeps user_id at "".
		if (!"".equals(sharedPreferences.getString("id", ""))) {
			user_id = sharedPreferences.getString("id", "");
		}
		intent=getIntent();
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_share= (TextView) findViewById(R.id.tv_share);
		tv_share.setOnClickListener(this);
		findViewById(R.id.iv_comment).setOnClickListener(this);
		tv_collection= (TextView) findViewById(R.id.tv_collection);
		tv_collection.setOnClickListener(this);
		tv_title= (TextView) findViewById(R.id.tv_title);
		webView = (WebView) findViewById(R.id.webView);
		
		if(intent!=null){
			Log.i("types:",intent.getIntExtra("type", 0)+"");
			// Type 1 hides the divider line; any other type, including the default 0, shows it.
			if(intent.getIntExtra("type", 0)==1){
				v_line.setVisibility(View.GONE);
			}else{
				v_line.setVisibility(View.VISIBLE);
			}
			// An explicit url takes priority: the comment bar and collection button are hidden and
			// the url is loaded as given.
			if(intent.getStringExtra("url")!=null){
				
				if(intent.getStringExtra("title")!=null){
					tv_title.setText(intent.getStringExtra("title"));
				}
				rl_bottom.setVisibility(View.GONE);
				tv_collection.setVisibility(View.GONE);
				webView.loadUrl(intent.getStringExtra("url"));
			}else{
				if(intent.getStringExtra("title")!=null){
					tv_title.setText(intent.getStringExtra("title"));
				}
				// A nonzero type without a url loads the activity page.
				if(intent.getIntExtra("type", 0)!=0){
					rl_bottom.setVisibility(View.GONE);
					tv_collection.setVisibility(View.GONE);
					webView.loadUrl(url_beikebi);
					
				}else{
					// Goods page: the buy bar replaces the comment bar, and the shopmodel extra is
					// read as a RecommentHotModel for the price and the order screen.
					if(intent.getStringExtra("goods_id")!=null){
						tv_share.setTextColor(getResources().getColor(R.color.font_black_0));
						rl_bottom.setVisibility(View.GONE);
						ll_buy.setVisibility(View.VISIBLE);
						recommentHotModel = (RecommentHotModel) intent.getSerializableExtra("shopmodel");
						tv_price.setText("￥"+recommentHotModel.getMoney());
						tv_buy.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Logged in opens order confirmation with type 1 and the model;
								// otherwise login is started for a result, after which
								// onActivityResult refreshes user_id so the next tap proceeds.
								if(!"".equals(user_id)){
									Intent intent = new Intent(WebActivity.this, ConfirmOrderActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("shopmodel", recommentHotModel);
									startActivity(intent);
								}else {
									Intent login = new Intent(WebActivity.this, LoginActivity.class);
									login.putExtra("type", 1);
									startActivityForResult(login, START_LOGIN_IN_LISTFRAGMENT);
								}
								
							}
						});
						name = intent.getStringExtra("name");
						goods_id = intent.getStringExtra("goods_id");
						// For example goods_id "42" loads host +
						// "share.html#/goodsDetails?goods_id=42".
						webView.loadUrl(share+goods_id);
						Log.i("type:",share+goods_id);
					}
				else{
					
					// Article page: the comment field is wired only here, so et_comment stays
					// unset on the other page kinds.
					et_comment = (EditText) findViewById(R.id.et_comment);
					watchSearch();
					hot_article_id=intent.getStringExtra("hot_article_id");
					isCollection = intent.getBooleanExtra("isCollection", false);
					Log.i("isCollection:",isCollection+"=="+hot_article_id);
					
					// When opened from the hot list the article is shown as collected regardless
					// of the isCollection extra.
					if(!intent.getBooleanExtra("is_from_hot",false)){
						if(isCollection){
							tv_collection.setSelected(true);
						}else{
							tv_collection.setSelected(false);
						}
					}else{
						isCollection = true;
						tv_collection.setSelected(true);
					}
					webView.loadUrl(url_hot+hot_article_id);
				
				}
				}
			}
		
		}
		WebSettings mWebSettings = webView.getSettings();
		// 设置支持插件。ON代表网页打开即可加载，另外还有两个选项分别是OFF代表网页打开时不加载和ON_DEMAND代表等待用户操作再加载
		mWebSettings.setPluginState(PluginState.ON);
		// 设置是否允许WebView使用File协议，默认是true
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				//在 Android 5.0（API 级别 21）或更高版本中，WebView 阻止在安全来源中加载混合内容。
				//一般 网站迁移到https后，不确保所有的网络请求都采用https请求，从而出现网络请求混合问题。如html请求采用https，而图片采用http。
				mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}

		mWebSettings.setSupportZoom(true);
		mWebSettings.setAppCacheEnabled(false);//关闭应用缓存
		mWebSettings.setLoadWithOverviewMode(true);  //根据窗口去规定网页内容宽度和屏幕一样宽
		mWebSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		mWebSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
		mWebSettings.setJavaScriptEnabled(true);
		
		// Always returns true, so the WebView never navigates on its own: a marker URL opens
		// MerchantSettledActivity, passing shop_id when that extra exists, and any other URL is
		// loaded into the same view.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("url::::", url);
				if (url.contains(buttonurl)) {
					if (intent.getStringExtra("shop_id") != null) {
						startActivity(new Intent(WebActivity.this,MerchantSettledActivity.class).putExtra("shop_id", intent.getStringExtra("shop_id")));
					}else {
						startActivity(new Intent(WebActivity.this,MerchantSettledActivity.class));
					}
				}else{
					view.loadUrl(url);
				}
				return true;
				
			}
		});

		// Builds the share payload once, from the state set above, for the page loaded: the "url"
		// extra when there is one, else with a nonzero type the activity page, else the goods link
		// when goods_id is present and the hot-article link otherwise.
		if(intent.getStringExtra("url") == null && intent.getIntExtra("type", 0) == 0) {
			UMImage image;
			if (intent.getStringExtra("goods_id") != null) {
				image = new UMImage(this, R.drawable.hugh);
				// The shared link adds "&web=1" to the loaded one, e.g. goods_id "42" gives
				// ...goods_id=42&web=1; the title joins the screen title and the name extra with
				// "---".
				web = new UMWeb(share + intent.getStringExtra("goods_id") + "&web=1");
				web.setTitle(tv_title.getText().toString().trim()+"---"+name);//标题
				web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述
			} else {
				image = new UMImage(this, R.drawable.hugh);
				// Uses hot_article_id as stored above, so this branch relies on the article page
				// having set it.
				web = new UMWeb(url_hot + hot_article_id + "&web=1");
				web.setTitle(tv_title.getText().toString().trim());//标题
				web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述
			}
			web.setThumb(image);  //缩略图
		} else {
			UMImage image = new UMImage(this, R.drawable.hugh);
			// With no url extra this branch was reached by a nonzero type, so the activity page is
			// shared.
			web = new UMWeb(intent.getStringExtra("url") != null ? intent.getStringExtra("url") : url_beikebi);
			web.setTitle(tv_title.getText().toString().trim());//标题
			web.setDescription("贝壳号-专业的本地化儿童服务平台");//描述
			web.setThumb(image);  //缩略图
		}
		
	}
	 /**
	  * Handles only the keyboard's send action: it hides the keyboard, posts a comment when the
	  * field is not empty, and returns true so the editor consumes the action; other actions
	  * return false.
	  */
	 public  void watchSearch(){  
		 et_comment.setOnEditorActionListener(new OnEditorActionListener() {  
	            @Override  
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	                boolean searchSuccessed = false;
	                if(actionId == EditorInfo.IME_ACTION_SEND){  
	                    InputMethodManager m = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	                    m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
	                    // Checks the raw text; addComment checks again after trimming, so input of
	                    // only spaces gets the empty-content toast.
	                    if(!"".equals(et_comment.getText().toString())){
	                    	addComment();
	                    }
	                    searchSuccessed = true;  
	                }  
	                return searchSuccessed;  
	            }  
	        });  
	    }
	/**
	 * 添加评论
	 */
	private void addComment() {
		if(!"".equals(user_id)){
			if("".equals(et_comment.getText().toString().trim()))
				ToastUtil.show(getApplicationContext(), "请输入评论内容");
			else
			{
				final HttpUtils httpUtils=new HttpUtils();
				Map<String, Object> map=new HashMap<>();
				// Values are sent as strings; hot_article_id is the one read on the article page.
				map.put("user_id", ""+user_id);
				map.put("hot_article_id", ""+hot_article_id);
				map.put("content",et_comment.getText().toString().trim());
				httpUtils.send(HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+Api.URL_ADDCOMMENT_HOT, ShellHelper.loadNetWorkPost(map),new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						JSONObject json=JSON.parseObject(response.result);
						if(json.getIntValue("code")==0){
							ToastUtil.show(getApplicationContext(), "评论成功");
							et_comment.setText("");
							// Bumps the local count without refetching the list, and shows it if
							// it was hidden; on a failed request nothing changes.
							tv_count.setText(""+(++count));
							tv_count.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
			}
			}else{
				ToastUtil.show(getApplicationContext(), "请先登录后在评论");
			}
		
	}
	/**
	 * Toggles the article's collected state on the server, sending the new value of isCollection,
	 * and shows a login toast when no user is set.
	 */
	private void addCollection(){
		Log.i("result:",user_id+"=="+isCollection);
		if(!"".equals(user_id)){
			HttpUtils httpUtils=new HttpUtils();
			Map<String, Object> map=new HashMap<>();
			map.put("user_id", ""+user_id);
			map.put("hot_article_id", ""+hot_article_id);
			if(!isCollection){
				isCollection=true;
				map.put("isCollection", true);
			}else{
				isCollection=false;
				map.put("isCollection",false);
			}
			
			httpUtils.send(HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+Api.URL_COLLECTION_HOT_ACTIVE, ShellHelper.loadNetWorkPost(map),new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Log.i("json:", response.result);
					JSONObject json = JSON.parseObject(response.result);
					// The button follows isCollection only when the server answers code 0.
					if (json.getIntValue("code") == 0) {

						if(!isCollection){
							tv_collection.setSelected(false);
						}else{
							tv_collection.setSelected(true);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
			
			}else{
				ToastUtil.show(getApplicationContext(), "请先登录后在评论");
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if(ll_buy.getVisibility()==View.VISIBLE){
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Same rule as onKeyDown: history back only on the goods page, otherwise the screen
			// closes.
			if(webView.canGoBack()&&ll_buy.getVisibility()==View.VISIBLE){
				webView.goBack();
			}else{
				finish();
			}
			
			break;
		case R.id.tv_collection:
			addCollection();
			break;
		case R.id.tv_share:
			// The dialog and its four listeners are created on the first tap and reused; each
			// listener reads the web field when clicked.
			if (pDialog == null) {
			pDialog = new PublishDialog(this);
			pDialog.setArticleBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(umShareListener).share();
				}
			});
			pDialog.setMiniBlogBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(umShareListener).share();
				}
			});
			pDialog.setLetterBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int permission = ActivityCompat.checkSelfPermission(getApplicationContext(),
							Manifest.permission.WRITE_EXTERNAL_STORAGE);

					// Without the permission the first tap only asks for it; the user must tap
					// again after granting to share to QQ.
					if (permission != PackageManager.PERMISSION_GRANTED) {
						// We don't have permission so prompt the user
						ActivityCompat.requestPermissions(
								WebActivity.this,
								PERMISSIONS_STORAGE,
								REQUEST_EXTERNAL_STORAGE
						);
					} else {
						new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(umShareListener).share();
					}
				}
			});
			pDialog.setPhotoBtnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new ShareAction(WebActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(umShareListener).share();
				}
			});
			} 
			pDialog.show();
			break;
		case R.id.iv_comment:
			Intent intent_option=new Intent(this,OptionActivity.class);
			intent_option.putExtra("type", "7");
			// The comment screen gets type "7" and the article id straight from the extras.
			intent_option.putExtra("hot_article_id", intent.getStringExtra("hot_article_id"));
			startActivity(intent_option);
			break;
		default:
			break;
		}
	}
	/**
	 * Shared by all four share actions; every outcome dismisses pDialog, which exists because a
	 * share starts only from it.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtil.show(getApplicationContext(), "分享成功");
			Log.d("plat","platform"+platform);

			HttpUtils httpUtils = new HttpUtils();
			Map<String, Object> map = new HashMap<>();
			map.put("user_id", user_id);
			// Each platform maps to a type 1 to 4 for the share reward request; these four are the
			// only platforms offered by the dialog.
			if (platform == SHARE_MEDIA.WEIXIN) {
				map.put("type", 1);
			} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				map.put("type", 2);
			} else if (platform == SHARE_MEDIA.QQ) {
				map.put("type", 3);
			} else if (platform == SHARE_MEDIA.QZONE) {
				map.put("type", 4);
			}
				// The reward response is only logged, and a failure is ignored.
				httpUtils.send(HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.URL_SHARE_COIN, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("json:", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});

			pDialog.dismiss();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtil.show(getApplicationContext(), "分享失败");
			Log.d("throw","throw:"+(t!=null?t.getMessage():null)+"=="+platform);
			pDialog.dismiss();
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			pDialog.dismiss();
		}
	};
	/**
	 * 登录页返回后刷新用户id;resultCode返回RESULT_OK时值为-1，返回RESULT_CANCELED时值为0
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK can finish callbacks that return through this activity.
		UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
		// Only an OK result rereads the id; a cancelled login leaves user_id unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case START_LOGIN_IN_LISTFRAGMENT:
					if (!"".equals(sharedPreferences.getString("id", ""))) {
						user_id = sharedPreferences.getString("id", "");
					}
					break;
				default:
					break;
			}
		}
	}
}
