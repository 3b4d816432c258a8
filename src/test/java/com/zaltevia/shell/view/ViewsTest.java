/*
 * Drives the app's TimePickerView inside a bare Robolectric activity, set up by the picker helper
 * with a year-month-day type, a range of the last fifty years, non-cyclic wheels and a cancelable
 * outside area. The first test drags the month, year and day wheels to check that the day is
 * clamped to each month's length, then submits. The second checks that tapping outside or pressing
 * cancel closes the picker without calling the select listener. Both idle the main looper for a
 * second before checking that the picker's buttons are gone.
 */
package com.zaltevia.shell.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zaltevia.shell.AppDriver;
import com.zaltevia.shell.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

/** The birthday picker's rules (the app's forms only take its first date), set up as its screens set it up. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    // ---- TimePickerView, set up as SplashActivity / ConfirmOrderActivity do ----

    private static TimePickerView picker(Activity activity, final Date[] picked, Date time) {
        TimePickerView pvTime = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        Calendar calendar = Calendar.getInstance();
        // The range ends at the current year, so 2019 and 2020 in the first test stay inside it
        // only while the current year is 2069 or earlier.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
        pvTime.setTime(time);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The one-element array lets the anonymous listener hand the chosen date back to
                // the test; it stays null when the listener never runs.
                picked[0] = date;
            }
        });
        pvTime.show();
        return pvTime;
    }

    private static Date date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time of day and the milliseconds, so the date is at midnight
        // and assertEquals compares the calendar day alone.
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
        // One wheel item is taken as 40 dp in pixels, for example 80 px at density 2; each drag
        // goes 2 px past whole items so it crosses the item boundary, with negative distances
        // stepping forward and positive ones back.
        int item = (int) (40 * activity.getResources().getDisplayMetrics().density);

        // month up one: February 2020 has 29 days, so day 31 becomes 29
        AppDriver.drag(content.findViewById(R.id.month), -(item + 2));
        // year back one: February 2019 has 28 days
        AppDriver.drag(content.findViewById(R.id.year), item + 2);
        // three days on from the last day: the wheel stops at its end (not cyclic)
        AppDriver.drag(content.findViewById(R.id.day), -(3 * item + 2));
        content.findViewById(R.id.btnSubmit).performClick();
        assertEquals(date(2019, 2, 28), picked[0]);

        // The select listener has already run on submit; the picker's views are checked as removed
        // only after queued main-looper work has run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnSubmit));
    }

    @Test
    public void timePickerClosedOutsideOrCancelledGivesNoDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] picked = new Date[1];
        TimePickerView pvTime = picker(activity, picked, new Date());
        View content = activity.findViewById(android.R.id.content);
        // A tap on content_container itself must not close the picker, which is why the cancel
        // button is still shown; its parent, the outside area, closes it because
        // setCancelable(true) was set.
        content.findViewById(R.id.content_container).performClick();
        assertTrue(content.findViewById(R.id.btnCancel).isShown());
        ((View) content.findViewById(R.id.content_container).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnCancel));
        // The same picker is shown again, so the cancel button path is checked on a second showing
        // of one instance.
        pvTime.show();
        content.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(content.findViewById(R.id.btnCancel));
        assertNull(picked[0]);
    }
}
