/*
 * Turns a list of category models into a full-height grid and adds it as a ListView header. An
 * inline adapter shows each model's icon and title, reusing recycled cells. A tap opens
 * SearchsActivity with a 1-based category number and the tapped title as extras. Both extras come
 * from the same list the adapter shows, so the list's order decides which category each cell
 * opens.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevia.shell.R;
import com.zaltevia.shell.activity.SearchsActivity;
import com.zaltevia.shell.adapter.BaseListAdapter;
import com.zaltevia.shell.model.OperateModel;

import java.util.List;

/**
 * Home page header with the category grid: category i opens the shops of category id i+1
 */
public class HeaderOperationView extends AbsHeaderView<List<OperateModel>> {

    public HeaderOperationView(Activity activity) {
        super(activity);
    }

    @Override
    protected void getView(final List<OperateModel> list, ListView lv) {
        // The header layout's root view must be a FixedGridView, or this cast fails.
        FixedGridView gv_operation = (FixedGridView) mInflate.inflate(R.layout.header_operation_layout, lv, false);
        gv_operation.setAdapter(new BaseListAdapter<OperateModel>(mActivity, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A cell is inflated only when no recycled view is offered; the icon and title of
                // a reused cell are both overwritten below.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_operation, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.iv_image)).setImageResource(getItem(position).getIcon());
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position).getTitle());
                return convertView;
            }
        });
        gv_operation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, SearchsActivity.class);
                // Grid positions start at 0, so the first cell sends type 1 and the fourth cell
                // sends 4.
                intent.putExtra("type", position + 1);
                intent.putExtra("title", list.get(position).getTitle());
                mActivity.startActivity(intent);
            }
        });
        lv.addHeaderView(gv_operation);
    }
}
