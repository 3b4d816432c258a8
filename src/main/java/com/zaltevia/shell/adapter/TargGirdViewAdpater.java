package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevia.shell.model.InterestModel;

import java.util.List;

/**
 * Grid of interest tags
 */
public class TargGirdViewAdpater extends BaseListAdapter<InterestModel> {

    public TargGirdViewAdpater(Context context, List<InterestModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getIctName());
        return convertView;
    }
}
