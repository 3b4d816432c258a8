/*
 * Drives the app's list screens end to end under Robolectric against the BackendServer from
 * AppDriver, checking what each screen shows and which screen a tap opens. Tests reach screens
 * through MainActivity's tabs and home headers or build them directly from an Intent with the
 * extras the screen reads. They then simulate taps, pulls, editor actions and dialog clicks, and
 * call AppDriver.settle so requests and UI updates finish. Helpers find header rows, data rows and
 * the ListView inside pull-to-refresh lists, pop the next started Intent and open it as a real
 * activity. Login state lives in the "user" shared preferences, and some tests add rows to the
 * server's tables or read them back through the HTTP helper.
 */
package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.UMShareAPI;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.ConfirmOrderActivity;
import com.zaltevia.shell.activity.HostpotActivity;
import com.zaltevia.shell.activity.HotMerchatActivity;
import com.zaltevia.shell.activity.KCoinActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.SearchsActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.RecommentHotModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The merchant / find / hot article lists (HotMerchatActivity), the articles by type or
 * key (HostpotActivity), the shops of one category (SearchsActivity) and the web page in its four modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    /**
     * The backend the app talks to; tests add rows to its "articles" table and read sent login
     * codes from it.
     */
    private BackendServer server;

    /**
     * Runs before each test so every test can reach the backend's tables and codes through the
     * field.
     */
    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /**
     * JUnit runs this after every test, passed or failed.
     */
    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /**
     * Marks a user as logged in by writing id, phone and flag to the "user" preferences; commit
     * writes synchronously, so the next screen sees them. Example: id "1" gives phone "1380000000"
     * + "1" = "13800000001", the number the goods test logs in with.
     */
    private static void login(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("phone", "1380000000" + id).putBoolean("isLogin", true).commit();
    }

    /** MainActivity on one tab; the home page's location request is allowed (no fix here). */
    private static MainActivity main(int tab) {
        // setup() takes the activity through create, start and resume, after which the home page
        // has asked for permissions.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Grants the permissions of the last request and replies with two GRANTED results, matched
        // by position to the requested array.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Pops any screen started during startup so the test's next() sees only screens its own
        // taps open.
        shadowOf(main).getNextStartedActivity();
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
        // Lets the chosen tab's first load finish before the test reads its list.
        AppDriver.settle(1500);
        return main;
    }

    /**
     * The fragment list holds one fragment per tab, in tab order. Its listView is either a plain
     * ListView or a PullToRefreshBase wrapping one; the latter is unwrapped, so callers always get
     * the ListView that holds the header and data rows.
     */
    private static ListView tabList(MainActivity main, int tab) {
        View list = main.fragments.get(tab).getView().findViewById(R.id.listView);
        return list instanceof ListView ? (ListView) list : (ListView) ((PullToRefreshBase<?>) list).getRefreshableView();
    }

    /** A header row of the list that is, or holds, a view of the type / with the id. */
    private static View inHeaders(ListView lv, Class<?> type, int id) {
        // Only header positions are scanned, each built fresh through the adapter with no recycled
        // view. With a type, the id is ignored and the row itself must match; without one,
        // findViewById searches the row and its children. Gives null if no header matches.
        for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            View v = type != null ? (type.isInstance(row) ? row : null) : row.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A finger taps the view: the touch goes to the innermost clickable view (a swipe-menu row wraps its own). */
    private static boolean tap(View v) {
        // Depth-first: the first view with its own listener takes the click and the search stops;
        // views without listeners pass it to their children in order. Gives false if none is
        // clickable.
        if (v.hasOnClickListeners()) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The data row (after the header rows) as the list builds it. */
    private static View row(ListView lv, int index) {
        // Offsets by the header count, so index 0 is the first data row; each call builds a new
        // row view.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
    }

    private static Intent next() {
        // Pops the next started intent from the application's queue, so each intent is returned
        // once; the assertion fails the test when nothing was opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen was opened", intent);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent targets the expected class before building it; settling 800 ms lets
        // the screen's first request complete.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(800);
        return activity;
    }

    private static String toast() {
        // Only the latest toast is read; earlier ones in a step are not checked.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A finger pulls the list down (refresh) or, at its end, up (next page). */
    @SuppressWarnings("unchecked")
    private static void pull(View view, boolean up) {
        // For a pull up, the selection first jumps to the last item so the list sits at its end,
        // the state a pull for the next page needs.
        PullToRefreshBase<? extends AbsListView> v = (PullToRefreshBase<? extends AbsListView>) view;
        if (up) {
            v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 1);
            AppDriver.settle(100);
        }
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's centre and moves 60 px per step, downward for refresh and
        // upward for next page. Example: a view 800 px high moves from y 400 to 100 on a pull up.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, step = up ? -60 : 60;
        // Five moves at 20 ms intervals, then the release at t + 120 at the last position, so the
        // total drag is 300 px.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + step * 5, 0));
        AppDriver.settle(800);
    }

    /** The page a banner shows. */
    private static View shown(ViewPager banner) {
        // The visible page is the child whose left edge equals the pager's horizontal scroll;
        // throws when no child lines up.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static int rows(View pullList) {
        // Data rows are the adapter count minus the header rows. Example: the hot-article list,
        // with 2 headers, has an adapter count of 10 when it shows 8 articles.
        ListView lv = (ListView) ((PullToRefreshBase<?>) pullList).getRefreshableView();
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    /** Reads the server's store through its API (where no screen shows it). */
    private static JSONObject api(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST; the form is written as the UTF-8
        // request body before the response is read.
        HttpURLConnection c = (HttpURLConnection) new URL(ShellApplication.getInstance().getURL_HOST() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        // The "\A" delimiter makes the Scanner return the whole stream as one token; an empty body
        // makes next() throw.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JSON.parseObject(text);
    }

    private static void send(EditText box, String text) {
        // the user puts the cursor in the box (Robolectric's activity reports focus only when told)
        box.requestFocus();
        shadowOf((Activity) box.getContext()).setCurrentFocus(box);
        // The text is set after focus, then the send editor action runs the box's listener as the
        // keyboard's send key would.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppDriver.settle(600);
    }

    /**
     * Merchants: home "more" link (type 1), a row to its shop, and a category by intent (ic_id). The key mode
     * (a search) and the paging: HomeJobsTest.
     */
    @Test
    public void hotMerchantsByTypeKeyAndCategory() throws Exception {
        MainActivity main = main(0);
        ListView home = tabList(main, 0);
        // The home header's "more" link opens the merchants list; the extra type 1 selects
        // merchant mode.
        inHeaders(home, null, R.id.tv_more).performClick();
        Intent more = next();
        assertEquals(1, more.getIntExtra("type", 0));
        HotMerchatActivity merchants = open(HotMerchatActivity.class, more);
        String texts = AppDriver.texts(merchants);
        // The texts read in screen order: back arrow, title, then the first merchant.
        assertTrue(texts, texts.startsWith("〈 | 热门商家 | 小贝壳美术馆"));
        View list = merchants.findViewById(R.id.listView);
        assertEquals(7, rows(list));
        // Data row 1 is the second merchant; its shop opens with id "2".
        tap(row((ListView) ((PullToRefreshBase<?>) list).getRefreshableView(), 1));
        Intent shop = next();
        assertEquals(MerChantDtailActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("id"));

        // a scene category (title and id; no screen of the app sends it): the shops of ic_id 1
        HotMerchatActivity category = open(HotMerchatActivity.class, new Intent(main, HotMerchatActivity.class)
                .putExtra("title", "艺术培训").putExtra("id", 1));
        // A title and an id extra select category mode; the list holds the two shops of category 1
        // and no other shop.
        texts = AppDriver.texts(category);
        assertTrue(texts, texts.startsWith("〈 | 艺术培训 | 小贝壳美术馆") && texts.contains("彩虹画室") && !texts.contains("飞鱼"));
        assertEquals(2, rows(category.findViewById(R.id.listView)));
    }

    /** The find list (type 2): the home page's third hot picture; a row opens the activity. */
    @Test
    public void findListFromHotPicture() throws Exception {
        MainActivity main = main(0);
        // The third hot picture among the home headers opens the find list.
        inHeaders(tabList(main, 0), null, R.id.iv_03).performClick();
        HotMerchatActivity find = open(HotMerchatActivity.class, next());
        String texts = AppDriver.texts(find);
        assertTrue(texts, texts.startsWith("〈 | 发现 | 报名中 | 亲子摄影开放日") && texts.contains("夏日游泳挑战赛"));
        ListView lv = (ListView) ((PullToRefreshBase<?>) find.findViewById(R.id.listView)).getRefreshableView();
        assertEquals(4, rows(find.findViewById(R.id.listView)));
        // performItemClick takes the adapter position, so data row 1 sits at header count + 1; its
        // activity opens with activity_id "2".
        lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 0);
        Intent detail = next();
        assertEquals(MerChantDtailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("activity_id"));
    }

    /**
     * Hot articles (type 3, the intent of HeaderHotView's unbound third tile): banner and articles; a
     * selected row opens its article by hot_article_id; the banner carousel wraps to page 0.
     */
    @Test
    public void hotArticlesWithBanner() throws Exception {
        // Built directly with type 3; the controller is kept so the test can later take the screen
        // through pause, stop and destroy.
        ActivityController<HotMerchatActivity> screen = Robolectric.buildActivity(HotMerchatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotMerchatActivity.class).putExtra("type", 3)).setup();
        AppDriver.settle(800);
        HotMerchatActivity hot = screen.get();
        String texts = AppDriver.texts(hot);
        assertTrue(texts, texts.startsWith("〈 | 贝壳热点 | 夏天带娃游泳要注意的五件事"));
        ListView lv = (ListView) ((PullToRefreshBase<?>) hot.findViewById(R.id.listView)).getRefreshableView();
        // The two header rows come before the eight articles; one of them holds the banner pager.
        assertEquals(2, lv.getHeaderViewsCount());
        assertEquals(8, rows(hot.findViewById(R.id.listView)));
        lv.performItemClick(row(lv, 1), lv.getHeaderViewsCount() + 1, 0);
        Intent article = next();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("the second row is article 2", "2", article.getStringExtra("hot_article_id"));

        // The banner has two pages, so its next index after 1 must wrap to 0.
        ViewPager banner = (ViewPager) inHeaders(lv, null, R.id.vp_banner);
        assertEquals(2, banner.getAdapter().getCount());
        // Collects each page selection in order for the check below.
        final List<Integer> pages = new ArrayList<Integer>();
        banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
            }
        });
        // Seven seconds of clock time let the carousel advance at least three times; the first
        // three selections must be 1, 0, 1.
        AppDriver.settle(7000);
        assertTrue("pages shown: " + pages, pages.size() >= 3);
        assertEquals("the carousel goes 0, 1, 0, 1", "[1, 0, 1]", pages.subList(0, 3).toString());

        // leaving the screen ends the carousel thread
        Field thread = HotMerchatActivity.class.getDeclaredField("thread");
        // The private thread field is read before destroy so the same thread can be joined
        // afterward.
        thread.setAccessible(true);
        Thread carousel = (Thread) thread.get(hot);
        screen.pause().stop().destroy();
        // Joining with a 4-second cap makes a thread still running fail the assertion instead of
        // hanging the test.
        carousel.join(4000);
        assertFalse(carousel.isAlive());
    }

    /** The fourth hot picture opens the articles of type 2 (育儿); the key mode; paging. */
    @Test
    public void hotspotArticlesByTypeAndKey() throws Exception {
        MainActivity main = main(0);
        // The fourth hot picture opens HostpotActivity with type "2" as a string extra.
        inHeaders(tabList(main, 0), null, R.id.iv_04).performClick();
        Intent byType = next();
        assertEquals("2", byType.getStringExtra("type"));
        HostpotActivity hot = open(HostpotActivity.class, byType);
        String texts = AppDriver.texts(hot);
        // Only articles of type 2 are listed; an article about swimming, of another type, must not
        // appear.
        assertTrue(texts, texts.startsWith("〈 | 育儿 | 刷新") && texts.contains("孩子学画画，几岁开始合适")
                && texts.contains("培养专注力的三个小游戏") && !texts.contains("游泳"));
        View list = hot.findViewById(R.id.listView);
        assertEquals(2, rows(list));
        // A pull up with both articles shown gives the no-more-data toast and appends nothing.
        pull(list, true);
        assertEquals("没有更多数据了", toast());
        assertEquals(2, rows(list));
        // ten older articles come out; the next pull asks for page 2 again (not 3) and shows two
        for (int i = 0; i < 10; i++) {
            // Each copy clones the article at index 4 of the table, with a new id from 100 to 109
            // and an older creation time, so the copies sort after the existing rows.
            server.table("articles").add(((JSONObject) server.table("articles").getJSONObject(4).clone())
                    .fluentPut("id", 100 + i).fluentPut("createdAt", 1700000000000L));
        }
        // The next pull up appends the two new rows that fit its page, making four.
        pull(list, true);
        assertEquals(4, rows(list));
        pull(list, false); // back up to the top
        // a row opens the article and counts the browse, shown after a refresh
        tap(row((ListView) ((PullToRefreshBase<?>) list).getRefreshableView(), 0));
        // The first row after the refresh is article 4.
        Intent article = next();
        assertEquals("4", article.getStringExtra("hot_article_id"));
        // A refresh reloads from the first page, so the browse count the tap added is shown, here
        // 211.
        pull(list, false);
        assertTrue(AppDriver.texts(hot), AppDriver.texts(hot).contains("211"));

        // HostpotActivity's banner index wraps to 0 (its banner is never bound, so the step is driven directly)
        Method step = HostpotActivity.class.getDeclaredMethod("whatOption");
        // whatOption is private and runs one banner step; after it, the AtomicInteger index what
        // must be 0.
        step.setAccessible(true);
        step.invoke(hot);
        Field what = HostpotActivity.class.getDeclaredField("what");
        what.setAccessible(true);
        assertEquals(0, ((AtomicInteger) what.get(hot)).get());

        // A key extra selects search mode; one article matches the key.
        HostpotActivity byKey = open(HostpotActivity.class,
                new Intent(main, HostpotActivity.class).putExtra("key", "游泳"));
        assertEquals(1, rows(byKey.findViewById(R.id.listView)));
        assertTrue(AppDriver.texts(byKey).startsWith("〈 | 搜索结果 | 刷新 | 搜索 | 夏天带娃游泳要注意的五件事"));
    }

    /** A category tile of the home page opens its shops, paged; an empty category shows "暂无数据". */
    @Test
    public void categoryShopsWithPaging() throws Exception {
        MainActivity main = main(0);
        // The category GridView is found by class; the id argument is ignored.
        GridView tiles = (GridView) inHeaders(tabList(main, 0), GridView.class, 0);
        // Tile 0 opens the shops of its category, shown in SearchsActivity.
        tiles.performItemClick(tiles.getAdapter().getView(0, null, tiles), 0, 0);
        SearchsActivity shops = open(SearchsActivity.class, next());
        String texts = AppDriver.texts(shops);
        assertTrue(texts, texts.startsWith("〈 | 艺术培训 | 小贝壳美术馆") && texts.contains("彩虹画室") && !texts.contains("飞鱼"));
        View list = shops.findViewById(R.id.lv_recommend);
        assertEquals(2, rows(list));
        // A pull up at the end gives this screen's no-more-data toast, whose text differs from
        // HostpotActivity's, and leaves two rows.
        pull(list, true);
        assertEquals("没有更多数据", toast());
        assertEquals(2, rows(list));
        // A refresh replaces the rows, so the count stays two.
        pull(list, false);
        assertEquals(2, rows(list));
        // The second shop opens with id "7".
        tap(row((ListView) ((PullToRefreshBase<?>) list).getRefreshableView(), 1));
        assertEquals("7", next().getStringExtra("id"));

        // Tile 4 is a category with no shops; its whole screen is the back arrow, title and empty
        // text.
        tiles.performItemClick(tiles.getAdapter().getView(4, null, tiles), 4, 0);
        SearchsActivity none = open(SearchsActivity.class, next());
        assertEquals("〈 | 亲子服务 | 暂无数据", AppDriver.texts(none));
    }

    /** The url mode and the coin rules: a home banner opens its link; share ends in the share stand-in. */
    @Test
    public void webPageOfBannerAndCoinRulesWithShare() throws Exception {
        // User 1 must be logged in so the share can add coins to that account.
        login("1");
        MainActivity main = main(0);
        ViewPager banner = (ViewPager) inHeaders(tabList(main, 0), null, R.id.vp_banner);
        // Taps the banner page on screen, which opens WebActivity with the page's link.
        shown(banner).performClick();
        WebActivity web = open(WebActivity.class, next());
        String url = ShellApplication.getInstance().getURL_HOST() + "share.html#/activity20170601";
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // In url mode both the bottom comment bar and the collect button are hidden.
        assertEquals(View.GONE, web.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.tv_collection).getVisibility());

        // share: the stand-in has no WeChat here; a succeeding share (test's own) earns 2 coins
        web.findViewById(R.id.tv_share).performClick();
        // Picking a share target while the share API cannot reach it ends in the failure toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat).performClick();
        AppDriver.settle(300);
        assertEquals("分享失败", toast());
        // succeedNextForTest arms the share API so the next share reports success.
        UMShareAPI.succeedNextForTest(null);
        web.findViewById(R.id.tv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_moments).performClick();
        AppDriver.settle(600);
        assertEquals("分享成功", toast());
        // The coin total is read back from the server; it ends at 122 after the 2 coins the
        // successful share earns.
        assertEquals(122, api("api/user/findUserById", "id=1").getJSONObject("data").getIntValue("score"));

        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
        // Tab 4 is the account page; its coin entry opens KCoinActivity.
        AppDriver.settle(500);
        main.fragments.get(4).getView().findViewById(R.id.rl_kcurrency).performClick();
        KCoinActivity coins = open(KCoinActivity.class, next());
        // The rule link opens WebActivity titled with the coin rules and loading the same page as
        // the banner.
        coins.findViewById(R.id.tv_rule).performClick();
        WebActivity rules = open(WebActivity.class, next());
        assertEquals("贝壳币规则", ((TextView) rules.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(url, shadowOf((android.webkit.WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
        // The private web object's url, the one a share sends, equals the loaded page.
        assertEquals("its share is the page shown", url, ReflectionHelpers.getField(ReflectionHelpers.getField(rules, "web"), "url"));
        assertEquals(View.GONE, rules.findViewById(R.id.rl_bottom).getVisibility());
    }

    /** A hot article from the hotspot tab: comment count, comment, collect, read back on reopening. */
    @Test
    public void hotArticleCommentAndCollect() throws Exception {
        // Logged in as user 1, so commenting and collecting reach the server.
        login("1");
        // Tab 3 lists hot articles; its first row is article 1 with two comments.
        MainActivity main = main(3);
        ListView hot = tabList(main, 3);
        tap(row(hot, 0));
        Intent opened = next();
        assertEquals("1", opened.getStringExtra("hot_article_id"));
        WebActivity web = open(WebActivity.class, opened);
        assertEquals(ShellApplication.getInstance().getURL_HOST() + "share.html#/hotArticle?article_id=1",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        TextView count = (TextView) web.findViewById(R.id.tv_count);
        assertEquals("2", count.getText().toString());
        EditText box = (EditText) web.findViewById(R.id.et_comment);
        // A comment of spaces only is refused with a toast.
        send(box, "   ");
        assertEquals("请输入评论内容", toast());
        // A sent comment raises the shown count from 2 to 3.
        send(box, "学到了");
        assertEquals("评论成功", toast());
        assertEquals("3", count.getText().toString());
        View collect = web.findViewById(R.id.tv_collection);
        // The collect button shows state through isSelected, toggled by each click after the
        // server answers.
        assertFalse(collect.isSelected());
        collect.performClick();
        AppDriver.settle(500);
        assertTrue(collect.isSelected());

        // read back: the refreshed list sends the article as collected, and it has 3 comments
        main.fragments.get(3).getView().findViewById(R.id.tv_hot).performClick();
        // Clicking tv_hot reloads the tab's list, so the row now carries the collected flag and
        // the new count.
        AppDriver.settle(800);
        tap(row(hot, 0));
        Intent again = next();
        // The article opens with isCollection true, and the page shows it selected.
        assertTrue(again.getBooleanExtra("isCollection", false));
        WebActivity reopened = open(WebActivity.class, again);
        assertTrue(reopened.findViewById(R.id.tv_collection).isSelected());
        assertEquals("3", ((TextView) reopened.findViewById(R.id.tv_count)).getText().toString());
        // Clicking again removes the article from the user's collection.
        reopened.findViewById(R.id.tv_collection).performClick();
        AppDriver.settle(500);
        assertFalse("uncollected", reopened.findViewById(R.id.tv_collection).isSelected());

        // logged out: comment and collect ask for login first
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, the same article is reopened from its first intent.
        WebActivity out = open(WebActivity.class, opened);
        send((EditText) out.findViewById(R.id.et_comment), "学到了");
        // Commenting and collecting both show the same login prompt toast, and nothing is sent.
        assertEquals("请先登录后在评论", toast());
        out.findViewById(R.id.tv_collection).performClick();
        assertEquals("请先登录后在评论", toast());
        // The count is still 3, as no comment went through.
        assertEquals("3", ((TextView) out.findViewById(R.id.tv_count)).getText().toString());

        // an article without comments hides the count; its first comment shows "1"
        login("1");
        // Row 1 is an article with no comments yet, so its count view starts hidden.
        tap(row(hot, 1));
        WebActivity first = open(WebActivity.class, next());
        TextView firstCount = (TextView) first.findViewById(R.id.tv_count);
        assertEquals(View.GONE, firstCount.getVisibility());
        send((EditText) first.findViewById(R.id.et_comment), "第一条");
        // The first comment makes the count visible with "1".
        assertEquals(View.VISIBLE, firstCount.getVisibility());
        assertEquals("1", firstCount.getText().toString());
    }

    /** The goods mode (no screen of the app opens it: started with the extras it reads): buy after login (its result). */
    @Test
    public void goodsPageBuyAfterLogin() throws Exception {
        // Reads goods 1 from the server and parses its data field into the model the screen is
        // given.
        RecommentHotModel goods = JSON.parseObject(api("api/shop/getGoodsById", "goods_id=1").getString("data"),
                RecommentHotModel.class);
        // The goods_id extra puts the page in goods mode: buy bar shown, comment bar hidden, price
        // from the model.
        WebActivity web = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("goods_id", "1").putExtra("name", goods.getName()).putExtra("title", "商品详情")
                .putExtra("shopmodel", goods));
        assertEquals(View.VISIBLE, web.findViewById(R.id.ll_buy).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals("￥99.0", ((TextView) web.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(ShellApplication.getInstance().getURL_HOST() + "share.html#/goodsDetails?goods_id=1",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Buy while logged out opens LoginActivity; its intent is kept to return the login result
        // to this page.
        web.findViewById(R.id.tv_buy).performClick();
        Intent toLogin = next();
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        // Requests a code for the phone; after settling, the server returns the code it sent,
        // which the test types in.
        login.findViewById(R.id.tv_time).performClick();
        AppDriver.settle(800);
        ((EditText) login.findViewById(R.id.et_code)).setText(server.sentCode("13800000001"));
        login.findViewById(R.id.tv_login).performClick();
        AppDriver.settle(800);
        // A successful login sets RESULT_OK on the login screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Delivers that result to the web page as the answer to its login request.
        shadowOf(web).receiveResult(toLogin, Activity.RESULT_OK, null);
        // Now logged in, buy opens ConfirmOrderActivity with type 1 and the same goods model, id
        // "1".
        web.findViewById(R.id.tv_buy).performClick();
        Intent order = next();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("type", 0));
        assertEquals("1", ((RecommentHotModel) order.getSerializableExtra("shopmodel")).getId());
    }
}
