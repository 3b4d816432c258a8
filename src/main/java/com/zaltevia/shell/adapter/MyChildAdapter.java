/*
 * Binds an editable list of child records to rows with a name field, birthday, sex label with a
 * boy or girl image, and a delete button. Each user action goes to one of four callbacks as a row
 * position. Name edits reach ChildChangeListener through a TextWatcher attached once per inflated
 * row. That watcher reads the row position from the EditText tag when the edit happens, so getView
 * must refresh the tag on every bind. Delete, sex and birthday taps report only the position, and
 * the adapter never changes the list itself.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltevia.shell.R;
import com.zaltevia.shell.interfaces.ChildDeleteListener;
import com.zaltevia.shell.interfaces.MyChildItemClickListener;
import com.zaltevia.shell.listener.ChildChangeListener;
import com.zaltevia.shell.listener.OnSexClickListener;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.DateUtils;

import java.util.List;

public class MyChildAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied: each bind reads from it, so getCount and the delete
     * visibility follow the caller's changes once the adapter is notified.
     */
    private List<UserModel.ChildModel> list;
    private MyChildItemClickListener myChildItemClickListener;
    private ChildDeleteListener childDeleteListener;
    private ChildChangeListener childChangeListener;
    private OnSexClickListener onSexClickListener;

    public MyChildAdapter(Context context, List<UserModel.ChildModel> list, MyChildItemClickListener myChildItemClickListener
    , ChildDeleteListener childDeleteListener, ChildChangeListener childChangeListener,OnSexClickListener onSexClickListener){
        this.context=context;
        this.list=list;
        this.myChildItemClickListener=myChildItemClickListener;
        this.childDeleteListener=childDeleteListener;
        this.childChangeListener=childChangeListener;
        this.onSexClickListener=onSexClickListener;
    }

    private Integer index = -1;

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
        final ViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_child,null);
            holder=new ViewHolder();
            holder.tv_child_sex=(TextView) convertView.findViewById(R.id.tv_child_sex);
            holder.et_child_name=(EditText) convertView.findViewById(R.id.et_childname);
            holder.tv_birthday=(TextView) convertView.findViewById(R.id.tv_birthday);
            holder.tv_delete=(TextView) convertView.findViewById(R.id.tv_delete);
            holder.iv_child=(ImageView) convertView.findViewById(R.id.iv_child);

            // the tag holds the current row position, since the view is recycled
            holder.et_child_name.setTag(position);
            // Attached only when the row is first inflated, so a recycled row keeps a single
            // watcher instead of gaining one per bind.
            holder.et_child_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is not reported, so clearing the field sends no update. Binding a
                    // row with a non-empty name through setText also fires this with that same
                    // name.
                    if(s!=null&&!"".equals(s.toString())){
                        int position=(int) holder.et_child_name.getTag();
                        childChangeListener.childChange(position,s.toString());
                    }
                }
            });

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
            // The tag must be updated before the setText below, because setText fires the watcher,
            // which would otherwise report the row this view showed before.
            holder.et_child_name.setTag(position);
        }
        // On touch release, records the touched row's position in index. Returning false leaves
        // the event to the EditText, so it still takes focus and places the cursor.
        holder.et_child_name.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    index = (int) v.getTag();
                }
                return false;
            }
        });
        // Delete is offered only while more than one child exists, so the last entry cannot be
        // removed from here. For example, size 1 hides the button and size 2 shows it on both
        // rows.
        if(list.size()>1){
            holder.tv_delete.setVisibility(View.VISIBLE);
        }else{
            holder.tv_delete.setVisibility(View.GONE);
        }
        // Listeners are replaced on each bind so the captured position matches the row a recycled
        // view now shows.
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childDeleteListener.onclick(position);
            }
        });
        // A stored name equal to this prompt is treated as no name: an empty field with the hint.
        if("请输入孩子姓名".equals(list.get(position).getName())){
            Log.i("child:", list.get(position).getName());
            holder.et_child_name.setText("");
            holder.et_child_name.setHint("请输入孩子名字");
        }else{
            holder.et_child_name.setText(list.get(position).getName());
        }
        // A birthday of 0 counts as unset and shows blank; any other value is passed as a string
        // to DateUtils.timesOne.
        if(list.get(position).getBirthday()==0){
            holder.tv_birthday.setText("");
        }else{
            holder.tv_birthday.setText(DateUtils.timesOne(list.get(position).getBirthday()+""));
        }
        Log.i("time:",list.get(position).getBirthday()+"=="+DateUtils.timesOne(list.get(position).getBirthday()+""));
        // A null sex shows the boy image with the text 男. Any non-null value other than 男 gets the
        // girl image but keeps its own text.
        if(list.get(position).getSex()!=null) {
            if ("男".equals(list.get(position).getSex())) {
                holder.iv_child.setImageResource(R.drawable.child_boy);
            } else {
                holder.iv_child.setImageResource(R.drawable.child_girl);
            }
            holder.tv_child_sex.setText(list.get(position).getSex());
        }else{
            holder.iv_child.setImageResource(R.drawable.child_boy);
            holder.tv_child_sex.setText("男");
        }

        holder.tv_child_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSexClickListener.sexOnclick(position);
            }
        });
        holder.tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myChildItemClickListener.birthdayOnclick(position);
            }
        });

        return convertView;
    }

      static  class ViewHolder{
        TextView tv_child_sex;
        EditText et_child_name;
        TextView tv_birthday;
        TextView tv_delete;
        ImageView iv_child;
    }
}
