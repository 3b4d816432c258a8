/*
 * Fills a news list with one of four row layouts per article, chosen by how many comma-separated
 * image URLs its title image holds: none, one, two, or three and more. setData loads a new list
 * and pads short lists with blank articles. getItemViewType picks each row's layout from the list
 * given to the two-argument constructor. getView builds or reuses the matching layout, fills in
 * title, source and counts, and starts image loads through the shared BitmapUtils and
 * BitmapDisplayConfig. Tapping a filled row posts the article id to a browse endpoint and opens
 * WebActivity at the article's URL.
 */
package com.zaltevia.shell.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.util.Api;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName: HotAdapter<br/>
 * Description: 热点页面适配器<br/>
 */
public class HotAdapter extends BaseListAdapter<Article> {

    /**
     * Row count that setData pads a short list up to.
     */
    public static final int ONE_SCREEN_COUNT = 8;
    public static final int ONE_REQUEST_COUNT = 10;

    private boolean isNoData;

    // 记录ListView中显示各种布局的 id

    private static final int TYPE_VIEW_ZERO = 0;
    /**
     * ListView requires the type values to be distinct and to lie from 0 to getViewTypeCount() -
     * 1. Here TYPE_VIEW_TWO is 3 and TYPE_VIEW_THREE is 2, so the names, not the numbers, give the
     * image count.
     */
    private static final int TYPE_VIEW_ONE = 1;
    private static final int TYPE_VIEW_TWO = 3;
    private static final int TYPE_VIEW_THREE = 2;

    public ArrayList<BannerModel> list_url;
    private int mHeight;
    private Context context;
    /**
     * Read by getCount and getItemViewType to size the list and pick row types, while getView
     * takes its article from getItem.
     */
    private List<Article> list;
    /**
     * One image loader and one display setup are shared by every image view in every row; both are
     * built in the two-argument constructor.
     */
    BitmapUtils bitmapUtils;
    BitmapDisplayConfig config;

    /**
     * Hands the context only to the base class and leaves this class's own fields unset.
     */
    public HotAdapter(Context context) {
        super(context);
    }

