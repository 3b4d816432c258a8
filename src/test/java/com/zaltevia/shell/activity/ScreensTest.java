/*
 * Robolectric tests that open app screens through their real entry points. Each test builds the
 * calling activity and clicks the view that launches the next screen. It then rebuilds that screen
 * from the exact intent the caller started, so extras arrive as they would in the app. Server
 * answers land on a background thread, so await idles the main looper and polls a condition until
 * it holds. Login is seeded in shared preferences before an activity reads it, and
 * AppDriver.server and AppDriver.quiet bracket every test.
 */
package com.zaltevia.shell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alipay.sdk.app.PayTask;
import com.zaltevia.shell.AppDriver;
import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.adapter.SocialMainAdapter;
import com.zaltevia.shell.view.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * What only this class checks of some screens (About's version; a shop's map and settle-in form; the big image;
 * the end of a paid order), each opened from its caller in the app with that caller's extras, against
 * the backend replacement in-process (seed: user 1 with an unpaid order S202406100001; shop 3 uncertified).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void startServer() {
        AppDriver.server();
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /**
     * A condition polled by await; lambdas and method references such as settle::isFinishing
     * supply it.
     */
    interface Check {
        boolean ok();
    }

    /** Runs the main looper until the check holds (HTTP answers arrive from a background thread). */
    private static void await(Check check) {
        // The deadline is fixed once. Each pass idles the looper first, so callbacks queued by
        // answers that have arrived run before the check. The 20 ms sleep gives the background
        // thread time without spinning.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so the test fails instead of polling on.
                throw new RuntimeException(e);
            }
        }
    }

    private static void login(String id) {
        // commit writes synchronously, so the login flags are stored before the next activity is
        // built and reads them.
        ShellApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", id).putBoolean("isLogin", true).commit();
    }

    /** The activity the caller started last, built from the caller's own intent. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        // getNextStartedActivity removes the intent from the caller's queue, so a second call on
        // the same caller yields the activity started after it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist before the test reads
        // them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(View root, int id) {
        // The custom view wraps the real ListView, and getRefreshableView returns that inner list,
        // which holds the rows and the adapter.
        return ((PullToRefreshSwipeMenuListView) root.findViewById(id)).getRefreshableView();
    }

    private static ListAdapter adapter(ListView lv) {
        // ListView wraps its adapter when headers or footers are added. Unwrapping repeatedly
        // reaches the app's own adapter, whose items and getView the tests call directly.
        ListAdapter a = lv.getAdapter();
        while (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
        return a;
    }

    private static int rows(ListView lv) {
        // Returns -1 while no adapter is set, which matches no expected count, so await keeps
        // waiting. Otherwise header rows are subtracted: a count of 2 with one header gives 1.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static MainActivity mainOnTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).check(tab);
        // Idling lets work queued by the tab change run before callers read main.fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // ---- AboutActivity from the center tab ----

    @Test
    public void aboutShowsAppAndVersion() {
        MainActivity main = mainOnTab(R.id.tab_rb_center);
        main.fragments.get(4).getView().findViewById(R.id.rl_about).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertTrue(text(about, R.id.tv_version).startsWith(about.getString(R.string.app_name)));
    }

    // ---- a paid order: CommentSuccessActivity ----

    /** Payment ends in the Alipay stand-in; only this test's own answer makes it paid. */
    @Test
    public void paidOrderShowsSuccessAndOpensItsDetails() {
        login("1");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("type", 1)).setup().get();
        final ListView lv = list(orders.fragments.get(1).getView(), R.id.listview);
        await(() -> rows(lv) == 1);
        // The row view is built straight from the adapter rather than found among laid-out
        // children. Clicking its status label starts the pay screen.
        adapter(lv).getView(0, null, lv).findViewById(R.id.tv_stutas).performClick();
        PayActivity pay = next(orders, PayActivity.class);
        pay.findViewById(R.id.rl_zhifubao).performClick();
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        // The answer is set after choosing the Alipay row and before submit, so the payment that
        // submit triggers receives it.
        PayTask.setNextAnswerForTest(paid);
        pay.findViewById(R.id.tv_submit).performClick();
        final ShadowActivity shadowPay = shadowOf(pay);
        // peekNextStartedActivity leaves the intent queued, so next can still take it once payment
        // has finished in the background.
        await(() -> shadowPay.peekNextStartedActivity() != null);

        final CommentSuccessActivity success = next(pay, CommentSuccessActivity.class);
        assertEquals("支付成功", text(success, R.id.tv_title));
        success.findViewById(R.id.tv_order).performClick();
        final OrderDetailsActivity details = next(success, OrderDetailsActivity.class);
        // The null check lets polling continue safely until the details layout holds the order
        // number view.
        await(() -> details.findViewById(R.id.tv_orderno) != null
                && "S202406100001".equals(text(details, R.id.tv_orderno)));
    }

    // ---- an uncertified shop's MapActivity and MerchantSettledActivity ----

    @Test
    public void uncertifiedShopAddressOpensMapAsText() {
        final MerChantDtailActivity detail = Robolectric.buildActivity(MerChantDtailActivity.class, new Intent().putExtra("id", "3")).setup().get();
        // Waits for the shop details to load, so clicking the address passes real data to the map
        // screen.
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
        // The web view client is called directly with the join link instead of loading a page. It
        // must start MerchantSettledActivity carrying shop id 3 from the detail screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                ShellApplication.getInstance().getURL_HOST() + "share.html#/jumpNative_joinShell");
        final MerchantSettledActivity settle = next(web, MerchantSettledActivity.class);
        assertEquals("3", settle.getIntent().getStringExtra("shop_id"));
        // Submitting the empty form first shows that validation stops at the missing name.
        settle.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        ((EditText) settle.findViewById(R.id.et_name)).setText("奇妙科学实验室");
        ((EditText) settle.findViewById(R.id.et_contacts)).setText("王老师");
        ((EditText) settle.findViewById(R.id.et_phone)).setText("13900000003");
        ((EditText) settle.findViewById(R.id.et_address)).setText("芜湖市鸠江区万春路18号");
        settle.findViewById(R.id.tv_submit).performClick();
        // The screen finishes only after submission completes, so waiting on isFinishing lets the
        // background answer arrive before the toast is checked.
        await(settle::isFinishing);
        assertEquals("提交成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
    }

    // ---- BigImageActivity from a circle post's picture grid ----

    @Test
    public void postPictureOpensBigImageOnTappedPage() {
        final MainActivity main = mainOnTab(R.id.tab_rb_beike);
        final ListView lv = list(main.fragments.get(2).getView(), R.id.listview);
        // The feed loads four posts. The loop then takes the first post with at least two
        // comma-separated images; if no post has two, it runs past the last item.
        await(() -> rows(lv) == 4);
        SocialMainAdapter feed = (SocialMainAdapter) adapter(lv);
        int i = 0;
        while (feed.getItem(i).getImages() == null || feed.getItem(i).getImages().split(",").length < 2) i++;
        AdapterView<?> grid = (AdapterView<?>) feed.getView(i, null, lv).findViewById(R.id.myGrdView);
        // Position 1 is the second picture. That tap must put the pager on item 1 and label the
        // page "2/n" for n images, so three images give "2/3".
        grid.performItemClick(null, 1, 1);
        BigImageActivity big = next(main, BigImageActivity.class);
        assertEquals(1, ((ViewPager) big.findViewById(R.id.vp_image)).getCurrentItem());
        assertEquals("2/" + feed.getItem(i).getImages().split(",").length, text(big, R.id.tv_page));
    }
}
