package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.CollectionActivity;
import com.zaltevia.shell.activity.KCoinActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.MessageActivity;
import com.zaltevia.shell.activity.MyCommentActivity;
import com.zaltevia.shell.activity.OptionActivity;
import com.zaltevia.shell.activity.SocailDetailsActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.AddressModel;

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

import java.time.Duration;

/**
 * The lists of the user, each reached from its caller in the app: the center tab's links, the
 * beike tab's "my" entry, an article's comment icon. Logged in as seeded user 1, stored as LoginActivity stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListsJobsTest {
    /**
     * Tests that stop the server assign the fresh one here, so later table reads and locks use the
     * live instance.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // location allowed before (the home tab asks for it otherwise)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The login is stored before any activity is built, so every screen reads user 1; a test
        // may overwrite it first.
        login("1");
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    private static void login(String id) {
        // commit() writes before returning, so an activity built right after sees the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putString("phone", "13800000001").putString("id", id).commit();
    }

    /** MainActivity on tab `tab` (4: center, 3: hotspot, 2: beike); the fragment's view. */
    private static View tab(MainActivity main, int tab) {
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
        AppDriver.settle(800);
        return main.fragments.get(tab).getView();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.settle(500);
        return main;
    }

    /** Taps the view as a user would and starts the activity the tap asked for, with exactly that intent. */
    private static <T extends Activity> T open(Activity from, View tapped, Class<T> type) {
        tapped.performClick();
        // If the tap started nothing, the intent is null and start() fails with a
        // NullPointerException.
        return start(shadowOf(from).getNextStartedActivity(), type);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(800);
        return activity;
    }

    private static Intent option(String type) {
        // Only "type" is set; callers add whatever extras that type reads.
        return new Intent(RuntimeEnvironment.getApplication(), OptionActivity.class).putExtra("type", type);
    }

    @SuppressWarnings("unchecked")
    private static PullToRefreshBase<ListView> pullView(View root, int id) {
        return (PullToRefreshBase<ListView>) root.findViewById(id);
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only visible children, so the header views are added and the first
        // visible position subtracted. With one header and nothing scrolled, data row 1 is child
        // 2. A row scrolled out of view gives null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static int count(String texts, String part) {
        // part is a regular expression; the ones used here contain no special characters. The -1
        // limit keeps trailing empty pieces, so a match at the very end counts: "a预约时间:b预约时间:"
        // splits into three pieces, giving 2, where the default limit would give 1.
        return texts.split(part, -1).length - 1;
    }

    /** A user's drag across the view from (x, y) by (dx, dy) pixels, the finger lifted at the end. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, then the lift at 120 ms: a drag slow enough to register as a
        // scroll rather than a fling. The events are not recycled.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppDriver.settle(800);
    }

    /** Pulls the list past the threshold: up (next page; a first drag scrolls to the end if needed) or down (refresh). */
    private static void pull(PullToRefreshBase<ListView> v, boolean up) {
        // 200 dp in pixels: at density 1.5 that is 300 px, negative for up.
        float dy = (up ? -200 : 200) * v.getResources().getDisplayMetrics().density;
        ListView list = v.getRefreshableView();
        // The last child still reaching past the list's bottom means the list is not at its end.
        // The first drag only scrolls, and the second does the pull. An empty list has no child
        // here and throws.
        if (up && list.getChildAt(list.getChildCount() - 1).getBottom() > list.getHeight()) {
            drag(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, dy);
        }
        drag(v, v.getWidth() / 2f, v.getHeight() / 2f, 0, dy);
    }

    /**
     * A user's swipe to the left across data row `position`, then a tap on the menu item `index` it slid out.
     * False (nothing tapped) when the row has no menu to slide out.
     */
    private static boolean swipeAndTap(ListView list, int position, int index) {
        ViewGroup row = (ViewGroup) row(list, position);
        // The drag starts 5 px inside the right edge and ends 5 px from the left: with a 480 px
        // list, from 475 to 5.
        drag(list, list.getWidth() - 5, row.getTop() + row.getHeight() / 2f, 10 - list.getWidth(), 0);
        // A row that slid no menu out keeps scrollX 0.
        if (row.getScrollX() == 0) {
            return false;
        }
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        AppDriver.settle(500);
        return true;
    }

    /** Ten more comments on shop 1, as its first. */
    private void tenMoreComments() {
        JSONArray comments = server.table("comments");
        for (int i = 0; i < 10; i++) {
            // Copies of the first comment with ids 100 to 109. Called again after a restart, it
            // fills the new server's own table.
            comments.add(((JSONObject) comments.getJSONObject(0).clone()).fluentPut("id", 100 + i));
        }
    }

    /** Collections (type 1): the collected shop, activity and article, each removed by a swipe; reopened, all gone. */
    @Test
    public void collectionsSwipeToRemove() {
        MainActivity main = main();
        View center = tab(main, 4);
        center.findViewById(R.id.rl_collections).performClick();
        // One intent is reused for all three screens, so each reads the same collection type from
        // the server.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CollectionActivity collection = start(intent, CollectionActivity.class);
        int[] tabs = {R.id.shangpuLayout, R.id.activeLayout, R.id.hotLayout};
        String[] names = {"小贝壳美术馆", "周末亲子绘画派对", "芜湖周末遛娃好去处盘点"};
        // a removal that fails: the articles' menu stays open (its listener answers true), the activities' closes
        CollectionActivity failing = start(intent, CollectionActivity.class);
        ListView[] lists = new ListView[3];
        // Only the activities and articles tabs are loaded; the shops tab is not part of the
        // failing case.
        for (int i = 1; i < 3; i++) {
            failing.findViewById(tabs[i]).performClick();
            AppDriver.settle(800);
            lists[i] = pullView(failing.fragments.get(i).getView(), R.id.listview).getRefreshableView();
        }
        server.stop();
        for (int i = 1; i < 3; i++) {
            failing.findViewById(tabs[i]).performClick();
            assertTrue(swipeAndTap(lists[i], 0, 0));
            // Half a second on the main looper gives each tab's failure time to act on its menu
            // before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Only the articles tab (i == 2) keeps its row slid open after the failure.
            assertEquals(i == 2, row(lists[i], 0).getScrollX() > 0);
        }
        server = AppDriver.server();
        for (int i = 0; i < 3; i++) {
            collection.findViewById(tabs[i]).performClick();
            AppDriver.settle(800);
            Fragment tab = collection.fragments.get(i);
            assertTrue(tab.isVisible());
            assertTrue(AppDriver.texts(collection).contains(names[i]));
            assertTrue(swipeAndTap(pullView(tab.getView(), R.id.listview).getRefreshableView(), 0, 0));
            assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
            assertFalse(AppDriver.texts(collection).contains(names[i]));
        }
        // read back from the server: reopened, every tab is empty
        CollectionActivity again = start(intent, CollectionActivity.class);
        for (int i = 2; i >= 0; i--) {
            again.findViewById(tabs[i]).performClick();
            AppDriver.settle(800);
            String texts = AppDriver.texts(again);
            assertFalse(texts.contains(names[i]));
            assertTrue(texts.contains("暂无数据"));
        }
    }

    private void collectShops(int n) {
        for (int i = 0; i < n; i++) {
            // Target shops cycle 2 to 7 (i = 7 gives 3), so one shop can be collected more than
            // once, each under its own id.
            server.table("collections").add(new JSONObject().fluentPut("id", 100 + i).fluentPut("userId", 1)
                    .fluentPut("kind", "shop").fluentPut("targetId", 2 + i % 6));
        }
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolled to its end, the list pulled up (the next page). */
    private static void pullUp(PullToRefreshBase<ListView> v) {
        // Selecting the last item scrolls the list to its end, and the short settle lays it out
        // before the pull.
        v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
        AppDriver.settle(50);
        pull(v, true);
    }

    /** Runs no answer yet: waits until every one sent waits on the main thread, in the order they came. */
    private static void answered() throws InterruptedException {
        while (HttpUtils.inFlight() > 0) {
            Thread.sleep(10);
        }
    }

    /**
     * The collections' shops tab: a cancel whose reply comes after a refresh removes no other shop; a failed
     * pull-up is asked for again; the tab's view made again shows page one; a reply after the screen is gone.
     */
    @Test
    public void shopCollectionsLateCancelPagingAndRebuiltView() throws Exception {
        MainActivity main = main();
        tab(main, 4).findViewById(R.id.rl_collections).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CollectionActivity collection = start(intent, CollectionActivity.class);
        Fragment shops = collection.fragments.get(0);
        PullToRefreshBase<ListView> list = pullView(shops.getView(), R.id.listview);
        // A newer collection of shop 3, added behind the list's back, so the refresh below changes
        // the rows under the cancel.
        server.table("collections").add(new JSONObject().fluentPut("userId", 1).fluentPut("kind", "shop")
                .fluentPut("targetId", 3).fluentPut("createdAt", System.currentTimeMillis()));
        AppDriver.drag(list, 400);
        answered();
        ((ViewGroup) ((ViewGroup) row(list.getRefreshableView(), 0)).getChildAt(1)).getChildAt(0).performClick();
        answered();
        AppDriver.settle(500);
        // Both replies are delivered in the order they were sent. This shop still showing is the
        // check that the cancel removed only its own row.
        assertTrue(AppDriver.texts(collection).contains("奇妙科学实验室"));

        collectShops(11);
        pull(list, false);
        server.stop();
        // With the server stopped, this pull-up fails; the new server below is seeded again, so
        // the shops are added a second time.
        pullUp(list);
        server = AppDriver.server();
        collectShops(11);
        pullUp(list);
        assertEquals(12, rows(list.getRefreshableView()));
        // Detaching and attaching rebuilds the fragment's view. It must start again at page one:
        // 10 rows, not the 12 shown before.
        collection.getSupportFragmentManager().beginTransaction().detach(shops).commitNow();
        collection.getSupportFragmentManager().beginTransaction().attach(shops).commitNow();
        AppDriver.settle(800);
        assertEquals(10, rows(pullView(shops.getView(), R.id.listview).getRefreshableView()));

        synchronized (server) { // its first reply held until the screen is gone
            Robolectric.buildActivity(CollectionActivity.class, intent).setup().pause().stop().destroy();
        }
        AppDriver.settle(500);
    }

    /** Reservations (type 2): only one the shop has called back (isCall 1) slides out a delete. */
    @Test
    public void reservationsSwipeToDelete() {
        MainActivity main = main();
        View center = tab(main, 4);
        center.findViewById(R.id.rl_reserve).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CollectionActivity reserved = start(intent, CollectionActivity.class);
        String texts = AppDriver.texts(reserved);
        assertTrue(texts, texts.startsWith("〈 | 预约 | 启航英语"));
        assertTrue(texts.contains("飞鱼游泳馆"));
        // Two reservations, each with one time line.
        assertEquals(2, count(texts, "预约时间:"));
        ListView list = pullView(reserved.getWindow().getDecorView(), R.id.listview).getRefreshableView();
        // Row 0 is the reservation the shop has not called back, so it slides out no menu.
        assertFalse("not called back yet: no menu", swipeAndTap(list, 0, 0));
        assertTrue(swipeAndTap(list, 1, 0));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.texts(reserved).contains("飞鱼游泳馆"));

        // A new screen reads from the server, so the deletion must have been stored.
        texts = AppDriver.texts(start(intent, CollectionActivity.class));
        assertTrue(texts.contains("启航英语"));
        assertFalse(texts.contains("飞鱼游泳馆"));

        // the session expired (the server no longer knows user 1): a refresh is refused, no crash
        server.table("users").remove(0);
        pull(pullView(reserved.getWindow().getDecorView(), R.id.listview), false);
        // The refused refresh empties the list rather than keeping stale rows.
        assertFalse(AppDriver.texts(reserved).contains("启航英语"));
    }

    /** The coin log under the user's header; paging past the end keeps the rows; the rules link. */
    @Test
    public void coinLogPagingAndRules() {
        MainActivity main = main();
        KCoinActivity coin = open(main, tab(main, 4).findViewById(R.id.rl_kcurrency), KCoinActivity.class);
        String texts = AppDriver.texts(coin);
        assertTrue(texts, texts.contains("贝壳妈妈 | 辣妈 | 当前拥有120"));
        assertTrue(texts, texts.contains("评价奖励 | 时间: "));
        assertTrue(texts.contains("+20") && texts.contains("注册奖励") && texts.contains("+100"));

        PullToRefreshBase<ListView> list = pullView(coin.getWindow().getDecorView(), R.id.listView);
        pull(list, true);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // A footer left at full height would keep the loading view on screen after the last page.
        assertEquals("the loading footer is put away", 0, list.getChildAt(list.getChildCount() - 1).getLayoutParams().height);
        pull(list, false);
        // A refresh replaces the rows rather than appending, so the entry shows once.
        assertEquals(1, count(AppDriver.texts(coin), "注册奖励"));
        // a refused refresh (the server no longer knows user 1) shows its emptied list and ends
        // its spinner, so the next pull, the user known again, loads the rows
        Object me = server.table("users").remove(0);
        pull(list, false);
        texts = AppDriver.texts(coin);
        assertTrue(texts, texts.contains("暂无数据") && !texts.contains("奖励"));
        // Putting the user back at index 0 restores the table's order for the next pull.
        server.table("users").add(0, me);
        pull(list, false);
        assertEquals(1, count(AppDriver.texts(coin), "注册奖励"));

        WebActivity rules = open(coin, coin.findViewById(R.id.tv_rule), WebActivity.class);
        assertTrue(AppDriver.texts(rules).contains("贝壳币规则"));
    }

    /** My comments: three tabs with the counts from the server; a comment row opens its shop. */
    @Test
    public void myCommentsThreeTabsWithCounts() {
        MainActivity main = main();
        MyCommentActivity mine = open(main, tab(main, 4).findViewById(R.id.rl_mycomment), MyCommentActivity.class);
        String texts = AppDriver.texts(mine);
        assertTrue(texts, texts.contains("我的评论(1) | 商家咨询(1) | 活动咨询(0)"));
        assertTrue(texts, texts.contains("贝壳妈妈 | 辣妈"));
        assertTrue(texts.contains("水质干净，教练专业。"));

        mine.findViewById(R.id.tv_shopoption).performClick();
        AppDriver.settle(800);
        texts = AppDriver.texts(mine);
        assertTrue(texts, texts.contains("周末有几点的课？ | 周六周日上午十点和下午三点都有。"));
        mine.findViewById(R.id.tv_activeoption).performClick();
        AppDriver.settle(800);
        assertTrue(AppDriver.texts(mine).contains("暂无数据"));

        mine.findViewById(R.id.tv_comment).performClick();
        ListView list = pullView(mine.fragments.get(0).getView(), R.id.listview).getRefreshableView();
        list.performItemClick(row(list, 0), 1, 0);
        Intent shop = shadowOf(mine).getNextStartedActivity();
        assertEquals(MerChantDtailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));
    }

    /**
     * My comments: the activity messages tab's view made again shows page one after paging; each tab's first
     * reply arriving after the screen is gone breaks nothing.
     */
    @Test
    public void myCommentTabsRebuiltViewAndLateReplies() {
        // Twelve messages, ids 101 to 112, each a millisecond newer than the last, so 第12条 is the
        // newest.
        for (int i = 1; i <= 12; i++) {
            server.table("messages").add(new JSONObject().fluentPut("id", 100 + i).fluentPut("activityId", 1)
                    .fluentPut("userId", 1).fluentPut("content", "第" + i + "条").fluentPut("createdAt", 1718100000000L + i));
        }
        MainActivity main = main();
        tab(main, 4).findViewById(R.id.rl_mycomment).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCommentActivity mine = start(intent, MyCommentActivity.class);
        mine.findViewById(R.id.tv_activeoption).performClick();
        AppDriver.settle(800);
        Fragment tab = mine.fragments.get(2);
        pullUp(pullView(tab.getView(), R.id.listview));
        assertEquals(12, rows(pullView(tab.getView(), R.id.listview).getRefreshableView()));
        mine.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        mine.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        AppDriver.settle(800);
        String texts = AppDriver.texts(mine);
        // "第1条" is not part of "第10条" to "第12条", so its absence shows the oldest message, on a
        // later page, was dropped with the rebuild.
        assertTrue(texts, texts.contains("第12条") && !texts.contains("第1条"));

        synchronized (server) { // the server answers once the screen is gone
            Robolectric.buildActivity(MyCommentActivity.class, intent).setup().pause().stop().destroy();
        }
        AppDriver.settle(800);
        // Each of the other two tabs gets its own screen, so every tab's first reply is checked
        // against a destroyed screen.
        for (int id : new int[] {R.id.tv_shopoption, R.id.tv_activeoption}) {
            ActivityController<MyCommentActivity> left = Robolectric.buildActivity(MyCommentActivity.class, intent).setup();
            AppDriver.settle(800);
            synchronized (server) {
                left.get().findViewById(id).performClick();
                // Running queued main-thread work makes the tab switch send its request before the
                // destroy.
                shadowOf(Looper.getMainLooper()).idle();
                left.pause().stop().destroy();
            }
            AppDriver.settle(800);
        }
    }

    /** A user with no sex, none stored: MessageAdapter and OptionAdapter show no sex badge. */
    @Test
    public void noSexNoBadge() {
        // This replaces the setUp login before MainActivity is built, so every screen reads user
        // 5.
        login("5");
        MainActivity main = main();
        MyCommentActivity mine = open(main, tab(main, 4).findViewById(R.id.rl_mycomment), MyCommentActivity.class);
        mine.findViewById(R.id.tv_shopoption).performClick();
        AppDriver.settle(800);
        // Tab 0 holds comments and tab 1 shop messages, the two adapters named above.
        for (int i = 0; i < 2; i++) {
            ListView list = pullView(mine.fragments.get(i).getView(), R.id.listview).getRefreshableView();
            View sex = row(list, 0).findViewById(R.id.tv_sex);
            assertEquals("tab " + i, View.GONE, sex.getVisibility());
        }
        String texts = AppDriver.texts(mine);
        assertTrue(texts, texts.contains("小王"));
    }

    /** My posts (like once, delete after confirming) and the replies I got (a row opens its post). */
    @Test
    public void myPostsLikeDeleteAndReplies() {
        MainActivity main = main();
        MessageActivity mine = open(main, tab(main, 2).findViewById(R.id.tv_my), MessageActivity.class);
        String texts = AppDriver.texts(mine);
        assertTrue(texts, texts.contains("今天带小米去画画，画了一只大鲸鱼，开心！"));
        assertTrue(texts.contains("分享一个在家做的小实验：彩虹牛奶。"));
        ListView posts = pullView(mine.getWindow().getDecorView(), R.id.listView_release).getRefreshableView();
        TextView likes = (TextView) row(posts, 1).findViewById(R.id.tv_good_count);
        assertEquals("0", likes.getText().toString());
        likes.performClick();
        AppDriver.settle(500);
        assertEquals("1", ((TextView) row(posts, 1).findViewById(R.id.tv_good_count)).getText().toString());
        // A second like on the same post must be refused with a toast, not counted again.
        row(posts, 1).findViewById(R.id.tv_good_count).performClick();
        AppDriver.settle(500);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

        mine.findViewById(R.id.intoLayout).performClick();
        AppDriver.settle(800);
        texts = AppDriver.texts(mine);
        assertTrue(texts, texts.contains("画得真棒！在哪家学的？") && texts.contains("我家糖糖也想去"));
        ListView replies = pullView(mine.getWindow().getDecorView(), R.id.listView_into).getRefreshableView();
        replies.performItemClick(row(replies, 0), 1, 0);
        Intent post = shadowOf(mine).getNextStartedActivity();
        assertEquals(SocailDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("circle_id", 0));

        mine.findViewById(R.id.releaseLayout).performClick();
        AppDriver.settle(300);
        // The delete only opens a dialog; nothing is removed until tv_call is tapped.
        row(posts, 0).findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确认删除", ((TextView) confirm.findViewById(R.id.tv_phone)).getText().toString());
        confirm.findViewById(R.id.tv_call).performClick();
        AppDriver.settle(800);
        assertFalse(AppDriver.texts(mine).contains("大鲸鱼"));

        MessageActivity again = start(new Intent(main, MessageActivity.class), MessageActivity.class);
        texts = AppDriver.texts(again);
        assertFalse(texts.contains("大鲸鱼"));
        posts = pullView(again.getWindow().getDecorView(), R.id.listView_release).getRefreshableView();
        // With the first post deleted, the liked one is now row 0, and its like was stored.
        assertEquals("1", ((TextView) row(posts, 0).findViewById(R.id.tv_good_count)).getText().toString());

        // a pull-up past the last page, the screen left and shown again: page 1 again
        ActivityController<MessageActivity> left = Robolectric.buildActivity(MessageActivity.class, new Intent(main, MessageActivity.class)).setup();
        AppDriver.settle(800);
        pull(pullView(left.get().getWindow().getDecorView(), R.id.listView_release), true);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        // The screen is stopped and shown again; page one must come back after the last page was
        // reached.
        left.pause().stop().restart().resume();
        AppDriver.settle(800);
        assertTrue(AppDriver.texts(left.get()).contains("分享一个在家做的小实验：彩虹牛奶。"));
    }

    /** Option types 1 and 2: feedback (from the center tab) and cooperation, their empty-field toasts, stored. */
    @Test
    public void optionFeedbackAndCooperation() {
        MainActivity main = main();
        OptionActivity feedback = open(main, tab(main, 4).findViewById(R.id.rl_opinion), OptionActivity.class);
        assertTrue(AppDriver.texts(feedback).contains("意见反馈"));
        // An empty field is refused at once, with no settle needed: the check sends no request.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多些周末活动");
        feedback.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(800);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        JSONObject stored = server.table("feedbacks").getJSONObject(0);
        assertEquals("希望多些周末活动", stored.getString("content"));
        // The stored user id comes from the login written in setUp.
        assertEquals("1", stored.getString("user_id"));

        // type 2: nothing in the app starts it; started with the extra it reads
        OptionActivity cooperate = start(option("2"), OptionActivity.class);
        assertTrue(AppDriver.texts(cooperate).contains("业务合作"));
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_city, R.id.et_intention};
        String[] toasts = {"请输入您的姓名", "请输入手机号码", "请输入城市", "请输入合作意向"};
        String[] values = {"张老师", "13900000011", "芜湖", "开一家绘本馆"};
        // Each submit names the first empty field, in the order name, phone, city, intention, and
        // then that field is filled. After the loop, all four are set.
        for (int i = 0; i < 4; i++) {
            cooperate.findViewById(R.id.tv_submit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            ((EditText) cooperate.findViewById(fields[i])).setText(values[i]);
        }
        cooperate.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(800);
        assertTrue(cooperate.isFinishing());
        stored = server.table("cooperations").getJSONObject(0);
        assertEquals("张老师 13900000011 芜湖 开一家绘本馆", stored.getString("name") + " " + stored.getString("phone")
                + " " + stored.getString("city") + " " + stored.getString("content"));
    }

    /** Option types 3 to 7: shop comments with paging, the address form, read-me and rules, article comments. */
    @Test
    public void optionListsAddressAndTexts() {
        // type 3: nothing in the app starts it (the shop detail has its own comment tab); by the extras it reads
        OptionActivity comments = start(option("3").putExtra("id", "1"), OptionActivity.class);
        String texts = AppDriver.texts(comments);
        assertTrue(texts, texts.contains("所有评论"));
        assertTrue(texts, texts.contains("环境不错，就是停车不方便。"));
        assertTrue(texts, texts.contains("老师很有耐心，孩子很喜欢。 | 谢谢您的认可！"));
        pull(pullView(comments.getWindow().getDecorView(), R.id.listView), true);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(AppDriver.texts(comments), "环境不错"));
        // a row recycled for the other comment and back: five stars, then no reply and no pictures
        ListView commentList = pullView(comments.getWindow().getDecorView(), R.id.listView).getRefreshableView();
        View row = row(commentList, 0);
        // The assertions read `row` itself, so they hold only when the adapter fills the view it
        // is given. Position headers + 1 is the second comment.
        commentList.getAdapter().getView(commentList.getHeaderViewsCount() + 1, row, commentList);
        ImageView star = (ImageView) ((ViewGroup) row.findViewById(R.id.ll_star)).getChildAt(4);
        // Drawables are compared by constant state, since each load makes a new instance.
        assertEquals(comments.getDrawable(R.drawable.xing_select).getConstantState(), star.getDrawable().getConstantState());
        // Back to the first comment in the same view: the reply and pictures set for the other
        // comment must be cleared.
        commentList.getAdapter().getView(commentList.getHeaderViewsCount(), row, commentList);
        assertEquals(View.GONE, row.findViewById(R.id.ll_replay).getVisibility());
        assertNull(((GridView) row.findViewById(R.id.gridView)).getAdapter());
        // with 12 comments, a failed pull-up ends, and the next one asks the same page
        tenMoreComments();
        // A new screen, so the twelve comments are read from page one.
        PullToRefreshBase<ListView> twelve = pullView(start(option("3").putExtra("id", "1"), OptionActivity.class).getWindow().getDecorView(), R.id.listView);
        server.stop();
        // Row 9 is the last of the first page, which puts the list at its end for the pull.
        twelve.getRefreshableView().setSelection(9);
        pull(twelve, true);
        assertEquals("网络异常，请刷新重试!", ShadowToast.getTextOfLatestToast());
        server = AppDriver.server();
        // The restarted server is seeded again, so its table needs the ten comments too.
        tenMoreComments();
        pull(twelve, true);
        assertEquals(12, twelve.getRefreshableView().getAdapter().getCount() - twelve.getRefreshableView().getHeaderViewsCount());

        // type 4: the address form; the server refuses an incomplete one, a full one comes back as the result
        OptionActivity address = start(option("4").putExtra("user_id", "1").putExtra("phone", "13800000001"), OptionActivity.class);
        // The phone comes prefilled from the "phone" extra.
        assertEquals("13800000001", ((EditText) address.findViewById(R.id.et_phonenum)).getText().toString());
        address.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(800);
        assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast());
        // A refused address keeps the form open.
        assertFalse(address.isFinishing());
        ((EditText) address.findViewById(R.id.et_goods_name)).setText("王芳");
        ((EditText) address.findViewById(R.id.et_place)).setText("芜湖市镜湖区中山路1号");
        address.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(800);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        AddressModel saved = (AddressModel) shadowOf(address).getResultIntent().getSerializableExtra("address");
        assertEquals("王芳 13800000001 芜湖市镜湖区中山路1号", saved.getName() + " " + saved.getPhone() + " " + saved.getAddress());
        JSONArray stored = server.table("addresses");
        assertEquals(1, stored.size());
        assertEquals("王芳", stored.getJSONObject(0).getString("name"));

        // types 5 and 6: the read-me and the coin rules
        texts = AppDriver.texts(start(option("5"), OptionActivity.class));
        assertTrue(texts, texts.contains("用户须知 | " + RuntimeEnvironment.getApplication().getString(R.string.read_me)));
        texts = AppDriver.texts(start(option("6"), OptionActivity.class));
        assertTrue(texts, texts.contains("贝壳币规则 | " + RuntimeEnvironment.getApplication().getString(R.string.rule)));

        // type 7: an article opened from the hotspot tab, then its comment icon
        MainActivity main = main();
        View hot = tab(main, 3);
        ListView list = pullView(hot, R.id.listView).getRefreshableView();
        View article = null;
        // Only visible rows are searched. If the article is not among them, article stays null and
        // open() throws.
        for (int i = 0; i < list.getChildCount() && article == null; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && "夏天带娃游泳要注意的五件事".equals(title.getText().toString())) {
                article = ((ViewGroup) list.getChildAt(i)).getChildAt(0); // the row inside its swipe-menu frame
            }
        }
        WebActivity web = open(main, article, WebActivity.class);
        OptionActivity articleComments = open(web, web.findViewById(R.id.iv_comment), OptionActivity.class);
        texts = AppDriver.texts(articleComments);
        assertTrue(texts, texts.contains("热点评论"));
        assertTrue(texts, texts.contains("很实用，收藏了") && texts.contains("耳朵进水怎么办？"));
    }
}