    /**
     * Keeps the context for starting WebActivity and the list for counting and typing rows, then
     * builds the image settings once.
     */
    public HotAdapter(Context context, List<Article> list) {
        super(context, list);
        this.context = context;
        this.list = list;

        bitmapUtils = new BitmapUtils(context);
        config = new BitmapDisplayConfig();
        // The same drawable shows while an image loads and when the load fails, so a failed image
        // looks like a pending one.
        config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.lodind));
        config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.lodind));
        // RGB_565 stores two bytes per pixel instead of four and has no alpha, and the max size
        // caps decoded bitmaps at the screen size.
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));

    }

    public void setData(List<Article> list) {
        // Calls clearAll and then addALL to take the new articles, before any padding is appended
        // after them.
        clearAll();
        addALL(list);
        isNoData = false;
        // Rows are padded to ONE_SCREEN_COUNT with blank articles, except when the list has
        // exactly one entry. For example, 3 articles get 5 blanks, so the adapter holds 8 rows,
        // while 8 or more articles get none. A blank has no title image, so it lays out as
        // TYPE_VIEW_ZERO, which hides it.
        if (list.size() != 1 && list.size() < ONE_SCREEN_COUNT) {
            addALL(createEmptyList(ONE_SCREEN_COUNT - list.size()));
        }
        // Called only after padding, so the ListView redraws once with the full row set.
        notifyDataSetChanged();
    }

    /**
     * Returns size new default Articles, or an empty list when size is zero or negative. For
     * example, size 5 gives five blank articles.
     */
    public List<Article> createEmptyList(int size) {
        List<Article> articles = new ArrayList<Article>();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Article article = new Article();
                articles.add(article);
            }
        }
        return articles;
    }

    @Override
    public int getViewTypeCount() {
        // Five types cover 0 to 3 plus the fallback 4, which getItemViewType returns only for an
        // empty list (no row is built then).
        return 5;
    }

    /**
     * The type is the number of comma-separated parts in the title image. A null or empty image
     * is type zero (text only): "" splits into one empty part, which has no image to show.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.size() != 0) {
            Article entity = list.get(position);
            String[] images = new String[0];
            if (entity.getTitleImage() != null) {
                // String.split drops trailing empty parts. "a.jpg," gives one part
                // (TYPE_VIEW_ONE), "," gives none (TYPE_VIEW_ZERO), and ",a.jpg" gives two parts
                // with an empty first one (TYPE_VIEW_TWO).
                images = entity.getTitleImage().split(",");
            }
            Log.i("tag:", "" + images.length);

            if (images.length == 1 && !"".equals(images[0])) {
                return TYPE_VIEW_ONE;
            } else if (images.length <= 1) {
                return TYPE_VIEW_ZERO;
            } else {
                // Two parts map to TYPE_VIEW_TWO; three or more to TYPE_VIEW_THREE, which shows
                // the first three.
                return images.length == 2 ? TYPE_VIEW_TWO : TYPE_VIEW_THREE;
            }
        } else {
            Log.i("tag:", "=================");
            return 4;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The title image is split here the same way as in getItemViewType, so images holds the
        // URLs the chosen layout reads by index.
        final Article entity = getItem(position);
        String[] images = new String[0];
        if (entity.getTitleImage() != null) {
            images = entity.getTitleImage().split(",");
        }
        // ListView passes back a convertView only from a row of the same view type, so each case
        // can cast the recycled tag to its own holder class. A holder made at the top of a case is
        // dropped when a recycled view is used.
        switch (getItemViewType(position)) {
            case TYPE_VIEW_ZERO:
                ViewHolderZero holderZero = new ViewHolderZero();
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.item_head_hot_zero, null);

                    holderZero.tv_comment = (TextView) convertView
                            .findViewById(R.id.tv_comment);

                    holderZero.tv_title_zero = (TextView) convertView
                            .findViewById(R.id.tv_title);

                    holderZero.tv_browser = (TextView) convertView
                            .findViewById(R.id.tv_browse);

                    convertView.setTag(holderZero);
                } else {
                    holderZero = (ViewHolderZero) convertView
                            .getTag();
                }
                // With comments the source shows as is; with none it gets a trailing space. A
                // negative count takes the first branch here but the plain-count branch below.
                if (entity.getCommentQuantity() != 0) {
                    holderZero.tv_comment.setText(entity.getFrom());
                } else {
                    holderZero.tv_comment.setText(entity.getFrom() + " ");
                }

                // For example, 120 browses and 3 comments give "120  3评论", and 0 comments give
                // just "120".
                if (entity.getCommentQuantity() > 0) {
                    holderZero.tv_browser.setText(entity.getBrowseQuantity() + "  " + entity.getCommentQuantity() + "评论");
                } else {
                    holderZero.tv_browser.setText("" + entity.getBrowseQuantity());
                }
                holderZero.tv_title_zero.setText(entity.getTitle());
                // A blank padding row (no title) is hidden but keeps its height, so it takes no tap.
                convertView.setVisibility(TextUtils.isEmpty(entity.getTitle()) ? View.INVISIBLE : View.VISIBLE);

                break;
            case TYPE_VIEW_ONE:

                // An empty single image string gets the text-only zero layout (getItemViewType
                // already gives it type zero, so this path is not reached from the list).
                if ("".equals(images[0])) {
                    ViewHolderZero holderZero1 = new ViewHolderZero();
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.item_head_hot_zero, null);

                        holderZero1.tv_comment = (TextView) convertView
                                .findViewById(R.id.tv_comment);

                        holderZero1.tv_title_zero = (TextView) convertView
                                .findViewById(R.id.tv_title);

                        holderZero1.tv_browser = (TextView) convertView
                                .findViewById(R.id.tv_browse);

                        convertView.setTag(holderZero1);
                    } else {
                        holderZero1 = (ViewHolderZero) convertView
                                .getTag();
                    }
                    if (entity.getCommentQuantity() != 0) {
                        holderZero1.tv_comment.setText(entity.getFrom());
                    } else {
                        holderZero1.tv_comment.setText(entity.getFrom() + " ");
                    }

                    if (entity.getCommentQuantity() > 0) {
                        holderZero1.tv_browser.setText(entity.getBrowseQuantity() + "  " + entity.getCommentQuantity() + "评论");
                    } else {
                        holderZero1.tv_browser.setText("" + entity.getBrowseQuantity());
                    }
                    holderZero1.tv_title_zero.setText(entity.getTitle());

                    break;
                }

                Log.i("entity:", "++++++++++++++++++-------------------" + images[0]);
                ViewHolder holder = new ViewHolder();
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.item_head_hot, null);

                    holder.llRootView = (LinearLayout) convertView
                            .findViewById(R.id.ll_root_view);

                    holder.tv_browse = (TextView) convertView
                            .findViewById(R.id.tv_browse);

                    holder.tv_title = (TextView) convertView
                            .findViewById(R.id.tv_title);

                    holder.givImage = (ImageView) convertView
                            .findViewById(R.id.giv_image);

                    holder.tv_comments = (TextView) convertView
                            .findViewById(R.id.tv_comments);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView
                            .getTag();
                }
                // A recycled row may have been hidden for an untitled article, so it is made
                // visible again before this row decides.
                if (holder.llRootView != null) {
                    holder.llRootView.setVisibility(View.VISIBLE);
                }
                // An untitled row stays hidden and returns before its text, image and click
                // listener are set.
                if (TextUtils.isEmpty(entity.getTitle())) {
                    holder.llRootView.setVisibility(View.INVISIBLE);
                    return convertView;
                } else {
                    holder.tv_title.setText(entity.getTitle());
                }
                if (entity.getCommentQuantity() != 0) {
                    holder.tv_comments.setText(entity.getFrom());
                } else {
                    holder.tv_comments.setText(entity.getFrom() + " ");
                }

                if (entity.getCommentQuantity() > 0) {
                    holder.tv_browse.setText(entity.getBrowseQuantity() + "  " + entity.getCommentQuantity() + "评论");
                } else {
                    holder.tv_browse.setText("" + entity.getBrowseQuantity());
                }
                // Loads the single URL into the image view with the shared settings, showing the
                // loading drawable until the bitmap arrives.
                bitmapUtils.display(holder.givImage, images[0], config);
                break;
            // Only rows with three or more image parts get this type, so images[0] to images[2]
            // exist. Parts past the third are not shown.
            case TYPE_VIEW_THREE:
                ViewHolerThree shopHoldersThree = new ViewHolerThree();
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.item_head_hot_three, null);

                    shopHoldersThree.tv_comment_three = (TextView) convertView
                            .findViewById(R.id.tv_comment);

                    shopHoldersThree.tv_title_three = (TextView) convertView
                            .findViewById(R.id.tv_title);

                    shopHoldersThree.iv_01 = (ImageView) convertView
                            .findViewById(R.id.iv_01);

                    shopHoldersThree.iv_02 = (ImageView) convertView
                            .findViewById(R.id.iv_02);

                    shopHoldersThree.iv_03 = (ImageView) convertView
                            .findViewById(R.id.iv_03);

                    shopHoldersThree.tv_browser = (TextView) convertView
                            .findViewById(R.id.tv_browse);

                    convertView.setTag(shopHoldersThree);
                } else {
                    shopHoldersThree = (ViewHolerThree) convertView
                            .getTag();
                }
                Log.i("image:", "" + convertView);
                if (entity.getCommentQuantity() != 0) {
                    shopHoldersThree.tv_comment_three.setText(entity.getFrom());
                } else {
                    shopHoldersThree.tv_comment_three.setText(entity.getFrom() + " ");
                }
                shopHoldersThree.tv_title_three.setText(entity.getTitle());

                if (entity.getCommentQuantity() > 0) {
                    shopHoldersThree.tv_browser.setText(entity.getBrowseQuantity() + "  " + entity.getCommentQuantity() + "评论");
                } else {
                    shopHoldersThree.tv_browser.setText("" + entity.getBrowseQuantity());
                }

                // iv_03 is never hidden on this path. Rows of type TYPE_VIEW_TWO, which hide it,
                // have a different view type and are not recycled into this one.
                bitmapUtils.display(shopHoldersThree.iv_01, images[0], config);
                bitmapUtils.display(shopHoldersThree.iv_02, images[1], config);
                bitmapUtils.display(shopHoldersThree.iv_03, images[2], config);

                Log.i("entity:", "++++++++++++++++++-------------------" + images[0]);
                Log.i("entity:", "++++++++++++++++++-------------------" + images[1]);
                Log.i("entity:", "++++++++++++++++++-------------------" + images[2]);
                break;
            // Uses the three-image layout too, but as its own view type, so a view whose third
            // image was hidden here is reused only for two-image rows.
            case TYPE_VIEW_TWO:
                ViewHolerThree shopHoldersTwo = new ViewHolerThree();
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.item_head_hot_three, null);

                    shopHoldersTwo.tv_comment_three = (TextView) convertView
                            .findViewById(R.id.tv_comment);

                    shopHoldersTwo.tv_title_three = (TextView) convertView
                            .findViewById(R.id.tv_title);

                    shopHoldersTwo.iv_01 = (ImageView) convertView
                            .findViewById(R.id.iv_01);

                    shopHoldersTwo.iv_02 = (ImageView) convertView
                            .findViewById(R.id.iv_02);

                    shopHoldersTwo.iv_03 = (ImageView) convertView
                            .findViewById(R.id.iv_03);

                    shopHoldersTwo.tv_browser = (TextView) convertView
                            .findViewById(R.id.tv_browse);

                    convertView.setTag(shopHoldersTwo);
                } else {
                    shopHoldersTwo = (ViewHolerThree) convertView
                            .getTag();
                }
                if (entity.getCommentQuantity() != 0) {
                    shopHoldersTwo.tv_comment_three.setText(entity.getFrom());
                } else {
                    shopHoldersTwo.tv_comment_three.setText(entity.getFrom() + " ");
                }
                Log.i("entity:===", entity.getTitle() + "==" + shopHoldersTwo);
                shopHoldersTwo.tv_title_three.setText(entity.getTitle());

                if (entity.getCommentQuantity() > 0) {
                    shopHoldersTwo.tv_browser.setText(entity.getBrowseQuantity() + "  " + entity.getCommentQuantity() + "评论");
                } else {
                    shopHoldersTwo.tv_browser.setText("" + entity.getBrowseQuantity());
                }

                bitmapUtils.display(shopHoldersTwo.iv_01, images[0], config);
                bitmapUtils.display(shopHoldersTwo.iv_02, images[1], config);

                // Hidden on every bind, because the shared layout always has a third image view.
                shopHoldersTwo.iv_03.setVisibility(View.GONE);

                break;
            default:
                break;
        }
        Log.i("entity:", "" + convertView);
        // Set on every row that reaches here, so it replaces any listener a recycled view carried.
        // The final entity makes the click use this row's article.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The browse count is posted without waiting for a reply, and WebActivity opens at
                // once.
                addBrowse(entity.getId());
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("articleUrl", entity.getArticleUrl());

                intent.putExtra("title", "详情");
                intent.putExtra("hot_article_id", entity.getId());
                intent.putExtra("isCollection", entity.isCollection());
                intent.putExtra("is_from_hot", false);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * POSTs the article id to the host's browse endpoint, with the body built by
     * ShellHelper.loadNetWorkPost. Both callbacks are empty, so success and failure change nothing
     * here, and a null id is sent as the text "null".
     */
    private void addBrowse(String id) {
        HttpUtils httpUtils = new HttpUtils();
        Map<String, Object> map = new HashMap<>();
        map.put("id", "" + id);

        httpUtils.send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST() + Api.RUL_ADDBROSER, ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * Cached views for the one-image layout, kept in the row's tag so findViewById runs only when
     * a row is inflated.
     */
    static class ViewHolder {
        LinearLayout llRootView;

        ImageView givImage;
        TextView tv_comments;
        TextView tv_title;
        TextView tv_browse;
    }

    /**
     * Cached views for the text-only layout, which also serves blank padding rows.
     */
    static class ViewHolderZero {
        TextView tv_title_zero;
        TextView tv_comment;
        TextView tv_browser;
    }

    /**
     * Cached views for the layout shared by two-image and three-image rows.
     */
    static class ViewHolerThree {
        TextView tv_title_three;
        TextView tv_comment_three;
        TextView tv_browser;

        ImageView iv_01;
        ImageView iv_02;
        ImageView iv_03;
    }

    /**
     * Formats a millisecond time as yyyy-MM-dd HH:mm:ss, where 0 formats the current time instead
     * of the epoch.
     */
    private String getNowTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = "";
        if (time == 0) {
            str = formatter.format(new Date());
        } else {
            str = formatter.format(new Date(time));
        }
        return str;
    }

    /**
     * Parses both times in the getNowTime format and names the gap in its coarsest nonzero unit:
     * days first, then hours, then minutes. For example, 26 hours gives 昨天, 90 minutes gives 1小时前,
     * 45 days gives 1月前 and 400 days gives 很久以前.
     */
    @SuppressLint("SimpleDateFormat")
    private String getTime(String rel_time, String now_time) {
        String backStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1 = null;
        Date d2 = null;
        long diff = 0;
        try {
            d1 = formatter.parse(rel_time);
            d2 = formatter.parse(now_time);

            // 毫秒ms
            diff = d2.getTime() - d1.getTime();

            // Hours and minutes are reduced mod 24 and 60, but each is read only when every larger
            // unit is zero, so the reduction never changes the result.
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            // Days are whole 24-hour spans, not calendar days. Months count as 30 days, so 30 to
            // 359 days give 1 to 11 months, and 360 or more give 很久以前.
            if (diffDays != 0) {
                // A rel_time later than now_time can give a negative day count, which passes this
                // test and becomes, for example, -3天前.
                if (diffDays < 30) {
                    if (diffDays == 1) {
                        backStr = "昨天";
                    } else if (diffDays == 2) {
                        backStr = "前天";
                    } else {
                        backStr = diffDays + "天前";
                    }
                } else {
                    Log.i("json:", "" + diffDays / 30);
                    if (((diffDays / 30) >= 1) && ((diffDays / 30) < 12)) {
                        backStr = diffDays / 30 + "月前";
                    } else {
                        backStr = "很久以前";
                    }
                }
            } else {
                if (diffHours != 0) {
                    backStr = diffHours + "小时前";
                } else {
                    // A gap under one minute, including zero, gives 刚刚.
                    if (diffMinutes != 0) {
                        backStr = diffMinutes + "分钟前";
                    } else {
                        backStr = "刚刚";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backStr;
    }
}
