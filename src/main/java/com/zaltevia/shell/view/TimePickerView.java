/*
 * Shows a bottom sheet with year, month and day wheels over the activity's content view. The
 * wheels hold item indexes: the year is startYear plus the year index, the month index is the
 * zero-based Calendar month, and the day index is one less than the day. updateDays rebuilds the
 * day wheel for the picked month whenever the year or month changes. show attaches the inflated
 * layout and plays the enter animation; dismiss plays the exit animation and posts remover to
 * detach the layout afterward. Confirm builds a Date from the three indexes, hands it to the
 * listener, then dismisses.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.NumericWheelAdapter;
import com.zaltevia.shell.listener.OnItemSelectedListener;
import com.zaltevia.shell.util.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date picker: slides up from the bottom with three wheels; confirm answers the picked date
 */
public class TimePickerView implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context context;
    /**
     * The activity's content frame, which hosts the picker while it is shown.
     */
    private final ViewGroup decorView;
    /**
     * Inflated once and reused; it is attached in show and detached by remover.
     */
    private final ViewGroup rootView;
    private final View contentContainer;
    private final WheelView wv_year, wv_month, wv_day;
    /**
     * Year shown at index 0 of the year wheel; it is 0 until the constructor's setRange runs.
     */
    private int startYear;
    /**
     * showing stops repeated show or dismiss calls from replaying animations; cancelable starts
     * false.
     */
    private boolean cancelable, showing;
    private OnTimeSelectListener timeSelectListener;
    /**
     * Posted by dismiss after the exit animation, and cancelled by show if the picker is reopened
     * first.
     */
    private final Runnable remover = new Runnable() {
        @Override
        public void run() {
            decorView.removeView(rootView);
        }
    };

    public TimePickerView(Context context, Type type) {
        this.context = context;
        // The context must be an Activity, or the cast throws.
        decorView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // Inflated with decorView as parent only to get its layout params; it is not attached
        // until show.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pickerview_time, decorView, false);
        contentContainer = rootView.findViewById(R.id.content_container);
        wv_year = (WheelView) rootView.findViewById(R.id.year);
        wv_month = (WheelView) rootView.findViewById(R.id.month);
        wv_day = (WheelView) rootView.findViewById(R.id.day);
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        // year or month changes update the days of the month
        OnItemSelectedListener daysUpdater = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        wv_year.setOnItemSelectedListener(daysUpdater);
        wv_month.setOnItemSelectedListener(daysUpdater);
        // Index 0 holds 1, so wheel indexes line up with zero-based Calendar months.
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));
        // Sets default bounds first so setTime can turn today's year into an index.
        setRange(1900, 2100);
        setTime(new Date());
    }

    /** year range (inclusive); keeps the picked year */
    public void setRange(int startYear, int endYear) {
        // On the first call startYear and the index are both 0, so the year clamps to the first
        // item; setTime then picks today.
        int year = this.startYear + wv_year.getCurrentItem();
        this.startYear = startYear;
        wv_year.setAdapter(new NumericWheelAdapter(startYear, endYear));
        // Changing the range from 1900 with index 124 (2024) to a range starting at 2000 gives
        // index 24, still 2024; a year outside the new range clamps to the nearest end.
        wv_year.setCurrentItem(year - startYear);
        updateDays();
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        wv_year.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
        // The days are rebuilt for the new month before the day is set, so the 31st is not clamped
        // to the previous month's length.
        updateDays();
        wv_day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void updateDays() {
        // For February 2024 the maximum is 29, so a kept index of 30 (the 31st) clamps to 28, the
        // 29th.
        Calendar calendar = new GregorianCalendar(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        int day = wv_day.getCurrentItem();
        wv_day.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        wv_day.setCurrentItem(day);
    }

    public void setCyclic(boolean cyclic) {
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
    }

    /** true: a touch outside the picker closes it */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        // Cancels a removal still pending from a recent dismiss, so it cannot detach the picker
        // just shown again.
        decorView.removeCallbacks(remover);
        // Still attached while an exit animation runs, so it is not added twice.
        if (rootView.getParent() == null) {
            decorView.addView(rootView);
        }
        contentContainer.startAnimation(AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true)));
    }

    /** slides out, then removes itself */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        Animation out = AnimationUtils.loadAnimation(context,
                PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
        contentContainer.startAnimation(out);
        // Detaches only after the exit animation's duration, so the slide-out stays visible.
        decorView.postDelayed(remover, out.getDuration());
    }

    @Override
    public void onClick(View v) {
        // A click on the root itself, outside the buttons' handling, closes the picker only when
        // cancelable.
        if (v == rootView && !cancelable) {
            return;
        }
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear zeroes the time fields, so the result is midnight of the picked day.
            calendar.clear();
            calendar.set(startYear + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
            timeSelectListener.onTimeSelect(calendar.getTime());
        }
        dismiss();
    }
}
