package com.zaltevia.shell.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.FragmentTabAdapter;
import com.zaltevia.shell.model.ModelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The app's own views and adapters, driven the way their screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private static final int CONTAINER = 0x7f0f0001;

    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags the view by dy pixels (negative = up). */
    private static void drag(View v, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, 200);
        touch(v, MotionEvent.ACTION_MOVE, 200 + dy / 2);
        touch(v, MotionEvent.ACTION_MOVE, 200 + dy);
        touch(v, MotionEvent.ACTION_UP, 200 + dy);
    }

    // ---- FragmentTabAdapter, as MainActivity (boolean) and OrderActivity (start index) use it ----

    private static class Tabs {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final RadioGroup rgs = new RadioGroup(activity);
        final List<Fragment> fragments = new ArrayList<>();
        final List<Integer> reported = new ArrayList<>();

        Tabs() {
            LinearLayout root = new LinearLayout(activity);
            FrameLayout container = new FrameLayout(activity);
            container.setId(CONTAINER);
            for (int i = 0; i < 5; i++) {
                RadioButton rb = new RadioButton(activity);
                rb.setId(View.generateViewId());
                rgs.addView(rb);
                fragments.add(new Fragment());
            }
            root.addView(rgs);
            root.addView(container);
            activity.setContentView(root);
        }

        FragmentTabAdapter listen(FragmentTabAdapter adapter) {
            adapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
                @Override
                public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                    super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
                    assertEquals(radioGroup.getChildAt(index).getId(), checkedId);
                    reported.add(index);
                }
            });
            ShadowLooper.idleMainLooper();
            return adapter;
        }

        boolean shown(int i) {
            Fragment f = fragments.get(i);
            return f.isAdded() && !f.isHidden();
        }
    }

    @Test
    public void tabAdapterShowsOnlyTheCheckedTabsFragmentAndReportsTheIndex() {
        Tabs t = new Tabs();
        t.listen(new FragmentTabAdapter(t.activity, t.fragments, CONTAINER, t.rgs, 2));
        assertTrue(t.shown(2));
        assertTrue(((RadioButton) t.rgs.getChildAt(2)).isChecked());
        assertTrue(t.reported.isEmpty());

        ((RadioButton) t.rgs.getChildAt(4)).setChecked(true);
        assertTrue(t.shown(4));
        assertFalse(t.shown(2));
        assertTrue(t.fragments.get(2).isHidden());
        ((RadioButton) t.rgs.getChildAt(2)).setChecked(true);
        assertTrue(t.shown(2));
        assertFalse(t.shown(4));
        assertEquals(Arrays.asList(4, 2), t.reported);
        assertFalse(t.fragments.get(0).isAdded());
    }

    @Test
    public void tabAdapterFromActivityStartsOnTheSecondTab() {
        Tabs t = new Tabs();
        t.listen(new FragmentTabAdapter(t.activity, t.fragments, CONTAINER, t.rgs, true));
        assertTrue(t.shown(1));
        assertFalse(t.fragments.get(0).isAdded());
        Tabs u = new Tabs();
        u.listen(new FragmentTabAdapter(u.activity, u.fragments, CONTAINER, u.rgs, false));
        assertTrue(u.shown(0));
    }

    // ---- TimePickerView, set up as SplashActivity / ConfirmOrderActivity do ----

    private static TimePickerView picker(Activity activity, final Date[] picked, Date time) {
        TimePickerView pvTime = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
        pvTime.setTime(time);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                picked[0] = date;
            }
        });
        pvTime.show();
        return pvTime;
    }

    private static Date date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTime();
    }

    @Test
    public void timePickerReturnsTheDateDialledOnItsWheels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] picked = new Date[1];
        picker(activity, picked, date(2020, 1, 31));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int item = (int) (40 * activity.getResources().getDisplayMetrics().density);

        // month up one: February 2020 has 29 days, so day 31 becomes 29
        drag(content.findViewById(R.id.month), -(item + 2));
        // year back one: February 2019 has 28 days
        drag(content.findViewById(R.id.year), item + 2);
        // three days on from the last day: the wheel stops at its end (not cyclic)
        drag(content.findViewById(R.id.day), -(3 * item + 2));
        content.findViewById(R.id.btnSubmit).performClick();
        assertEquals(date(2019, 2, 28), picked[0]);

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnSubmit));
    }

    @Test
    public void timePickerClosedOutsideOrCancelledGivesNoDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] picked = new Date[1];
        TimePickerView pvTime = picker(activity, picked, new Date());
        View content = activity.findViewById(android.R.id.content);
        content.findViewById(R.id.content_container).performClick();
        assertTrue(content.findViewById(R.id.btnCancel).isShown());
        ((View) content.findViewById(R.id.content_container).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnCancel));
        pvTime.show();
        content.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnCancel));
        assertNull(picked[0]);
    }

    // ---- Home page: the category grid and pull to refresh; the action sheet of the forms ----

    @Test
    public void categoryTileOpensItsShopListWithIdAndTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(activity);
        new HeaderOperationView(activity).fillView(ModelUtil.getOperationData(), lv);
        lv.setAdapter(new ArrayAdapter<String>(activity, 0));
        GridView grid = (GridView) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
        assertEquals(8, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zaltevia.shell.activity.SearchsActivity", intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals("科学实验", intent.getStringExtra("title"));
    }

    @Test
    public void pullingTheHomeListPastTheThresholdRefreshesUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmoothListView lv = new SmoothListView(activity, null);
        final int[] refreshes = new int[1];
        lv.setSmoothListViewListener(new SmoothListView.ISmoothListViewListener() {
            @Override
            public void onRefresh() {
                refreshes[0]++;
            }

            @Override
            public void onLoadMore() {
            }
        });
        lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a"}));
        activity.setContentView(lv);
        int threshold = (int) (60 * activity.getResources().getDisplayMetrics().density);
        View header = ((ViewGroup) ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv)).getChildAt(0);

        drag(lv, threshold);          // half the pull: not enough
        assertEquals(0, refreshes[0]);
        assertEquals(0, header.getLayoutParams().height);
        drag(lv, 3 * threshold);
        assertEquals(1, refreshes[0]);
        assertEquals(threshold, header.getLayoutParams().height);
        drag(lv, 3 * threshold);      // no second refresh while one runs
        assertEquals(1, refreshes[0]);
        lv.stopRefresh();
        assertEquals(0, header.getLayoutParams().height);
    }

    @Test
    public void actionSheetItemCallsItsOwnListenerAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        ActionSheetDialog sheet = new ActionSheetDialog(activity).builder().setTitle("选择性别")
                .setCancelable(true).setCanceledOnTouchOutside(true);
        for (final String sex : new String[]{"男", "女"}) {
            sheet.addSheetItem(sex, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    taps.add(sex + which);
                }
            });
        }
        sheet.show();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.ll_content);
        items.getChildAt(1).performClick();
        assertEquals(Arrays.asList("女2"), taps);
        assertFalse(dialog.isShowing());
        assertSame(dialog, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
