/*
 * Binds each CicileModel in a caller-supplied list to a social-feed row inflated from
 * item_social_main. Each row shows the avatar, nickname, sex badge, child age, relative post time,
 * content, an image grid, and like and comment counts. getView reuses rows through a ViewHolder
 * and re-attaches every click listener on each bind, so each listener refers to the current
 * position. Like and delete taps go back to the caller's OnGoodsListener with the position. The
 * new-message badge, comment count and details area open SocailDetailsActivity with the item id,
 * and grid images open BigImageActivity. Post times pass through longToTime, getNowTime and
 * getTime to become a relative label.
 */
package com.zaltevia.shell.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zaltevia.shell.R;
import com.zaltevia.shell.activity.BigImageActivity;
import com.zaltevia.shell.activity.SocailDetailsActivity;
import com.zaltevia.shell.interfaces.OnGoodsListener;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Keeps the caller's list by reference, so getCount and getView read it live; after changing it,
 * the caller must call notifyDataSetChanged.
 */
public class SocialMainAdapter extends BaseAdapter{
    private EditText et_comment;
    private Context context;
    OnGoodsListener onGoodsListener;
    private LayoutInflater inflater;
    private List<CicileModel> users;
    BitmapUtils bitmapUtils;
    BitmapDisplayConfig config;
    /**
     * Only the value 1 makes the delete button visible; the three-argument constructor leaves it
     * at 0.
     */
    private int type;

