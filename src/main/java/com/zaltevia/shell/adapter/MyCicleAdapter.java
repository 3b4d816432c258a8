/*
 * Binds circle entries to rows with an avatar, nickname, sex tag, child age, reply text and an
 * unread marker that opens the entry's detail screen. Avatars load asynchronously through xUtils
 * BitmapUtils with one shared display config, which uses the same drawable while loading and on
 * failure. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zaltevia.shell.R;
import com.zaltevia.shell.activity.SocailDetailsActivity;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.view.CircleImageView;

import java.util.List;

public class MyCicleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CicileModel> users;
    /**
     * Created once per adapter. display() in getView loads each avatar with the shared config's
     * loading and failure drawable.
     */
    BitmapUtils bitmapUtils;
    BitmapDisplayConfig config;

    public MyCicleAdapter(Context context, List<CicileModel> list) {
        this.context = context;
        this.users = list;
        this.inflater =LayoutInflater.from(context);
        bitmapUtils=new BitmapUtils(context);
        config=new BitmapDisplayConfig();
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.loading));
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.loading));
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
        ViewHolder holder;
        if(convertView==null){
            // Inflating against parent without attaching keeps the layout root's LayoutParams,
            // which a null parent would drop.
            convertView=inflater.inflate(R.layout.item_social_mycicle,parent,false);
            holder=new ViewHolder();
            holder.iv_avatar=(CircleImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_nick=(TextView)convertView.findViewById(R.id.tv_nick);
            holder.tv_dynamic=(TextView)convertView.findViewById(R.id.tv_dynamic);
            holder.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_sex=(TextView) convertView.findViewById(R.id.tv_usersex);
            holder.tv_child=(TextView) convertView.findViewById(R.id.tv_child);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        // The value 辣妈 gets the red oval and anything else the green one. setBackground exists
        // only from API 16, so older devices keep whatever background the row already had.
        if("辣妈".equals(users.get(position).getSex())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.tv_sex.setBackground(context.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
            }
        }
        holder.tv_sex.setText(users.get(position).getSex());
        holder.tv_nick.setText(users.get(position).getNickname());
        holder.tv_child.setText(users.get(position).getChildAge());
        // The content is prefixed with a grey [回复] label and parsed as HTML, so any markup inside
        // the content is interpreted too.
        String con="<font color='#757575'>[回复]</font>"+users.get(position).getContent();
        holder.tv_content.setText(Html.fromHtml(con));

        bitmapUtils.display(holder.iv_avatar,users.get(position).getAvatar(),config);
        // The marker shows only for unread entries. Both branches set visibility because a
        // recycled row may carry the other state.
        if(users.get(position).isRead()){
            holder.tv_dynamic.setVisibility(View.GONE);
        }else{
            holder.tv_dynamic.setVisibility(View.VISIBLE);
        }
        holder.tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                // The entry's cpId is sent as circle_id, using the position captured at this bind.
                Intent intent=new Intent(context, SocailDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("circle_id",users.get(position).getCpId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    public static class ViewHolder{
        CircleImageView iv_avatar;
        TextView tv_sex;
        TextView tv_nick;
        TextView tv_dynamic;
        TextView tv_content;
        TextView tv_child;
    }
}
