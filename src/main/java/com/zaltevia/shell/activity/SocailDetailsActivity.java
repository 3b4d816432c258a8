/*
 * Shows one circle post with a paged, two-level comment list, and lets the user comment, reply,
 * like and delete. onCreate runs initView first, then initDate loads the post header,
 * initReplayDate loads comment page 1, and the comment box opens. group and gridViewChild are
 * parallel lists: group at index i is a top-level comment and gridViewChild at i holds its
 * replies, and every add or remove at the outer level changes both at the same index. Each request
 * is an HttpUtils POST whose JSON reply means success when code is 0; callbacks change the lists
 * and then notify the one shared adapter. Actions that need a user open the login screen, and
 * onActivityResult reloads the header once an id is stored.
 */
package com.zaltevia.shell.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.ExpandableListViewAdapter;
import com.zaltevia.shell.adapter.MyGridAdapter;
import com.zaltevia.shell.interfaces.ExpandableRereshListener;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.model.CicileReplayModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocailDetailsActivity extends BaseActivity {
    // 评论列表
    public List<List<CicileReplayModel>> gridViewChild = new ArrayList<>();
    /**
     * Top-level comments, kept index-aligned with gridViewChild so the adapter can look up a
     * comment and its replies by the same group position.
     */
    public List<CicileModel> group = new ArrayList<>();
    ExpandableListViewAdapter mExpandableListViewAdapter;
    BitmapUtils bitmapUtils;
    private Intent intent;
    /**
     * Post id from the launching intent, 0 when the extra is missing; the detail, list and comment
     * requests then leave circle_id out, while likes always sends it.
     */
    private int circle_id;
    // 头像，性别，孩子年龄,昵称
    private CircleImageView iv_avater;
    private TextView tv_nick, tv_sex, tv_content, tv_child, tv_count, tv_likes;
    /**
     * The post loaded by initDate; it stays null until that request succeeds, which is why likes()
     * returns early.
     */
    private CicileModel cicleModel;
    private SharedPreferences sharedPreferences;
    private MyGridView mGridView;
    private RelativeLayout re_edittext;
    // 评论页数
    private int pagenum = 1;
    private PullToRefreshExpandableListView mExpandableListView;
    private ExpandableListView expandableListView;
    private EditText et_comment;
    /**
     * An empty string means no logged-in user; replay and likes check for it and open the login
     * screen instead of posting.
     */
    private String user_id = "";
    private MyGridAdapter myGridAdapter;
    // 评论总数
    private int count_comment;
    private View headView;
    /**
     * Passed as the request code to the login screen; onActivityResult matches on this value.
     */
    public static final int RESULT_CODE_RELEASE_LOGIN = 1;
    BitmapDisplayConfig config;
    // 头部预览图片
    private String imageUrls = "";
    /**
     * Inflated on the first comment-list response and reused by later loads.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        // initView must run first: it reads circle_id and user_id, which the requests send, and
        // finds the views that the callbacks update.
        initView();
        initDate();
        initReplayDate(true);
        // The comment bar opens and takes focus as soon as the screen is created.
        showCommentEditText();

    }


    /**
     * Shows the comment bar, focuses its input and toggles the keyboard, then makes the send or
     * done action post a top-level comment.
     */
    public void showCommentEditText() {
        re_edittext.setVisibility(View.VISIBLE);
        et_comment = (EditText) re_edittext.findViewById(R.id.et_comment);
        et_comment.setHint("评论...");
        et_comment.requestFocus();
        InputMethodManager imm = (InputMethodManager) et_comment
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so a repeated call (the header's
        // click handler calls this method again) can close the keyboard instead of opening it.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
        TextView view = (TextView) re_edittext.findViewById(R.id.tv_likes);
        // Each call sets a new listener, which replaces the one set earlier on the same EditText.
        et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    String comment = et_comment.getText().toString().trim();
                    String strempty = "";
                    // Blank or whitespace-only input shows a toast and returns true, so the action
                    // is consumed and nothing is sent.
                    if (TextUtils.isEmpty(comment)) {
                        Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Type 1 posts a top-level comment. The group index passed is the current last
                    // index, or -1 when the list is empty, and replay uses it only to expand a
                    // group after success.
                    replay(comment, group.size() - 1, 0, 1);
                    et_comment.setText(strempty);

                    // Returning false lets the editor still run its default handling for the
                    // action.
                    return false;
                }
                return false;
            }
        });

    }

    /**
     * 评论列表加载
     */
    private void initReplayDate(final boolean isRefresh) {
        Map<String, Object> map = new HashMap<>();
        if (circle_id != 0) {
            map.put("circle_id", circle_id);
        }
        // user_id is sent even when empty, so logged-out users can still load the list.
        map.put("user_id", user_id);
        map.put("pageNum", pagenum);
        // Pages hold 5 top-level comments; pagenum counts from 1 and is set by the refresh
        // listener before each call.
        map.put("pageSize", 5);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                .getInstance().getURL_HOST() + Api.URL_CICLE_REPLY,
                ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // On a refresh the lists are cleared only when the reply arrives, so the
                        // old items stay visible until then. The clear also happens when code is
                        // non-zero, which leaves the list empty. Pages loaded by a pull-up are
                        // appended after the existing items.
                        if (isRefresh) {
                            if (group.size() > 0) {
                                group.clear();
                            }
                            if (gridViewChild.size() > 0) {
                                gridViewChild.clear();
                            }
                        }
                        final JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            JSONObject json_date = json_result.getJSONObject("data");
                            // Parsing runs only when the text "list" appears somewhere in the
                            // serialized data object.
                            if (json_date.toString().indexOf("list") != -1) {
                                JSONArray jsonArray = json_date.getJSONArray("list");
                                if (jsonArray.size() > 0) {
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        CicileModel model = JSON.parseObject(jsonArray.getString(i), CicileModel.class);
                                        group.add(model);
                                        // Each comment's reply list is stored at the same index as
                                        // the comment, keeping the two lists aligned.
                                        gridViewChild.add(model.getCircleUserReplyList());
                                    }
                                } else {
                                    // An empty page during a pull-up only shows a toast; pagenum
                                    // stays advanced.
                                    if (!isRefresh) {
                                        ToastUtil.show(getApplicationContext(), "没有更多数据");
                                    }
                                }
                            }
                        }
                        // The header is attached once, on the first response whether or not it
                        // succeeded, and before the adapter is first set, which older Android
                        // versions require for list headers.
                        if (mExpandableListView.getRefreshableView().getHeaderViewsCount() == 0) {
                            mExpandableListView.getRefreshableView().addHeaderView(headView);
                        }
                        // The adapter is built once over the shared lists, so later changes only
                        // need notifyDataSetChanged. Its listener sends the adapter's events to
                        // replay and to the delete dialog.
                        if (mExpandableListViewAdapter == null) {
                            mExpandableListViewAdapter = new ExpandableListViewAdapter
                                    (getApplicationContext(), re_edittext, group, gridViewChild,
                                            new ExpandableRereshListener() {

                                                @Override
                                                public void onrefresh(String content, List<List<CicileReplayModel>> data) {
                                                    // Posts a top-level comment the same way the comment
                                                    // box does, passing the last index of the given data
                                                    // list.
                                                    replay(content, data.size() - 1, 0, 1);
                                                }


                                                @Override
                                                public void onreplayuser(int groupPostion, int childPosition, String content) {
                                                    Log.i("group:", childPosition + "=====");
                                                    // Type 2 sends a reply to a comment, and to one of
                                                    // its replies when childPosition points at one.
                                                    replay(content, groupPostion, childPosition, 2);
                                                }


                                                @Override
                                                public void onDeleteReplay(int groupPostion, int childPostion) {
                                                    // Dialog type 1 deletes a single reply, not the
                                                    // whole comment.
                                                    showPhotoDialog(1, groupPostion, childPostion);
                                                }

                                            });
                            mExpandableListView.getRefreshableView().setAdapter(mExpandableListViewAdapter);
                        } else {
                            mExpandableListViewAdapter.notifyDataSetChanged();
                        }
                        // Every group is expanded after each load, so the replies are always
                        // shown.
                        for (int i = 0; i < gridViewChild.size(); i++) {
                            //默认展开二级列表
                            mExpandableListView.getRefreshableView().expandGroup(i);
                        }
                        if (emptyView == null) {
                            emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_no_data_layout, null);
                        }
                        // The empty view is attached to the list only when there are no comments;
                        // otherwise it is hidden.
                        if (group.size() == 0) {
                            mExpandableListView.setEmptyView(emptyView);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Ends the pull indicator for both pull directions on a successful
                        // response.
                        mExpandableListView.onRefreshComplete();

                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil
                                .show(getApplicationContext(), "网络异常，请刷新重试");
                        // The pull ends on failure too; a failed pull-up takes back its page.
                        mExpandableListView.onRefreshComplete();
                        if (!isRefresh) pagenum--;
                    }

                });


    }

    /**
     * 2 删除一级
     * 1 删除二级
     * @param type
     * @param groupPostion
     */
    private void showPhotoDialog(final int type, final int groupPostion, final int childPosition) {
        // The dialog is shown first, and its window content is then replaced with a custom layout
        // holding the message, cancel and confirm views.
        final AlertDialog dlg = new AlertDialog.Builder(SocailDetailsActivity.this)
                .create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        tv_phone.setText("是否确认删除");
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        tv_call.setText("确认");
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 deletes a reply and type 2 a top-level comment; any other type only
                // closes the dialog.
                if (type == 1) {
                    deleteReplay(groupPostion, childPosition);
                } else if (type == 2) {
                    deleteCircleReply(groupPostion);
                }
                // The dialog closes as soon as the request starts, before its result is known.
                dlg.cancel();
            }
        });
    }

    /**
     * 删除圈子回复
     *
     * @param groupPosition
     * @param childPosition
     */
    private void deleteReplay(final int groupPosition, final int childPosition) {
        Map<String, Object> map = new HashMap<>();
        // The reply id is read from the shared lists at confirm time, using the positions captured
        // when the dialog opened.
        map.put("circle_user_reply_id", gridViewChild.get(groupPosition).get(childPosition).getId());
        map.put("user_id", user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                .getInstance().getURL_HOST() + Api.URL_DELETE_CIRCLE_USER_REPLY,
                ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            // Only the local reply is removed; the header count is left as it is,
                            // since this screen changes it only for top-level comments.
                            gridViewChild.get(groupPosition).remove(childPosition);
                            mExpandableListViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil
                                    .show(getApplicationContext(), json_result.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil
                                .show(getApplicationContext(), "网络异常，请刷新重试");
                    }
                });
    }

    private void initView() {
        // Inflated without a parent; it is attached to the list when the first comment-list
        // response arrives.
        headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.socail_head, null);
        headView.findViewById(R.id.rl_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditText();
            }
        });
        tv_count = (TextView) headView.findViewById(R.id.tv_count);
        // The like button comes from the activity layout, not from the header.
        tv_likes = (TextView) findViewById(R.id.tv_likes);
        tv_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likes();
            }
        });
        //加载网络图片
        bitmapUtils = new BitmapUtils(getApplicationContext());
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(getResources().getDrawable(R.drawable.hugh));
        config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.hugh));
        sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // A stored id marks the user as logged in; a missing or empty value keeps user_id empty.
        if (!"".equals(sharedPreferences.getString("id", ""))) {
            user_id = sharedPreferences.getString("id", "");
        }
        intent = getIntent();
        // A missing extra gives 0, which the requests treat as "no circle_id".
        circle_id = intent.getIntExtra("circle_id", 0);
        Log.i("result:==", circle_id + "");
        // 头部信息初始化
        iv_avater = (CircleImageView) headView.findViewById(R.id.iv_avatar);
        tv_child = (TextView) headView.findViewById(R.id.tv_child);
        tv_nick = (TextView) headView.findViewById(R.id.tv_nick);
        tv_content = (TextView) headView.findViewById(R.id.tv_content);
        tv_sex = (TextView) headView.findViewById(R.id.tv_usersex);
        re_edittext = (RelativeLayout) findViewById(R.id.re_edittext);
        mGridView = (MyGridView) headView.findViewById(R.id.myGrdView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_big = new Intent(SocailDetailsActivity.this, BigImageActivity.class);
                // Passes the comma-separated image list as an array, with the tapped position as
                // the starting page.
                intent_big.putExtra("images", imageUrls.split(","));
                intent_big.putExtra("page", position);
                startActivity(intent_big);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.myExpandableListView);

        //设置模式为上下都可刷新
        mExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Returning true stops groups from collapsing on tap. The delete dialog opens only when a
        // user is logged in and the comment's user id matches theirs.
        mExpandableListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 删除一级
                if (!"".equals(user_id) && group.size() > 0 && user_id.equals(group.get(groupPosition).getUserId())) {
                    showPhotoDialog(2, groupPosition, 0);
                }
                return true;
            }
        });
        // 消费子项点击事件
        mExpandableListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
        mExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A pull-down resets to page 1 and reloads both the list and the header; a pull-up
                // asks for the next page and appends it.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pagenum = 1;
                    initReplayDate(true);
                    initDate();
                } else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
                    // pagenum is advanced before the request; a failure takes it back, an empty
                    // page does not.
                    pagenum = pagenum + 1;
                    initReplayDate(false);
                }

            }
        });
    }

    /**
     * 删除主
     *
     * @param position
     */
    private void deleteCircleReply(final int position) {
        Map<String, Object> map = new HashMap<>();
        // The position comes from the group click, captured when the dialog opened.
        map.put("circle_reply_id", group.get(position).getId());
        map.put("user_id", user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                .getInstance().getURL_HOST() + Api.URL_DELETE_REPLYPOST,
                ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            // The comment and its reply list are removed at the same index to keep
                            // the lists aligned. The header count then drops by one, for example
                            // from 12 to 11.
                            group.remove(position);
                            gridViewChild.remove(position);
                            count_comment = count_comment - 1;
                            tv_count.setText("共" + count_comment + "条");
                            mExpandableListViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil
                                    .show(getApplicationContext(), json_result.getString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil
                                .show(getApplicationContext(), "网络异常，请刷新重试");
                    }
                });
    }

    /**
     * @param content       内容
     * @param groupPostion
     * @param childPosition
     * @param type          1 一级 2 二级
     */
    private void replay(final String content, final int groupPostion, final int childPosition, final int type) {
        Log.i("types:", "" + type);
        // With no user the login screen opens and the typed content is dropped, so it must be
        // entered again after login.
        if ("".equals(user_id)) {
            startActivityForResult(new Intent(SocailDetailsActivity.this, LoginActivity.class)
                    .putExtra("type", 2), RESULT_CODE_RELEASE_LOGIN);
        } else {
            Map<String, Object> map = new HashMap<>();
            if (circle_id != 0) {
                map.put("circle_id", circle_id);
            }
            map.put("user_id", user_id);
            // For type 2, a reply targets a specific earlier reply only when the comment has
            // replies and childPosition is not -1. For example, group 3 and child 1 send the ids
            // of comment 3 and of its second reply, while child -1 sends only the comment's id.
            if (type == 2) {
                Log.i("group:", groupPostion + "==" + group.get(groupPostion).getCircleUserReplyList().size() + "==" + childPosition + "==" + group.get(groupPostion).getId());
                if (group.get(groupPostion).getCircleUserReplyList().size() > 0 && childPosition != -1) {
                    map.put("circle_reply_id", group.get(groupPostion).getId());
                    map.put("circle_user_reply_id", group.get(groupPostion).getCircleUserReplyList().get(childPosition).getId());
                } else {
                    map.put("circle_reply_id", group.get(groupPostion).getId());
                }
            }
            map.put("content", content);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                    .getInstance().getURL_HOST() + Api.URL_REPLAY,
                    ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject json_result = JSON.parseObject(responseInfo.result);
                            // A refused comment or reply (non-zero code, no data) changes nothing;
                            // the server's message is shown.
                            if (json_result.getIntValue("code") != 0) {
                                ToastUtil.show(getApplicationContext(), json_result.getString("msg"));
                                return;
                            }
                            // A new top-level comment goes to index 0 of both lists, so it shows
                            // first, and the header count goes up by one.
                            if (type == 1) {
                                Log.i("group:", "------------------------评论");
                                CicileModel cicileModel = JSON.parseObject(json_result.getString("data"), CicileModel.class);
                                gridViewChild.add(0, cicileModel.getCircleUserReplyList());
                                group.add(0, cicileModel);
                                count_comment = count_comment + 1;
                                tv_count.setText("共" + count_comment + "条");
                            } else {
                                Log.i("group:", "------------------------回复");
                                CicileReplayModel cicileModel = JSON.parseObject(json_result.getString("data"), CicileReplayModel.class);
                                // A new reply is appended to the end of its comment's reply list.
                                gridViewChild.get(groupPostion).add(cicileModel);
                            }
                            if (json_result.getIntValue("code") == 0) {
                                // Expands the group at the index passed in; -1, from a top-level
                                // comment on an empty list, skips this.
                                if (groupPostion >= 0) {
                                    mExpandableListView.getRefreshableView().expandGroup(groupPostion);
                                }
                            }
                            // No adapter yet when the comment list failed to load: the next load shows it.
                            if (mExpandableListViewAdapter != null) {
                                mExpandableListViewAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String message) {
                            ToastUtil
                                    .show(getApplicationContext(), "网络异常，请刷新重试");
                        }
                    });
        }

    }

    /**
     * 点赞
     *
     */
    private void likes() {
        // The post has not arrived yet: nothing to like.
        if (cicleModel == null) {
            return;
        }
        // With no user the login screen opens; after login onActivityResult reloads the header,
        // which carries the liked state.
        if ("".equals(user_id)) {
            startActivityForResult(new Intent(SocailDetailsActivity.this, LoginActivity.class)
                    .putExtra("type", 2), RESULT_CODE_RELEASE_LOGIN);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", user_id);
            // circle_id is sent as is, even when it is 0.
            map.put("circle_id", circle_id);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                            .getInstance().getURL_HOST() + Api.URL_GOOD,
                    ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject json_result = JSON.parseObject(responseInfo.result);
                            if (json_result.getIntValue("code") == 0) {
                                // Success marks the post as liked and swaps the icon; nothing here
                                // takes a like back.
                                cicleModel.setLikes(true);
                                Drawable img = getResources().getDrawable(R.drawable.cicle_zan);
                                // setCompoundDrawables draws nothing without bounds, so they are
                                // set to the drawable's minimum size.
                                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                                tv_likes.setCompoundDrawables(img, null, null, null);
                            } else {
                                ToastUtil
                                        .show(getApplicationContext(), json_result.getString("msg"));
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String message) {
                            ToastUtil
                                    .show(getApplicationContext(), "网络异常，请刷新重试");
                        }
                    });

        }

    }

    /**
     * Loads the post itself and fills the header: images, avatar, sex badge, text, comment count
     * and like icon.
     */
    private void initDate() {
        Map<String, Object> map = new HashMap<>();
        if (circle_id != 0) {
            map.put("circle_id", circle_id);
        }
        map.put("user_id", user_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication
                        .getInstance().getURL_HOST() + Api.URL_CICLE_DETAILS,
                ShellHelper.getInstance().loadNetWorkPost(map), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        if (json_result.getIntValue("code") == 0) {
                            cicleModel = JSON.parseObject(json_result.getString("data"), CicileModel.class);
                            // An empty images string hides the grid and leaves imageUrls holding
                            // its earlier value.
                            if (!"".equals(cicleModel.getImages())) {
                                mGridView.setVisibility(View.VISIBLE);
                                imageUrls = cicleModel.getImages();
                            } else {
                                mGridView.setVisibility(View.GONE);
                            }
                            bitmapUtils.display(iv_avater, cicleModel.getAvatar(), config);
                            // The badge color depends on whether the sex text equals the compared
                            // string. View.setBackground needs API 16, so on older devices the
                            // background is left unchanged.
                            if ("辣妈".equals(cicleModel.getSex())) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    tv_sex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                                }

                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    tv_sex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                                }
                            }
                            tv_sex.setText(cicleModel.getSex());
                            // The grid adapter is built once from the split URL list; later loads
                            // only call notifyDataSetChanged and do not pass a new imageUrls to
                            // it.
                            if (myGridAdapter == null) {
                                myGridAdapter = new MyGridAdapter(getApplicationContext(), imageUrls.split(","));
                                mGridView.setAdapter(myGridAdapter);
                            } else {
                                myGridAdapter.notifyDataSetChanged();
                            }
                            // The server's reply count replaces any local changes made by comment
                            // posts and deletes.
                            count_comment = cicleModel.getReplyQuantity();
                            tv_count.setText("共" + count_comment + "条");
                            tv_content.setText(cicleModel.getContent());
                            tv_nick.setText(cicleModel.getNickname());
                            tv_child.setText(cicleModel.getChildAge());
                            Drawable img = null;
                            // The icon reflects the liked state from the server.
                            if (cicleModel.isLikes()) {
                                img = getResources().getDrawable(R.drawable.cicle_zan);
                            } else {
                                img = getResources().getDrawable(R.drawable.cicle_unzan);
                            }
                            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                            tv_likes.setCompoundDrawables(img, null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil
                                .show(getApplicationContext(), "网络异常，请刷新重试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled. A login that stored an id sets user_id and reloads
        // the header; the comment list is not reloaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_RELEASE_LOGIN:
                    if (!"".equals(sharedPreferences.getString("id", ""))) {
                        user_id = sharedPreferences.getString("id", "");
                        initDate();
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
