/*
 * Builds the upper summary page from data handed to the constructor, not from fragment arguments.
 * onCreateView inflates fragment_list and calls initView. initView picks the activity branch or
 * the shop branch, fills the text rows, loads one image through Glide, and wires the detail link
 * and the scroll listener. The listener reads iv_image, which initView stores before wiring it.
 * onResume and onPause bracket the visible time with Umeng page events under one fixed page name.
 */
package com.zaltevia.shell.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.interfaces.ColorCallback;
import com.zaltevia.shell.interfaces.ISlideCallback;
import com.zaltevia.shell.model.ActiveModel;
import com.zaltevia.shell.model.HotMerchant;
import com.zaltevia.shell.model.HotModel;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.ObservableScrollView;
import com.zaltevia.shell.view.SlideDetailsLayout;

/**
 * Upper page of the details SlideDetailsLayout: summary of a shop (type 0, comment.getShop()) or an activity
 * (type 1, activeModel). Scrolling up fades the title in over the image height and passes the ratio to
 * ColorCallback; "查看图文详情" opens the lower page through the host's ISlideCallback.
 */
@SuppressLint("ValidFragment")
public class ListFragment extends Fragment {
    /**
     * Root of the inflated layout; initView finds every child through it, so it is assigned before
     * initView is called.
     */
    private View view;
    private HotMerchant comment;
    private ColorCallback colorCallback;
    /**
     * Title view supplied by the host, outside this fragment's layout; it may be null, and then
     * only colorCallback follows the scroll.
     */
    private TextView tv_title;
    /**
     * Value 1 selects the activity branch only when activeModel is also non-null; anything else
     * falls through to the shop branch.
     */
    private int type;
    private ActiveModel activeModel;
    /**
     * Kept as a field because the scroll listener reads its height on every scroll event.
     */
    private ImageView iv_image;

    public ListFragment(HotMerchant comment, String shopid, ColorCallback colorCallback,
                        SlideDetailsLayout slideDetailsLayout, TextView tv_title, int type, ActiveModel activeModel) {
        this.comment = comment;
        this.colorCallback = colorCallback;
        this.tv_title = tv_title;
        this.type = type;
        this.activeModel = activeModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ListFragment");
    }

    private void initView() {
        iv_image = (ImageView) view.findViewById(R.id.iv_image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        // Remains null when neither branch applies, for example type 0 with no shop; Glide then
        // receives a null model.
        String image = null;
        if (type == 1 && activeModel != null) {
            image = activeModel.getShowImage();
            tv_name.setText(activeModel.getTitle());
            // Price is a boxed Double joined by string concatenation, so 35.0 renders as "￥35.0";
            // the limit number is printed as stored.
            tv_info.setText(activeModel.getSubtitle() + "\n￥" + activeModel.getPrice()
                    + "\n适合年龄：" + activeModel.getAgeGroup() + "\n限报人数：" + activeModel.getLimitNumber());
            // ActiveModel carries no address or phone, so those rows are hidden instead of left
            // empty.
            tv_address.setVisibility(View.GONE);
            tv_phone.setVisibility(View.GONE);
        } else if (comment != null && comment.getShop() != null) {
            // Final so the phone click listener can capture it and read contact1 at click time.
            final HotModel shop = comment.getShop();
            if (shop.getImages() != null && !"".equals(shop.getImages())) {
                // Takes the first entry of the comma-separated list: "a.jpg,b.jpg" yields "a.jpg",
                // and a value without a comma yields itself; null or empty falls back to
                // showImage.
                image = shop.getImages().split(",")[0];
            } else {
                image = shop.getShowImage();
            }
            tv_name.setText(shop.getName());
            tv_info.setText("评论 " + shop.getCommentQuantity() + "  留言 " + shop.getLeavingMessageQuantity());
            tv_address.setText(shop.getAddress());
            tv_phone.setText(shop.getContact1());
            tv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.intentToCall(getActivity(), shop.getContact1());
                }
            });
        }
        // Placeholder and error share one drawable, so a missing or failed image looks the same as
        // one still loading.
        Glide.with(getActivity()).load(image).placeholder(R.drawable.active_huodongs)
                .error(R.drawable.active_huodongs).into(iv_image);

        view.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host does not implement ISlideCallback, this click does nothing.
                if (getActivity() instanceof ISlideCallback) {
                    ((ISlideCallback) getActivity()).openDetails(true);
                }
            }
        });

        // title alpha = scroll / image height, opaque once past the image
        ((ObservableScrollView) view.findViewById(R.id.scrollView)).setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                int height = iv_image.getHeight();
                // Worked numbers: height 400 and y 100 give 0.25, while y 600 gives min(1, 1.5) =
                // 1. A height of 0, as before layout, yields 1, so the division is skipped.
                float fraction = height == 0 ? 1f : Math.min(1f, y / (float) height);
                if (tv_title != null) {
                    tv_title.setAlpha(fraction);
                }
                if (colorCallback != null) {
                    colorCallback.onColorChange(fraction);
                }
            }
        });
    }
}
