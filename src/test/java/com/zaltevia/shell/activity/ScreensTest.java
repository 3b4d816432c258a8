package com.zaltevia.shell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.UMShareAPI;
import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.AppDriver;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.SocialMainAdapter;
import com.zaltevia.shell.fragment.HotspotFragment;
import com.zaltevia.shell.fragment.ListFragment;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The screens issue 6 added, each opened from its first-commit caller with that caller's extras, against the
 * backend replacement in-process (seed: user 1 贝壳妈妈 with an unread reply on post 1, a collected activity and a
 * used order S202406010003 of shop 4; shop 3 uncertified).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void startServer() {
        AppDriver.server();
    }

    interface Check {
        boolean ok();
    }

    /** Runs the main looper until the check holds (HTTP answers arrive from a background thread). */
    private static void await(Check check) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void login(String id) {
        ShellApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", id).putBoolean("isLogin", true).commit();
    }

    private static String userId() {
        return ShellApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
    }

    /** The activity the caller started last, built from the caller's own intent. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(View root, int id) {
        return ((PullToRefreshSwipeMenuListView) root.findViewById(id)).getRefreshableView();
    }

    private static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        while (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a;
    }

    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A request of the test's own to the backend replacement, to read back what a screen stored. */
    private static JSONObject api(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ShellApplication.getInstance().getURL_HOST() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JSON.parseObject(s.useDelimiter("\\A").next());
        }
    }

    private static MainActivity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).check(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // ---- MainActivity's tabs 2 and 3 ----

    @Test
    public void beikeTabShowsCircleFeedLikesOpensMyPostsAndRaisesRedPoint() {
        login("1");
        final MainActivity main = mainOnTab(R.id.tab_rb_beike);
        final View tab = main.fragments.get(2).getView();
        final ListView lv = list(tab, R.id.listview);
        await(() -> rows(lv) == 4 && main.findViewById(R.id.tv_point).getVisibility() == View.VISIBLE);
        SocialMainAdapter feed = (SocialMainAdapter) adapter(lv);
        int i = 0;
        while (feed.getItem(i).isLikes()) i++;
        final CicileModel post = feed.getItem(i);
        final int likes = post.getLikeQuantity();
        feed.getView(i, null, lv).findViewById(R.id.tv_good_count).performClick();
        await(() -> post.isLikes() && post.getLikeQuantity() == likes + 1);

        tab.findViewById(R.id.tv_my).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotspotIsTabThreeWithArticles() {
        MainActivity main = mainOnTab(R.id.tab_rb_hot);
        Fragment hot = main.fragments.get(3);
        assertTrue(hot instanceof HotspotFragment);
        final ListView lv = list(hot.getView(), R.id.listView);
        await(() -> rows(lv) > 1);
    }

    // ---- LoginActivity ----

    @Test
    public void loginByPhoneCodeReturnsOkToWaitingCaller() {
        Activity post = Robolectric.buildActivity(SocailDetailsActivity.class, new Intent().putExtra("circle_id", 1)).setup().get();
        post.findViewById(R.id.tv_likes).performClick();
        ShadowActivity.IntentForResult request = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(2, request.intent.getIntExtra("type", 0));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000002");
        login.findViewById(R.id.tv_time).performClick();
        await(() -> text(login, R.id.et_code).length() == 6);
        login.findViewById(R.id.tv_login).performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("2", userId());

        shadowOf(post).receiveResult(request.intent, Activity.RESULT_OK, null);
        post.findViewById(R.id.tv_likes).performClick();
        assertNull(shadowOf(post).getNextStartedActivityForResult());
    }

    @Test
    public void loginRefusesWrongCodeAndSendsUnboundPlatformUserToBindPhone() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_code)).setText("000000");
        login.findViewById(R.id.tv_login).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", userId());

        // Umeng sign-in stand-in: no WeChat app here
        login.findViewById(R.id.tv_weixin).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"));

        Map<String, String> platform = new HashMap<String, String>();
        platform.put("uid", "wx-42");
        platform.put("screen_name", "微信妈妈");
        platform.put("iconurl", "http://127.0.0.1/a.png");
        platform.put("gender", "女");
        UMShareAPI.succeedNextForTest(platform);
        login.findViewById(R.id.tv_weixin).performClick();
        await(login::isFinishing);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("weixin", bind.getStringExtra("platform"));
        assertEquals("wx-42", ((Map<?, ?>) bind.getSerializableExtra("data")).get("uid"));
    }

    // ---- from the center tab: PersonalActivity, AboutActivity ----

    @Test
    public void personalEditsNicknameAndChildrenAndSaves() throws Exception {
        login("1");
        final MainActivity main = mainOnTab(R.id.tab_rb_center);
        final View tab = main.fragments.get(4).getView();
        await(() -> "贝壳妈妈".equals(text(tab, R.id.tv_user)));
        tab.findViewById(R.id.rl_userdate).performClick();
        final PersonalActivity personal = next(main, PersonalActivity.class);
        assertEquals("贝壳妈妈", text(personal, R.id.et_nickname));
        ((EditText) personal.findViewById(R.id.et_nickname)).setText("小米妈妈");
        personal.findViewById(R.id.tv_add).performClick();
        ListView children = (ListView) personal.findViewById(R.id.lv_child);
        assertEquals(2, children.getAdapter().getCount());
        ((EditText) children.getAdapter().getView(1, null, children).findViewById(R.id.et_childname)).setText("小豆");
        personal.findViewById(R.id.tv_save).performClick();
        await(personal::isFinishing);

        JSONObject user = api(Api.URL_GET_USERINFOR, "id=1").getJSONObject("data");
        assertEquals("小米妈妈", user.getString("nickname"));
        assertEquals("小米", user.getJSONArray("child").getJSONObject(0).getString("name"));
        assertEquals("小豆", user.getJSONArray("child").getJSONObject(1).getString("name"));
    }

    @Test
    public void aboutShowsAppAndVersion() {
        MainActivity main = mainOnTab(R.id.tab_rb_center);
        main.fragments.get(4).getView().findViewById(R.id.rl_about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertTrue(text(about, R.id.tv_version).startsWith(about.getString(R.string.app_name)));
    }

    // ---- SearchActivity from the home tab ----

    @Test
    public void searchHotWordOpensMerchantResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.fragments.get(0).getView().findViewById(R.id.tv_edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        final TagFlowLayout words = (TagFlowLayout) search.findViewById(R.id.flowLayout);
        await(() -> words.getChildCount() > 0);
        assertEquals("游泳", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(0).performClick();

        HotMerchatActivity results = next(search, HotMerchatActivity.class);
        assertEquals("游泳", results.getIntent().getStringExtra("key"));
        final ListView lv = list(results.getWindow().getDecorView(), R.id.listView);
        await(() -> rows(lv) == 1);
    }

    // ---- CommentActivity and CommentSuccessActivity from the orders ----

    @Test
    public void commentFromOrderToCommentThenSuccess() throws Exception {
        login("1");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("type", 3)).setup().get();
        final ListView lv = list(orders.fragments.get(3).getView(), R.id.listview);
        await(() -> rows(lv) == 1);
        adapter(lv).getView(0, null, lv).findViewById(R.id.tv_stutas).performClick();
        final CommentActivity comment = next(orders, CommentActivity.class);
        assertEquals("S202406010003", comment.getIntent().getStringExtra("tradeNo"));
        ((LinearLayout) comment.findViewById(R.id.ll_star)).getChildAt(3).performClick();
        ((EditText) comment.findViewById(R.id.et_content)).setText("老师很好");
        comment.findViewById(R.id.tv_submit).performClick();
        await(comment::isFinishing);

        CommentSuccessActivity success = next(comment, CommentSuccessActivity.class);
        assertEquals("评价成功", text(success, R.id.tv_title));
        JSONObject mine = api(Api.URL_MY_COMMENT, "user_id=1").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(4, mine.getIntValue("score"));
        assertEquals("老师很好", mine.getString("content"));
        success.findViewById(R.id.tv_order).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    /** Payment ends in the Alipay stand-in; only this test's own answer makes it paid. */
    @Test
    public void paidOrderShowsSuccessAndOpensItsDetails() {
        login("1");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("type", 1)).setup().get();
        final ListView lv = list(orders.fragments.get(1).getView(), R.id.listview);
        await(() -> rows(lv) == 1);
        adapter(lv).getView(0, null, lv).findViewById(R.id.tv_stutas).performClick();
        PayActivity pay = next(orders, PayActivity.class);
        pay.findViewById(R.id.rl_zhifubao).performClick();
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        PayTask.setNextAnswerForTest(paid);
        pay.findViewById(R.id.tv_submit).performClick();
        final ShadowActivity shadowPay = shadowOf(pay);
        await(() -> shadowPay.peekNextStartedActivity() != null);

        final CommentSuccessActivity success = next(pay, CommentSuccessActivity.class);
        assertEquals("支付成功", text(success, R.id.tv_title));
        success.findViewById(R.id.tv_order).performClick();
        final OrderDetailsActivity details = next(success, OrderDetailsActivity.class);
        await(() -> details.findViewById(R.id.tv_orderno) != null
                && "S202406100001".equals(text(details, R.id.tv_orderno)));
    }

    // ---- ActiveFragment, CollectionActivity's second tab ----

    @Test
    public void collectedActivitiesListAndSwipeUncollect() throws Exception {
        login("1");
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class, new Intent().putExtra("type", "1")).setup().get();
        collection.findViewById(R.id.activeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView lv = list(collection.fragments.get(1).getView(), R.id.listview);
        await(() -> rows(lv) == 1);
        ViewGroup row = (ViewGroup) ((WrapperListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
        assertEquals("周末亲子绘画派对", text(row, R.id.tv_title));
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick(); // the swipe menu's delete item
        await(() -> rows(lv) == 0);
        assertEquals(0, api(Api.URL_COLLECTIONACTIVITY, "user_id=1").getJSONObject("data").getJSONArray("list").size());
    }

    // ---- shop details: ListFragment (certified), MapActivity and MerchantSettledActivity (uncertified) ----

    @Test
    public void certifiedShopFrontPageFadesTitleAndOpensDetails() {
        final MerChantDtailActivity detail = Robolectric.buildActivity(MerChantDtailActivity.class, new Intent().putExtra("id", "1")).setup().get();
        await(() -> detail.getSupportFragmentManager().findFragmentById(R.id.slidedetails_front) != null
                && detail.getSupportFragmentManager().findFragmentById(R.id.slidedetails_front).getView() != null);
        Fragment front = detail.getSupportFragmentManager().findFragmentById(R.id.slidedetails_front);
        assertTrue(front instanceof ListFragment);
        View page = front.getView();
        assertEquals("小贝壳美术馆", text(page, R.id.tv_name));
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        assertEquals(0f, title.getAlpha(), 0f);
        ScrollView scroll = (ScrollView) page.findViewById(R.id.scrollView);
        scroll.scrollTo(0, page.findViewById(R.id.iv_image).getHeight() / 2);
        assertTrue(title.getAlpha() > 0f && title.getAlpha() < 1f);

        page.findViewById(R.id.tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(detail.findViewById(R.id.slidedetails_front).getTop() < 0); // the front page slid away
    }

    @Test
    public void uncertifiedShopAddressOpensMapAsText() {
        final MerChantDtailActivity detail = Robolectric.buildActivity(MerChantDtailActivity.class, new Intent().putExtra("id", "3")).setup().get();
        await(() -> detail.findViewById(R.id.tv_place) != null && text(detail, R.id.tv_place).length() > 0);
        detail.findViewById(R.id.tv_place).performClick();
        MapActivity map = next(detail, MapActivity.class);
        assertEquals("芜湖市鸠江区万春路18号", text(map, R.id.tv_address));
        assertEquals("经度 118.435，纬度 31.378", text(map, R.id.tv_location));
    }

    @Test
    public void settleInFromCooperatePageSubmitsForm() throws Exception {
        final MerChantDtailActivity detail = Robolectric.buildActivity(MerChantDtailActivity.class, new Intent().putExtra("id", "3")).setup().get();
        await(() -> detail.findViewById(R.id.tv_merchant) != null);
        detail.findViewById(R.id.tv_merchant).performClick();
        WebActivity web = next(detail, WebActivity.class);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                ShellApplication.getInstance().getURL_HOST() + "share.html#/jumpNative_joinShell");
        final MerchantSettledActivity settle = next(web, MerchantSettledActivity.class);
        assertEquals("3", settle.getIntent().getStringExtra("shop_id"));
        settle.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        ((EditText) settle.findViewById(R.id.et_name)).setText("奇妙科学实验室");
        ((EditText) settle.findViewById(R.id.et_contacts)).setText("王老师");
        ((EditText) settle.findViewById(R.id.et_phone)).setText("13900000003");
        ((EditText) settle.findViewById(R.id.et_address)).setText("芜湖市鸠江区万春路18号");
        settle.findViewById(R.id.tv_submit).performClick();
        await(settle::isFinishing);
        assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
    }

    // ---- BigImageActivity from a circle post's picture grid ----

    @Test
    public void postPictureOpensBigImageOnTappedPage() {
        final MainActivity main = mainOnTab(R.id.tab_rb_beike);
        final ListView lv = list(main.fragments.get(2).getView(), R.id.listview);
        await(() -> rows(lv) == 4);
        SocialMainAdapter feed = (SocialMainAdapter) adapter(lv);
        int i = 0;
        while (feed.getItem(i).getImages() == null || feed.getItem(i).getImages().split(",").length < 2) i++;
        AdapterView<?> grid = (AdapterView<?>) feed.getView(i, null, lv).findViewById(R.id.myGrdView);
        grid.performItemClick(null, 1, 1);
        BigImageActivity big = next(main, BigImageActivity.class);
        assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_image)).getCurrentItem());
        assertEquals("2/" + feed.getItem(i).getImages().split(",").length, text(big, R.id.tv_page));
    }
}
