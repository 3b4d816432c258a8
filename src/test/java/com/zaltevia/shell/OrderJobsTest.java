package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.HttpUtils;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.shell.activity.ApplyRefundActivity;
import com.zaltevia.shell.activity.CommentActivity;
import com.zaltevia.shell.activity.CommentSuccessActivity;
import com.zaltevia.shell.activity.ConfirmOrderActivity;
import com.zaltevia.shell.activity.FacePayActivity;
import com.zaltevia.shell.activity.LoginActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.MyCodeActivity;
import com.zaltevia.shell.activity.OrderActivity;
import com.zaltevia.shell.activity.OrderDetailsActivity;
import com.zaltevia.shell.activity.PayActivity;
import com.zaltevia.shell.activity.ShopDetailsActivity;
import com.zaltevia.shell.model.Order;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Orders and pay: the order form, payment (a stand-in: unpaid unless a test says
 * otherwise), face-to-face pay, the order tabs, order details and QR codes, refunds and comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Every test starts logged in as user 1.
        logIn("1", "13800000001");
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /** As LoginActivity stores a logged-in user. */
    private void logIn(String id, String phone) {
        // commit writes at once, so the activity built next already sees the login.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("phone", phone).putBoolean("isLogin", true).commit();
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets the activity's network replies arrive before the test reads any view.
        AppDriver.settle(1000);
        return a;
    }

    /** The screen the previous one started, built with exactly its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checking the class name first makes a wrong screen fail here with both names shown. A
        // null intent still throws before this.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return build(cls, next);
    }

    /** MainActivity, the center tab, and one of its order links. */
    private OrderActivity orders(int link) {
        MainActivity main = build(MainActivity.class, null);
        ((RadioGroup) main.findViewById(R.id.tabs_rg)).getChildAt(4).performClick();
        AppDriver.settle(1000);
        // Switching tabs may start activities of its own. Clearing them lets open() see only the
        // intent from the order link.
        shadowOf(main).clearNextStartedActivities();
        main.fragments.get(4).getView().findViewById(link).performClick();
        return open(main, OrderActivity.class);
    }

    /** The texts of the screen laid out tall enough to show every row. */
    private static String screen(Activity a) {
        View root = a.getWindow().getDecorView();
        // Robolectric lays out nothing by itself. Without this fixed 480x1600 pass the list has no
        // child views, and texts below the fold are missing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return AppDriver.texts(a);
    }

    private static ListView list(OrderActivity a, int tab) {
        return ((PullToRefreshSwipeMenuListView) a.fragments.get(tab).getView().findViewById(R.id.listview)).getRefreshableView();
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Header and footer rows are skipped, so only Order items are cast.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((Order) lv.getItemAtPosition(i)).getName());
        }
        return out;
    }

    /** Row i of the order list as shown (below the pull-to-refresh header). */
    private static ViewGroup row(ListView lv, int i) {
        screen((Activity) lv.getContext());
        // getChildAt counts only the views on screen, so the row index is shifted by the header
        // count and by the first visible position.
        return (ViewGroup) lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the first view showing the text (an action sheet's item). */
    private static boolean tap(View v, String text) {
        // Searches depth first and taps only the first match. Returns what performClick returns,
        // so false also means no click listener.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String decode(ImageView v) throws Exception {
        // Only works if the view holds a BitmapDrawable. Any other drawable throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // getPixels fills ARGB ints row by row, with the width as stride. That is the layout
        // RGBLuminanceSource reads.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The order as the server stored it. */
    private JSONObject stored(String key, Object value) {
        for (Object o : server.table("orders")) {
            // value is compared as a string, so an int id such as 1 matches a stored "1". Returns
            // null when nothing matches, which 427 relies on.
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String day(long millis) {
        // SimpleDateFormat uses the JVM's default time zone, so the expected day follows the zone
        // the tests run in.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /**
     * An activity's sign-up opens the order form with the first child filled in; an activity with no
     * purchase limit (limitbuy -1) counts up, down and as typed, then the order goes
     * to PayActivity.
     */
    @Test
    public void activitySignUpOrderToPay() {
        MerChantDtailActivity detail = build(MerChantDtailActivity.class,
                new Intent(app, MerChantDtailActivity.class).putExtra("activity_id", "2"));
        detail.findViewById(R.id.rl_reserve).performClick();
        ConfirmOrderActivity confirm = open(detail, ConfirmOrderActivity.class);
        assertTrue(screen(confirm), screen(confirm).contains("夏日游泳挑战赛 | 6-12岁 | ￥29 | 数量 | － | 1 | ＋ | 孩子信息 | 小米 | 女 | "
                + day(1520784000000L)));
        assertEquals(View.GONE, confirm.findViewById(R.id.tv_minbuy).getVisibility());
        confirm.findViewById(R.id.tv_add).performClick();
        confirm.findViewById(R.id.tv_add).performClick();
        // 3 × 29 = 87.
        assertEquals("3", text(confirm, R.id.et_count));
        assertEquals("￥87", text(confirm, R.id.tv_totalprice));
        type(confirm, R.id.et_count, "12");
        confirm.findViewById(R.id.tv_reduce).performClick();
        // 12 typed, then one less gives 11. 11 × 29 = 319.
        assertEquals("11", text(confirm, R.id.et_count));
        assertEquals("￥319", text(confirm, R.id.tv_totalprice));
        type(confirm, R.id.et_mark, "下午场");
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);

        PayActivity pay = open(confirm, PayActivity.class);
        // An activity order opens PayActivity with type 2.
        assertEquals(2, pay.getIntent().getIntExtra("type", 0));
        String tradeNo = pay.getIntent().getStringExtra("tradeNo");
        assertTrue(screen(pay).contains("贝壳号支付订单号-" + tradeNo + " | ￥319.0"));
        assertEquals("确认支付￥319.0", text(pay, R.id.tv_submit));
        JSONObject order = stored("tradeNo", tradeNo);
        assertEquals("activity", order.getString("type"));
        assertEquals(2, order.getIntValue("activityId"));
        assertEquals(11, order.getIntValue("quantity"));
        assertEquals(319.0, order.getDoubleValue("totalPrice"), 0.001);
        assertEquals(1, order.getIntValue("status"));
        // The stored phone comes from the login prefs, not from the form.
        assertEquals("小米|女|" + day(1520784000000L) + "|下午场|13800000001", order.getString("child_name") + "|"
                + order.getString("child_sex") + "|" + order.getString("child_birthday") + "|" + order.getString("desc")
                + "|" + order.getString("phone"));
    }

    /**
     * The form's rules: a capped activity stops at its cap, and the server refuses more than the account may still
     * buy; a shop item (ShopDetailsActivity's buy) starts at its minimum and the server refuses less; with no
     * child on the account the form asks for name, sex and birthday in turn.
     */
    @Test
    public void orderQuantityRulesAndChildFields() {
        MerChantDtailActivity detail = build(MerChantDtailActivity.class,
                new Intent(app, MerChantDtailActivity.class).putExtra("activity_id", "1"));
        detail.findViewById(R.id.rl_reserve).performClick();
        ConfirmOrderActivity confirm = open(detail, ConfirmOrderActivity.class);
        assertEquals("温馨提示:一个账户限购2张~", text(confirm, R.id.tv_minbuy));
        confirm.findViewById(R.id.tv_add).performClick();
        confirm.findViewById(R.id.tv_add).performClick();
        assertEquals("2", text(confirm, R.id.et_count));
        type(confirm, R.id.et_count, "5");
        // Typing above the cap of 2 puts the count back to 2. Then 2 × 39 = 78.
        assertEquals("over the cap goes back", "2", text(confirm, R.id.et_count));
        assertEquals("￥78", text(confirm, R.id.tv_totalprice));
        // user 1 already holds a ticket (order 4): two more pass the cap
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals("一个账户限购2张", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // With the count down to 1, the ticket already held plus this one makes 2, the cap, so the
        // order is accepted.
        confirm.findViewById(R.id.tv_reduce).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals(PayActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // a shop item with a minimum of 2, bought by user 4, who has no child on record
        logIn("4", "13800000004");
        // Index 2 of the goods table is the item with goods_id 3.
        RecommentHotModel goods = JSON.parseObject(server.table("goods").getJSONObject(2).toJSONString(), RecommentHotModel.class);
        ShopDetailsActivity shop = build(ShopDetailsActivity.class, new Intent(app, ShopDetailsActivity.class)
                .putExtra("goods_id", "3").putExtra("title", goods.getName()).putExtra("shopmodel", goods));
        shop.findViewById(R.id.tv_buy).performClick();
        confirm = open(shop, ConfirmOrderActivity.class);
        assertEquals("温馨提示:2份起售~", text(confirm, R.id.tv_minbuy));
        assertEquals("2", text(confirm, R.id.et_count));
        // The shop item starts at its minimum of 2, and 2 × 59 = 118.
        assertEquals("￥118", text(confirm, R.id.tv_totalprice));
        type(confirm, R.id.et_count, "1200");
        // Typing 1200, above 999, puts back the previous count of 2.
        assertEquals("over 999 goes back", "2", text(confirm, R.id.et_count));
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入孩子姓名", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.et_name, "乐乐");
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择孩子性别", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.tv_sex).performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男"));
        confirm.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择孩子出生日期", ShadowToast.getTextOfLatestToast());
        confirm.findViewById(R.id.tv_time).performClick();
        // This confirms the date picker with its default date, which the stored birthday at 287
        // expects to be today. A run that crosses midnight gives a different day.
        confirm.findViewById(R.id.btnSubmit).performClick();
        // This drops the count to 1, under the minimum of 2. The form lets it through, and the
        // refusal "2份起售" comes from the server.
        confirm.findViewById(R.id.tv_reduce).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals("2份起售", ShadowToast.getTextOfLatestToast());
        // Back at the minimum of 2, so the order goes through at 2 × 59 = 118.
        confirm.findViewById(R.id.tv_add).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("118.0", pay.getStringExtra("price"));
        JSONObject order = stored("tradeNo", pay.getStringExtra("tradeNo"));
        assertEquals("shop|3|2|乐乐|男|" + day(System.currentTimeMillis()), order.getString("type") + "|"
                + order.getString("goodsId") + "|" + order.getString("quantity") + "|" + order.getString("child_name")
                + "|" + order.getString("child_sex") + "|" + order.getString("child_birthday"));
    }

    /**
     * Payment (a stand-in): an unpaid order's pay button opens PayActivity; WeChat finds no app and Alipay
     * answers unpaid ("支付失败"), so the order stays unpaid and nothing follows. (The paid answer a test sets, then
     * CommentSuccessActivity and the order's details: ScreensTest.paidOrderShowsSuccessAndOpensItsDetails.)
     */
    @Test
    public void payWeChatAndAlipayAnswerUnpaid() {
        OrderActivity orders = orders(R.id.rl_fukuan);
        ListView lv = list(orders, 1);
        assertEquals(Collections.singletonList("少儿创意美术体验课"), names(lv));
        row(lv, 0).findViewById(R.id.tv_stutas).performClick();
        PayActivity pay = open(orders, PayActivity.class);
        assertTrue(screen(pay).contains("贝壳号支付订单号-S202406100001 | ￥99.0"));
        assertEquals("确认支付￥99.0", text(pay, R.id.tv_submit));

        pay.findViewById(R.id.tv_submit).performClick(); // WeChat, preselected
        AppDriver.settle(1000);
        assertNull(shadowOf(pay).getNextStartedActivity());
        // The WeChat attempt records paymentType 2 even though no app answers. Alipay records 1 at
        // 316.
        assertEquals(2, stored("tradeNo", "S202406100001").getIntValue("paymentType"));
        pay.findViewById(R.id.rl_zhifubao).performClick();
        pay.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(1, stored("tradeNo", "S202406100001").getIntValue("paymentType"));
        assertEquals("still unpaid", 1, stored("tradeNo", "S202406100001").getIntValue("status"));
    }

    /** Face-to-face pay (started by intent) asks for an amount, then the order goes to PayActivity. */
    @Test
    public void facePayAmountToPay() {
        FacePayActivity face = build(FacePayActivity.class, new Intent(app, FacePayActivity.class)
                .putExtra("name", "小贝壳美术馆").putExtra("shop_id", "1"));
        assertTrue(screen(face).contains("小贝壳美术馆 | 消费金额(元) | 孩子信息 | 小米 | 女"));
        face.findViewById(R.id.tv_pay).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(face, R.id.et_price, "0");
        face.findViewById(R.id.tv_pay).performClick();
        // "0" is refused with a second toast, whose text is not checked.
        assertEquals(2, ShadowToast.shownToastCount());
        type(face, R.id.et_price, ".");
        face.findViewById(R.id.tv_pay).performClick();
        assertEquals("a lone point is no amount", 3, ShadowToast.shownToastCount());
        type(face, R.id.et_price, "88.5");
        type(face, R.id.et_remark, "两节课");
        face.findViewById(R.id.tv_pay).performClick();
        AppDriver.settle(1000);
        PayActivity pay = open(face, PayActivity.class);
        assertEquals("确认支付￥88.5", text(pay, R.id.tv_submit));
        JSONObject order = stored("tradeNo", pay.getIntent().getStringExtra("tradeNo"));
        assertEquals("小贝壳美术馆|1|88.5|小米|两节课", order.getString("name") + "|" + order.getString("shopId") + "|"
                + order.getString("totalPrice") + "|" + order.getString("child_name") + "|" + order.getString("desc"));

        // the profile request failed: pay sends nothing
        server.stop();
        // Built while the server is down, so the profile request fails. The server is restarted
        // before pay, so only the profile is missing.
        face = build(FacePayActivity.class, face.getIntent());
        server = AppDriver.server();
        type(face, R.id.et_price, "88.5");
        face.findViewById(R.id.tv_pay).performClick();
        AppDriver.settle(500);
        assertNull(shadowOf(face).getNextStartedActivity());
    }

    /**
     * The order form without the profile: a birthday tap before its answer waits; its request
     * failing still builds the form; a user logged out at the start logs in from submit and orders with the phone
     * stored at login.
     */
    @Test
    public void orderFormWithoutProfile() {
        MerChantDtailActivity detail = build(MerChantDtailActivity.class,
                new Intent(app, MerChantDtailActivity.class).putExtra("activity_id", "2"));
        detail.findViewById(R.id.rl_reserve).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        // Clearing the prefs logs the user out. Stopping the server makes the profile request
        // fail.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
        server.stop();
        ActivityController<ConfirmOrderActivity> created = Robolectric.buildActivity(ConfirmOrderActivity.class, form).create();
        ConfirmOrderActivity confirm = created.get();
        // The birthday is tapped after create but before resume, so it comes before any profile
        // answer.
        confirm.findViewById(R.id.tv_time).performClick();
        created.start().resume().visible();
        AppDriver.settle(1000);
        server = AppDriver.server();
        assertTrue(screen(confirm), screen(confirm).contains("夏日游泳挑战赛 | 6-12岁 | ￥29"));
        type(confirm, R.id.et_name, "乐乐");
        confirm.findViewById(R.id.tv_sex).performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男"));
        confirm.findViewById(R.id.tv_time).performClick();
        confirm.findViewById(R.id.btnSubmit).performClick();
        confirm.findViewById(R.id.tv_submit).performClick();
        Intent login = shadowOf(confirm).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("1", "13800000001");
        // logIn runs first so the form reads the phone stored at login when this result comes
        // back.
        shadowOf(confirm).receiveResult(login, Activity.RESULT_OK, null);
        AppDriver.settle(1000);
        confirm.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals("13800000001|乐乐", stored("tradeNo", pay.getStringExtra("tradeNo")).getString("phone") + "|"
                + stored("tradeNo", pay.getStringExtra("tradeNo")).getString("child_name"));
    }

    /**
     * The center's five order links open OrderActivity on their tabs; a deletable order's swipe menu
     * deletes it on the server; a paid order has no menu; an unpaid row opens its shop, the others the details.
     */
    @Test
    public void orderTabsSwipeDeleteAndOpen() {
        int[] links = {R.id.rl_fukuan, R.id.rl_user, R.id.rl_pingjia, R.id.rl_tuikuan};
        String[] firsts = {"[少儿创意美术体验课]", "[游泳体验课(两人起)]", "[外教英语体验课]", "[美术十次课套餐, 夏日游泳挑战赛]"};
        for (int tab = 1; tab <= 4; tab++) {
            OrderActivity orders = orders(links[tab - 1]);
            assertEquals(((RadioGroup) orders.findViewById(R.id.tabs_rg)).getChildAt(tab).getId(),
                    ((RadioGroup) orders.findViewById(R.id.tabs_rg)).getCheckedRadioButtonId());
            assertEquals(firsts[tab - 1], names(list(orders, tab)).toString());
        }
        OrderActivity orders = orders(R.id.tv_more);
        ListView lv = list(orders, 0);
        assertEquals(6, names(lv).size());
        assertTrue(screen(orders).contains("少儿创意美术体验课 | 2024-06-"));
        // The pull-to-refresh header takes list position 0, so row 0 is item position 1.
        lv.performItemClick(row(lv, 0), 1, 0);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(MerChantDtailActivity.class.getName(), next.getComponent().getClassName());
        // An unpaid row opens its shop, not the order details.
        assertEquals("1", next.getStringExtra("id"));
        lv.performItemClick(row(lv, 1), 2, 0);
        next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S202406050002|83920174|1", next.getStringExtra("tradeNo") + "|" + next.getStringExtra("vCode")
                + "|" + next.getIntExtra("type", 0));

        // Child 1 of a row is its swipe menu. It has no buttons for a paid order and a single "删除"
        // for a deletable one.
        ViewGroup menu = (ViewGroup) row(lv, 1).getChildAt(1);
        assertEquals("a paid order has no delete menu", 0, menu.getChildCount());
        menu = (ViewGroup) row(lv, 0).getChildAt(1);
        assertEquals("删除", ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick(); // the button the swipe uncovers
        AppDriver.settle(1000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The row's own order is gone from the server table.
        assertNull(stored("tradeNo", "S202406100001"));
        assertEquals("游泳体验课(两人起)", names(lv).get(0));
        // a row recycled for the refunded order (days hidden) and back shows its days again
        View reused = row(lv, 0);
        // The refunded order's row hides tv_days. Binding that same view back to the first order
        // must make it visible again, or recycled rows keep the hidden state.
        lv.getAdapter().getView(lv.getHeaderViewsCount() + names(lv).indexOf("美术十次课套餐"), reused, lv);
        lv.getAdapter().getView(lv.getHeaderViewsCount(), reused, lv);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_days).getVisibility());
        // A fresh OrderActivity shows 5, so the delete was stored on the server and not only
        // dropped from the list.
        assertEquals(5, names(list(orders(R.id.tv_more), 0)).size());
    }

    /** Ten more orders of user 1 with the status, older than the seeded ones. */
    private void addOrders(int status) {
        for (int i = 1; i <= 10; i++) {
            // The ids 100 × status + i keep each status's batch apart, and the trade numbers
            // follow the ids.
            server.table("orders").add(new JSONObject().fluentPut("id", 100 * status + i).fluentPut("userId", 1)
                    .fluentPut("type", "shop").fluentPut("shopId", 1).fluentPut("goodsId", 1).fluentPut("name", "旧订单" + i)
                    .fluentPut("status", status).fluentPut("tradeNo", "T" + (100 * status + i)).fluentPut("createAt", 1700000000000L + i));
        }
    }

    /** Scrolled to its end, the tab's list pulled up (the next page). */
    private static void pullUp(OrderActivity a, int tab) {
        ListView lv = list(a, tab);
        // The list must sit at its last row for an upward drag to count as a pull-up that loads
        // the next page.
        lv.setSelection(lv.getCount() - 1);
        AppDriver.settle(50);
        // A negative drag pulls up and asks for the next page. The positive drag at 486 pulls down
        // and refreshes.
        AppDriver.drag(a.fragments.get(tab).getView().findViewById(R.id.listview), -400);
        AppDriver.settle(1000);
    }

    /** On each tab a pull-up that failed on the network is asked for again, no page skipped. */
    @Test
    public void failedPullUpAskedAgain() {
        addOrders(1);
        OrderActivity orders = orders(R.id.tv_more);
        for (int tab = 0; tab < 5; tab++) {
            // Tab 1 maps to status 1 and tab 4 to status 5. The all tab takes the status-1 orders
            // added at 458.
            int status = tab == 4 ? 5 : Math.max(tab, 1); // the refund tab lists statuses 5 and 6
            if (tab > 1) {
                addOrders(status);
            }
            ((RadioGroup) orders.findViewById(R.id.tabs_rg)).getChildAt(tab).performClick();
            AppDriver.settle(1000);
            // Every tab now holds more than ten orders, so exactly ten rows means the first page
            // is full and a second page is still to load.
            assertEquals(10, names(list(orders, tab)).size());
            server.stop();
            pullUp(orders, tab);
            assertEquals("网络异常，请刷新重试!", ShadowToast.getTextOfLatestToast());
            server = AppDriver.server();
            addOrders(status);
            pullUp(orders, tab);
            // The expected counts are the tab's seeded orders plus the first ten added: 6+10 on
            // the all tab, 1+10 on tabs 1 to 3, and 2+10 on the refund tab. The second addOrders
            // repeats the same ids and trade numbers, so the count stays the same if the failed
            // page is asked for again and no page is skipped.
            assertEquals("tab " + tab, tab == 0 ? 16 : tab == 4 ? 12 : 11, names(list(orders, tab)).size());
        }
    }

    /** An order deleted while a refresh is out, its reply coming after the refresh's, removes no other order. */
    @Test
    public void lateDeleteReplyRemovesNoOtherOrder() throws Exception {
        OrderActivity orders = orders(R.id.tv_more);
        ListView lv = list(orders, 0);
        row(lv, 0);
        // A copy of order 1 with a new id, trade number and later createAt, so the refresh lists
        // it at the top and shifts every older row down by one.
        server.table("orders").add(((JSONObject) stored("id", 1).clone()).fluentPut("id", 7)
                .fluentPut("name", "新下的订单").fluentPut("tradeNo", "S202406200007").fluentPut("createAt", 1718900000000L));
        AppDriver.drag(orders.fragments.get(0).getView().findViewById(R.id.listview), 400);
        while (HttpUtils.inFlight() > 0) {
            Thread.sleep(10); // the refresh's answer waits on the main thread, not run yet
        }
        ((ViewGroup) row(lv, 0).getChildAt(1)).getChildAt(0).performClick();
        while (HttpUtils.inFlight() > 0) {
            Thread.sleep(10);
        }
        AppDriver.settle(1000);
        assertTrue(names(lv).toString(), names(lv).contains("新下的订单"));
    }

    /**
     * A paid order opened from its tab shows its details and a QR code that decodes to its trade code;
     * MyCodeActivity (started by intent) shows the same.
     */
    @Test
    public void orderDetailsAndMyCodeQr() throws Exception {
        OrderActivity orders = orders(R.id.rl_user);
        ListView lv = list(orders, 2);
        lv.performItemClick(row(lv, 0), 1, 0);
        OrderDetailsActivity details = open(orders, OrderDetailsActivity.class);
        assertTrue(screen(details), screen(details).contains("交易码:83920174 | 当前状态:未验证 | 游泳体验课(两人起) | 5-14岁 | ￥59.0 | x2 | 合计 | ￥118.0"));
        assertTrue(screen(details).contains("S202406050002"));
        assertEquals("83920174", decode((ImageView) details.findViewById(R.id.iv_myCode)));

        MyCodeActivity code = build(MyCodeActivity.class, new Intent(app, MyCodeActivity.class)
                .putExtra("title", "外教英语体验课").putExtra("vCode", "51730288"));
        assertTrue(screen(code).contains("外教英语体验课 | 交易码:51730288"));
        assertEquals("51730288", decode((ImageView) code.findViewById(R.id.iv_myCode)));
    }

    /** A paid order's "申请退款" asks for a reason, then the refund is pending in the refund tab. */
    @Test
    public void refundFromToBeUsed() {
        OrderActivity orders = orders(R.id.rl_user);
        row(list(orders, 2), 0).findViewById(R.id.tv_stutas).performClick();
        ApplyRefundActivity refund = open(orders, ApplyRefundActivity.class);
        assertTrue(screen(refund).contains("游泳体验课(两人起) | 下单时间:"));
        assertTrue(screen(refund).contains("￥118.0 | 退款金额:￥118.0"));
        refund.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的退款说明", ShadowToast.getTextOfLatestToast());
        type(refund, R.id.et_message, "孩子生病，去不了");
        refund.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(refund.isFinishing());
        assertEquals("孩子生病，去不了", stored("tradeNo", "S202406050002").getString("refundReason"));
        orders = orders(R.id.rl_tuikuan);
        // The newly refunded order is listed first, ahead of the two seeded refund orders.
        assertEquals("[游泳体验课(两人起), 美术十次课套餐, 夏日游泳挑战赛]", names(list(orders, 4)).toString());
        assertTrue(screen(orders).contains("游泳体验课(两人起) | 2024-06-"));
        assertTrue(screen(orders).contains("￥118.0 | 处理中"));
    }

    /**
     * A used order's "评价得贝壳币" opens CommentActivity, which asks for a text; the stars and text are stored,
     * and once commented the order shows "已评价" in the orders CommentSuccessActivity leads to, and a second comment
     * on it is refused.
     */
    @Test
    public void commentAsksTextThenOrderCommentedOnce() {
        // The new comment is appended, so it will be found at index seeded.
        int seeded = server.table("comments").size();
        OrderActivity orders = orders(R.id.rl_pingjia);
        ListView lv = list(orders, 3);
        row(lv, 0).findViewById(R.id.tv_stutas).performClick();
        CommentActivity comment = open(orders, CommentActivity.class);
        assertTrue(screen(comment).contains("评价 | 外教英语体验课"));
        comment.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(comment, R.id.et_content, "外教很有趣");
        ((ViewGroup) comment.findViewById(R.id.ll_star)).getChildAt(3).performClick();
        comment.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        CommentSuccessActivity success = open(comment, CommentSuccessActivity.class);
        assertEquals("评价成功", text(success, R.id.tv_title));
        assertEquals("four stars", 4, server.table("comments").getJSONObject(seeded).getIntValue("score"));
        // Commenting moves the order to status 4.
        assertEquals(4, stored("tradeNo", "S202406010003").getIntValue("status"));
        success.findViewById(R.id.tv_order).performClick();
        OrderActivity all = open(success, OrderActivity.class);
        assertTrue(screen(all).contains("外教英语体验课 | 2024-06-"));
        assertTrue(screen(all).contains("￥49.0 | 已评价"));

        // the list still showing it: a second comment on the order is refused
        row(lv, 0).findViewById(R.id.tv_stutas).performClick();
        comment = open(orders, CommentActivity.class);
        type(comment, R.id.et_content, "再评一次");
        comment.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle(1000);
        assertEquals("该订单不能评价", ShadowToast.getTextOfLatestToast());
        assertEquals(seeded + 1, server.table("comments").size());
    }
}
