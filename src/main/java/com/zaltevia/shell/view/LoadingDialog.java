/*
 * Title-less dialog that shows the caller's layout over a transparent window background, so only
 * the layout's own content is visible.
 */
package com.zaltevia.shell.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.zaltevia.shell.R;

/**
 * Loading dialog showing the given layout
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layoutRes) {
        super(context);
        // The window feature must be requested before setContentView adds content, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