    /**
     * Both constructors set up one BitmapUtils loader and a display config that shows the same
     * hugh drawable while an avatar loads and when loading fails.
     */
    public SocialMainAdapter(Context context, List<CicileModel> list, OnGoodsListener onGoodsListener){
        this.context = context;
        this.onGoodsListener=onGoodsListener;
        this.users=list;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.hugh));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.hugh));
    }
    public SocialMainAdapter(Context context, List<CicileModel> list, OnGoodsListener onGoodsListener, int type){
        this.context = context;
        this.onGoodsListener=onGoodsListener;
        this.users=list;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        config = new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.hugh));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.hugh));
        this.type = type;
    }
    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public CicileModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_social_main, parent, false);
            holder = new ViewHolder();
            holder.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
            holder.myGridView = (MyGridView) convertView.findViewById(R.id.myGrdView);
            holder.tv_usersex = (TextView) convertView.findViewById(R.id.tv_usersex);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.rl_details = (RelativeLayout) convertView.findViewById(R.id.rl_details);
            holder.tv_good_count = (TextView) convertView.findViewById(R.id.tv_good_count);
            holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
            holder.tv_newMessage = (TextView) convertView.findViewById(R.id.tv_newMessage);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The new-message badge shows only while the item's RpCount is above zero.
        if (users.get(position).getRpCount()>0){
            holder.tv_newMessage.setVisibility(View.VISIBLE);
        }else {
            holder.tv_newMessage.setVisibility(View.GONE);
        }

        if (type==1){
            holder.tv_delete.setVisibility(View.VISIBLE);
        }else {
            holder.tv_delete.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden; position is captured as final,
        // so the callback reports this row's index.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoodsListener.onDelete(position);
            }
        });
        // The icon follows isLikes and is drawn to the left of the like count text.
        Drawable drawable;
        if (users.get(position).isLikes()) {
             drawable = context.getResources().getDrawable(R.drawable.cicle_zan);
        }else {
             drawable = context.getResources().getDrawable(R.drawable.cicle_unzan);
        }
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_good_count.setCompoundDrawables(drawable, null, null, null);

        // The red oval is used for the one sex label matched here, and green for any other value,
        // including null; below API 16 the background is left as it was.
        if ("辣妈".equals(users.get(position).getSex())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               holder.tv_usersex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.tv_usersex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
            }
        }
        holder.tv_usersex.setText(users.get(position).getSex());
        holder.tv_newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, SocailDetailsActivity.class);
                intent.putExtra("circle_id",users.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });

        // createdAt is formatted to a string with second precision, and getTime reparses it
        // against the current time, so any sub-second part drops out.
        holder.tv_time.setText(getTime(longToTime(users.get(position).getCreatedAt()),getNowTime()));

        holder.tv_content.setText(users.get(position).getContent());
        // Posts longer than 300 characters get a blue suffix. Because the whole string then goes
        // through Html.fromHtml, any markup in the content is interpreted too. Null or empty
        // content keeps the plain setText from above.
        if (users.get(position).getContent()!=null&&!"".equals(users.get(position).getContent())){
            if (users.get(position).getContent().length()>300){
                String str = users.get(position).getContent()+"<font color='#037BFF'>...全部</font>";
                holder.tv_content.setText(Html.fromHtml(str));
            }else {
                holder.tv_content.setText(users.get(position).getContent());
            }
        }

        holder.tv_child.setText(users.get(position).getChildAge());
        holder.tv_usersex.setText(users.get(position).getSex());
        // Tapping the count passes this row's position to onGoodsListener.onClick.
        holder.tv_good_count.setText(users.get(position).getLikeQuantity()+"");
        holder.tv_good_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoodsListener.onClick(position);
            }
        });

        // The avatar URL loads asynchronously into the view, using config's loading and failure
        // drawables.
        bitmapUtils.display(holder.iv_avatar, users.get(position).getAvatar(),config);

        // Images holds comma-separated URLs. For example, "a.jpg,b.jpg" gives a two-cell grid, and
        // tapping the second cell starts BigImageActivity with both URLs and page 1.
        if (users.get(position).getImages()!=null&&!"".equals(users.get(position).getImages())){
            holder.myGridView.setVisibility(View.VISIBLE);
            holder.myGridView.setAdapter(new MyGridAdapter(context,users.get(position).getImages().split(",")));
            holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                    Intent intent =new Intent(context, BigImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("images",users.get(position).getImages().split(","));
                    intent.putExtra("page",positions);
                    context.startActivity(intent);
                }
            });
        }else {
            holder.myGridView.setVisibility(View.GONE);
        }

        // A null or empty nickname falls back to an anonymous label.
        if (!"".equals(users.get(position).getNickname())&&users.get(position).getNickname()!=null){
            holder.tv_nick.setText(users.get(position).getNickname());
        }else {
            holder.tv_nick.setText("匿名用户");
        }
        // The comment count, the new-message badge and the details area all open the same details
        // screen for this item's id. FLAG_ACTIVITY_NEW_TASK lets the start work when context is
        // not an Activity.
        holder.tv_comment_count.setText(users.get(position).getReplyQuantity()+"");
        holder.tv_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,SocailDetailsActivity.class);
                Log.i("context:",context.toString());
                intent.putExtra("circle_id",users.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });
            holder.rl_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,SocailDetailsActivity.class);
                    intent.putExtra("circle_id",users.get(position).getId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            });
        return convertView;
    }

    /**
     * Caches a row's child views, so findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder{
        CircleImageView iv_avatar;
        TextView tv_nick;
        MyGridView myGridView;
        TextView tv_time;
        TextView tv_child;
        TextView tv_usersex;
        TextView tv_content;
        TextView tv_good_count;
        TextView tv_comment_count;
        TextView tv_newMessage;
        TextView tv_delete;
        RelativeLayout rl_details;

    }
    /**
     * getNowTime and longToTime produce the same pattern that getTime parses, so all three must
     * stay in step.
     */
    private String getNowTime(){
        SimpleDateFormat sdf=  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime=sdf.format(new Date());
        return nowTime;
    }

    private String longToTime(long relTime){
        SimpleDateFormat sdf=  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time=sdf.format(new Date(relTime));
        return  time;
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(String rel_time,String now_time){
        String backStr="";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            d1 = format.parse(rel_time);
            Date d2 = format.parse(now_time);
            long diff = d2.getTime() - d1.getTime();
            // The modulo keeps only the part below the next unit: a 90-minute gap gives
            // diffMinutes 30 and diffHours 1.
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays!=0){
                if (diffDays<30){
                    if (diffDays==1){
                        backStr="昨天";
                    }else if (diffDays==2){
                        backStr="前天";
                    }else{
                        backStr=String.valueOf(diffDays)+"天前";
                    }
                }else {
                    backStr="很久以前";
                }
            }else {
                if (diffHours!=0){
                    backStr=String.valueOf(diffHours)+"小时前";
                }else {
                    if (diffMinutes!=0){
                        if (diffMinutes<0){
                            backStr="刚刚";
                        }else {
                            backStr=String.valueOf(diffMinutes)+"分钟前";
                        }
                    }else {
                        backStr="刚刚";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  backStr;
    }

}
