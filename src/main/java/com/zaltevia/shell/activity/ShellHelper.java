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
 * 各页面共用的帮助方法：请求参数、正则校验、按宽度加载图片、侧滑删除菜单
 */
public class ShellHelper {
    private static final ShellHelper instance = new ShellHelper();

    public static ShellHelper getInstance() {
        return instance;
    }

    /**
     * 每个值以它的字符串作为表单字段（空串照样发送）
     */
    public static RequestParams loadNetWorkPost(Map<String, Object> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    /**
     * 同 loadNetWorkPost，值已是字符串
     */
    public static RequestParams loadNetWork(Map<String, String> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return params;
    }

    /**
     * input 是否整个匹配 regex
     */
    public static boolean isMatchered(String regex, CharSequence input) {
        return Pattern.compile(regex).matcher(input).matches();
    }

    /**
     * 加载图片，图片到了以后按 imageView 的宽度和图片的宽高比设定它的高度
     */
    public static void loadIntoUseFitWidths(Context context, String url, int placeholder, final ImageView imageView) {
        Glide.with(context).load(url).placeholder(placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        if (width > 0 && resource.getIntrinsicWidth() > 0) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.height = Math.round(width * (float) resource.getIntrinsicHeight() / resource.getIntrinsicWidth())
                                    + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            imageView.setLayoutParams(params);
                        }
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * 侧滑菜单：只有一项“删除”（index 0）
     */
    public static SwipeMenuCreator getSensor(final Context context) {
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
