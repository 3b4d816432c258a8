/*
 * Runs one activity as several screens, chosen by the "type" string extra that initView reads: a
 * feedback form, a business-cooperation form, a shipping-address editor, two read-only text pages,
 * and a paged comment list for a shop or a hot article. The shared tv_submit button dispatches on
 * the same type to one of three POST methods. Each one shows a loading dialog the user cannot
 * cancel, sends the form fields, dismisses the dialog in both callbacks, and finishes the activity
 * when the JSON reply has code 0. The comment list is filled by initDate from pull-down and
 * pull-up gestures, which share list_comment, adapter and pageNum across calls.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.zaltevia.shell.adapter.OptionAdapter;
import com.zaltevia.shell.model.AddressModel;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.LoadingDialog;
import com.zaltevia.shell.view.MyScrollView;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionActivity extends BaseActivity {
    /**
     * The stubs stay null until initView picks a mode, so only the layout for the current type is
     * inflated.
     */
    private ViewStub stub_option, stub_intetion, stub_address;
    private View view_option, view_intetion, view_address;
    private EditText et_feedback, et_name, et_phone, et_message, et_city;
    private TextView tv_title, tv_submit, tv_read;

    private EditText editText, et_goods_name, et_phonenum, et_place;
    LoadingDialog dialog;
    private Intent intent;// 获取上个界面传过来的值

    private PullToRefreshSwipeMenuListView listView;
    /**
     * This is the single list object handed to OptionAdapter, so clearing or appending to it and
     * then calling notifyDataSetChanged is how initDate updates the rows on screen.
     */
    private List<HotMerchant.CommentModel> list_comment;
    /**
     * Page index for the comment list. It starts at 1, is reset to 1 on pull-down, and goes up by
     * one on each pull-up (back down by one when that pull-up fails).
     */
    private int pageNum = 1;
    private OptionAdapter adapter;
    private View emptyView;// 无数据页面
    /**
     * Which of the two address models is set depends on whether the caller passed the "addresss"
     * or the "address" extra; addressModel is also replaced by the server's reply after a
     * successful save.
     */
    private UserModel.AddressModel addressModels;//地址
    private AddressModel addressModel; //地址
    /**
     * Stays 0 when the caller passes no int "id" extra, and initAdressDate then leaves "id" out of
     * the request.
     */
    private int address_id;
    private SharedPreferences sharedPreferences = null;//个人信息文件
    /**
     * Holds the "id" stored in the "user" preferences, or "" when none is stored; the feedback and
     * cooperation requests send it as user_id.
     */
    private String id = "";
    /**
     * Comes from the "user_id" extra in address mode and is sent concatenated onto "", so a
     * missing extra goes out as the text "null".
     */
    private String user_id;

    private LinearLayout ll_top;
    private MyScrollView scrollView;

    /**
     * A new dialog is built on every call and stored in the field that the callbacks dismiss;
     * because it cannot be cancelled, the screen stays blocked until a callback runs.
     */
    private void showProgressDialog() {
        dialog = new LoadingDialog(this,
                R.layout.view_tips_loading2);
        dialog.setCancelable(false);// 按返回键取消不掉
        dialog.setCanceledOnTouchOutside(false);//按屏幕不取消
        dialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        // The intent must be stored before initView runs, because every mode branch and the submit
        // handler read extras from it.
        intent = getIntent();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OptionActivity"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OptionActivity"); // 统计页面
    }

    /**
     * 请求数据接口(意见反馈)
     */
    private void initFeedBackDate() {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> parameter = new HashMap<>();
        // Input that is empty after trimming only shows a toast; the dialog is shown and the
        // request sent only past this check.
        if ("".equals(et_feedback.getText().toString().trim())) {
            ToastUtil.show(getApplicationContext(), "请输入您的意见");
        } else {
            showProgressDialog();
            parameter.put("content", et_feedback.getText().toString().trim());
            parameter.put("user_id", "" + id);
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    ShellApplication.getInstance().getURL_HOST()
                            + Api.URL_FEEDBACK, ShellHelper.loadNetWorkPost(parameter),
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            JSONObject json_result = JSON
                                    .parseObject(responseInfo.result);
                            Log.i("comment:","" + json_result);
                            // Only code 0 closes the screen. Any other code leaves the form open
                            // with the dialog dismissed and no message shown.
                            if (json_result.getIntValue("code") == 0) {
                                ToastUtil.show(getApplicationContext(), "提交成功!");
                                OptionActivity.this.finish();

                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.show(getApplicationContext(), "网络异常，请稍候重试!");
                        }
                    });
        }

    }

    /**
     * 请求数据接口(业务合作)
     */
    private void initYewuDate() {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> parameter = new HashMap<>();
        // The fields are checked in the order name, phone, city, intention, and only the first
        // empty one is reported.
        if ("".equals(et_name.getText().toString().trim())) {
            ToastUtil.show(getApplicationContext(), "请输入您的姓名");
        } else if ("".equals(et_phone.getText().toString().trim())) {
            ToastUtil.show(getApplicationContext(), "请输入手机号码");
        } else if ("".equals(et_city.getText().toString().trim())) {
            ToastUtil.show(getApplicationContext(), "请输入城市");
        } else if ("".equals(et_message.getText().toString().trim())) {
            ToastUtil.show(getApplicationContext(), "请输入合作意向");
        } else {
            showProgressDialog();
            parameter.put("name", et_name.getText().toString().trim());
            parameter.put("phone", et_phone.getText().toString().trim());
            parameter.put("content",et_message.getText().toString().trim());
            parameter.put("city", et_city.getText().toString().trim());
            parameter.put("user_id", "" + id);
            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    ShellApplication.getInstance().getURL_HOST()
                            + Api.URL_BUSINESS_COOPERATION,
                    ShellHelper.loadNetWorkPost(parameter), new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            JSONObject json_result = JSON
                                    .parseObject(responseInfo.result);
                            Log.i("comment:","" + json_result);
                            if (json_result.getIntValue("code") == 0) {
                                ToastUtil.show(getApplicationContext(), "提交成功!");
                                OptionActivity.this.finish();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.show(getApplicationContext(), "网络异常，请稍候重试!");
                        }
                    });
        }

    }

    /**
     * 请求数据接口
     */
    private void initDate(final boolean isRefresh) {
        // The dialog covers the list for every page load, pull gestures included.
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> parameter = new HashMap<>();
        String url = "";
        parameter.put("pageNum", pageNum);
        parameter.put("pageSize", 10);
        if ("7".equals(intent.getStringExtra("type"))) {
            parameter.put("hot_article_id", intent.getStringExtra("hot_article_id"));
            url = ShellApplication.getInstance().getURL_HOST()
                    + Api.URL_GET_COMMENT_LIST;
        } else {
            parameter.put("shop_id", intent.getStringExtra("id"));
            url = ShellApplication.getInstance().getURL_HOST()
                    + Api.URL_FIND_COMMENTBYSHOPID;
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url,
                ShellHelper.loadNetWorkPost(parameter), new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JSONObject json_result = JSON
                                .parseObject(responseInfo.result);
                        // The list is cleared inside the callback rather than before sending, so
                        // old rows stay visible until the refresh reply arrives; the clear happens
                        // even when the reply's code is not 0.
                        if (isRefresh && list_comment.size() > 0) {
                            list_comment.clear();
                        }
                        if (json_result.getIntValue("code") == 0) {
                            JSONArray jsonArray_comment = json_result.getJSONObject("data").getJSONArray("list");
                            // Each element is parsed into a CommentModel and appended; for
                            // example, page 2 after page 1 leaves 20 rows when both pages are
                            // full.
                            if (jsonArray_comment.size() > 0) {
                                for (int i = 0; i < jsonArray_comment.size(); i++) {
                                    list_comment.add(JSON.parseObject(
                                            jsonArray_comment.getString(i),
                                            HotMerchant.CommentModel.class));
                                    Log.i("comment:",jsonArray_comment.getString(i));
                                }
                            } else {
                                // An empty page on pull-up only shows a toast and leaves pageNum
                                // incremented: after an empty page 3, the next pull-up asks for
                                // page 4.
                                if (!isRefresh) {
                                    ToastUtil.show(getApplicationContext(),
                                            "没有更多数据");
                                }
                            }
                        }
                        Log.i("comment:",json_result + "==" + list_comment.size());
                        // The adapter is created on the first reply and reused afterwards, since
                        // it already wraps list_comment.
                        if (adapter == null) {
                            adapter = new OptionAdapter(
                                    getApplicationContext(), list_comment);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The empty view is inflated once and attached only when the list has no
                        // rows; otherwise it is hidden.
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(
                                    getApplicationContext()).inflate(
                                    R.layout.item_no_data_layout, null);
                        }
                        if (list_comment.size() == 0) {
                            listView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // The pull indicator is released whatever code the reply carried, so the
                        // list can be pulled again.
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The pull ends here too, and a failed pull-up takes back its increment so
                        // the next pull-up asks for the same page.
                        ToastUtil.show(getApplicationContext(), "网络异常，请刷新重试!");
                        listView.onRefreshComplete();
                        if (!isRefresh) pageNum--;
                    }
                });
    }

    private void initView() {
        sharedPreferences = getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // A stored id replaces the "" default; with no stored id, id stays "".
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            id = sharedPreferences.getString("id", "");
        }
        scrollView= (MyScrollView) findViewById(R.id.scrollview);
        tv_read = (TextView) findViewById(R.id.tv_read);

        list_comment = new ArrayList<>();
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
        // BOTH enables pull-down and pull-up, which the listener below maps to refreshing and to
        // paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so a refresh always fetches the first page, whatever
                // page pull-ups had reached.
                pageNum = 1;
                initDate(true);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so initDate sends the next page; onFailure takes
                // the increment back.
                pageNum++;
                initDate(false);

            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OptionActivity.this.finish();

            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Types other than "1", "2" and "4" have no submit action, and those branches
                // below hide or leave out the button.
                if ("2".equals(intent.getStringExtra("type"))) {
                    initYewuDate();
                } else if ("1".equals(intent.getStringExtra("type"))) {
                    initFeedBackDate();
                } else if ("4".equals(intent.getStringExtra("type"))) {
                    initAdressDate();
                }

            }
        });
        if ("1".equals(intent.getStringExtra("type"))) {// 意见反馈
            listView.setVisibility(View.GONE);
            tv_title.setText("意见反馈");
            if (stub_option == null) {
                stub_option = (ViewStub) findViewById(R.id.stub_option);
                view_option = stub_option.inflate();
            } else {
                stub_option.setVisibility(View.VISIBLE);
            }
            // The feedback field is looked up inside the inflated stub view.
            et_feedback = (EditText) view_option.findViewById(R.id.et_feedback);
            tv_submit.setVisibility(View.VISIBLE);
        } else if ("2".equals(intent.getStringExtra("type"))) {// 业务合作
            listView.setVisibility(View.GONE);
            tv_title.setText("业务合作");
            if (stub_intetion == null) {
                stub_intetion = (ViewStub) findViewById(R.id.stub_intetion);
                view_intetion = stub_intetion.inflate();
            } else {
                stub_intetion.setVisibility(View.VISIBLE);
            }
            // These fields are found through the activity's findViewById, which searches the whole
            // hierarchy, including the stub that was just inflated.
            et_city = (EditText) findViewById(R.id.et_city);
            et_message = (EditText) findViewById(R.id.et_intention);
            et_name = (EditText) findViewById(R.id.et_name);
            et_phone = (EditText) findViewById(R.id.et_phone);
            tv_submit.setVisibility(View.VISIBLE);


        } else if ("3".equals(intent.getStringExtra("type"))) {// 所有评论
            tv_submit.setVisibility(View.GONE);
            tv_title.setText("所有评论");
            listView.setVisibility(View.VISIBLE);
            // isRefresh is true so this first load replaces the list rather than appending to it.
            initDate(true);
        } else if ("4".equals(intent.getStringExtra("type"))) {// 添加(编辑)收货地址
            if (stub_address == null) {
                stub_address = (ViewStub) findViewById(R.id.stub_address);
                view_address = stub_address.inflate();
            } else {
                stub_address.setVisibility(View.VISIBLE);
            }
            et_goods_name = (EditText) view_address
                    .findViewById(R.id.et_goods_name);
            et_phonenum = (EditText) view_address.findViewById(R.id.et_phonenum);
            et_place = (EditText) view_address.findViewById(R.id.et_place);
            listView.setVisibility(View.GONE);
            user_id = intent.getStringExtra("user_id");
            address_id = intent.getIntExtra("id", 0);
            // The "addresss" extra (UserModel.AddressModel) takes precedence over "address"
            // (AddressModel); with neither present, only the phone field is filled, from the
            // "phone" extra.
            if (intent.getSerializableExtra("addresss") != null) {
                addressModels = (UserModel.AddressModel) intent.getSerializableExtra("addresss");
                et_phonenum.setText(addressModels.getPhone());
                et_place.setText(addressModels.getAddress());
                et_goods_name.setText(addressModels.getName());
            } else if (intent.getSerializableExtra("address") != null) {
                addressModel = (AddressModel) intent.getSerializableExtra("address");
                et_phonenum.setText(addressModel.getPhone());
                et_place.setText(addressModel.getAddress());
                et_goods_name.setText(addressModel.getName());
            } else {
                et_phonenum.setText(intent.getStringExtra("phone"));
            }
            // Both new and existing addresses get the same title and a save button; the difference
            // shows up only in whether initAdressDate sends an id.
            tv_title.setText("编辑收货地址");
            tv_submit.setVisibility(View.VISIBLE);
            tv_submit.setText("保存");
        } else if ("5".equals(intent.getStringExtra("type"))) {// 用户须知
            listView.setVisibility(View.GONE);
            tv_title.setText("用户须知");
            tv_read.setVisibility(View.VISIBLE);
            tv_read.setText(R.string.read_me);
        } else if ("6".equals(intent.getStringExtra("type"))) {// 贝壳币规则
            listView.setVisibility(View.GONE);
            tv_title.setText("贝壳币规则");
            tv_read.setVisibility(View.VISIBLE);
            tv_read.setText(R.string.rule);
        } else if ("7".equals(intent.getStringExtra("type"))) {// 热点评论
            tv_submit.setVisibility(View.GONE);
            tv_title.setText("热点评论");
            // Unlike type "3", this mode also hides the scroll view, so only the comment list is
            // shown.
            scrollView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            initDate(true);

        }

    }

    /**
     * 提交修改的地址
     */
    private void initAdressDate() {
        showProgressDialog();
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> parameter = new HashMap<>();
        if (address_id != 0) {
            parameter.put("id", address_id);
        }
        parameter.put("user_id", "" + user_id);
        parameter.put("name", et_goods_name.getText().toString().trim());
        parameter.put("phone", et_phonenum.getText().toString().trim());
        parameter.put("address", et_place.getText().toString().trim());
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                ShellApplication.getInstance().getURL_HOST()
                        + Api.URL_UPDATE_ADDRESS, ShellHelper.loadNetWorkPost(parameter),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        JSONObject json_result = JSON
                                .parseObject(responseInfo.result);
                        Log.i("json:",json_result.toString());
                        if (json_result.getIntValue("code") == 0) {
                            ToastUtil.show(getApplicationContext(),
                                    json_result.getString("msg"));

                            Intent intent=new Intent();
                            // The "data" object of the reply is parsed into an AddressModel, which
                            // becomes the result returned to the caller.
                            addressModel = JSON.parseObject(json_result.getString("data"),AddressModel.class);
                            intent.putExtra("address",addressModel);

                            // The caller gets the address the server returned under the "address"
                            // extra, as an AddressModel.
                            OptionActivity.this.setResult(RESULT_OK,intent);
                            OptionActivity.this.finish();
                        }else {
                            ToastUtil.show(getApplicationContext(),
                                    json_result.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtil.show(getApplicationContext(), "网络异常，请稍候重试!");
                    }
                });
    }

}
