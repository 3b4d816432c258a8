/*
 * Bottom-aligned dialog built from a share layout with four share buttons and a cancel button.
 * Only cancel closes it on its own. Each setter attaches the caller's listener to one button, so
 * that listener must dismiss the dialog when it should close. Setters work only after
 * construction, because they search the content view set here for their button.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.zaltevia.shell.R;

/**
 * Share dialog with WeChat, Moments, QQ and Qzone buttons; a tap only calls its listener, the caller dismisses
 */
public class PublishDialog extends Dialog {

    public PublishDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish);
        // Gravity at the bottom anchors the dialog to the lower screen edge instead of the default
        // centre.
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** WeChat friends */
    public void setArticleBtnClickListener(View.OnClickListener l) {
        // Calling a setter again replaces that button's previous listener, and passing null leaves
        // the button without one.
        findViewById(R.id.tv_wechat).setOnClickListener(l);
    }

    /** WeChat Moments */
    public void setMiniBlogBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_moments).setOnClickListener(l);
    }

    /** QQ */
    public void setLetterBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_qq).setOnClickListener(l);
    }

    /** Qzone */
    public void setPhotoBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_qzone).setOnClickListener(l);
    }
}
