/*
 * Shows the name of each CityModel in the platform's one-line list row. The root of that row is
 * itself a TextView, which is why convertView is cast directly.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltevia.shell.model.CityModel;

import java.util.List;

public class CityAdapter extends BaseListAdapter<CityModel> {

    public CityAdapter(Context context, List<CityModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
