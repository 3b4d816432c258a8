// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (not served): a share thumbnail, a resource or URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;
    private final String imageUrl;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.imageUrl = null;
    }

    public UMImage(Context context, String imageUrl) {
        this.resId = 0;
        this.imageUrl = imageUrl;
    }
}
