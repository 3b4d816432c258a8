/*
 * Shows the user's profile page. Each view creation and each resume reads the stored login id from
 * the private "user" preferences, posts it to the user-info endpoint, and fills the header, child
 * rows, counters and order badges from the JSON reply. The id field is the login state that every
 * handler shares: initDate sets it from preferences, and a code-1 reply or a confirmed logout
 * clears it. Once it is empty, the feedback row and every row routed through onClick open
 * LoginActivity instead of their own screen. The code-1 reply and the logout dialog run the same
 * reset of preferences and views.
 */
package com.zaltevia.shell.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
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
import com.zaltevia.shell.activity.AboutActivity;
import com.zaltevia.shell.activity.CollectionActivity;
import com.zaltevia.shell.activity.KCoinActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MyCommentActivity;
import com.zaltevia.shell.activity.OptionActivity;
import com.zaltevia.shell.activity.OrderActivity;
import com.zaltevia.shell.activity.PersonalActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.Child;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.CleanMessageUtil;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.util.SharePrefenceUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the order, collection, coin, comment and profile rows
 * registered at the end of initView. The other rows get anonymous listeners.
 */
public class CenterFragment extends Fragment implements View.OnClickListener{
    /**
     * Set only in initDate, so SaveData relies on initDate having run first. onCreateView calls
     * initDate before any click handler or reply can reach SaveData.
     */
    private SharedPreferences sharedPreferences = null;
    private RelativeLayout rl_clearCache, rl_intention,rl_option,rl_call,rl_about;
    private TextView tv_cache,tv_user,tv_usersex,tv_coin,tv_login,
                     tv_collection,tv_reservation,tv_year01,tv_year02;
    private CircleImageView iv;
    private LinearLayout ll_child01,ll_child02;
    private ImageView iv_sex01,iv_sex02;
    /**
     * Root inflated in onCreateView. The reply handler and the logout reset look up the badge and
     * header views through it each time instead of caching them.
     */
    private View view;
    /**
     * Null until the first code-0 reply arrives. onClick hands it to the profile and comment
     * screens, and reads its fields for the coin screen.
     */
    private UserModel userModel;
    private Child child;
    /**
     * An empty string means logged out. Every login check in this class compares against "" rather
     * than null.
     */
    private String id = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_center,container,false);

        // initView binds the fields that initDate's reply writes into. initDate also runs again in
        // onResume, so the first showing sends the request twice.
        initView();
        initDate();
        return view;
    }

    /**
     * Reads the login id and POSTs it as the form field "id" to the host's user-info endpoint. The
     * callback then either fills the page (code 0) or resets it to logged out (code 1). Any other
     * code only logs the reply. onFailure does nothing, so after a failed request the page keeps
     * what the previous reply put there.
     */
    private void initDate() {
        sharedPreferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        // getString with a non-null default returns "" once "id" has been removed, so after a
        // logout the request goes out with an empty id.
        if (sharedPreferences.getString("id","")!=null){
            id = sharedPreferences.getString("id","");
        }else {
            id = "";
        }
        Log.i("id:",""+sharedPreferences.getString("id",""));
        HttpUtils httpUtils = new HttpUtils();
        Map<String,Object> map = new HashMap<>();
        map.put("id",""+id);
        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()+ Api.URL_GET_USERINFOR
                ,ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
                    // The callback can arrive after the fragment is gone: getActivity() and
                    // getResources() below need it attached, so it then returns at once.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) {
                            return;
                        }

                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // Kept as a raw object for the badge counts read by key at the end of the
                        // code-0 branch. The same object is parsed again into UserModel below.
                        JSONObject json_date = json_result.getJSONObject("data");
                        if (json_result.getIntValue("code") == 0) {
                            Log.i("json:", json_result.toString());
                            userModel = JSON.parseObject(json_result.getString("data"), UserModel.class);
                            // The child rows change only when the list is non-empty, and the
                            // branches below handle exactly one or two entries. In both branches a
                            // birthday of 0 counts as unset and hides that child's row.
                            if (userModel.getChild().size()>0){
                                if (userModel.getChild().size()==1){
                                    if (userModel.getChild().get(0).getBirthday()!=0){
                                        ll_child01.setVisibility(View.VISIBLE);
                                        if ("男".equals(userModel.getChild().get(0).getSex())){
                                            iv_sex01.setImageResource(R.drawable.nan);
                                        }else {
                                            iv_sex01.setImageResource(R.drawable.nv);
                                        }
                                        // The birthday is passed to new Date(long) as epoch
                                        // milliseconds. The age from DateUtils is shown with a
                                        // suffix appended.
                                        tv_year01.setText(DateUtils.getAgeByBirthday(new Date(userModel.getChild().get(0).getBirthday()))+"岁") ;
                                    }else {
                                        ll_child01.setVisibility(View.GONE);
                                    }
                                    // With a single child the second row is hidden, which clears a
                                    // row left over from an earlier two-child reply.
                                    ll_child02.setVisibility(View.GONE);
                                }else if(userModel.getChild().size()==2){
                                    if (userModel.getChild().get(0).getBirthday()!=0){
                                        ll_child01.setVisibility(View.VISIBLE);
                                        if ("男".equals(userModel.getChild().get(0).getSex())){
                                            iv_sex01.setImageResource(R.drawable.nan);
                                        }else {
                                            iv_sex01.setImageResource(R.drawable.nv);
                                        }
                                        tv_year01.setText(DateUtils.getAgeByBirthday(new Date(userModel.getChild().get(0).getBirthday()))+"岁") ;
                                    }else {
                                        ll_child01.setVisibility(View.GONE);
                                    }
                                    if (userModel.getChild().get(1).getBirthday()!=0){
                                        ll_child02.setVisibility(View.VISIBLE);
                                        // This check tests the other literal from the first
                                        // child's check. So for the second child any other value,
                                        // including null, shows R.drawable.nan. For the first
                                        // child, an unmatched value shows R.drawable.nv.
                                        if ("女".equals(userModel.getChild().get(1).getSex())){
                                            iv_sex02.setImageResource(R.drawable.nv);
                                        }else {
                                            iv_sex02.setImageResource(R.drawable.nan);
                                        }
                                        tv_year02.setText(DateUtils.getAgeByBirthday(new Date(userModel.getChild().get(1).getBirthday()))+"岁") ;
                                    }else {
                                        ll_child02.setVisibility(View.GONE);
                                    }
                                    Log.i("year:",DateUtils.getAgeByBirthday(new Date(userModel.getChild().get(0).getBirthday()))+
                                            "=="+DateUtils.getAgeByBirthday(new Date(userModel.getChild().get(1).getBirthday())));
                                }

                                // Only the first child is parsed again from the raw "child" array
                                // and saved under the key "childname" through SharePrefenceUtils.
                                child = JSON.parseObject(json_result.getJSONObject("data").getJSONArray("child").getString(0), Child.class);
                                SharePrefenceUtils.saveObject(getActivity(), "childname",child);
                            }
                            // Glide gets the application context, so the load is not tied to this
                            // fragment's lifecycle. A failed load shows R.drawable.hugh.
                            Glide.with(ShellApplication.getInstance().getApplicationContext()).load(userModel.getAvatar()).
                                    error(R.drawable.hugh).into(iv);
                            // The avatar URL is also stored on the application object, where code
                            // outside this fragment can read it.
                            ShellApplication.getInstance().setUrl(userModel.getAvatar());
                            tv_login.setVisibility(View.VISIBLE);
                            // The header background is shown, partly see-through, for a
                            // logged-in user (again after a logout hid it).
                            view.findViewById(R.id.iv_top_bg).setAlpha(0.8f);
                            view.findViewById(R.id.iv_top_bg).setVisibility(View.VISIBLE);
                            // Both an empty and a null nickname show the placeholder prompt
                            // instead of a name.
                            tv_user.setText("".equals(userModel.getNickname()) || userModel.getNickname() == null ? "取一个昵称吧" : userModel.getNickname());
                            // The sex badge changes only for a non-empty value. Otherwise it keeps
                            // the text and visibility it already had.
                            if (userModel.getSex() != null && !"".equals(userModel.getSex())) {
                                if ("辣妈".equals(userModel.getSex())){
                                    // setBackground(Drawable) exists from API 16 (JELLY_BEAN). On
                                    // older devices the badge keeps its layout background but
                                    // still gets the text.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        tv_usersex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                                    }
                                }else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        tv_usersex.setBackground(getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                                    }
                                }

                                tv_usersex.setText(userModel.getSex());
                                tv_usersex.setVisibility(View.VISIBLE);

                            }
                            // Appending "" makes a String, so setText never receives a number that
                            // it could take as a string resource id.
                            tv_collection.setText(userModel.getConnectionCount()+"");
                            tv_reservation.setText(userModel.getReservationCount()+"");
                            tv_coin.setText(userModel.getScore()+"");
                            // Each of the four badges is hidden for a count of 0 and otherwise
                            // shown with the number. fastjson's getIntValue returns 0 for a
                            // missing key, so an absent key also hides its badge. For example,
                            // {"1":2} shows "2" on tv_count_fukuan and hides the other three.
                            if (json_date.getIntValue("1")==0){
                                view.findViewById(R.id.tv_count_fukuan).setVisibility(View.GONE);
                            }else {
                                view.findViewById(R.id.tv_count_fukuan).setVisibility(View.VISIBLE);
                                ((TextView)view.findViewById(R.id.tv_count_fukuan)).setText(""+json_date.getIntValue("1"));
                            }
                            if (json_date.getIntValue("2")==0){
                                view.findViewById(R.id.tv_count_weishiyong).setVisibility(View.GONE);
                            }else {
                                view.findViewById(R.id.tv_count_weishiyong).setVisibility(View.VISIBLE);
                                ((TextView)view.findViewById(R.id.tv_count_weishiyong)).setText(""+json_date.getIntValue("2"));
                            }

                            if (json_date.getIntValue("3")==0){
                                view.findViewById(R.id.tv_count_pingjia).setVisibility(View.GONE);
                            }else {
                                view.findViewById(R.id.tv_count_pingjia).setVisibility(View.VISIBLE);
                                ((TextView)view.findViewById(R.id.tv_count_pingjia)).setText(""+json_date.getIntValue("3"));
                            }

                            if (json_date.getIntValue("56")==0){
                                view.findViewById(R.id.tv_count_tuikuan).setVisibility(View.GONE);
                            }else {
                                view.findViewById(R.id.tv_count_tuikuan).setVisibility(View.VISIBLE);
                                ((TextView)view.findViewById(R.id.tv_count_tuikuan)).setText(""+json_date.getIntValue("56"));
                            }
                        } else if (json_result.getIntValue("code") == 1) {
                            // Code 1 logs the user out locally. It stores isLogin false, removes
                            // the saved id, sex and phone, and returns every profile view to its
                            // logged-out state, the same steps as the logout dialog's confirm.
                            SaveData(false);
                            // With id cleared, the feedback row and the rows handled by onClick
                            // open LoginActivity.
                            id = "";
                            ll_child01.setVisibility(View.GONE);
                            ll_child02.setVisibility(View.GONE);
                            tv_usersex.setVisibility(View.GONE);
                            tv_user.setText("点击登录");
                            tv_collection.setText("0");
                            tv_reservation.setText("0");
                            view.findViewById(R.id.tv_count_weishiyong).setVisibility(View.GONE);
                            view.findViewById(R.id.tv_count_fukuan).setVisibility(View.GONE);
                            view.findViewById(R.id.tv_count_pingjia).setVisibility(View.GONE);
                            view.findViewById(R.id.tv_count_tuikuan).setVisibility(View.GONE);
                            tv_coin.setText("0");
                            tv_login.setVisibility(View.GONE);
                            view.findViewById(R.id.iv_top_bg).setVisibility(View.GONE);
                            Glide.with(ShellApplication.getInstance().getApplicationContext()).load(R.drawable.hugh).
                                    error(R.drawable.hugh).into(iv);
                        }
                        // The raw reply is logged for every code, including ones neither branch
                        // handles.
                        Log.i("json:",responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }

    /**
     * Binds every view field and wires the click handlers. It must run after inflation because all
     * lookups go through view.
     */
    private void initView() {
        ll_child01 = (LinearLayout)view.findViewById(R.id.ll_child01);
        ll_child02 = (LinearLayout)view.findViewById(R.id.ll_child02);
        iv_sex01 = (ImageView)view.findViewById(R.id.iv_sex01);
        iv_sex02 = (ImageView)view.findViewById(R.id.iv_sex02);
        tv_year01 = (TextView)view.findViewById(R.id.tv_year01);
        tv_year02 = (TextView)view.findViewById(R.id.tv_year02);
        iv = (CircleImageView)view.findViewById(R.id.iv_img);
        tv_user = (TextView)view.findViewById(R.id.tv_user);
        tv_usersex = (TextView)view.findViewById(R.id.tv_usersex);
        tv_collection = (TextView)view.findViewById(R.id.tv_collection);
        tv_reservation = (TextView)view.findViewById(R.id.tv_reservation);
        tv_coin = (TextView)view.findViewById(R.id.tv_coin);
        tv_login = (TextView)view.findViewById(R.id.tv_login);
        tv_cache = ((TextView)view.findViewById(R.id.tv_cache));
        rl_clearCache = ((RelativeLayout)view.findViewById(R.id.rl_clearCache));
        rl_clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the cache first, then reads the size again, so the row shows what
                // remains. The try wraps that size read, and if it throws, the toast is skipped as
                // well.
                CleanMessageUtil.clearAllCache(getActivity());
                try {
                    tv_cache.setText(CleanMessageUtil.getTotalCacheSize(getActivity()));
                    ToastUtil.show(getActivity(), "缓存已清空");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        rl_intention = (RelativeLayout)view.findViewById(R.id.rl_intention);
        rl_intention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // Opens WebActivity on the host's share.html route with a fixed title and type 1.
                // This row does not check the login.
                intent.putExtra("url", ShellApplication.getInstance().getURL_HOST() + "share.html#/joinShell");
                intent.putExtra("title", "我要合作");
                intent.putExtra("type", 1);
                Log.i("url:",ShellApplication.getInstance().getURL_HOST() + "share.html#/joinShell");
                startActivity(intent);
            }
        });
        rl_option = (RelativeLayout)view.findViewById(R.id.rl_opinion);
        rl_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback needs a login: an empty id opens LoginActivity instead of
                // OptionActivity.
                if (!"".equals(id)){
                    startActivity(new Intent(getActivity(), OptionActivity.class).putExtra("type","1"));
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
            }
        });
        rl_call = ((RelativeLayout) view.findViewById(R.id.rl_call));
        rl_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });
        rl_about = (RelativeLayout) view.findViewById(R.id.rl_about);
        rl_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),AboutActivity.class));
            }
        });
        // The logout link only opens a confirmation dialog. The actual reset happens in that
        // dialog's confirm handler.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        // These rows go through onClick, which sends a logged-out user to LoginActivity whichever
        // row was tapped.
        view.findViewById(R.id.rl_collections).setOnClickListener(this);
        view.findViewById(R.id.rl_reserve).setOnClickListener(this);
        view.findViewById(R.id.rl_kcurrency).setOnClickListener(this);
        view.findViewById(R.id.rl_userdate).setOnClickListener(this);
        view.findViewById(R.id.rl_mycomment).setOnClickListener(this);
        view.findViewById(R.id.tv_more).setOnClickListener(this);
        view.findViewById(R.id.rl_fukuan).setOnClickListener(this);
        view.findViewById(R.id.rl_user).setOnClickListener(this);
        view.findViewById(R.id.rl_pingjia).setOnClickListener(this);
        view.findViewById(R.id.rl_tuikuan).setOnClickListener(this);
    }
    /**
     * Stores the given isLogin flag and removes id, sex and phone from the "user" preferences.
     * commit writes synchronously, so the next initDate already reads the id as absent.
     */
    public void SaveData(boolean isLogin) {

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isLogin", isLogin);
        edit.remove("id");
        edit.remove("sex");
        edit.remove("phone");
        edit.commit();
    }
    private void showExitDialog(){

        // Reuses the phone dialog's layout, relabelling its title and confirm button for logout.
        // The content is set after show(), because AlertDialog installs its own content when first
        // shown and would replace a layout set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        TextView tv_phone = (TextView) window.findViewById(R.id.tv_phone);
        tv_phone.setText("温馨提示");
        tv_phone.setTextColor(getResources().getColor(R.color.blue));
        // Only this dialog makes tv_exitbeike visible. showPhotoDialog leaves it as the layout
        // defines it.
        window.findViewById(R.id.tv_exitbeike).setVisibility(View.VISIBLE);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        tv_call.setText("退出");
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logged-out reset as the code-1 reply. It then closes the dialog and passes
                // an empty alias with null tags to the push SDK.
                SaveData(false);
                id = "";
                ll_child01.setVisibility(View.GONE);
                ll_child02.setVisibility(View.GONE);
                tv_usersex.setVisibility(View.GONE);
                tv_user.setText("点击登录");
                tv_collection.setText("0");
                tv_reservation.setText("0");
                view.findViewById(R.id.tv_count_weishiyong).setVisibility(View.GONE);
                view.findViewById(R.id.tv_count_fukuan).setVisibility(View.GONE);
                view.findViewById(R.id.tv_count_pingjia).setVisibility(View.GONE);
                view.findViewById(R.id.tv_count_tuikuan).setVisibility(View.GONE);
                tv_coin.setText("0");
                tv_login.setVisibility(View.GONE);
                view.findViewById(R.id.iv_top_bg).setVisibility(View.GONE);
                Glide.with(ShellApplication.getInstance().getApplicationContext()).load(R.drawable.hugh).
                        error(R.drawable.hugh).into(iv);
                dlg.cancel();
                JPushInterface.setAliasAndTags(getActivity(),"",null,null);
            }
        });

    }
    /**
     * Shows the shared dialog layout unchanged. Its cancel button closes it, and its confirm
     * button starts a call to a fixed number through ToastUtil.intentToCall, then closes it.
     */
    private void showPhotoDialog() {

        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_center_phone);
        window.setBackgroundDrawableResource(R.color.transparent);
        TextView tv_exit = (TextView) window.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView tv_call = (TextView) window.findViewById(R.id.tv_call);
        tv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.intentToCall(getActivity(), "400-000-0000");
                dlg.cancel();
            }
        });
    }

    /**
     * Shared handler for the rows registered at the end of initView. With an empty id, every one
     * of them opens LoginActivity. Otherwise the view id picks the screen: OrderActivity gets type
     * 0 for tv_more, 1 for rl_fukuan, 2 for rl_user, 3 for rl_pingjia and 4 for rl_tuikuan.
     * CollectionActivity gets "1" for rl_collections and "2" for rl_reserve.
     */
    @Override
    public void onClick(View v) {
        Log.i("id:",id);
        if ("".equals(id)){
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else {
            switch (v.getId()){
                case R.id.rl_reserve:
                    startActivity(new Intent(getActivity(), CollectionActivity.class).putExtra("type", "2"));
                    break;
                case R.id.rl_userdate:
                    if (!"".equals(id)) {
                        startActivity(new Intent(getActivity(), PersonalActivity.class).putExtra("model", userModel));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                case R.id.rl_collections:
                    startActivity(new Intent(getActivity(), CollectionActivity.class).putExtra("type", "1"));
                    break;
                case R.id.rl_kcurrency:
                    Intent intent = new Intent(getActivity(), KCoinActivity.class);
                    // The coin screen's extras are added only once a model has loaded. Before the
                    // first code-0 reply, KCoinActivity opens without them.
                    if (userModel != null) {
                        intent.putExtra("count", userModel.getScore());
                        intent.putExtra("name", userModel.getNickname());
                        intent.putExtra("img", userModel.getAvatar());
                        intent.putExtra("sex",userModel.getSex());
                    }
                    startActivity(intent);
                    break;
                case R.id.tv_more:
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("type", 0));
                    break;
                case R.id.rl_fukuan:
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("type", 1));
                    break;
                case R.id.rl_user:
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("type", 2));
                    break;
                case R.id.rl_pingjia:
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("type", 3));
                    break;
                case R.id.rl_tuikuan:
                    startActivity(new Intent(getActivity(), OrderActivity.class).putExtra("type", 4));
                    break;
                case R.id.rl_mycomment:
                    if (!"".equals(id)) {
                        startActivity(new Intent(getActivity(), MyCommentActivity.class).putExtra("model", userModel));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Refreshes the profile on every resume, for example after returning from LoginActivity or
     * PersonalActivity, and then updates the cache size shown on its row. The try wraps the size
     * read.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page event for this screen; onPause ends it with the same name.
        MobclickAgent.onPageStart("CenterFragment");
        initDate();
        try {
            tv_cache.setText(CleanMessageUtil.getTotalCacheSize(getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CenterFragment");
    }
}
