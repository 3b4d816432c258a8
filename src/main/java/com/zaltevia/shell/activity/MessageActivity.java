/*
 * Shows the signed-in user's circle posts in two tabs: one lists the user's own posts, and the
 * other lists circles the user has joined. Each tab loads ten rows per page from a POST endpoint,
 * and fastjson parses them into CicileModel lists. The own-posts list is set up in onCreate. The
 * joined list is inflated from a ViewStub only the first time its tab is picked, and onResume
 * reloads page 1 of whichever tab is visible. Tab clicks slide an indicator image by one tab width
 * and swap which list is visible. Own posts can be liked, or deleted after a confirm dialog, and
 * each action changes the local list in place when it succeeds.
 */
package com.zaltevia.shell.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.MyCicleAdapter;
import com.zaltevia.shell.adapter.SocialMainAdapter;
import com.zaltevia.shell.interfaces.OnGoodsListener;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private View emptyView;
	private View emptyView_into;
	private int one;
	private ImageView scrollbar;
	/**
	 * Pixel width of the indicator drawable, read in initImageLines. It is static, so every
	 * instance shares the value last written.
	 */
	private static int lineWidth = 0;
	private int bmpW;

	/**
	 * Left margin that centres the indicator under a tab. It is set by initImageLines and reused
	 * in onClick to work out the tab width.
	 */
	private int offset = 0;

	/**
	 * Tab the indicator rests on (0 for own posts, 1 for joined). onClick animates from this value
	 * to index and then copies index into it.
	 */
	private int currIndex = 0;
	private static final int TAB_COUNT = 2;
	private int index = 0;
	private PullToRefreshSwipeMenuListView mSwipeListView_release;// 我发布的
	private SocialMainAdapter mAdapter;// 我发布的

	private MyCicleAdapter myCicleAdapter;// 参加的社区会话

	private ListView listView_release;// 发布
	private ListView listView_info;// 参加
	private TextView releaseLayout;// 我的发布
	private TextView intoLayout;// 我参加的
	private Intent intent;

	/**
	 * Page counters start at 1; pull-down resets to 1, pull-up increments before requesting (and a
	 * failed pull-up takes it back).
	 */
	private int pageNum_release = 1;
	private int pageNum_into = 1;

	private SharedPreferences sharedPreferences = null;
	private String user_id = "";

	private PullToRefreshSwipeMenuListView mSwipeListView_into;// 我参加的
	/**
	 * Null until the joined tab is first opened. Its being null is how onClick tells that the
	 * joined list and its listeners still need setting up.
	 */
	private ViewStub stub_join;
	/**
	 * Root view inflated from the stub, hidden or shown in place of the own-posts list on later
	 * tab switches.
	 */
	private View view_join;

	/**
	 * setGood and delete index this list directly by the position the adapter reports.
	 */
	private List<CicileModel> articles;// 发布的圈子集合
	private List<CicileModel> articles_into;// 圈子消息集合

	/**
	 * The lists exist before onCreate, so network callbacks and click handlers never find them
	 * null.
	 */
	public MessageActivity() {
		articles = new ArrayList<CicileModel>();
		articles_into = new ArrayList<CicileModel>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		initView();
		initImageLines();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageActivity");

		// Reloads page 1 of whichever tab is showing, as a refresh (list cleared), as a pull-down
		// does; later pages come back with pull-ups.
		if (mSwipeListView_release.getVisibility() == View.VISIBLE) {
			pageNum_release = 1;
			initReleaseDate(true);
		} else {
			pageNum_into = 1;
			initIntoDate(true);
		}
	}

	/**
	 * Opens the detail screen for a joined circle, sending the row's cp id as circle_id. The list
	 * position is taken as one ahead of articles_into, so row position 1 maps to index 0.
	 */
	private AdapterView.OnItemClickListener intoItemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MessageActivity.this,
					SocailDetailsActivity.class);

			intent.putExtra("circle_id",
					articles_into.get(position - 1).getCpId());
			MessageActivity.this.startActivity(intent);
		}
	};

	/**
	 * 我参加的圈子
	 * 
	 * @param isRefresh
	 */
	private void initIntoDate(final boolean isRefresh) {
		// Requests page pageNum_into of ten joined circles for user_id. The request is
		// asynchronous, so callers set the counter first, and the callback reads isRefresh to
		// choose between replacing and appending.
		HttpUtils httputils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		map.put("pageNum", pageNum_into);
		map.put("pageSize", 10);

		httputils.send(
				HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST()
						+ Api.URL_MYCIRCLE_REPLY,
				ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("json:", responseInfo.result);
						// The list is cleared when the response arrives, not when the request is
						// sent, so old rows stay visible meanwhile. A refresh that returns a
						// non-zero code still leaves the list empty.
						if (isRefresh && articles_into.size() > 0) {
							articles_into.clear();
						}

						JSONObject json_result = JSON
								.parseObject(responseInfo.result);
						int code = json_result.getIntValue("code");

						if (code == 0) {
							JSONObject json_data = json_result
									.getJSONObject("data");
							// The array is read only when the serialized data text contains "list"
							// anywhere. An empty array on a pull-up shows the no-more-data toast
							// and leaves pageNum_into at its raised value.
							if (json_data.toString().indexOf("list") != -1) {
								JSONArray jsonArray = json_data
										.getJSONArray("list");
								if (jsonArray.size() > 0) {
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										CicileModel model = JSON
												.parseObject(json.toString(),
														CicileModel.class);
										articles_into.add(model);
									}
								} else if (!isRefresh) {
									ToastUtil.show(getApplicationContext(),
											"没有更多数据");
								}
							}
						}

						// The adapter is built on the first successful load and only notified
						// after that. It was given articles_into, which the loads fill in place.
						if (myCicleAdapter == null) {
							myCicleAdapter = new MyCicleAdapter(
									getApplicationContext(), articles_into);
							listView_info.setAdapter(myCicleAdapter);
						} else {
							myCicleAdapter.notifyDataSetChanged();
						}

						// The placeholder is inflated once and reused. It becomes the list's empty
						// view when there are no rows and is hidden otherwise.
						if (emptyView_into == null) {
							emptyView_into = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.item_no_data_layout, null);
						}
						if (articles_into.size() == 0) {
							mSwipeListView_into.setEmptyView(emptyView_into);
						} else {
							emptyView_into.setVisibility(View.GONE);
						}
						// Ends the pull animation whatever code the server returned.
						mSwipeListView_into.onRefreshComplete();

					}

					@Override
					public void onFailure(HttpException e, String message) {
						ToastUtil.show(getApplicationContext(),
								"网络异常,请刷新重试!");
						mSwipeListView_into.onRefreshComplete();
						// Only a failed pull-up rolls the page back. For example, page 2 pulled up
						// to 3 that fails returns to 2, so the next pull-up asks for page 3 again;
						// a failed refresh keeps page 1.
						if (!isRefresh) pageNum_into--;
					}
				});
	}

	/**
	 * 我发布的社区
	 * 
	 * @param isRefresh
	 */
	private void initReleaseDate(final boolean isRefresh) {
		// Same paging, clearing and empty-view handling as initIntoDate, but against the own-posts
		// endpoint and the articles list.
		HttpUtils httputils = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", user_id);
		map.put("pageNum", pageNum_release);
		map.put("pageSize", 10);
		httputils.send(
				HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST()
						+ Api.URL_MYCIRLE,
				ShellHelper.loadNetWorkPost(map),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("json:", responseInfo.result);
						if (isRefresh && articles.size() > 0) {
							articles.clear();
						}

						JSONObject json_result = JSON
								.parseObject(responseInfo.result);
						int code = json_result.getIntValue("code");

						if (code == 0) {
							JSONObject json_data = json_result
									.getJSONObject("data");
							if (json_data.toString().indexOf("list") != -1) {
								JSONArray jsonArray = json_data
										.getJSONArray("list");
								if (jsonArray.size() > 0) {
									for (int i = 0; i < jsonArray.size(); i++) {
										JSONObject json = jsonArray
												.getJSONObject(i);
										CicileModel model = JSON
												.parseObject(json.toString(),
														CicileModel.class);
										articles.add(model);
									}
								} else if (!isRefresh) {
									ToastUtil.show(getApplicationContext(),
											"没有更多数据");
								}
							}
						}

						// The listener sends like taps to setGood and delete taps to the confirm
						// dialog. The trailing 1 is passed to SocialMainAdapter as is.
						if (mAdapter == null) {
							mAdapter = new SocialMainAdapter(
									MessageActivity.this,
									articles,
									new OnGoodsListener() {
										@Override
										public void onClick(int position) {
											setGood(position);
										}

										@Override
										public void onDelete(int position) {
											showPhotoDialog(position);
										}
									}, 1);
							mSwipeListView_release.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}

						if (emptyView == null) {
							emptyView = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.item_no_data_layout, null);
						}
						if (articles.size() == 0) {
							mSwipeListView_release.setEmptyView(emptyView);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						mSwipeListView_release.onRefreshComplete();

					}

					@Override
					public void onFailure(HttpException e, String message) {
						ToastUtil.show(getApplicationContext(),
								"网络异常,请刷新重试!");
						mSwipeListView_release.onRefreshComplete();
						// Undoes the pull-up increment, as in initIntoDate.
						if (!isRefresh) pageNum_release--;
					}
				});
	}

	/**
	 * Asks for confirmation before deleting the own post at position. The layout is set on the
	 * dialog's window after show(), and the exit and call views serve as cancel and confirm.
	 */
	private void showPhotoDialog(final int position) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_center_phone);
		window.setBackgroundDrawableResource(R.color.transparent);
		TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);// 取消
		TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);

		tv_phone.setText("是否确认删除");
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		TextView tv_call = (TextView) window.findViewById(R.id.tv_call);// 确认
		tv_call.setText("确认");
		tv_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes straight away, without waiting for the delete request's
				// result.
				delete(position);
				dlg.cancel();
			}
		});
	}

	/**
	 * 点赞
	 * 
	 * @param position
	 */
	private void setGood(final int position) {
		// Sends a like for the own post at position. On code 0 the count and liked flag are
		// updated locally rather than reloaded, and code 3 shows the server's msg. Other codes and
		// network failures change nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("circle_id", articles.get(position).getId());
		map.put("user_id", user_id);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST()
						+ Api.URL_GOOD,
				ShellHelper.getInstance()
						.loadNetWorkPost(map),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String message) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json_result = JSON
								.parseObject(responseInfo.result);
						// Stops any running pull animation on the own-posts list before the code
						// is read.
						mSwipeListView_release.onRefreshComplete();
						int code = json_result.getInteger("code");
						if (code == 0) {
							CicileModel model = articles.get(position);
							model.setLikeQuantity(model.getLikeQuantity() + 1);
							model.setLikes(true);
							mAdapter.notifyDataSetChanged();
						} else if (code == 3) {
							ToastUtil.show(getApplicationContext(),
									json_result.getString("msg"));
						}
					}
				});
	}

	/**
	 * 删除社区
	 * 
	 * @param position
	 */
	private void delete(final int position) {
		// Only on code 0 is the post removed from articles, at the same position. position must
		// therefore still point at that post when the response arrives.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("circle_id", articles.get(position).getId());
		map.put("user_id", user_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				ShellApplication.getInstance().getURL_HOST()
						+ Api.URL_DELETE_CICLE_POST,
				ShellHelper.getInstance()
						.loadNetWorkPost(map),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String message) {
						ToastUtil.show(getApplicationContext(),
								"网络异常，请刷新重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json_result = JSON
								.parseObject(responseInfo.result);

						if (json_result.getIntValue("code") == 0) {
							articles.remove(position);
							mAdapter.notifyDataSetChanged();
							if (emptyView == null) {
								emptyView = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.item_no_data_layout, null);
							}
							// Uses the same empty-view rule as the loads, so deleting the last
							// post shows the placeholder.
							if (articles.size() == 0) {
								mSwipeListView_release.setEmptyView(emptyView);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						} else {
							ToastUtil.show(getApplicationContext(),
									json_result.getString("msg"));
						}
					}
				});
	}

	/**
	 * 初始化滚动条
	 */
	private void initImageLines() {
		// The bitmap width sets the indicator position: offset centres it in the first half of the
		// screen. For example, a 1080 px screen and a 200 px bitmap give (540 - 200) / 2 = 170.
		lineWidth = BitmapFactory.decodeResource(getResources(), R.drawable.popin)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		Matrix matrix = new Matrix();
		offset = (int) (((screenWidth / (float) TAB_COUNT) - lineWidth) / 2.0F);
		// The matrix shift places the indicator at rest. Later moves come from the
		// TranslateAnimation in onClick.
		matrix.postTranslate(offset, 0);
		scrollbar.setImageMatrix(matrix);
	}

	private void initView() {
		intent = getIntent();

		// user_id keeps its initial value when the user preferences hold no id.
		sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		if (!"".equals(sharedPreferences.getString("id", ""))) {
			user_id = sharedPreferences.getString("id", "");
		}

		mSwipeListView_release = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView_release);

		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		mSwipeListView_release.setMode(PullToRefreshBase.Mode.BOTH);

		listView_release = mSwipeListView_release.getRefreshableView();

		listView_release.setDivider(new ColorDrawable(getResources().getColor(
				R.color.font_black_6))); // 设置分割线颜色
		listView_release.setDividerHeight(10); // 设置分割线的高度

		releaseLayout = (TextView) findViewById(R.id.releaseLayout);
		intoLayout = (TextView) findViewById(R.id.intoLayout);
		scrollbar = (ImageView) findViewById(R.id.scrollbar);
		releaseLayout.setOnClickListener(this);
		releaseLayout.setSelected(true);
		intoLayout.setSelected(false);
		intoLayout.setOnClickListener(this);

		mSwipeListView_release.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum_release = 1;
				initReleaseDate(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request so initReleaseDate sends the next page.
				// Its failure handler lowers it again.
				pageNum_release++;
				initReleaseDate(false);
			}

		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Width of one tab as the indicator sees it. With offset 170 and bitmap 200 this is 170*2
		// + 200 = 540, half of a 1080 px screen, less any pixel lost when offset was truncated.
		int one = offset * 2 + lineWidth;
		switch (v.getId()) {
		case R.id.releaseLayout:
			index = 0;
			releaseLayout.setSelected(true);
			intoLayout.setSelected(false);
			break;
		case R.id.intoLayout:
			index = 1;
			releaseLayout.setSelected(false);
			intoLayout.setSelected(true);
			break;
		}

		// Tapping the tab already shown only reselects the labels.
		if (currIndex != index) {
			// Moves from one*currIndex to one*index, for example 0 to 540 when going to the joined
			// tab. fillAfter keeps the indicator there because the image matrix itself does not
			// move.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* index, 0, 0);
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			scrollbar.startAnimation(animation);

			if (index == 0) {
				mSwipeListView_release.setVisibility(View.VISIBLE);
				// view_join is set by now: index 0 with currIndex 1 only happens after the joined
				// tab has been opened.
				view_join.setVisibility(View.GONE);
			} else {
				mSwipeListView_release.setVisibility(View.GONE);

				if (stub_join == null) {
					stub_join = (ViewStub) findViewById(R.id.vs_join);
					view_join = stub_join.inflate();

					mSwipeListView_into = (PullToRefreshSwipeMenuListView) view_join
							.findViewById(R.id.listView_into);

					mSwipeListView_into.setMode(PullToRefreshBase.Mode.BOTH);

					listView_info = mSwipeListView_into.getRefreshableView();

					listView_info.setDivider(new ColorDrawable(getResources()
							.getColor(R.color.font_black_6))); // 设置分割线颜色
					listView_info.setDividerHeight(10); // 设置分割线的高度

					listView_info.setOnItemClickListener(intoItemclick);
					// The first load runs here, before the refresh listener is attached. onResume
					// reaches the joined list only while it is visible, which needs this setup to
					// have run.
					initIntoDate(true);

					mSwipeListView_into
							.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(
										PullToRefreshBase<ListView> refreshView) {

									pageNum_into = 1;
									initIntoDate(true);
								}

								@Override
								public void onPullUpToRefresh(
										PullToRefreshBase<ListView> refreshView) {

									pageNum_into++;
									initIntoDate(false);
								}

							});

				} else {
					// Later switches only show the list already built; its data is not reloaded
					// here.
					view_join.setVisibility(View.VISIBLE);
				}
			}
		}

		currIndex = index;
	}
}
