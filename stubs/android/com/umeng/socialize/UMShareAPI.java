// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI (not served). Sharing and third-party sign-in are not
// rebuilt: no platform app (WeChat, QQ) is installed here, so every share and sign-in reports that through its
// listener's onError. Only a test's own call, succeedNextForTest, makes the next one succeed.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** action reported by getPlatformInfo */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    /** next success set by a test (platform user info), cleared once used */
    private static Map<String, String> nextSuccess;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Tests only: the next share or login succeeds; a login answers platformInfo. */
    public static synchronized void succeedNextForTest(Map<String, String> platformInfo) {
        nextSuccess = platformInfo == null ? new HashMap<String, String>() : new HashMap<String, String>(platformInfo);
    }

    static synchronized Map<String, String> takeNextSuccess() {
        Map<String, String> m = nextSuccess;
        nextSuccess = null;
        return m;
    }

    static Throwable notInstalled(SHARE_MEDIA platform) {
        return new IllegalStateException("没有安装" + platform + "客户端");
    }

    /** Third-party login: gets the platform user info, answered on the main thread. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        // The activity is ignored here; Umeng uses it to open the platform client for sign-in.
        final Map<String, String> data = takeNextSuccess();
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (data != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, data);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, notInstalled(platform));
                }
            }
        });
    }

    /** callbacks run on the main thread */
    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** result from a platform client; there is none here, so nothing to do */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
