// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served): loads an image URL into a view, handing on
// to Glide 3 with the config's loading / failed images and bitmap format.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapUtils {

    private final Context context;
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultDisplayConfig.setBitmapConfig(config);
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /** shows the image at uri in container: as the image of an ImageView, as the background of other views */
    public <T extends View> void display(final T container, String uri, BitmapDisplayConfig config) {
        if (container == null) {
            return;
        }
        if (config == null) {
            config = defaultDisplayConfig;
        }
        final Drawable loading = config.getLoadingDrawable();
        final Drawable failed = config.getLoadFailedDrawable();
        // Loading, caching and decoding are handed to Glide here, not to xUtils' own bitmap cache,
        // and any bitmap config other than RGB_565 decodes as ARGB_8888.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(uri).asBitmap()
                .format(config.getBitmapConfig() == Bitmap.Config.RGB_565
                        ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
        if (loading != null) {
            request.placeholder(loading);
        }
        if (failed != null) {
            request.error(failed);
        }
        if (container instanceof ImageView) {
            request.into((ImageView) container);
            return;
        }
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                container.setBackgroundDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                container.setBackgroundDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), resource));
            }
        });
    }
}
