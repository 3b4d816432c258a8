/*
 * Edits the user's profile. It fills the form from a UserModel passed in or fetched from the
 * server, lets the user change the nickname, role and a list of children, and posts the result.
 * childList is the same list that MyChildAdapter displays, so each row callback edits the list in
 * place and then calls notifyDataSetChanged to redraw. Birthday and sex choices go through a date
 * picker and an action sheet, which write back to the row whose index was recorded when they
 * opened. On a success code, save also updates the stored sex and closes the screen.
 */
package com.zaltevia.shell.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.MyChildAdapter;
import com.zaltevia.shell.interfaces.ChildDeleteListener;
import com.zaltevia.shell.interfaces.MyChildItemClickListener;
import com.zaltevia.shell.listener.ChildChangeListener;
import com.zaltevia.shell.listener.OnSexClickListener;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.SharePrefenceUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.ActionSheetDialog;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.MyListView;
import com.zaltevia.shell.view.TimePickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile: nickname, role (mom/dad) and children (name, sex, birthday; can add and remove), saved to
 * URL_UPDATE_USERINFO. "model" is the UserModel from the user center; null when the center has none yet,
 * then it is fetched by id.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Placeholder name of a new child: MyChildAdapter shows it as a hint, save() skips it
     */
    private static final String NO_NAME = "请输入孩子姓名";
    /**
     * Either the Intent's model or the server's answer; bindUser reads it and is only called once
     * it is set.
     */
    private UserModel userModel;
    private List<UserModel.ChildModel> childList = new ArrayList<UserModel.ChildModel>();
    private MyChildAdapter adapter;
    private CircleImageView iv_avatar;
    private EditText et_nickname;
    private TextView tv_sex, tv_phone;
    private TimePickerView pvTime;
    /**
     * Row index of the child whose birthday is being picked; set just before the picker shows and
     * read in onTimeSelect.
     */
    private int birthdayPosition;
    /**
     * Logged-in user id from the "user" preferences, or "" when absent; sent with both the fetch
     * and the save.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // initView runs first because bindUser fills its views and the adapter it creates.
        initView();
        userModel = (UserModel) getIntent().getSerializableExtra("model");
        if (userModel != null) {
            bindUser();
        } else {
            initDate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PersonalActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalActivity");
    }

    private void initView() {
        // Read before anything else because initDate uses it to request the profile.
        id = getSharedPreferences("user", MODE_PRIVATE).getString("id", "");
        ((TextView) findViewById(R.id.tv_title)).setText("个人资料");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        iv_avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_sex.setOnClickListener(this);

        adapter = new MyChildAdapter(this, childList, new MyChildItemClickListener() {
            @Override
            public void birthdayOnclick(int pos) {
                birthdayPosition = pos;
                pvTime.show();
            }
        }, new ChildDeleteListener() {
            @Override
            public void onclick(int pos) {
                childList.remove(pos);
                adapter.notifyDataSetChanged();
            }
        }, new ChildChangeListener() {
            @Override
            public void childChange(int index, String change) {
                // A name edit for an index past the end of the list is ignored instead of
                // throwing.
                if (index < childList.size()) {
                    childList.get(index).setName(change);
                }
            }
        }, new OnSexClickListener() {
            @Override
            public void sexOnclick(final int pos) {
                // Child rows offer male and female, while the parent's own field uses the role
                // options set in onClick.
                showSexDialog(new String[]{"男", "女"}, pos);
            }
        });
        ((MyListView) findViewById(R.id.lv_child)).setAdapter(adapter);

        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // With the current year Y, the picker spans birth years Y-20 to Y.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR));
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Stored as epoch milliseconds, the same value that save sends as birthday.
                childList.get(birthdayPosition).setBirthday(date.getTime());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initDate() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_GET_USERINFOR, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                // Only code 0 fills the form; other codes leave it as it is.
                if (json_result.getIntValue("code") == 0) {
                    userModel = JSON.parseObject(json_result.getString("data"), UserModel.class);
                    bindUser();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(getApplicationContext(), "网络异常，请重试");
            }
        });
    }

    private void bindUser() {
        // A failed avatar load shows the hugh drawable instead.
        Glide.with(getApplicationContext()).load(userModel.getAvatar()).error(R.drawable.hugh).into(iv_avatar);
        et_nickname.setText(userModel.getNickname());
        tv_sex.setText(userModel.getSex());
        tv_phone.setText(userModel.getPhone());
        // Cleared first so that binding again does not duplicate children.
        childList.clear();
        if (userModel.getChild() != null) {
            childList.addAll(userModel.getChild());
        }
        if (childList.size() == 0) {
            // no children yet: start with the one given at sign-up (child_personal, stored by SplashActivity)
            Object saved = SharePrefenceUtils.readObject(getApplicationContext(), "child_personal");
            // instanceof also rejects a null read, so a missing saved child falls through to a
            // blank row.
            if (saved instanceof UserModel.ChildModel) {
                childList.add((UserModel.ChildModel) saved);
            } else {
                // After this branch the list holds at least one child, so the form shows a row to
                // fill in.
                addChild();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addChild() {
        // The placeholder name marks the row as unnamed, so save skips it unless the user types a
        // name; sex starts as 男. Callers must call notifyDataSetChanged themselves.
        UserModel.ChildModel child = new UserModel.ChildModel();
        child.setName(NO_NAME);
        child.setSex("男");
        childList.add(child);
    }

    /**
     * position: the child's row, or -1 for the parent's own role
     */
    private void showSexDialog(String[] items, final int position) {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // Each item gets its own listener that captures that item's text, so the chosen label is
        // written back as is.
        for (final String item : items) {
            dialog.addSheetItem(item, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // -1 writes the parent's role label directly, which save later reads back as
                    // text; a row index writes to that child and redraws the list.
                    if (position == -1) {
                        tv_sex.setText(item);
                    } else {
                        childList.get(position).setSex(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sex:
                showSexDialog(new String[]{"辣妈", "辣爸"}, -1);
                break;
            case R.id.tv_add:
                addChild();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    /**
     * Children go in the child field as a JSON array [{name, sex, birthday}]; unnamed ones are left out.
     */
    private void save() {
        JSONArray children = new JSONArray();
        for (UserModel.ChildModel child : childList) {
            // Skips null, empty and placeholder names: rows [placeholder, "", "X"] produce one
            // entry.
            if (child.getName() == null || "".equals(child.getName()) || NO_NAME.equals(child.getName())) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("name", child.getName());
            // A child without a sex is sent as 男, the same default that addChild gives.
            json.put("sex", child.getSex() == null ? "男" : child.getSex());
            json.put("birthday", child.getBirthday());
            children.add(json);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("nickname", et_nickname.getText().toString().trim());
        // Final so the callback can store exactly the value that was sent.
        final String sex = tv_sex.getText().toString().trim();
        map.put("sex", sex);
        // The array is serialized once and sent as a single string value under child.
        map.put("child", children.toJSONString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_UPDATE_USERINFO, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("json:", responseInfo.result);
                JSONObject json_result = JSON.parseObject(responseInfo.result);
                if (json_result.getIntValue("code") == 0) {
                    // On success the stored sex is updated, so other screens reading "user" see
                    // the new role.
                    getSharedPreferences("user", MODE_PRIVATE).edit().putString("sex", sex).commit();
                    ToastUtil.show(getApplicationContext(), "保存成功");
                    finish();
                } else {
                    // Other codes keep the screen open with the server's msg.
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
