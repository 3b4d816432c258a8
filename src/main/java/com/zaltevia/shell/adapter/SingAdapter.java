package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevia.shell.R;

import java.util.List;

/**
 * The sign-in grid: days 1 to count are signed; isSign tells whether today is, and today's cell
 * reads "今天".
 */
public class SingAdapter extends BaseListAdapter<Integer> {

    private int count;
    private boolean isSign;

    /**
     * list holds the day numbers shown; count is the number of days already signed.
     */
    public SingAdapter(Context context, List<Integer> list, int count, boolean isSign) {
        super(context, list);
        this.count = count;
        this.isSign = isSign;
    }

    /** Called after a successful sign-in: today is signed, count days in all. */
    public void setCount(int count) {
        this.count = count;
        isSign = true;
        // Redraws so the today cell and the signed marks update.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sign, parent, false);
        }
        // Example: count 3, not yet signed, gives day 4 "今天" and days 1 to 3 activated. Once
        // signed with count 3, day 3 reads "今天".
        int day = getItem(position);
        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        // Today is day count once signed, else day count + 1. A signed day is marked activated,
        // since the grid resets the selected state of its rows.
        tv_day.setText(day == count + (isSign ? 0 : 1) ? "今天" : day + "天");
        tv_day.setActivated(day <= count);
        return convertView;
    }
}
