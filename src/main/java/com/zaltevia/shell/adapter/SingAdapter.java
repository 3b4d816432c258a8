package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevia.shell.R;

import java.util.List;

/**
 * 签到宫格：第1到第count天为已签到；isSign表示今天是否已签，今天一格显示"今天"
 */
public class SingAdapter extends BaseListAdapter<Integer> {

    private int count;
    private boolean isSign;

    public SingAdapter(Context context, List<Integer> list, int count, boolean isSign) {
        super(context, list);
        this.count = count;
        this.isSign = isSign;
    }

    /** 签到成功后调用：今天已签，共count天 */
    public void setCount(int count) {
        this.count = count;
        isSign = true;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_sign, parent, false);
        }
        int day = getItem(position);
        TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
        // 已签到时今天是第count天，否则是第count+1天
        tv_day.setText(day == count + (isSign ? 0 : 1) ? "今天" : day + "天");
        tv_day.setSelected(day <= count);
        return convertView;
    }
}
