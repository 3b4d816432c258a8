/*
 * Robolectric tests that open the shop, activity and goods detail screens the way a user reaches
 * them, tap through them, and check the texts shown, the intents fired, the toasts and the rows
 * the backend server stored. setUp starts a server through AppDriver and writes user 1 into the
 * "user" preferences. Tests that clear those preferences and reopen a screen exercise the guest
 * paths, and tests that stop the server put a fresh one in the server field. The helpers chain in
 * one order: shopRow, activityRow or goods gives an Intent, open() builds the target from it, and
 * click, tapInDialog, rows and toast drive and read the screen. Most steps are followed by
 * AppDriver.settle, so the screen's requests finish before the next assertion.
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
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMShareAPI;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.ActiveActivity;
import com.zaltevia.shell.activity.BigImageActivity;
import com.zaltevia.shell.activity.ConfirmOrderActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MapActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.PayActivity;
import com.zaltevia.shell.activity.ShopDetailsActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.RecommentHotModel;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Shop and activity details, reached from the home tab's shop rows and
 * the find tab's activity rows (ShopDetailsActivity and ActiveActivity, which nothing starts, by intent), run
 * against the backend replacement, logged in as seeded user 1 (as LoginActivity stores it) unless a test logs out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailJobsTest {
    /**
     * Not final: tests that stop the server assign a new one here, and stored() and last() always
     * read whichever server is current.
     */
    private BackendServer server;
    /**
     * The same "user" preferences file the screens read. Clearing it and then opening a screen
     * gives that screen a guest with no id.
     */
    private SharedPreferences user;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Granted on the application shadow before any activity is built, so permission checks
        // made while a screen sets up already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the MainActivity or detail screen built next reads
        // user 1 as logged in.
        user.edit().putString("id", "1").putString("phone", "13800000001").putBoolean("isLogin", true).commit();
    }

    @After
    public void quiet() {
        // Runs after every test, including failed ones, through AppDriver.quiet.
        AppDriver.quiet();
    }

    private MainActivity main() {
        // setup() takes the activity through create, start and resume. The 1500 ms settle then
        // lets the home tab's loads finish before its list is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.settle(1500);
        return main;
    }

    /** Taps a shop row (from 0) of the home tab's list; answers the intent it fires. */
    private Intent shopRow(int row) {
        MainActivity main = main();
        // fragments index 0 is the home tab. Its list is taken from the fragment's own view.
        ListView list = (ListView) main.fragments.get(0).getView().findViewById(R.id.listView);
        // The adapter position is offset by the header count, so with one header, row 6 is
        // position 7. getView with a null convertView builds a fresh row, and performClick fires
        // that row's own click listener.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
        return next();
    }

    /** Taps an activity row (from 0) of the find tab's list; answers the intent it fires. */
    private Intent activityRow(int row) {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        AppDriver.settle(1000);
        ListView list = ((PullToRefreshSwipeMenuListView) main.fragments.get(1).getView().findViewById(R.id.lv_city))
                .getRefreshableView();
        // The position and id are row + 1, so row 2 clicks position 3. This offset is fixed, not
        // read from getHeaderViewsCount as in shopRow.
        list.performItemClick(null, row + 1, row + 1);
        return next();
    }

    private static Intent next() {
        // Pops the oldest started intent not yet read from the application shadow, and gives null
        // when there is none; activeActivityCollectPay relies on that null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checked before building, so a tap that opened a different screen fails here with both
        // class names. A null intent throws instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(1000);
        return activity;
    }

    private static String toast() {
        // Only the latest toast is kept, so each assertion must come right after the action that
        // shows its toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view showing the text, in the latest dialog. */
    private static void tapInDialog(String text) {
        // The text doubles as the failure message, so a missing label names itself.
        assertTrue(text, tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        AppDriver.settle(500);
    }

    private static boolean tap(View v, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches;
        // the match must be the whole text. Buttons are TextViews too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // If the matching view has no click listener, performClick returns false and the
            // search goes on through the remaining siblings.
            return v.performClick();
        }
        // A depth-first walk: the first matching view in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void click(Activity a, int id) {
        // findViewById searches the whole activity, so the first view with that id in the tree is
        // the one clicked.
        a.findViewById(id).performClick();
        AppDriver.settle(700);
    }

    /** What the backend replacement stored in a table (for writes no screen shows). */
    private JSONArray stored(String table) {
        // twelve() edits the returned array in place, so the tests depend on it being the array
        // the server serves from.
        return server.table(table);
    }

    private JSONObject last(String table) throws Exception {
        JSONArray rows = stored(table);
        // Throws when the table is empty, since the index becomes -1.
        return rows.getJSONObject(rows.size() - 1);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The visible texts of a list's rows, as its adapter builds them. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Walks every adapter position, headers and footers included, unlike count() below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row that is itself a TextView gives its text directly; others gather visible
            // descendants through texts(). Entries end in " / ", so the shop's "more" list reads
            // "更多商家 / 小贝壳美术馆 / ...", its heading first.
            sb.append(row instanceof TextView ? ((TextView) row).getText() : texts(row)).append(" / ");
        }
        return sb.toString();
    }

    private static String texts(View v) {
        // Both INVISIBLE and GONE subtrees add nothing, so hidden parts of a row never reach an
        // assertion.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Pre-order, each text followed by one space: a review with a reply reads "老师很有耐心，孩子很喜欢。
        // 谢谢您的认可！ ".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + " " : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * A certified shop: web / reviews / messages tabs, the front page; a review's image to BigImageActivity;
     * re-tapping the current tab leaves the message panel as it was.
     */
    @Test
    public void certifiedShopTabs() throws Exception {
        Intent intent = shopRow(0);
        // Home row 0 is shop 1.
        assertEquals("1", intent.getStringExtra("id"));
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        String texts = AppDriver.show(d, "shop-certified");
        assertTrue(texts, texts.contains("小贝壳美术馆 | 评论 2  留言 2 | 芜湖市镜湖区中山路1号 | 0553-3801001"));
        assertTrue(texts, texts.contains("详情 | 评论(2) | 留言(2) | 分享 | 预约"));
        View web = d.findViewById(R.id.webView);
        ListView reviews = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(View.VISIBLE, web.getVisibility());
        // The details tab loads the share page for this shop's id.
        assertTrue(shadowOf((WebView) web).getLastLoadedUrl().endsWith("share.html#/shopDetails?shop_id=1"));

        click(d, R.id.tab_rb_a);
        // The message list's parent is the panel whose visibility the tabs switch, so that is what
        // is checked.
        View panel = (View) d.findViewById(R.id.listView_message).getParent();
        assertEquals("the current tab re-tapped: no message panel", View.GONE, panel.getVisibility());
        click(d, R.id.tab_rb_b);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(rows(reviews), rows(reviews).contains("环境不错，就是停车不方便。"));
        assertTrue(rows(reviews), rows(reviews).contains("老师很有耐心，孩子很喜欢。 谢谢您的认可！"));
        // the review's image opens the big image viewer
        AdapterView<?> grid = (AdapterView<?>) reviews.getAdapter().getView(2, null, reviews).findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Intent big = next();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getStringArrayExtra("images")[0].endsWith("/img/cmt1.png"));

        click(d, R.id.tab_rb_c);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.listView).getVisibility());
        ListView messages = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message)).getRefreshableView();
        assertTrue(rows(messages), rows(messages).contains("三岁可以学吗？"));
        assertTrue(rows(messages), rows(messages).contains("周末有几点的课？ 周六周日上午十点和下午三点都有。"));
        // Tapping the messages tab while it is current keeps the panel shown.
        click(d, R.id.tab_rb_c);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(d, R.id.tab_rb_a);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        click(d, R.id.tab_rb_a);
        assertEquals("the current tab re-tapped: no message panel", View.GONE, panel.getVisibility());

        // the front page (ListFragment): scrolling fades the title in, "more" slides the page away
        View front = d.findViewById(R.id.slidedetails_front);
        TextView title = (TextView) d.findViewById(R.id.tv_title);
        // Scrolled by half the header image's height. The title's alpha must then sit strictly
        // between 0 and 1, neither hidden nor fully shown.
        front.findViewById(R.id.scrollView).scrollTo(0, front.findViewById(R.id.iv_image).getHeight() / 2);
        assertTrue(title.getAlpha() > 0f && title.getAlpha() < 1f);
        front.findViewById(R.id.tv_more).performClick();
        // Idles the main looper for one second, so the slide animation can run before the front
        // page's top is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A negative top means the front page has moved up, out of the screen.
        assertTrue(front.getTop() < 0);
    }

    /**
     * An uncertified shop: banner, phone, address to MapActivity, more shops, report error, cooperate. The map
     * and the settle-in form behind the cooperate page are ScreensTest's.
     */
    @Test
    public void uncertifiedShop() throws Exception {
        // Home row 6 is shop 7, as the correction's shop_id confirms.
        Intent intent = shopRow(6);
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        String texts = AppDriver.show(d, "shop-uncertified");
        assertTrue(texts, texts.contains("彩虹画室 | 分享 | 收藏 | 1/1 | 彩虹画室 | 13900000007 | 芜湖市弋江区文津西路5号"));
        // Searched from rl_main's parent rather than the activity root, which limits which
        // R.id.listView is found.
        ListView more = (ListView) ((View) d.findViewById(R.id.rl_main).getParent()).findViewById(R.id.listView);
        assertTrue(rows(more), rows(more).startsWith("更多商家 / 小贝壳美术馆"));
        // Position 1, since position 0 is the "更多商家" heading.
        more.getAdapter().getView(1, null, more).performClick();
        assertEquals("1", next().getStringExtra("id"));

        click(d, R.id.tv_phone);
        // The call dialog's confirm label; its tap fires ACTION_CALL with the shop's number,
        // allowed by the CALL_PHONE grant in setUp.
        tapInDialog("呼叫");
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000007", call.getDataString());

        click(d, R.id.tv_place);
        Intent map = next();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("芜湖市弋江区文津西路5号", map.getStringExtra("address"));
        // The delta 1e-9 demands the exact stored latitude.
        assertEquals(31.31, map.getDoubleExtra("lat", 0), 1e-9);

        click(d, R.id.tv_error);
        // The chosen error option is stored as type "2".
        tapInDialog("电话空号");
        tapInDialog("确认");
        assertEquals("提交成功，感谢您为广大消费者提供准确的商家信息", toast());
        assertEquals("7", last("corrections").getString("shop_id"));
        assertEquals("2", last("corrections").getString("type"));

        click(d, R.id.tv_merchant);
        Intent coop = next();
        assertEquals(WebActivity.class.getName(), coop.getComponent().getClassName());
        assertTrue(coop.getStringExtra("url").endsWith("share.html#/joinShell"));
        assertEquals("7", coop.getStringExtra("shop_id"));

        // a guest sees no phone number
        user.edit().clear().commit();
        // The same intent again, now with the preferences cleared, so the page is built for a
        // guest.
        d = open(MerChantDtailActivity.class, intent);
        assertEquals("显示联系方式", ((TextView) d.findViewById(R.id.tv_phone)).getText().toString());
        click(d, R.id.tv_phone);
        assertEquals("注册登录查看联系方式", toast());
        // Shop 5 is used for the banner check, which needs a banner of two pictures.
        bannerStopsWithPage(MerChantDtailActivity.class, new Intent(d, MerChantDtailActivity.class).putExtra("id", "5"));
    }

    /** A banner of two pictures runs its timer until the page is destroyed, then stops. */
    private static void bannerStopsWithPage(Class<? extends Activity> type, Intent intent) throws Exception {
        ActivityController<? extends Activity> page = Robolectric.buildActivity(type, intent).setup();
        AppDriver.settle(1000);
        // The page's private mHandler, read by reflection from the activity's own class.
        Handler timer = (Handler) field(page.get(), "mHandler");
        // A pending message with what 0 shows the banner timer is queued.
        assertTrue(timer.hasMessages(0));
        // Destroy must remove that message; a handler message left pending would keep firing after
        // the page is gone.
        page.pause().stop().destroy();
        assertFalse(timer.hasMessages(0));
    }

    /** Shop 1 with twelve reviews and twelve messages (two pages each): ten more of each, as its first. */
    private void twelve() {
        // Both tables start with two rows for shop 1, so ten clones make twelve: one page of ten
        // plus a second of two.
        for (String table : new String[]{"comments", "messages"}) {
            JSONArray rows = stored(table);
            for (int i = 0; i < 10; i++) {
                // Row 0 is cloned before fluentPut, so the seeded row keeps its id. The new ids
                // run 100 to 109.
                rows.add(((JSONObject) rows.getJSONObject(0).clone()).fluentPut("id", 100 + i));
            }
        }
    }

    private static void pullUp(PullToRefreshSwipeMenuListView v) {
        // Selecting the last row puts the list at its end, where a drag up asks for the next page.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        AppDriver.settle(100);
        // A negative distance drags upward, the pull-up gesture.
        AppDriver.drag(v, -400);
        AppDriver.settle(800);
    }

    private static int count(PullToRefreshSwipeMenuListView v) {
        // Header rows are subtracted, while any footer is still counted.
        return v.getRefreshableView().getAdapter().getCount() - v.getRefreshableView().getHeaderViewsCount();
    }

    /** A list's first page of ten; a pull-up failed on the network, then asked again with twelve rows stored. */
    private void failedPullUpAskedAgain(PullToRefreshSwipeMenuListView list) {
        assertEquals(10, count(list));
        // With the server stopped, this pull-up's request fails.
        server.stop();
        pullUp(list);
        // A fresh server, refilled to twelve rows just below.
        server = AppDriver.server();
        twelve();
        // Twelve rows are expected. If the failed request had advanced the page number, this pull
        // would ask past the stored rows and the count would stay at 10.
        pullUp(list);
        assertEquals(12, count(list));
    }

    /**
     * A shop after failures: a message sent when the messages never loaded shows; a failed pull-up of reviews or
     * messages ends and the next asks the same page; back on the reviews tab nothing is added twice.
     */
    @Test
    public void shopPagesAfterFailures() throws Exception {
        Intent intent = shopRow(0);
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        // Stopped before the messages tab opens, so its first load fails and the list stays empty.
        server.stop();
        click(d, R.id.tab_rb_c);
        server = AppDriver.server();
        ((EditText) d.findViewById(R.id.et_message)).setText("暑假有集训吗？");
        click(d, R.id.tv_liuyan);
        ListView messages = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message)).getRefreshableView();
        // A message sent after the failed load still shows in the list.
        assertTrue(rows(messages), rows(messages).contains("暑假有集训吗？"));

        twelve();
        // Reopened after twelve(), so each list's first page holds ten rows.
        d = open(MerChantDtailActivity.class, intent);
        click(d, R.id.tab_rb_b);
        PullToRefreshSwipeMenuListView reviews = (PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView);
        failedPullUpAskedAgain(reviews);
        click(d, R.id.tab_rb_a);
        // Back on the reviews tab, the count must still be 12, not the first page added again.
        click(d, R.id.tab_rb_b);
        assertEquals(12, count(reviews));

        click(d, R.id.tab_rb_c);
        failedPullUpAskedAgain((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message));
    }

    /** An activity from the find tab: its two tabs, messages, sign up to ConfirmOrderActivity. */
    @Test
    public void activityDetailSignUp() throws Exception {
        Intent intent = activityRow(2);
        // Find-tab row 2 is activity 1.
        assertEquals("1", intent.getStringExtra("activity_id"));
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        String texts = AppDriver.show(d, "activity");
        assertTrue(texts, texts.contains("周末亲子绘画派对 | 和孩子一起画一幅大画"));
        assertTrue(texts, texts.contains("详情 | 留言(1) | 分享 | 立即报名"));
        // Activities have no reviews tab, so tab_rb_b is GONE and the tabs run details, messages.
        assertEquals(View.GONE, d.findViewById(R.id.tab_rb_b).getVisibility());
        click(d, R.id.tab_rb_c);
        ListView messages = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message)).getRefreshableView();
        assertTrue(rows(messages), rows(messages).contains("两个孩子可以一起报名吗？ 可以，每个账户限购两张。"));
        assertEquals(View.GONE, d.findViewById(R.id.webView).getVisibility());

        click(d, R.id.rl_reserve);
        Intent order = next();
        // type 2 is the order type sent when signing up from an activity; the guest path in
        // activityShareAndGuest sends 1.
        assertEquals(2, order.getIntExtra("type", 0));
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, order);
        texts = AppDriver.show(confirm, "confirm-order");
        assertTrue(texts, texts.contains("周末亲子绘画派对") && texts.contains("温馨提示:一个账户限购2张~"));

        // an activity that has stopped taking sign-ups (the last row) greys its button
        d = open(MerChantDtailActivity.class, activityRow(3));
        assertFalse(d.findViewById(R.id.rl_reserve).isClickable());
    }

    /** On a shop: post a message, uncollect and collect, reserve with its form rules. */
    @Test
    public void messageCollectReserve() throws Exception {
        Intent intent = shopRow(0);
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        click(d, R.id.tab_rb_c);
        TextView send = (TextView) d.findViewById(R.id.tv_liuyan);
        // With empty input, the send button is not clickable at all, so a click could not post.
        assertFalse("nothing typed: send can't be tapped", send.isClickable());
        ((EditText) d.findViewById(R.id.et_message)).setText("暑假有集训吗？");
        // setText alone makes it clickable, with no key events needed.
        assertTrue(send.isClickable());
        click(d, R.id.tv_liuyan);
        assertEquals("留言成功,商家会尽快给您回复", toast());
        // The tab label goes from the seeded two messages to three.
        assertEquals("留言(3)", ((TextView) d.findViewById(R.id.tab_rb_c)).getText().toString());
        ListView messages = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message)).getRefreshableView();
        assertTrue(rows(messages), rows(messages).contains("暑假有集训吗？"));

        // collected by user 1 in the seed: a tap uncollects, the reopened page shows it, a tap collects again
        assertTrue(d.findViewById(R.id.tv_collection).isSelected());
        click(d, R.id.tv_collection);
        assertEquals("取消收藏成功", toast());
        // A fresh page reads the collection state back from the server, not from the old page.
        d = open(MerChantDtailActivity.class, intent);
        assertFalse(d.findViewById(R.id.tv_collection).isSelected());
        click(d, R.id.tab_rb_c);
        messages = ((PullToRefreshSwipeMenuListView) d.findViewById(R.id.listView_message)).getRefreshableView();
        assertTrue("the message is stored", rows(messages).contains("暑假有集训吗？"));
        click(d, R.id.tv_collection);
        assertEquals("收藏成功", toast());
        // The collection row stores the shop id as targetId.
        assertEquals("1", last("collections").getString("targetId"));

        // reserve: the form comes filled from the user's first child; each empty field has its toast
        click(d, R.id.rl_reserve);
        AppDriver.show(d, "reserve");
        EditText phone = (EditText) d.findViewById(R.id.et_phone);
        EditText child = (EditText) d.findViewById(R.id.et_child_name);
        TextView sex = (TextView) d.findViewById(R.id.tv_child_sex);
        // Prefilled from the stored phone and the user's first child.
        assertEquals("13800000001", phone.getText().toString());
        assertEquals("小米", child.getText().toString());
        String birthday = ((TextView) d.findViewById(R.id.tv_child_brthday)).getText().toString();
        // Only the prefix is checked; the full value is kept to compare with the stored
        // reservation.
        assertTrue(birthday, birthday.startsWith("2018-03-1"));
        View form = d.findViewById(R.id.rl_front);
        phone.setText("");
        form.findViewById(R.id.tv_reserve).performClick();
        assertEquals("请输入手机号!", toast());
        phone.setText("13800000001");
        // A single space counts as empty, so the name is judged after trimming.
        child.setText(" ");
        form.findViewById(R.id.tv_reserve).performClick();
        assertEquals("请输入孩子姓名!", toast());
        child.setText("小米");
        // The checks run in the order phone, name, sex; each toast appears only once the earlier
        // fields pass.
        sex.setText("");
        form.findViewById(R.id.tv_reserve).performClick();
        assertEquals("请选择孩子性别!", toast());
        sex.performClick();
        tapInDialog("女");
        assertEquals("女", sex.getText().toString());
        form.findViewById(R.id.tv_reserve).performClick();
        AppDriver.settle(700);
        assertEquals("预约成功，商家会尽快与您联系", toast());
        // On success, the form's parent is hidden.
        assertEquals(View.GONE, ((View) form.getParent()).getVisibility());
        JSONObject r = last("reservations");
        assertEquals("1", r.getString("shopId"));
        assertEquals("小米", r.getString("child_name"));
        assertEquals(birthday, r.getString("child_birthday"));
        click(d, R.id.rl_reserve);
        form.findViewById(R.id.tv_reserve).performClick();
        AppDriver.settle(700);
        // A second reservation of the same shop is refused, and the form stays shown.
        assertEquals("您已经预约过该商家", toast());
        assertEquals(View.VISIBLE, ((View) form.getParent()).getVisibility());
    }

    /**
     * An activity's share (the share stand-in reports the platform app not installed, unless the test makes it succeed:
     * then coins); its shared link is share.html#/activityDetails. A guest's message,
     * collect and reserve.
     */
    @Test
    public void activityShareAndGuest() throws Exception {
        Intent intent = activityRow(2);
        MerChantDtailActivity d = open(MerChantDtailActivity.class, intent);
        click(d, R.id.rl_share);
        // The shared link is the host from R.string.url_host plus the activity path, read from the
        // web field of the page's private object.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_host)
                + "share.html#/activityDetails?activity_id=1&web=1", field(field(d, "web"), "url"));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.tv_wechat).performClick();
        AppDriver.settle(500);
        // A share whose platform app is not installed closes the dialog.
        assertFalse("not installed: the dialog closes", share.isShowing());
        // The count of scoreLogs rows before a successful share, so the reward can be counted as
        // exactly one more row.
        int logs = stored("scoreLogs").size();
        click(d, R.id.rl_share);
        // Makes the next share through UMShareAPI succeed.
        UMShareAPI.succeedNextForTest(null);
        share.findViewById(R.id.tv_moments).performClick();
        AppDriver.settle(700);
        assertEquals("分享成功", toast());
        assertEquals(logs + 1, stored("scoreLogs").size());
        // A successful share writes a score log with the desc "分享奖励".
        assertEquals("分享奖励", last("scoreLogs").getString("desc"));

        user.edit().clear().commit();
        d = open(MerChantDtailActivity.class, intent);
        click(d, R.id.tab_rb_c);
        ((EditText) d.findViewById(R.id.et_message)).setText("能带家长吗？");
        click(d, R.id.tv_liuyan);
        assertEquals("请先登录后在留言", toast());
        click(d, R.id.tv_collection);
        // A guest's collect tap opens LoginActivity instead of calling the server.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        click(d, R.id.rl_reserve);
        // A guest's reserve tap starts an order with type 1.
        assertEquals(1, next().getIntExtra("type", 0));
    }

    private Intent goods(String id) {
        // The goods model is put in the intent as "shopmodel"; goods_id is passed separately, so
        // goods("") keeps the model but sends no id.
        RecommentHotModel model = new RecommentHotModel();
        model.setId(id);
        model.setName("少儿创意美术体验课");
        model.setMoney(99.0);
        model.setShopMoney(199.0);
        model.setMinBuy(1);
        model.setAgeGroup("4-12岁");
        return new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("goods_id", id)
                .putExtra("title", model.getName()).putExtra("name", "小贝壳美术馆").putExtra("shopmodel", model);
    }

    /** ShopDetailsActivity (nothing starts it: by intent): goods detail, banner, buy, share (stand-in). */
    @Test
    public void goodsDetailBuyShare() throws Exception {
        ShopDetailsActivity g = open(ShopDetailsActivity.class, goods("1"));
        String texts = AppDriver.show(g, "goods");
        assertTrue(texts, texts.contains("少儿创意美术体验课"));
        // "1/2" is the banner counter for a goods item with two pictures; the store price shows as
        // ￥199.
        assertTrue(texts, texts.contains("1/2") && texts.contains("累计已售15件") && texts.contains("门店价:￥199"));
        assertTrue(texts, texts.contains("一节90分钟体验课 | 画材全套"));
        click(g, R.id.tv_buy);
        ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next());
        texts = AppDriver.texts(confirm);
        assertTrue(texts, texts.contains("少儿创意美术体验课") && texts.contains("温馨提示:1份起售~"));

        click(g, R.id.tv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        AppDriver.settle(500);
        // Without the success switch, a share from this page shows the failure toast.
        assertEquals("分享失败", toast());
        UMShareAPI.succeedNextForTest(null);
        click(g, R.id.tv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qzone).performClick();
        AppDriver.settle(700);
        assertEquals("分享成功", toast());
        assertEquals("分享奖励", last("scoreLogs").getString("desc"));

        bannerStopsWithPage(ShopDetailsActivity.class, goods("1"));
        // an empty goods id opens the page
        assertTrue(AppDriver.texts(open(ShopDetailsActivity.class, goods(""))).contains("少儿创意美术体验课"));

        user.edit().clear().commit();
        g = open(ShopDetailsActivity.class, goods("1"));
        click(g, R.id.tv_buy);
        // A guest's buy tap opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** ActiveActivity (nothing starts it: by intent): detail, uncollect, pay to PayActivity. */
    @Test
    public void activeActivityCollectPay() throws Exception {
        // activity_id is an int extra here, while the activity rows send it as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveActivity.class).putExtra("activity_id", 1);
        ActiveActivity a = open(ActiveActivity.class, intent);
        String texts = AppDriver.show(a, "active");
        assertTrue(texts, texts.contains("周末亲子绘画派对") && texts.contains("售价:￥39.0")
                && texts.contains("适龄儿童:3-8岁") && texts.contains("画材、点心"));
        assertTrue(a.findViewById(R.id.tv_collection).isSelected());
        click(a, R.id.tv_collection);
        assertEquals("取消收藏成功", toast());
        // A reopened page reads the uncollected state from the server.
        assertFalse(open(ActiveActivity.class, intent).findViewById(R.id.tv_collection).isSelected());

        click(a, R.id.tv_pay);
        PayActivity pay = open(PayActivity.class, next());
        assertTrue(AppDriver.texts(pay).contains("确认支付￥39.0"));
        // no detail (an activity the server doesn't know): pay opens nothing
        click(open(ActiveActivity.class, new Intent(intent).putExtra("activity_id", 99)), R.id.tv_pay);
        assertEquals(null, next());

        user.edit().clear().commit();
        a = open(ActiveActivity.class, intent);
        click(a, R.id.tv_pay);
        // A guest's pay tap opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
