/*
 * Static helpers shared by the screens. They build xUtils form bodies from maps, test whether a
 * whole string matches a regex, and load an image with Glide before sizing the ImageView's height
 * to the image's aspect ratio. They also create the one-item swipe menu used by the swipeable
 * lists. The helpers keep no state between calls.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.http.RequestParams;
import com.zaltevia.shell.util.DensityUtil;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenu;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuCreator;
import com.zaltevia.shell.view.swipemenulistview.SwipeMenuItem;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: request params, regex checks, width-fitted images, swipe delete menu
 */
public class ShellHelper {
    /**
     * Created eagerly. The class has no instance fields, so getInstance only gives callers a
     * shared object.
     */
    private static final ShellHelper instance = new ShellHelper();

    public static ShellHelper getInstance() {
        return instance;
    }

    /**
     * Each value goes as a form field, as its string (empty strings are sent too)
     */
    public static RequestParams loadNetWorkPost(Map<String, Object> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns a null value into the text "null" and an Integer 10 into "10".
            // The field order follows the map's iteration order, which is unspecified for a
            // HashMap.
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    /**
     * As loadNetWorkPost, for string values
     */
    public static RequestParams loadNetWork(Map<String, String> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * Whether all of input matches regex
     */
    public static boolean isMatchered(String regex, CharSequence input) {
        // matches() needs the whole input to fit the pattern, not just a part of it. The pattern
        // is compiled again on each call, and an invalid regex throws PatternSyntaxException.
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * Loads the image, then sets imageView's height from its width and the image's aspect ratio
     */
    public static void loadIntoUseFitWidths(Context context, String url, int placeholder, final ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's normal handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // The content width leaves out the horizontal padding. It is 0 before the
                        // view has been laid out, and then the height is left unchanged. For
                        // example, a 300 px content width and a 1200×800 image give
                        // round(300×800/1200) = 200, and the vertical padding is added to that.
                        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        if (width > 0 && resource.getIntrinsicWidth() > 0) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.height = Math.round(width * (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth())
                                    + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            imageView.setLayoutParams(params);
                        }
                        // Returning false lets Glide still set the drawable on the view after the
                        // resize.
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Swipe menu with one item, "删除" (index 0)
     */
    public static SwipeMenuCreator getSensor(final Context context) {
        // Each call returns a new creator whose only item, index 0, is the one callers treat as
        // delete.
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem();
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(context, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }
}
