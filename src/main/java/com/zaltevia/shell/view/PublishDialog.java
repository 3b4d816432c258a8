package com.zaltevia.shell.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.zaltevia.shell.R;

/**
 * 分享弹窗：微信、朋友圈、QQ、QQ空间四个按钮，点击只回调对应监听，由调用方关闭
 */
public class PublishDialog extends Dialog {

    public PublishDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 微信好友 */
    public void setArticleBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_wechat).setOnClickListener(l);
    }

    /** 朋友圈 */
    public void setMiniBlogBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_moments).setOnClickListener(l);
    }

    /** QQ */
    public void setLetterBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_qq).setOnClickListener(l);
    }

    /** QQ空间 */
    public void setPhotoBtnClickListener(View.OnClickListener l) {
        findViewById(R.id.tv_qzone).setOnClickListener(l);
    }
}
