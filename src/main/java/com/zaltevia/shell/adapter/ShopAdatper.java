/*
 * Shows a shop offer's details as a fixed list of titled sections, one section per row, drawing
 * every value from a single ShopModel. getCount picks four or five rows depending on whether the
 * model has a validity time. getView re-reads that count to choose which position maps to which
 * section. For each row it inflates item_shop, sets the section heading and appends one or more
 * 12sp text lines, each with a gray dot on its left, to the row's ll_item container. Sections
 * backed by lists (use rules, warm prompts) add one line per list element.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevia.shell.R;
import com.zaltevia.shell.model.ShopModel;

/**
 * BaseAdapter for a ListView-style container; rows carry no item objects, only position-dependent
 * content built from shopModel.
 */
public class ShopAdatper extends BaseAdapter {

    /**
     * Used to inflate rows, create the child TextViews and read drawable and color resources.
     */
    private Context context;
    /**
     * Read on every getCount and getView call, so a change to its validity time changes both the
     * row count and the section order the next time the list asks.
     */
    private ShopModel shopModel;

    public ShopAdatper(Context context,ShopModel shopModel){
        this.context = context;
        this.shopModel = shopModel;
    }


    @Override
    public int getCount() {
        // A non-null validity time adds a leading "有效期" row. With null the rows are booking info,
        // user count, rules and tips (4); otherwise validity comes first and the other four shift
        // down by one (5).
        return shopModel.getValidityTime()!=null?5:4;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from position and shopModel alone, so there is no per-position object to
        // hand back.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they run 0–3 or 0–4 and are tied to section order, not to
        // content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so the lines added below go into a fresh ll_item
        // rather than one already filled for another position.
        View view  = LayoutInflater.from(context).inflate(R.layout.item_shop,null);
        LinearLayout ll_shop = (LinearLayout)view.findViewById(R.id.ll_item);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

        // One params object is shared by every line added in this row: full width, height wrapped
        // to the text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        Log.i("debug:",position+"");
        // The same count test as getCount decides the mapping, so both methods always agree on
        // whether the validity row exists.
        if (getCount()==4){
            switch (position){
                case 0:
                    // Four-row mode, position 0: a single line holding the booking information
                    // text.
                    tv_title.setText("预约信息");
                    TextView tv_0 = new TextView(context);
                    Drawable drawable0= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    // setCompoundDrawables draws with the bounds already on the drawable, so they
                    // are set here to its minimum size; without bounds the dot would not show.
                    drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                    ImageSpan image0 = new ImageSpan(drawable0,ImageSpan.ALIGN_BASELINE);
                    SpannableString sb0= new SpannableString(".");
                    sb0.setSpan(image0,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_0.setTextSize(12);
                    tv_0.setCompoundDrawables(drawable0,null,null,null);
                    // Places the dot to the left of the text with 20 pixels between them.
                    tv_0.setCompoundDrawablePadding(20);
                    tv_0.setText(shopModel.getBookingInformation());
                    tv_0.setLayoutParams(layoutParams);
                    tv_0.setTextColor(context.getResources().getColor(R.color.font_black_3));
                    ll_shop.addView(tv_0);
                    break;
                case 1:
                    tv_title.setText("使用人数");
                    TextView tv_1 = new TextView(context);
                    Drawable drawable1= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    ImageSpan image1 = new ImageSpan(drawable1,ImageSpan.ALIGN_BASELINE);
                    SpannableString sb1= new SpannableString(".");
                    sb1.setSpan(image1,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    tv_1.setTextSize(12);
                    tv_1.setCompoundDrawables(drawable1,null,null,null);
                    tv_1.setCompoundDrawablePadding(20);
                    // Builds the user-count line around the model's apply count, e.g. a count of 2
                    // gives "仅限2人使用".
                    tv_1.setText("仅限"+shopModel.getApplyCount()+"人使用");
                    tv_1.setTextColor(context.getResources().getColor(R.color.font_black_3));
                    tv_1.setLayoutParams(layoutParams);
                    ll_shop.addView(tv_1);
                    break;
                case 2:
                    tv_title.setText("规则提醒");
                    // One line per use rule in list order; an empty list leaves the row with just
                    // its heading.
                    for (int i = 0;i<shopModel.getUseRules().size();i++){

                        TextView tv_2 = new TextView(context);
                        Drawable drawable2= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                        ImageSpan image2  = new ImageSpan(drawable2,ImageSpan.ALIGN_BASELINE);
                        SpannableString sb2 = new SpannableString(".");
                        sb2.setSpan(image2,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        tv_2.setTextSize(12);
                        tv_2.setCompoundDrawables(drawable2,null,null,null);
                        tv_2.setCompoundDrawablePadding(20);
                        tv_2.setText(shopModel.getUseRules().get(i));
                        tv_2.setTextColor(context.getResources().getColor(R.color.font_black_3));
                        tv_2.setLayoutParams(layoutParams);
                        ll_shop.addView(tv_2);
                    }
                    break;
                case 3:
                    tv_title.setText("温馨提示");
                    // Same per-element pattern as the rules section, but over the warm prompts.
                    for (int i = 0;i<shopModel.getWarmPrompt().size();i++){

                        TextView tv_3 = new TextView(context);
                        Drawable drawable3= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                        ImageSpan image3  = new ImageSpan(drawable3,ImageSpan.ALIGN_BASELINE);
                        SpannableString sb3 = new SpannableString(".");
                        sb3.setSpan(image3,0,1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        tv_3.setTextSize(12);
                        tv_3.setCompoundDrawables(drawable3,null,null,null);
                        tv_3.setCompoundDrawablePadding(20);
                        tv_3.setText(shopModel.getWarmPrompt().get(i));
                        tv_3.setTextColor(context.getResources().getColor(R.color.font_black_3));
                        tv_3.setLayoutParams(layoutParams);
                        ll_shop.addView(tv_3);
                    }
                    break;
            }
        }else if (getCount()==5){
            // Five-row mode: position 0 is the validity time and every other section moves down
            // one, e.g. position 3 shows the rules instead of the tips.
            switch (position){
                case 0:
                    tv_title.setText("有效期");
                    TextView tv_0 = new TextView(context);
                    Drawable drawable0= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
                    tv_0.setTextSize(12);
                    tv_0.setCompoundDrawables(drawable0,null,null,null);
                    tv_0.setCompoundDrawablePadding(20);
                    // The validity time is shown as-is; it is known non-null here because getCount
                    // only returns 5 when it is set.
                    tv_0.setText(shopModel.getValidityTime());
                    tv_0.setLayoutParams(layoutParams);
                    tv_0.setTextColor(context.getResources().getColor(R.color.font_black_3));
                    ll_shop.addView(tv_0);
                    break;
                case 1:
                    tv_title.setText("预约信息");
                    TextView tv_1 = new TextView(context);
                    Drawable drawable1= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tv_1.setTextSize(12);
                    tv_1.setCompoundDrawables(drawable1,null,null,null);
                    tv_1.setCompoundDrawablePadding(20);
                    // Same booking line as four-row position 0, now at position 1 because validity
                    // takes position 0.
                    tv_1.setText(shopModel.getBookingInformation());
                    tv_1.setLayoutParams(layoutParams);
                    tv_1.setTextColor(context.getResources().getColor(R.color.font_black_3));
                    ll_shop.addView(tv_1);
                    break;
                case 2:
                    tv_title.setText("使用人数");
                    TextView tv_2 = new TextView(context);
                    Drawable drawable2= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());

                    tv_2.setTextSize(12);
                    tv_2.setCompoundDrawables(drawable2,null,null,null);
                    tv_2.setCompoundDrawablePadding(20);
                    // Same user-count text as in four-row mode, e.g. "仅限3人使用" for a count of 3.
                    tv_2.setText("仅限"+shopModel.getApplyCount()+"人使用");
                    tv_2.setTextColor(context.getResources().getColor(R.color.font_black_3));
                    tv_2.setLayoutParams(layoutParams);
                    ll_shop.addView(tv_2);
                    break;
                case 3:
                    tv_title.setText("规则提醒");
                    // Each rule becomes its own line; the loop count comes straight from the list
                    // size.
                    for (int i = 0;i<shopModel.getUseRules().size();i++){
                        TextView tv_3 = new TextView(context);

                        Drawable drawable3= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                        // Margins are set on the shared params before the first line is added, so
                        // every rule line in this row gets a 10-pixel bottom gap.
                        layoutParams.setMargins(0,0,0,10);

                        tv_3.setTextSize(12);
                        tv_3.setCompoundDrawables(drawable3,null,null,null);
                        tv_3.setCompoundDrawablePadding(20);
                        tv_3.setText(shopModel.getUseRules().get(i));
                        tv_3.setTextColor(context.getResources().getColor(R.color.font_black_3));
                        tv_3.setLayoutParams(layoutParams);
                        ll_shop.addView(tv_3);
                    }
                    break;
                case 4:
                    tv_title.setText("温馨提示");
                    // Warm prompts become one line each, the last section in five-row mode.
                    for (int i = 0;i<shopModel.getWarmPrompt().size();i++){

                        TextView tv_4 = new TextView(context);
                        Drawable drawable4= context.getResources().getDrawable(R.drawable.xml_round_gray_icon);
                        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                        // Same 10-pixel bottom margin on the shared params as the rules section,
                        // applied to every prompt line in this row.
                        layoutParams.setMargins(0,0,0,10);

                        tv_4.setTextSize(12);
                        tv_4.setCompoundDrawables(drawable4,null,null,null);
                        tv_4.setCompoundDrawablePadding(20);
                        tv_4.setText(shopModel.getWarmPrompt().get(i));
                        tv_4.setTextColor(context.getResources().getColor(R.color.font_black_3));
                        tv_4.setLayoutParams(layoutParams);
                        ll_shop.addView(tv_4);
                    }
                    break;
            }
        }
        // Returns the filled row; positions outside either switch get the inflated layout with no
        // heading text set and no lines added.
        return view;
    }

    /**
     * Groups a row's heading view and line container under the same names getView uses.
     */
    static class ViewHolder{
        TextView tv_title;
        LinearLayout ll_shop;
    }
}
