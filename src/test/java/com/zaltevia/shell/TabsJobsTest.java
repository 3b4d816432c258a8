package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.SelectCityActivity;
import com.zaltevia.shell.activity.SocailDetailsActivity;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.adapter.SocialMainAdapter;
import com.zaltevia.shell.fragment.HotspotFragment;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The find, beike and hotspot tabs, run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TabsJobsTest {
    private MainActivity main;
    private ActivityController<MainActivity> controller;
    private BackendServer server;

    @Before
    public void setUp() {
        // Every test gets a fresh server from AppDriver; a test that stops it must assign the new
        // one to this field so later steps read the right tables.
        server = AppDriver.server();
        // setup() takes MainActivity through create, start and resume, so its first tab is already
        // showing when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        shadowOf(main).getNextStartedActivity(); // the home page's location permission request
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** The tab's view after tapping it and letting its first answer arrive. */
    private View tab(int i) {
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(i).performClick();
        AppDriver.settle(800);
        return main.fragments.get(i).getView();
    }

    private static ListView list(View tab, int id) {
        return ((PullToRefreshSwipeMenuListView) tab.findViewById(id)).getRefreshableView();
    }

    private static void touch(View v, int action, float y) {
        // Every event has x fixed at 10 and the same down and event time; only y moves, so the
        // list sees a purely vertical drag.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        // The event comes from MotionEvent's shared pool, so it is handed back once the view has
        // finished with it.
        e.recycle();
    }

    /** A user's pull on the list, dy pixels (negative: up, to load the next page); waits for the answer. */
    private static void pull(View tab, int id, float dy) {
        View v = tab.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 300);
        // Moving to the halfway point first means the pull view sees a gradual drag; with dy =
        // -600 the finger goes 300, 0, -300 and lifts at -300.
        touch(v, MotionEvent.ACTION_MOVE, 300 + dy / 2);
        touch(v, MotionEvent.ACTION_MOVE, 300 + dy);
        touch(v, MotionEvent.ACTION_UP, 300 + dy);
        AppDriver.settle(600);
    }

    /** Pulls up (scrolling the list to its end first, as a user's drags do) until the next page's answer shows. */
    private static void pullUp(View tab, int id) {
        // A next-page answer is detected by the toast count changing; the first pulls may only
        // scroll the list to its end.
        int toasts = ShadowToast.shownToastCount();
        // At most six pulls. If no new toast ever shows, all six still run and the caller's
        // assertions decide.
        for (int i = 0; i < 6 && ShadowToast.shownToastCount() == toasts; i++) {
            pull(tab, id, -600);
        }
    }

    private static int rows(ListView lv) {
        // ListView's adapter count includes header and footer views (the pull-to-refresh ones), so
        // only data rows remain.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Wrappers can be nested; unwrapping until none is left reaches the app's own adapter,
        // which the casts to SocialMainAdapter and Article need.
        while (a instanceof WrapperListAdapter) {
            a = ((WrapperListAdapter) a).getWrappedAdapter();
        }
        return a;
    }

    private <T extends Activity> T next(Activity caller, Class<T> type) {
        // This takes the intent off the shadow's queue. If nothing was started it is null and the
        // next line fails the test with a NullPointerException.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, intent).setup().get();
        AppDriver.settle(800);
        return next;
    }

    /** The activity list, a search by key, paging past the end, the city choice (type 2), a row to its detail. */
    @Test
    public void findTabSearchesPagesChoosesCityAndOpensActivity() throws Exception {
        View find = tab(1);
        ListView lv = list(find, R.id.lv_city);
        assertEquals(4, rows(lv));
        // no fix, no distances; the home page's fix arrives (as its listener stores it), a refresh shows them
        assertFalse(AppDriver.texts(main).contains("km"));
        // Without a stored position the rows show no distance; the values only reach the list
        // through the refresh below.
        ShellApplication.getInstance().setLat(31.33);
        ShellApplication.getInstance().setLon(118.37);
        // A positive dy pulls down, which refreshes page one rather than loading the next page.
        pull(find, R.id.lv_city, 600);
        assertTrue(AppDriver.texts(main), AppDriver.texts(main).contains("报名中 | 2.24km | 亲子摄影开放日"));
        ((EditText) find.findViewById(R.id.et_search)).setText("游泳");
        find.findViewById(R.id.iv_search).performClick();
        AppDriver.settle(800);
        assertEquals(1, rows(lv));
        assertTrue(AppDriver.texts(main).contains("夏日游泳挑战赛 | 25米自由泳趣味赛 | ￥29"));
        // The search leaves one row; pulling up must end with the no-more-data toast and keep that
        // row, not clear or duplicate it.
        pullUp(find, R.id.lv_city);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(lv));

        find.findViewById(R.id.tv_city).performClick();
        ShadowActivity.IntentForResult forCity = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, forCity.intent.getIntExtra("type", 0));
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, forCity.intent).setup().get();
        assertTrue(AppDriver.texts(city).contains("芜湖 | 镜湖区 | 弋江区"));
        ((ListView) city.findViewById(R.id.lv_city)).performItemClick(null, 1, 1);
        // The result is handed to MainActivity here, carrying the city screen's own result code
        // and intent.
        shadowOf(main).receiveResult(forCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("镜湖区", ((TextView) find.findViewById(R.id.tv_city)).getText().toString());

        lv.performItemClick(null, 1, 0);
        Activity detail = next(main, MerChantDtailActivity.class);
        assertEquals("2", detail.getIntent().getStringExtra("activity_id"));
        assertTrue(AppDriver.texts(detail).contains("夏日游泳挑战赛 | 25米自由泳趣味赛"));
    }

    /** The circle feed, a post opened, a like asks a logged-out user to log in, paging past the end. */
    @Test
    public void beikeTabOpensPostAndAsksLoginToLike() throws Exception {
        AppDriver.server().table("posts").getJSONObject(2).remove("content"); // a post of pictures only
        View beike = tab(2);
        ListView lv = list(beike, R.id.listview);
        assertEquals(4, rows(lv));
        SocialMainAdapter feed = (SocialMainAdapter) adapter(lv);
        // A post with no content field shows an empty text, not "null" or a crash.
        assertEquals("", ((TextView) feed.getView(2, null, lv).findViewById(R.id.tv_content)).getText().toString());
        View row = feed.getView(1, null, lv);
        // The user is logged out here, so the like starts LoginActivity instead of sending a
        // request.
        row.findViewById(R.id.tv_good_count).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A tap on the row itself opens the post, while a tap on the like count does not.
        row.performClick();
        Activity post = next(main, SocailDetailsActivity.class);
        assertEquals(2, post.getIntent().getIntExtra("circle_id", 0));
        String shownPost = AppDriver.texts(post);
        assertTrue(shownPost.contains("乐乐爸 | 辣爸") && shownPost.contains("有没有推荐的游泳教练？乐乐想学蛙泳。 | 共1条"));
        pullUp(beike, R.id.listview);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(4, rows(lv));

        // a post over 300 characters keeps its "...全部"
        StringBuilder text = new StringBuilder();
        // The sentence is 17 characters, so 18 appends give 306 characters, just past 300.
        while (text.length() <= 300) {
            text.append("今天带小米去画画，画了一只大鲸鱼。");
        }
        feed.getItem(0).setContent(text.toString());
        String shown = ((TextView) feed.getView(0, null, lv).findViewById(R.id.tv_content)).getText().toString();
        assertEquals(text + "...全部", shown);

        // logged in (read when the tab shows again): a like counts; user 1's unread reply raises the red point
        main.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", "1").commit();
        // Switching away and back is what makes the beike tab reread the login stored above.
        tab(3);
        tab(2);
        int likes = feed.getItem(0).getLikeQuantity();
        feed.getView(0, null, lv).findViewById(R.id.tv_good_count).performClick();
        AppDriver.settle(500);
        assertEquals(likes + 1, feed.getItem(0).getLikeQuantity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_point).getVisibility());
    }

    /** Articles with the banner, search, paging past the end; a row opens the article in WebActivity. */
    @Test
    public void hotspotTabSearchesPagesAndOpensArticle() throws Exception {
        View hot = tab(3);
        ListView lv = list(hot, R.id.listView);
        assertEquals(8, rows(lv));
        assertEquals(2, ((ViewPager) hot.findViewById(R.id.vp_banner)).getAdapter().getCount());
        // scrolling rows of every kind (text only, one, two and three pictures) recycles them
        pullUp(hot, R.id.listView);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(8, rows(lv));
        // a search after paging starts again from page 1
        EditText search = (EditText) hot.findViewById(R.id.et_search);
        search.setText("游泳");
        hot.findViewById(R.id.iv_sousuo).performClick();
        AppDriver.settle(800);
        assertEquals(1, rows(lv));
        View row = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("夏天带娃游泳要注意的五件事", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ((ViewGroup) row).getChildAt(0).performClick(); // the row's content in the swipe-menu row
        WebActivity web = next(main, WebActivity.class);
        assertEquals("1", web.getIntent().getStringExtra("hot_article_id"));
        assertTrue(AppDriver.texts(web).startsWith("〈 | 详情 | 收藏 | 分享"));
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("hotArticle?article_id=1"));

        // With the search cleared, the pull-up and the tv_hot tap must bring back the full first
        // page of eight rows.
        search.setText("");
        pullUp(hot, R.id.listView);
        hot.findViewById(R.id.tv_hot).performClick();
        AppDriver.settle(800);
        assertEquals(8, rows(lv));
        // four pictures take the three-picture row
        Article article = (Article) adapter(lv).getItem(0);
        article.setTitleImage(article.getTitleImage() + ",a.png,b.png,c.png");
        // A null convertView makes the adapter build a new row, so the layout it picks follows the
        // four-picture title image.
        View four = adapter(lv).getView(0, null, lv);
        assertEquals(View.VISIBLE, four.findViewById(R.id.iv_03).getVisibility());
    }

    /** The threads running HotspotFragment's code (its banner's auto-scroll loop). */
    private static Set<Thread> bannerThreads() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // A prefix match also catches inner and anonymous classes (names like
                // HotspotFragment$1). A thread with several matching frames is counted once, since
                // this is a set.
                if (frame.getClassName().startsWith(HotspotFragment.class.getName())) {
                    threads.add(t.getKey());
                }
            }
        }
        return threads;
    }

    /** A failed pull-up asks the same page again; the banner's thread ends with MainActivity; an answer
     *  arriving after MainActivity is gone is dropped. */
    @Test
    public void hotspotPageAgainAfterFailureAndBannerThreadEnds() throws Exception {
        // Threads of this kind may already exist; they are subtracted below so only the one
        // started by this MainActivity is checked.
        Set<Thread> before = bannerThreads();
        View hot = tab(3);
        ListView lv = list(hot, R.id.listView);
        // With the server stopped, the pull-up fails and must leave the page number where it was.
        server.stop();
        pullUp(hot, R.id.listView);
        assertEquals("网络异常，请刷新重试!", ShadowToast.getTextOfLatestToast());
        server = AppDriver.server();
        JSONArray articles = server.table("articles");
        // Four more articles, ids 100 to 103, give the retried request rows to return.
        for (int i = 0; i < 4; i++) {
            articles.add(new JSONObject(articles.getJSONObject(i)).fluentPut("id", 100 + i));
        }
        pullUp(hot, R.id.listView);
        // Rows appear only if the retry asks for the page the failed pull asked for.
        assertEquals(10, rows(lv));

        Set<Thread> started = bannerThreads();
        started.removeAll(before);
        assertEquals(1, started.size());
        controller.pause().stop().destroy();
        Thread banner = started.iterator().next();
        // The join waits at most three seconds; the assertion below fails if the loop outlives
        // MainActivity.
        banner.join(3000);
        assertFalse(banner.isAlive());

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // Startup answers arrive before the lock is taken, so only the tab's own request is held.
        AppDriver.settle(800);
        // The tap and the destroy both happen while the lock is held, so the tab's answer is
        // ordered after the destroy. The settle below delivers it, and the test passes if that
        // breaks nothing.
        synchronized (server) { // the server answers once MainActivity is gone
            ((RadioGroup) left.get().findViewById(R.id.tabs_rg)).getChildAt(3).performClick();
            left.pause().stop().destroy();
        }
        AppDriver.settle(800);
    }
}
