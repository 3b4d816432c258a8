/*
 * Shows text through a single shared toast and places phone calls once the call permission is
 * granted. show reuses the static mToast, so a new message replaces the text and duration of the
 * current one instead of queuing another toast. intentToCall asks for CALL_PHONE through the Acp
 * helper and dials only inside the granted callback.
 */
package com.zaltevia.shell.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.List;

public class ToastUtil {

    private static Toast mToast;

    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        int length = text.length();
        // Length decides duration: 10 characters stay LENGTH_SHORT, while 11 or more get
        // LENGTH_LONG.
        int duration = length > 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);

        }
        mToast.show();
    }

    /**
     * 直接拨打电话
     *
     * @param context 上下文
     * @param phone   电话号码
     */
    public static boolean intentToCall(final Context context, final String phone) {
        if (context == null || StringUtils.isEmpty(phone)) return false;
        AcpOptions options = new AcpOptions.Builder().setPermissions(Manifest.permission.CALL_PHONE).build();
        Acp.getInstance(context).request(options, new AcpListener() {
            @Override
            public void onGranted() {
                Uri data = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_CALL, data);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The permission is checked again right before dialing; if it is not held, nothing
                // happens and nothing is reported.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                context.startActivity(intent);
            }

            @Override
            public void onDenied(List<String> permissions) {

            }
        });
        // True only means the request was made. The answer arrives later, so a call may still not
        // start.
        return true;
    }

}
