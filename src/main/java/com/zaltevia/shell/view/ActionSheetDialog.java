/*
 * Builds a bottom-anchored dialog with a title, a vertical list of text items and a cancel button.
 * Call builder() first, since it creates the dialog and finds the title and list views that every
 * other method uses. Then chain setTitle, addSheetItem and the cancel options, and finish with
 * show(). Each item captures its 1-based position and passes it to its own listener before the
 * sheet closes.
 */
package com.zaltevia.shell.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevia.shell.R;

/**
 * Bottom sheet with a title, items and cancel; a tapped item calls its own listener, then the sheet closes
 */
public class ActionSheetDialog {

    /**
     * Each constant carries a hex color string, which addSheetItem parses with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Context context;
    private Dialog dialog;
    private TextView tv_title;
    private LinearLayout ll_content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method, because they all use the dialog or views created here.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity plus full width and wrapped height make the dialog sit as a sheet along
        // the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // The title is shown only once set; if this is never called it keeps whatever visibility
        // the layout gives it.
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** which counts from 1, in the order the items were added */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The position comes from the current child count, so the third item added gets 3. This
        // assumes ll_content holds only sheet items.
        final int which = ll_content.getChildCount() + 1;
        // Inflating with the parent but attachToRoot false gives the item the layout's params
        // without attaching it; addView below attaches it.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_actionsheet, ll_content, false);
        item.setText(text);
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(which);
                }
                // Dismissal follows the listener, so the listener runs while the sheet is still
                // open, and an item with a null listener still closes the sheet.
                dialog.dismiss();
            }
        });
        ll_content.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
