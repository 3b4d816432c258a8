/*
 * Shows a list of comment records in item_message rows, each with the commenter's avatar, name,
 * content, creation time and, when present, a reply and a sex badge. getView reuses recycled rows
 * through a ViewHolder kept in each row's tag and sets the reply and badge visibility on every
 * bind. The badge text is the comment's own sex when it is non-null; otherwise it is the sex
 * stored in the "user" preferences, read once when the adapter is built. The badge is red for 辣妈
 * and green for any other non-empty value.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zaltevia.shell.R;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.view.CircleImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<HotMerchant.CommentModel> list;
    private BitmapDisplayConfig config;
    private BitmapUtils bitmapUtils;
    private SharedPreferences preferences;
    private String sex = "";


    public MessageAdapter(Context context, List<HotMerchant.CommentModel> list) {
        this.context = context;
        this.list = list;
        // The user's own sex is read once, when the adapter is built. It stays "" if the stored
        // value is empty, and it is used only for comments that carry no sex of their own.
        preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        if (!"".equals(preferences.getString("sex", ""))) {
            sex = preferences.getString("sex", "");
        }
        config = new BitmapDisplayConfig();
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.hugh));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.hugh));
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an id moves with its row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is inflated; a recycled row brings its holder back
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_img = (CircleImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_reson = (TextView) convertView.findViewById(R.id.tv_reson);
            viewHolder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
            viewHolder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches, because a recycled row may still show the previous
        // comment's reply.
        if (list.get(position).isReply()) {
            viewHolder.tv_question.setVisibility(View.VISIBLE);
            viewHolder.tv_question.setText(list.get(position).getReply());
        } else {
            viewHolder.tv_question.setVisibility(View.GONE);
        }
        // A non-null but empty sex hides the badge. Only a null sex falls back to the stored
        // value.
        if (list.get(position).getUserSex()!=null) {
            if (!"".equals(list.get(position).getUserSex())) {
                if ("辣妈".equals(list.get(position).getUserSex())) {
                    // setBackground needs API 16, so on older versions the badge background is
                    // left as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                    }
                }
                viewHolder.tv_sex.setVisibility(View.VISIBLE);
                viewHolder.tv_sex.setText(list.get(position).getUserSex());
            } else {
                viewHolder.tv_sex.setVisibility(View.GONE);
            }
        } else {
            if (!"".equals(sex)) {
                if ("辣妈".equals(sex)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewHolder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                    }
                }
                viewHolder.tv_sex.setVisibility(View.VISIBLE);
                viewHolder.tv_sex.setText(sex);
            } else {
                viewHolder.tv_sex.setVisibility(View.GONE);
            }
        }

        // Glide shows the hugh drawable until the avatar loads and binds the request to this image
        // view, so a recycled row's earlier request is replaced.
        Glide.with(context).load(list.get(position).getUserAvatar()).placeholder(R.drawable.hugh).into(viewHolder.iv_img);
        viewHolder.tv_reson.setText(list.get(position).getContent());
        viewHolder.tv_time.setText(DateUtils.timess(list.get(position).getCreatedAt()));
        viewHolder.tv_name.setText(list.get(position).getUserName());

        return convertView;
    }

    static class ViewHolder {

        CircleImageView iv_img;

        TextView tv_name, tv_time, tv_reson, tv_question,tv_sex;

    }

}
