// Stand-in for Umeng share's com.umeng.socialize.ShareAction (not served): share() reports through the listener,
// on the main thread, that the platform app is not installed, unless a test called UMShareAPI.succeedNextForTest.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        // The media is kept but never read; Umeng's share sends it to the platform.
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final boolean success = UMShareAPI.takeNextSuccess() != null;
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        if (l == null) {
            return;
        }
        UMShareAPI.get(activity).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                if (success) {
                    l.onResult(p);
                } else {
                    l.onError(p, UMShareAPI.notInstalled(p));
                }
            }
        });
    }
}
