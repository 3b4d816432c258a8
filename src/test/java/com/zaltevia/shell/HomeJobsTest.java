package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.HostpotActivity;
import com.zaltevia.shell.activity.HotMerchatActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.SearchActivity;
import com.zaltevia.shell.activity.SearchsActivity;
import com.zaltevia.shell.activity.SelectCityActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.fragment.HomeFragment;
import com.zaltevia.shell.view.HeaderBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The home tab (HomeFragment), run from MainActivity with the backend replacement. The
 * location is the Amap stand-in: the platform's last known fix, once the location permission is granted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept so a test can destroy the page before building another.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** The device's fix (a later one wins), as the location stand-in reads it. */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The time is now, so each new fix is the newest one.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** MainActivity on its home tab, the location permission granted or not (then asked for). */
    private MainActivity home(boolean permitted) {
        if (permitted) {
            // Left ungranted, MainActivity asks for the permission instead of locating.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.settle(1500);
        controller.get().findViewById(R.id.iv_bg).performClick(); // the tab's first-visit guide
        return controller.get();
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.fragments.get(0).getView().findViewById(R.id.listView);
    }

    private static ListView list(Activity a, int id) {
        return (ListView) ((PullToRefreshBase<?>) a.findViewById(id)).getRefreshableView();
    }

    /** The data rows of a list (headers and footers left out), each as the user reads it. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<String>();
        // Headers and footers are skipped. The footer is the "more merchants" row.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(AppDriver.texts(lv.getAdapter().getView(i, null, lv)));
        }
        return rows;
    }

    /** The title bar's city (the list rows hold views of the same id). */
    private static TextView title(MainActivity main) {
        // Child 2 of the fragment's root is the title bar. Searching from the root could hit a
        // row's tv_title.
        return (TextView) ((ViewGroup) main.fragments.get(0).getView()).getChildAt(2).findViewById(R.id.tv_title);
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(1000);
        return a;
    }

    /** Pulls the list down (refresh) or, scrolled to its end, up (next page). */
    private static void pull(Activity a, int id, boolean up) {
        ListView lv = list(a, id);
        // Jump to the end for a pull-up, or to the top for a pull-down.
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        AppDriver.settle(50);
        // Positive drags pull down (refresh). Negative drags pull up (next page).
        AppDriver.drag(a.findViewById(id), up ? -400 : 400);
        AppDriver.settle(1000);
    }

    private Dialog signDialog(MainActivity main) {
        main.findViewById(R.id.iv_sign).performClick();
        AppDriver.settle(1000);
        return ShadowDialog.getLatestDialog();
    }

    private static String texts(Dialog d) {
        return AppDriver.texts(d.getWindow().getDecorView());
    }

    /** The device's fix reaches ShellApplication, then banners, headlines, the five hot pictures
     *  (three in a row, then two) and the shops nearest first; a pull to refresh locates again and reloads. */
    @Test
    public void homePageAfterLocationFix() throws Exception {
        fix(31.33, 118.37);
        MainActivity main = home(true);
        // The fix has reached ShellApplication, which the distances are measured from.
        assertEquals(31.33, ShellApplication.getInstance().getLat(), 1e-9);
        assertEquals(118.37, ShellApplication.getInstance().getLon(), 1e-9);
        String screen = AppDriver.show(main, "home-located");
        assertTrue(screen, screen.contains("头条 | 夏天带娃游泳要注意的五件事 | 芜湖周末遛娃好去处盘点 | 更多"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter().getCount());
        for (int id : new int[]{R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04, R.id.iv_05}) {
            ImageView hot = (ImageView) main.findViewById(id);
            assertTrue("hot picture shown", hot.getWidth() > 0 && hot.getDrawable() != null);
        }
        // The loading dialog must be closed once the loads finish.
        assertTrue("the loading dialog is gone", !ShadowDialog.getLatestDialog().isShowing());
        List<String> rows = rows(list(main));
        // Seven shops are seeded.
        assertEquals(7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 877m | 芜湖市镜湖区中山路1号 | 美术 | 手工"));
        assertTrue(rows.get(6), rows.get(6).startsWith("欢乐岛亲子乐园 | 8.24km"));

        // the user has moved to the science lab's street: a pull to refresh locates again
        fix(31.372, 118.43);
        // Drags the home list itself down to refresh.
        AppDriver.drag(list(main), 400);
        AppDriver.settle(1500);
        assertEquals(31.372, ShellApplication.getInstance().getLat(), 1e-9);
        rows = rows(list(main));
        // The order follows the new fix: the lab, 819m away, is now nearest.
        assertTrue(rows.get(0), rows.get(0).startsWith("奇妙科学实验室 | 819m"));
        assertEquals(7, rows.size());

        // the banner's rotation thread ends with the screen
        Field field = HomeFragment.class.getDeclaredField("headerBannerView");
        field.setAccessible(true);
        Object banner = field.get(main.fragments.get(0));
        field = HeaderBannerView.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread rotation = (Thread) field.get(banner);
        assertTrue(rotation.isAlive());
        controller.pause().stop().destroy();
        // Gives the thread up to two seconds to end after destroy.
        rotation.join(2000);
        assertFalse(rotation.isAlive());
    }

    /** The home page's other branches. Unanswered, the permission request leaves the list empty (the start's
     *  empty home tab); refused, or without a fix, the shops come without distances; a failed load, then a pull
     *  to refresh, shows the distances. */
    @Test
    public void homeWithoutPermissionFixOrServer() {
        fix(31.33, 118.37);
        MainActivity main = home(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // While the request is unanswered, no shops load.
        assertEquals(0, rows(list(main)).size());
        // Both answers are denials, whatever else was asked for.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.settle(1000);
        List<String> rows = rows(list(main));
        assertEquals(7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 芜湖市镜湖区中山路1号"));
        // Refused, the app keeps latitude 0.0.
        assertEquals(0.0, ShellApplication.getInstance().getLat(), 0);
        // Destroyed so its banner thread ends before the next page is built. controller is
        // reassigned then.
        controller.pause().stop().destroy();

        // Permission granted but no fix at all.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        rows = rows(list(home(true)));
        assertEquals(7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 芜湖市镜湖区中山路1号"));
        controller.pause().stop().destroy();

        fix(31.33, 118.37);
        // Stopped before the page loads, so its first load fails with the network toast.
        server.stop();
        main = home(true);
        assertEquals("网络异常，请刷新重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list(main)).size());
        // A new server. A pull to refresh must then load the list with distances.
        server = AppDriver.server();
        AppDriver.drag(list(main), 400);
        AppDriver.settle(1500);
        rows = rows(list(main));
        assertEquals(7, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 877m"));
    }

    /** The daily sign-in dialog (URL_GETSIGN), signing (URL_SIGN), the server's record read back by reopening
     *  it, and the signed day marked; eight days in a row show a day count instead; the center tab shown again
     *  counts the coins; logged out gives the toast, also after a logout in the center tab (no dialog for the
     *  old user). */
    @Test
    public void dailySignIn() {
        // Only this test logs in. Others run as a guest.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", "1").putBoolean("isLogin", true).commit();
        fix(31.33, 118.37);
        MainActivity main = home(true);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
        tabs.getChildAt(4).performClick();
        AppDriver.settle(1000);
        TextView coins = (TextView) main.fragments.get(4).getView().findViewById(R.id.tv_coin);
        // User 1 is seeded with 120 coins.
        assertEquals("120", coins.getText().toString());
        tabs.getChildAt(0).performClick();
        Dialog d = signDialog(main);
        assertEquals("每日签到 | 今天 | 2天 | 3天 | 4天 | 5天 | 6天 | 7天 | 8天 | 签到 | 贝壳币规则 〉", texts(d));
        ViewGroup grid = (ViewGroup) d.findViewById(R.id.gridView);
        // Today's cell is not marked before signing.
        assertTrue(!grid.getChildAt(0).isActivated());
        d.findViewById(R.id.tv_reserve).performClick();
        AppDriver.settle(1000);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("每日签到 | 今天 | 2天 | 3天 | 4天 | 5天 | 6天 | 7天 | 8天 | 明日签到+2 | 贝壳币规则 〉", texts(d));
        assertTrue("today shows as signed", grid.getChildAt(0).isActivated() && !grid.getChildAt(1).isActivated());
        d.cancel();
        // the center tab shown again reloads the profile
        tabs.getChildAt(4).performClick();
        AppDriver.settle(1000);
        // 125 is the seeded 120 plus 5 from today's sign-in.
        assertEquals("125", coins.getText().toString());
        tabs.getChildAt(0).performClick();
        d = signDialog(main);
        // Reopened, the dialog rebuilds from the server's record.
        assertTrue(texts(d), texts(d).contains("8天 | 明日签到+2"));
        d.findViewById(R.id.tv_reserve).performClick();
        assertEquals("您今天已经签到过了，请明天再来!", ShadowToast.getTextOfLatestToast());
        d.cancel();

        // eight days in a row before today
        JSONArray signs = server.table("signs");
        // The history is replaced by eight days in a row ending yesterday.
        signs.clear();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 1; i <= 8; i++) {
            signs.add(new JSONObject().fluentPut("id", i).fluentPut("userId", 1)
                    .fluentPut("day", day.format(new Date(System.currentTimeMillis() - i * 24L * 3600 * 1000))));
        }
        d = signDialog(main);
        // Eight days in a row replace the day strip with a count.
        assertEquals("每日签到 | 您已经签到8天 | 签到 | 贝壳币规则 〉", texts(d));
        d.findViewById(R.id.tv_reserve).performClick();
        AppDriver.settle(1000);
        // After signing, the count is 9 and tomorrow's reward is +5.
        assertEquals("每日签到 | 您已经签到9天 | 明日签到+5 | 贝壳币规则 〉", texts(d));
        d.cancel();

        // logout in the center tab, then back to the home tab
        tabs.getChildAt(4).performClick();
        AppDriver.settle(1000);
        main.fragments.get(4).getView().findViewById(R.id.tv_login).performClick();
        // tv_call in the logout dialog confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_call).performClick();
        tabs.getChildAt(0).performClick();
        // Remembered, to prove no new dialog appears.
        d = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.iv_sign).performClick();
        AppDriver.settle(500);
        assertEquals("请先登录后再签到", ShadowToast.getTextOfLatestToast());
        assertEquals("no sign-in dialog for the old user", d, ShadowDialog.getLatestDialog());
    }

    /** The title opens SelectCityActivity type 1; the chosen city comes back into the title. */
    @Test
    public void cityChoiceIntoTitle() {
        MainActivity main = home(true);
        title(main).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        SelectCityActivity city = open(asked.intent, SelectCityActivity.class);
        assertEquals("〈 | 选择城市 | 取消 | 北京 | 上海 | 成都 | 杭州 | 苏州 | 西安 | 重庆 | 南京 | 广州 | 无锡 | 芜湖",
                AppDriver.texts(city));
        ListView cities = (ListView) city.findViewById(R.id.lv_city);
        // Position 3 is 杭州 (北京 0, 上海 1, 成都 2).
        cities.performItemClick(cities.getChildAt(3), 3, 3);
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        // The result is handed to MainActivity here.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
        assertEquals("杭州", title(main).getText().toString());
        // backing out keeps the title
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("杭州", title(main).getText().toString());
    }

    /** The search box to SearchActivity (hot words), a search to HotMerchatActivity's results, counted by the
     *  server as a hot word; an empty search gives its toast; a category tile opens SearchsActivity. */
    @Test
    public void searchAndCategoryTiles() {
        fix(31.33, 118.37);
        MainActivity main = home(true);
        main.findViewById(R.id.tv_edit).performClick();
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        SearchActivity search = open(toSearch, SearchActivity.class);
        assertEquals("返回 | 搜索 | 热门搜索 | 游泳 | 美术 | 英语 | 摄影 | 乐园", AppDriver.texts(search));
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty search starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search)).setText("游乐");
        search.findViewById(R.id.tv_search).performClick();
        HotMerchatActivity found = open(shadowOf(search).getNextStartedActivity(), HotMerchatActivity.class);
        // tv_collection carries the results page's title, here the search word.
        assertEquals("游乐", ((TextView) found.findViewById(R.id.tv_collection)).getText().toString());
        List<String> rows = rows(list(found, R.id.listView));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("欢乐岛亲子乐园 | 8.24km"));
        // the server stored the new word; a hot word searches too
        search = open(toSearch, SearchActivity.class);
        // The searched word is added to the hot words.
        assertEquals("返回 | 搜索 | 热门搜索 | 游泳 | 美术 | 英语 | 摄影 | 乐园 | 游乐", AppDriver.texts(search));
        ((ViewGroup) search.findViewById(R.id.flowLayout)).getChildAt(1).performClick();
        found = open(shadowOf(search).getNextStartedActivity(), HotMerchatActivity.class);
        rows = rows(list(found, R.id.listView));
        assertEquals(2, rows.size());
        assertTrue(rows.get(1), rows.get(1).startsWith("彩虹画室 | 2.26km"));

        AdapterView<?> tiles = (AdapterView<?>) main.findViewById(R.id.gv_operation);
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        SearchsActivity category = open(shadowOf(main).getNextStartedActivity(), SearchsActivity.class);
        assertTrue(AppDriver.texts(category), AppDriver.texts(category).contains("艺术培训"));
        rows = rows(list(category, R.id.lv_recommend));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 877m"));
    }

    /** Banner taps (web page, shop, activity), the five hot pictures (shop, activity, find list, articles of
     *  type 2, web page) and a headline (the article) open their screens, which show what was tapped. */
    @Test
    public void bannerHotPictureAndHeadlineTaps() {
        MainActivity main = home(true);
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
        // With the middle page current and the default limit of one offscreen page, all three
        // banner pages are attached.
        banner.setCurrentItem(1);
        AppDriver.settle(100);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Sorted keys and concatenated extras (null where absent) give one comparable line per
            // tap.
            opened.add(intent.getComponent().getShortClassName() + " " + new TreeSet<String>(intent.getExtras().keySet()) + " "
                    + intent.getStringExtra("id") + intent.getStringExtra("activity_id") + intent.getStringExtra("url"));
        }
        // Child order need not follow page order, so the lines are sorted.
        Collections.sort(opened);
        assertEquals(Arrays.asList(".activity.MerChantDtailActivity [activity_id] null1null",
                ".activity.MerChantDtailActivity [id] 1nullnull",
                ".activity.WebActivity [type, url] nullnullhttp://127.0.0.1:" + port() + "/share.html#/activity20170601"),
                opened);

        main.findViewById(R.id.iv_01).performClick();
        MerChantDtailActivity shop = open(shadowOf(main).getNextStartedActivity(), MerChantDtailActivity.class);
        assertTrue(AppDriver.texts(shop), AppDriver.texts(shop).contains("飞鱼游泳馆"));
        main.findViewById(R.id.iv_02).performClick();
        MerChantDtailActivity act = open(shadowOf(main).getNextStartedActivity(), MerChantDtailActivity.class);
        assertTrue(AppDriver.texts(act), AppDriver.texts(act).contains("夏日游泳挑战赛"));
        main.findViewById(R.id.iv_03).performClick();
        HotMerchatActivity find = open(shadowOf(main).getNextStartedActivity(), HotMerchatActivity.class);
        assertTrue(AppDriver.texts(find), AppDriver.texts(find).startsWith("〈 | 发现 | 报名中 | 亲子摄影开放日"));
        main.findViewById(R.id.iv_04).performClick();
        HostpotActivity articles = open(shadowOf(main).getNextStartedActivity(), HostpotActivity.class);
        assertTrue(AppDriver.texts(articles), AppDriver.texts(articles).contains("育儿"));
        assertTrue(AppDriver.texts(articles), AppDriver.texts(articles).contains("孩子学画画，几岁开始合适"));
        main.findViewById(R.id.iv_05).performClick();
        WebActivity web = open(shadowOf(main).getNextStartedActivity(), WebActivity.class);
        assertEquals("http://127.0.0.1:" + port() + "/share.html#/joinShell",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("its share is the page shown", "http://127.0.0.1:" + port() + "/share.html#/joinShell",
                ReflectionHelpers.getField(ReflectionHelpers.getField(web, "web"), "url"));

        main.findViewById(R.id.tv_news01).performClick();
        web = open(shadowOf(main).getNextStartedActivity(), WebActivity.class);
        assertTrue(AppDriver.texts(web), AppDriver.texts(web).contains("夏天带娃游泳要注意的五件事"));
        // The article page's URL ends in the headline's id, 1.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("1"));
    }

    private int port() {
        // The port comes from the app's host URL, so the expected links match whatever port the
        // server took.
        return android.net.Uri.parse(ShellApplication.getInstance().getURL_HOST()).getPort();
    }

    /** With two, then one hot picture, the hot header is built again (the fragment's view rebuilt) without
     *  reading pictures that aren't there; a slot without a picture opens nothing. */
    @Test
    public void fewHotPicturesWhenTheHomeViewIsRebuilt() {
        // Only hot pictures with id 7 or less remain.
        for (Iterator<Object> it = server.table("banners").iterator(); it.hasNext(); ) {
            JSONObject b = (JSONObject) it.next();
            if ("hotpic".equals(b.getString("place")) && b.getIntValue("id") > 7) {
                it.remove();
            }
        }
        MainActivity main = home(true);
        Fragment home = main.fragments.get(0);
        // Detach and attach rebuild the fragment's view, and with it the hot header, from the
        // smaller set.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        AppDriver.settle(1000);
        // A slot with no picture must start nothing.
        main.findViewById(R.id.iv_03).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.iv_02).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("activity_id"));

        // Drops the last banner row. The refresh below fetches the smaller set before the view is
        // rebuilt.
        server.table("banners").remove(server.table("banners").size() - 1);
        AppDriver.drag(list(main), 400);
        AppDriver.settle(1000);
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        AppDriver.settle(1000);
        main.findViewById(R.id.iv_02).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.iv_01).performClick();
        // With one picture left, slot 1 opens shop 2.
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    /** The "more merchants" footer opens HotMerchatActivity's merchant list, ten a page, nearest first;
     *  a pull up adds the next page, past the last page it says so, a pull down shows page one again. */
    @Test
    public void moreMerchantsFooterWithPaging() {
        JSONArray shops = server.table("shops");
        // Shops 8 to 12 copy shop 7 at latitude 31.5. For example, i = 8 gives longitude 118.45.
        // Larger i is farther, so they sort last in id order. Twelve shops make pages of ten and
        // two.
        for (int i = 8; i <= 12; i++) {
            shops.add(((JSONObject) shops.getJSONObject(6).clone()).fluentPut("id", i).fluentPut("name", "分店" + i)
                    .fluentPut("location", (118.37 + i / 100.0) + ",31.5"));
        }
        fix(31.33, 118.37);
        MainActivity main = home(true);
        ListView lv = list(main);
        // The last position is the footer.
        View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
        assertEquals("点击查看更多商家", AppDriver.texts(footer));
        footer.performClick();
        HotMerchatActivity more = open(shadowOf(main).getNextStartedActivity(), HotMerchatActivity.class);
        assertEquals("热门商家", ((TextView) more.findViewById(R.id.tv_collection)).getText().toString());
        List<String> rows = rows(list(more, R.id.listView));
        assertEquals(10, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("小贝壳美术馆 | 877m"));
        // Seven seeded shops then 分店8 and 分店9 put 分店10 tenth.
        assertTrue(rows.get(9), rows.get(9).startsWith("分店10 | "));

        pull(more, R.id.listView, true);
        rows = rows(list(more, R.id.listView));
        assertEquals(12, rows.size());
        assertTrue(rows.get(11), rows.get(11).startsWith("分店12 | "));
        pull(more, R.id.listView, true);
        // A third pull finds no page. The toast says so, and the list keeps its twelve rows.
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, rows(list(more, R.id.listView)).size());
        pull(more, R.id.listView, false);
        // A pull down reloads page one alone.
        assertEquals(10, rows(list(more, R.id.listView)).size());
    }
}
