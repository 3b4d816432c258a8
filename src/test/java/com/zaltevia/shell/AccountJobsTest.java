/*
 * Drives the center tab and the account screens through the app's own activities under
 * Robolectric, against the backend from AppDriver.server(), which setUp resets to its seed data
 * before each test. A test builds MainActivity, switches to the center tab, clicks views, then
 * follows the Intent an activity started into the next screen, built with that same Intent. Checks
 * read the visible texts, the latest toast or dialog, and the prefs "user" that carry the login
 * state. Server answers only take effect while the main looper runs, so each request-making click
 * is followed by a settle, and quiet() in @After drains answers still out before the next test.
 */
package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.AboutActivity;
import com.zaltevia.shell.activity.BindPhoneActivity;
import com.zaltevia.shell.activity.CollectionActivity;
import com.zaltevia.shell.activity.KCoinActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MyCommentActivity;
import com.zaltevia.shell.activity.OptionActivity;
import com.zaltevia.shell.activity.OrderActivity;
import com.zaltevia.shell.activity.PersonalActivity;
import com.zaltevia.shell.activity.SplashActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The center tab and the account, run from MainActivity's center tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Also the source of the SMS codes it issued (sentCode), which the app never puts in its
     * answer.
     */
    private BackendServer server;
    /**
     * The prefs file the app keeps its login state in; the test both writes it to log in and reads
     * it to check logins and logouts.
     */
    private SharedPreferences user;
    /**
     * Kept so backToCenter can pause and resume the same MainActivity rather than building a new
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of fragment 4; valid only until the controller destroys this MainActivity.
     */
    private View center;

    @Before
    public void setUp() {
        // Taken per test because server() also resets the seed data, so counts and registered
        // users from one test don't reach the next.
        server = AppDriver.server();
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @After
    public void quiet() {
        // Without this, a late answer from this test would run while Robolectric sets up the next
        // one.
        AppDriver.quiet();
    }

    /** MainActivity on the center tab, its profile answer arrived. */
    private void openCenter() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Popped first so that next(main, ...) sees the activity the test's own click starts, not
        // this earlier one.
        shadowOf(main).getNextStartedActivity(); // the home page's location permission request
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
        // Lets the profile request's answer arrive and be handled on the main looper before the
        // header is read.
        AppDriver.settle(800);
        center = main.fragments.get(4).getView();
    }

    /** Back on MainActivity after another screen: the center tab reloads the profile. */
    private void backToCenter() {
        // Pause and resume without stop is what a return from another screen does; the tab's
        // resume sends the profile request again.
        controller.pause().resume();
        AppDriver.settle(800);
    }

    /** Logged in as LoginActivity leaves it (prefs "user"). */
    private void loggedIn(String id) {
        // commit() rather than apply() so the values are on disk before the app reads them.
        user.edit().putBoolean("isLogin", true).putString("id", id).commit();
    }

    /**
     * Fails with a NullPointerException if the caller started no activity, and with an assertion
     * if it started a different one.
     */
    private <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the started Intent, so the screen sees the same extras the caller put in.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(800);
        return next;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        // Every tap waits 500 ms on the looper, enough for a toast or an answer from the server.
        a.findViewById(id).performClick();
        AppDriver.settle(500);
    }

    /** The profile of user 1 (name, sex, child age, counts, order badges); logged out shows "点击登录". */
    @Test
    public void centerShowsProfileCountsAndOrderBadges() throws Exception {
        openCenter();
        // Logged out, every count shows 0 and the header shows the login prompt.
        assertTrue(AppDriver.texts(main).startsWith("点击登录 | 0 | 收藏 | 0 | 预约 | 0 | 贝壳币 | 我的订单 | 全部订单 〉 | 待付款 |"));
        // tv_login is the logout entry (it opens the exit dialog below), so it stays hidden while
        // logged out.
        assertEquals(View.GONE, center.findViewById(R.id.tv_login).getVisibility());
        // The first MainActivity is torn down before a second is built, so only one center answers
        // the reload.
        controller.pause().stop().destroy();
        // "1" is the seed user whose profile, counts and badges the next assertions expect.
        loggedIn("1");
        openCenter();
        assertTrue(AppDriver.texts(main).startsWith("贝壳妈妈 | 辣妈 | "));
        assertTrue(AppDriver.texts(main).contains("岁 | 退出登录 | 3 | 收藏 | 2 | 预约 | 120 | 贝壳币 | 我的订单 | 全部订单 〉 | "
                + "1 | 待付款 | 1 | 待使用 | 1 | 待评价 | 2 | 退款"));
        // The seed profile of user 1 has one child, so only the first child row is shown.
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_child01).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.ll_child02).getVisibility());

        // the profile's answer to a return to the tab comes after MainActivity is gone
        synchronized (server) {
            backToCenter();
            controller.pause().stop().destroy();
        }
        AppDriver.settle(800);
    }

    /** Login from the center by phone and code; logout clears prefs "user" and the push alias; a login again
     *  shows the header again. A new phone goes on to the child form. */
    @Test
    public void loginFromCenterThenLogoutAndLoginAgain() throws Exception {
        openCenter();
        center.findViewById(R.id.rl_userdate).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        // tv_time asks for a code; with no phone typed it is refused before any request.
        tap(login, R.id.tv_time);
        assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000001");
        tap(login, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_code, "000000");
        tap(login, R.id.tv_login);
        // A well-formed but wrong code goes to the server and is refused there.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        tap(login, R.id.tv_time);
        assertEquals("the code goes by SMS, not in the answer", "", text(login, R.id.et_code));
        // The code the server issued for this phone on the last tv_time tap.
        type(login, R.id.et_code, server.sentCode("13800000001"));
        tap(login, R.id.tv_login);
        // 13800000001 is seed user 1, so a correct code finishes LoginActivity and fills id, phone
        // and sex from that user's record.
        assertTrue(login.isFinishing());
        assertEquals("1", user.getString("id", ""));
        assertEquals("13800000001", user.getString("phone", ""));
        assertEquals("辣妈", user.getString("sex", ""));
        SharedPreferences jpush = main.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        // Login also sets the push alias to the user id; logout resets it to "" rather than
        // removing it.
        assertEquals("1", jpush.getString("alias", null));
        backToCenter();
        assertEquals("贝壳妈妈", text(center, R.id.tv_user));

        // The exit dialog reuses the call dialog's layout: its title is in tv_phone and tv_call
        // confirms.
        center.findViewById(R.id.tv_login).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", text(exit.getWindow().getDecorView(), R.id.tv_phone));
        exit.findViewById(R.id.tv_call).performClick();
        assertFalse(user.contains("id"));
        assertFalse(user.contains("sex"));
        assertFalse(user.getBoolean("isLogin", true));
        assertEquals("", jpush.getString("alias", null));
        // The header is redrawn at once on logout, with no reload from the server.
        assertEquals("点击登录", text(center, R.id.tv_user));
        assertEquals(View.GONE, center.findViewById(R.id.tv_usersex).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.iv_top_bg).getVisibility());

        // logging in again shows the header background and the sex tag again
        center.findViewById(R.id.rl_collections).performClick();
        login = next(main, LoginActivity.class);
        type(login, R.id.et_phone, "13800000001");
        tap(login, R.id.tv_time);
        type(login, R.id.et_code, server.sentCode("13800000001"));
        tap(login, R.id.tv_login);
        backToCenter();
        assertEquals("贝壳妈妈", text(center, R.id.tv_user));
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_usersex).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_top_bg).getVisibility());

        // a new phone registers and goes on to the child form
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000077");
        tap(login, R.id.tv_time);
        type(login, R.id.et_code, server.sentCode("13800000077"));
        tap(login, R.id.tv_login);
        // An unknown phone is registered by the server, and the app goes on to SplashActivity with
        // "register" set instead of finishing.
        Intent splash = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("register", false));
        assertEquals("13800000077", user.getString("phone", ""));
    }

    /**
     * The keys are those the sign-in result is read by; the empty icon url keeps image loading out
     * of the test.
     */
    private static Map<String, String> platformUser(String uid, String name, String gender) {
        Map<String, String> platform = new HashMap<String, String>();
        platform.put("uid", uid);
        platform.put("screen_name", name);
        platform.put("iconurl", "");
        platform.put("gender", gender);
        return platform;
    }

    /** Third-party sign-in (stand-in: UMShareAPI.succeedNextForTest) from LoginActivity; the screen it opens. */
    private static Intent signIn(LoginActivity login, int button, Map<String, String> platform) {
        // Queues one successful authorization for the next sign-in tap; later taps fail again
        // unless another is queued.
        UMShareAPI.succeedNextForTest(platform);
        tap(login, button);
        // Null when the sign-in logged in directly and started no screen, as for an already bound
        // user.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * An unbound platform user (sign-in stand-in) goes from LoginActivity to BindPhoneActivity: phone check,
     * code, bind; a new phone registers and goes to the child form (Splash), a known one to MainActivity.
     */
    @Test
    public void signInBindsPhoneThenRegistersOrLogsIn() throws Exception {
        openCenter();
        center.findViewById(R.id.rl_userdate).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        Map<String, String> wechat = platformUser("wx-77", "微信爸爸", "男");
        Intent toBind = signIn(login, R.id.tv_weixin, wechat);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, toBind).setup().get();
        // A 7-digit phone is refused both for sending a code and for binding, so no request is
        // made.
        type(bind, R.id.et_phone, "1390000");
        tap(bind, R.id.tv_time);
        assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
        tap(bind, R.id.tv_login);
        assertEquals("手机号输入有误", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone, "13900000099");
        tap(bind, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_code, "000000");
        tap(bind, R.id.tv_login);
        // A wrong code at binding gives a different toast from the one LoginActivity shows for a
        // wrong code.
        assertEquals("服务器繁忙请重试...", ShadowToast.getTextOfLatestToast());
        tap(bind, R.id.tv_time);
        assertEquals("the code goes by SMS, not in the answer", "", text(bind, R.id.et_code));
        type(bind, R.id.et_code, server.sentCode("13900000099"));
        tap(bind, R.id.tv_login);
        Intent splash = shadowOf(bind).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("register", false));
        // The id the server assigned; only its presence is checked here, and it is compared again
        // when this WeChat user signs in later.
        String registered = user.getString("id", "");
        assertFalse(registered.isEmpty());
        assertEquals("13900000099", user.getString("phone", ""));

        // a QQ user binds the phone of user 4 (no name yet): back to MainActivity, the center shows the QQ profile
        user.edit().clear().commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        bind = Robolectric.buildActivity(BindPhoneActivity.class, signIn(login, R.id.tv_qq, platformUser("qq-88", "QQ妈妈", "女")))
                .setup().get();
        type(bind, R.id.et_phone, "13800000004");
        tap(bind, R.id.tv_time);
        type(bind, R.id.et_code, server.sentCode("13800000004"));
        tap(bind, R.id.tv_login);
        // 13800000004 belongs to seed user 4, so binding logs into that user and goes back to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bind.isFinishing());
        assertEquals("4", user.getString("id", ""));
        backToCenter();
        // User 4 had no nickname, so the header now starts with the QQ screen name.
        assertTrue(AppDriver.texts(main).startsWith("QQ妈妈 | 辣妈 | 退出登录"));

        // the WeChat binding is stored: that user now signs in directly
        user.edit().clear().commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server stored the WeChat uid with the phone bound above, so this sign-in logs in
        // with no bind screen and no started activity.
        assertEquals(null, signIn(login, R.id.tv_weixin, wechat));
        assertTrue(login.isFinishing());
        assertEquals(registered, user.getString("id", ""));
        // without the platform's app (the stand-in's answer unless a test says otherwise) the sign-in fails
        tap(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_qq);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
    }

    /** The profile edited (name, sex, a child added, named, sexed and dated, the old one removed), saved, shown on the center. */
    @Test
    public void personalEditsSexAndChildrenShownOnCenter() throws Exception {
        loggedIn("1");
        openCenter();
        center.findViewById(R.id.rl_userdate).performClick();
        PersonalActivity personal = next(main, PersonalActivity.class);
        // The profile screen opens with user 1's seed name, sex, phone and single child.
        assertTrue(AppDriver.texts(personal).contains("贝壳妈妈 | 辣妈 | 13800000001 | 小米 | 女"));
        tap(personal, R.id.tv_sex);
        sheet("辣爸");
        // tv_add appends an empty child row, so the list holds 2 items.
        tap(personal, R.id.tv_add);
        ListView children = (ListView) personal.findViewById(R.id.lv_child);
        assertEquals(2, children.getAdapter().getCount());
        // getChildAt reads the laid-out row, while getView(0, null, ...) below builds a fresh row
        // bound to item 0, whose clicks and edits reach the adapter's data.
        EditText added = (EditText) children.getChildAt(1).findViewById(R.id.et_childname);
        assertEquals("", added.getText().toString());
        assertEquals("请输入孩子名字", added.getHint().toString());
        // Deleting item 0 (the seed child) leaves the new row at index 0, so the count goes from 2
        // to 1.
        children.getAdapter().getView(0, null, children).findViewById(R.id.tv_delete).performClick();
        assertEquals(1, children.getAdapter().getCount());
        View row = children.getAdapter().getView(0, null, children);
        ((EditText) row.findViewById(R.id.et_childname)).setText("小豆");
        row.findViewById(R.id.tv_child_sex).performClick();
        sheet("女");
        // btnSubmit confirms the picker's default date; the center later shows 0 years for this
        // child.
        row.findViewById(R.id.tv_birthday).performClick();
        personal.findViewById(R.id.btnSubmit).performClick();
        type(personal, R.id.et_nickname, "豆豆妈妈");
        // Saving sends the whole profile; on success the screen toasts, finishes and stores the
        // new sex in prefs.
        tap(personal, R.id.tv_save);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(personal.isFinishing());
        assertEquals("辣爸", user.getString("sex", ""));

        backToCenter();
        // The reloaded header shows the saved name, the new sex and the age of the one remaining
        // child.
        assertTrue(AppDriver.texts(main).startsWith("豆豆妈妈 | 辣爸 | 0岁 | 退出登录"));
        center.findViewById(R.id.rl_userdate).performClick();
        String shown = AppDriver.texts(next(main, PersonalActivity.class));
        assertTrue(shown, shown.contains("豆豆妈妈 | 辣爸 | 13800000001 | 小豆 | 女 | "));
        // The removed seed child no longer appears on the profile screen.
        assertFalse(shown.contains("小米"));
    }

    /** Taps the action sheet's item with this text. */
    private static void sheet(String item) {
        // Only TextView children of ll_content are matched; other children are skipped.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof TextView && item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here names the missing item instead of letting a later assertion fail obscurely.
        throw new AssertionError("no sheet item " + item);
    }

    /** Each center link opens its screen with its extras and the screen loads; call, clear cache; logged out, login. */
    @Test
    public void centerLinksOpenTheirScreens() throws Exception {
        openCenter();
        // While logged out the coin link also goes to login; loggedIn plus backToCenter then loads
        // user 1's counts.
        center.findViewById(R.id.rl_kcurrency).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        loggedIn("1");
        backToCenter();
        // Each row: the view to click, the screen expected, the extra key (null skips the extra
        // check), its expected value, and a text that must appear once the screen loads; "1"
        // against 1 checks that the extra is a String or an Integer.
        Object[][] links = {
                {R.id.rl_collections, CollectionActivity.class, "type", "1", "收藏 | 商铺 | 活动 | 热点 | 小贝壳美术馆"},
                {R.id.rl_reserve, CollectionActivity.class, "type", "2", "预约 | 启航英语"},
                {R.id.rl_kcurrency, KCoinActivity.class, "count", 120, "贝壳妈妈 | 辣妈 | 当前拥有120"},
                {R.id.tv_more, OrderActivity.class, "type", 0, "退款 | 少儿创意美术体验课"},
                {R.id.rl_fukuan, OrderActivity.class, "type", 1, "退款 | 少儿创意美术体验课"},
                {R.id.rl_user, OrderActivity.class, "type", 2, "退款 | 游泳体验课(两人起)"},
                {R.id.rl_pingjia, OrderActivity.class, "type", 3, "退款 | 外教英语体验课"},
                {R.id.rl_tuikuan, OrderActivity.class, "type", 4, "退款 | 美术十次课套餐"},
                {R.id.rl_mycomment, MyCommentActivity.class, "model", "贝壳妈妈", "我的评论(1) | 商家咨询(1) | 活动咨询(0) | 贝壳妈妈"},
                {R.id.rl_opinion, OptionActivity.class, "type", "1", "意见反馈 | 提交"},
                {R.id.rl_intention, WebActivity.class, "url", ShellApplication.getInstance().getURL_HOST() + "share.html#/joinShell", "我要合作"},
                {R.id.rl_about, AboutActivity.class, null, null, "关于我们"},
        };
        for (Object[] link : links) {
            // Every click starts from the same MainActivity, so each next() reads the activity
            // this click started.
            center.findViewById((Integer) link[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity screen = next(main, (Class<? extends Activity>) link[1]);
            if (link[2] != null) {
                Object extra = screen.getIntent().getExtras().get((String) link[2]);
                // The comment screen gets the whole UserModel, so it is compared by nickname.
                assertEquals(link[3], extra instanceof UserModel ? ((UserModel) extra).getNickname() : extra);
            }
            assertTrue(AppDriver.texts(screen), AppDriver.texts(screen).contains((String) link[4]));
        }
        // With the permission granted, confirming the dialog starts ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        center.findViewById(R.id.rl_call).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the app's own resources, not from the server.
        assertEquals("tel:400-000-0000", call.getDataString());
        center.findViewById(R.id.rl_clearCache).performClick();
        // Clearing the cache only needs the toast; nothing else is checked.
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
    }
}
