/*
 * Binds merchant comments to rows showing the commenter's avatar, name, sex tag, content, optional
 * reply, star score, time and a grid of attached images. Each bind runs in a fixed order: sex tag,
 * reply block, avatar, image grid, content, time, name, then stars. Most steps reset views that a
 * recycled row may have changed. Attached images arrive as one comma-separated string, which is
 * split for the inner MyGridAdapter; it loads them with Glide, and tapping a cell opens
 * BigImageActivity at that image. The user's own sex is read once from preferences as a fallback
 * for comments without one.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.BitmapUtils;
import com.zaltevia.shell.R;
import com.zaltevia.shell.activity.BigImageActivity;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.util.DateUtils;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.MyGridView;

import java.util.List;

public class OptionAdapter extends BaseAdapter {

    private Context context;
    private List<HotMerchant.CommentModel> list;
    private BitmapUtils bitmapUtils;
    /**
     * Fallback sex label for comments without one. It is read only in the constructor, so a later
     * change to the stored value does not reach this adapter.
     */
    private String sex = "";
    private SharedPreferences preferences;

    public OptionAdapter(Context context, List<HotMerchant.CommentModel> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.hugh);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.hugh);
        // RGB_565 uses two bytes per pixel instead of four, halving avatar bitmap memory but
        // dropping alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        // sex stays "" when no value is stored.
        preferences=context.getSharedPreferences("user",Context.MODE_PRIVATE);
        if(!"".equals(preferences.getString("sex",""))){
            sex= preferences.getString("sex","");
        }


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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own LayoutParams are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_option, null);
            holder = new ViewHolder();
            holder.ll_star = (LinearLayout) convertView.findViewById(R.id.ll_star);
            holder.iv_img = (CircleImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.gridView);
            holder.ll_replay=(LinearLayout) convertView.findViewById(R.id.ll_replay);
            holder.tv_replay=(TextView) convertView.findViewById(R.id.tv_replay);
            holder.tv_sex=(TextView) convertView.findViewById(R.id.tv_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null sex on the comment falls back to the stored user's sex; an empty one hides the
        // tag (shown again first, as a recycled row may have hidden it).
        holder.tv_sex.setVisibility(View.VISIBLE);
        if(list.get(position).getUserSex()!=null) {
            if (!"".equals(list.get(position).getUserSex())) {
                // Same colour rule as the fallback branch below: 辣妈 gets red and anything else
                // green. Below API 16 the background is left as it was.
                if ("辣妈".equals(list.get(position).getUserSex())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                    }
                }
                holder.tv_sex.setText(list.get(position).getUserSex());
            }else{
                holder.tv_sex.setVisibility(View.GONE);
            }
        }else {
            // no sex on the comment: fall back to the stored user's sex
            if(!"".equals(sex)) {
                if ("辣妈".equals(sex)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
                    }
                }
                holder.tv_sex.setText(sex);
            }else{
                holder.tv_sex.setVisibility(View.GONE);
            }
        }

        // The reply area shows only for a comment with a reply.
        if(list.get(position).isReply){
            holder.ll_replay.setVisibility(View.VISIBLE);
            holder.tv_replay.setText(list.get(position).getReply());
        }else{
            holder.ll_replay.setVisibility(View.GONE);
        }

        // Uses the defaults set in the constructor, so the hugh drawable shows while loading and
        // on failure.
        bitmapUtils.display(holder.iv_img, list.get(position).getUserAvatar());
        if (list.get(position).getImage() != null) {
            // A new grid adapter is built on every bind from the split string. For example,
            // "a.jpg,b.jpg" yields two cells.
            holder.myGridView.setAdapter(new MyGridAdapter(list.get(position).getImage().split(",")));
            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                    // position1 is the tapped cell and is sent as page. position is the comment
                    // row, whose image string is split again to send the full list as images.
                    Intent intent=new Intent(context, BigImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("images",list.get(position).getImage().split(","));
                    intent.putExtra("page",position1);
                    context.startActivity(intent);
                }
            });
        }else{
            // no images: a recycled row drops the previous comment's grid
            holder.myGridView.setAdapter(null);
        }

        holder.tv_content.setText(list.get(position).getContent());
        // A createdAt of 0 counts as missing and hides the time; any other value is formatted by
        // DateUtils.timess.
        if(list.get(position).getCreatedAt()!=0) {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(DateUtils.timess(list.get(position).getCreatedAt()));
        }else{
            holder.tv_time.setVisibility(View.GONE);
        }
        holder.tv_name.setText(list.get(position).getUserName());
        // A recycled row's stars are dropped first; a score of 0 draws none.
        holder.ll_star.removeAllViews();
        if (list.get(position).getScore() != 0) {
            setData(holder.ll_star, context, list.get(position).getScore());
        }
        return convertView;
    }


    static class ViewHolder {

        LinearLayout ll_star;
        TextView tv_name;
        TextView tv_time;
        TextView tv_content;
        CircleImageView iv_img;
        MyGridView myGridView;
        LinearLayout ll_replay;
        TextView tv_replay;
        TextView tv_sex;
    }

    /**
     * Non-static so getView can use the outer adapter's context. It shows one image per array
     * entry, in the order given.
     */
    class MyGridAdapter extends BaseAdapter {

        private String[] imgs;

        public MyGridAdapter(String[] imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object getItem(int position) {
            return imgs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The lodind drawable serves as both the loading placeholder and the error image.
            // into() replaces any earlier load into a recycled cell's view.
            Glide.with(context).load(imgs[position]).placeholder(R.drawable.lodind).error(R.drawable.lodind).
                    into(holder.iv);
            return convertView;
        }

        class ViewHolder {
            ImageView iv;
        }
    }

    // fills the row with five stars, the first count of them selected
    private void setData(LinearLayout ll, Context context, int count) {
        // One LayoutParams instance of 25 by 25 is shared by all five star views; these values are
        // pixels, not dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.height = 25;
        lp.width = 25;
        // Example: count 3 gives stars 0 to 2 selected and 3 to 4 unselected, while a count of 5
        // or more selects all five.
        for (int i = 0; i < 5; i++) {
            ImageView iv = new ImageView(context);
            if (i < count) {
                iv.setImageResource(R.drawable.xing_select);
            } else {
                iv.setImageResource(R.drawable.xing_unselect);
            }
            iv.setLayoutParams(lp);
            // Caps the row at five children. Because getView clears the row first, each call adds
            // exactly five stars.
            if (ll.getChildCount() < 5) {
                ll.addView(iv);
            }
        }
    }
}
