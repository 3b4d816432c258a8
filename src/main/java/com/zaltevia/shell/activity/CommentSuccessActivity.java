/*
 * Shows one of two result pages, chosen by the type extra, with buttons that lead to orders, back
 * to the home screen, or simply close. The type read in onCreate is kept in a field so that
 * onClick can send the order button to the right screen.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;

/**
 * Success page. type 1: paid (status 2 shop order, 1 activity order); "查看订单" opens the order just paid:
 * without extras OrderDetailsActivity reads the number and type PayActivity stored in ShellApplication.
 * type 2: commented; "查看订单" opens the order list.
 */
public class CommentSuccessActivity extends BaseActivity implements View.OnClickListener {
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_success);
        Intent intent = getIntent();
        // A missing type falls back to 1, the payment page.
        type = intent.getIntExtra("type", 1);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_status = (TextView) findViewById(R.id.tv_status);
        if (type == 2) {
            tv_title.setText("评价成功");
            tv_status.setText("评价成功，感谢您的分享");
        } else {
            tv_title.setText("支付成功");
            // Only status 1 picks the activity-signup message; any other value, including a
            // missing one read as 0, picks the shop message.
            tv_status.setText(intent.getIntExtra("status", 0) == 1 ? "报名成功，请按时参加活动" : "支付成功，到店出示核销码即可使用");
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_order).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                if (type == 2) {
                    startActivity(new Intent(this, OrderActivity.class).putExtra("type", 0));
                } else {
                    startActivity(new Intent(this, OrderDetailsActivity.class));
                }
                finish();
                break;
            case R.id.tv_home:
                // CLEAR_TOP closes the screens stacked above an existing MainActivity in the task
                // instead of adding a second copy on top.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
