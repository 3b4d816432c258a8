/*
 * Builds a ListView header that shows up to five banner images and a flipping ticker of article
 * titles, and sends taps to other screens. getView inflates the layout, binds its views into
 * fields, sizes the images once they are laid out and adds the header to the list; it has to run
 * before dealWithTheViews or dealWinthNewsView, which use those fields. dealWithTheViews replaces
 * the banner entries and reloads the images through setImageUrl, and onClick maps each image slot
 * to the banner at the same index and passes its type to startActivity(int, int). Article taps
 * first post a browse record through addBrowse, then open the article's web page.
 */
package com.zaltevia.shell.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.activity.HostpotActivity;
import com.zaltevia.shell.activity.HotMerchatActivity;
import com.zaltevia.shell.activity.MerChantDtailActivity;
import com.zaltevia.shell.activity.ShellHelper;
import com.zaltevia.shell.activity.WebActivity;
import com.zaltevia.shell.adapter.HeaderHotAdapter;
import com.zaltevia.shell.model.Article;
import com.zaltevia.shell.model.BannerModel;
import com.zaltevia.shell.model.HotRecomment;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type argument makes getView receive a banner list, and the class itself is the click
 * listener for the five image slots.
 */
public class HeaderHotView extends
		AbsHeaderView<List<BannerModel>> implements View.OnClickListener {


	private Context context;
	/**
	 * Banner entries behind the image slots: entry i feeds slot iv_0(i+1) in setImageUrl and
	 * onClick. getView replaces the reference, while dealWithTheViews clears and refills it in
	 * place.
	 */
	List<BannerModel> list;
	LinearLayout ll_news;
	ViewFlipper vf_news;
	FixedGridView gvOperation;
	/**
	 * Articles behind the ticker pages. Page listeners look entries up by index when tapped, not
	 * when the page is built.
	 */
	List<Article> articleList;
	TextView tv_more;
	private LinearLayout ll_second;
	private ImageView iv_01;
	private ImageView iv_02;
	private ImageView iv_03;
	private ImageView iv_04;
	private ImageView iv_05;

	/**
	 * The context is kept for Glide, inflation and starting activities. Both lists start empty so
	 * the deal methods have a list to clear and refill.
	 */
	public HeaderHotView(Activity context) {
		super(context);
		this.context = context;
		list = new ArrayList<BannerModel>();
		articleList = new ArrayList<Article>();
	}


	/**
	 * Posts the article id to the browse endpoint on the host that ShellApplication supplies. Both
	 * callbacks are empty, so the caller neither waits for nor learns the outcome. The id + ""
	 * concatenation turns a null id into the text "null".
	 */
	private void addBrowse(String id) {
		HttpUtils http = new HttpUtils();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id + "");
		http.send(HttpRequest.HttpMethod.POST,ShellApplication.getInstance().getURL_HOST() + Api.RUL_ADDBROSER ,
				ShellHelper.loadNetWorkPost(map), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(HttpException e, String s) {

					}
				});
	}


	/**
	 * Records the browse, then opens WebActivity. The extras carry the article url, title, id and
	 * collection flag under the keys the receiving screen reads.
	 */
	public void startActivity(Article article) {
		addBrowse(article.getId());
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("articleUrl", article.getArticleUrl());
		intent.putExtra("title", article.getTitle());
		intent.putExtra("hot_article_id", article.getId());
		intent.putExtra("isCollection", article.isCollection());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}


	/**
	 * Rebuilds the ticker with one page per pair of articles, where page i shows entries 2i and
	 * 2i+1. Flipping runs only when there are more than two articles, that is, more than one page.
	 */
	public void dealWinthNewsView(List<Article> articleLists) {
		if (articleList!=null){
			articleList.clear();
		}
		if (vf_news != null) {
			vf_news.removeAllViews();
		}
		articleList.addAll(articleLists);
		if (articleList != null) {
			// size first holds the parity of the count, then the page count rounded up. For
			// example, 5 articles give 5 % 2 = 1, so 5 / 2 + 1 = 3 pages, and 4 articles give 4 /
			// 2 = 2 pages.
			int size = articleList.size() % 2;
			Log.i("titles:", size + "==");
			if (articleList.size() > 2) {
				vf_news.startFlipping();
			} else {
				vf_news.stopFlipping();
			}
			if (size == 1) {
				size = articleList.size() / 2 + 1;
			} else {
				size = articleList.size() / 2;
			}
			// An empty input hides the ticker block. size is then 0, so no pages are built.
			if (articleLists.size() > 0) {
				ll_news.setVisibility(View.VISIBLE);

				Log.i("titles:", size + "");
				for (int i = 0; i < size; i++) {
					View view_news = View.inflate(context,R.layout.item_news, null);
					// each page shows two articles
					final int finalI = i * 2;
					Log.i("titles:001:", articleList.get(finalI).getTitle());
					((TextView) view_news.findViewById(R.id.tv_news01)).setText(articleList.get(finalI).getTitle());
					view_news.findViewById(R.id.tv_news01).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener captures finalI, so each page opens its own first
							// entry.
							startActivity(articleList.get(finalI));
						}
					});

					// On the last page of an odd count there is no second entry, so tv_news02
					// keeps its layout text and gets no listener. For example, with 5 articles the
					// third page has finalI = 4, and 4 + 1 = 5 is not below 5.
					if (finalI+1 < articleList.size()) {
						Log.i("titles:002:", articleList.get(finalI + 1).getTitle());
						((TextView) view_news.findViewById(R.id.tv_news02)).setText(articleList.get(finalI + 1).getTitle());
						view_news.findViewById(R.id.tv_news02).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(articleList.get(finalI + 1));
							}
						});
					}

					vf_news.addView(view_news);

				}
			} else {
				ll_news.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the banner entries and reloads all five slots. Each pre-draw listener removes
	 * itself before doing anything, so it runs only on the next draw and not on every frame.
	 */
	public void dealWithTheViews(List<BannerModel> hotList){

		if(list!=null){
			list.clear();
		}
		list.addAll(hotList);
		ViewTreeObserver vto = iv_01.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			public boolean onPreDraw() {
				iv_01.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.LayoutParams params = iv_01.getLayoutParams();
				// The top row height is the screen width / 3.125. A 1080 px screen gives (int)
				// 345.6 = 345 px, and one params object is shared by iv_01 to iv_03.
				params.height =(int) (ScreenUtils.getScreenWidth(context) / 3.125f);
				Log.i("heitht:",iv_01.getWidth()+"=="+ScreenUtils.getScreenWidth(context)+"=="+params.height);
				iv_01.setLayoutParams(params);
				iv_02.setLayoutParams(params);
				iv_03.setLayoutParams(params);
				return true;
			}
		});

		ViewTreeObserver vto02= iv_04.getViewTreeObserver();
		vto02.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			public boolean onPreDraw() {
				iv_04.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.LayoutParams params = iv_04.getLayoutParams();
				// The second row uses the screen width / 5.1282053. A 1080 px screen gives about
				// 210.6, cast to 210 px, applied to iv_04 and iv_05.
				params.height =(int) (ScreenUtils.getScreenWidth(context) / 5.1282053f);
				Log.i("heitht:",iv_04.getWidth()+"=="+ScreenUtils.getScreenWidth(context)+"=="+params.height);
				iv_04.setLayoutParams(params);
				iv_05.setLayoutParams(params);
				return true;
			}
		});

		// Only counts 1 to 5 call setImageUrl. With more than five entries no case matches, so the
		// images stay as they were.
		if (list.size()>0){
			switch (list.size()){
				case 1:

					setImageUrl(1);

					break;

				case 2:

					setImageUrl(2);

					break;

				case 3:
					setImageUrl(3);
					break;

				case 4:

					setImageUrl(4);

					break;

				case 5:

					setImageUrl(5);

					break;
			}
		}
		else {
			// With no entries, each slot gets its own numbered placeholder, load01 to load05.
			Glide.with(context).load("").placeholder(R.drawable.load01).into(iv_01);
			Glide.with(context).load("").placeholder(R.drawable.load02).into(iv_02);
			Glide.with(context).load("").placeholder(R.drawable.load03).into(iv_03);
			Glide.with(context).load("").placeholder(R.drawable.load04).into(iv_04);
			Glide.with(context).load("").placeholder(R.drawable.load05).into(iv_05);
		}



	}




	/**
	 * size is the number of leading entries to load: slots 1 to size get entries 0 to size-1, and
	 * the other slots get only their numbered placeholder. Callers must pass at most list.size().
	 * A size outside 1 to 5 does nothing. Loaded images use DiskCacheStrategy.SOURCE, which caches
	 * the downloaded source data on disk.
	 */
	public void setImageUrl(int size){

		switch (size) {

			case 1:

				Glide.with(context).load(list.get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load01).into(iv_01);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load02).into(iv_02);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load03).into(iv_03);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load04).into(iv_04);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load05).into(iv_05);

				break;

			case 2:

				Glide.with(context).load(list.get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load01).into(iv_01);
				Glide.with(context).load(list.get(1).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load02).into(iv_02);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load03).into(iv_03);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load04).into(iv_04);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load05).into(iv_05);

				break;

			case 3:

				Glide.with(context).load(list.get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load01).into(iv_01);
				Glide.with(context).load(list.get(1).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load02).into(iv_02);
				Glide.with(context).load(list.get(2).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load03).into(iv_03);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load04).into(iv_04);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load05).into(iv_05);

				break;

			case 4:

				Glide.with(context).load(list.get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load01).into(iv_01);
				Glide.with(context).load(list.get(1).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load02).into(iv_02);
				Glide.with(context).load(list.get(2).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load03).into(iv_03);
				Glide.with(context).load(list.get(3).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load04).into(iv_04);
				Glide.with(context).load("").diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load05).into(iv_05);

				break;

			case 5:

				Glide.with(context).load(list.get(0).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load01).into(iv_01);
				Glide.with(context).load(list.get(1).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load02).into(iv_02);
				Glide.with(context).load(list.get(2).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load03).into(iv_03);
				Glide.with(context).load(list.get(3).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load04).into(iv_04);
				Glide.with(context).load(list.get(4).getImage()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.load05).into(iv_05);

				break;

		}

	}

	/**
	 * Inflates and binds the header, sizes the images, loads the initial banners, and attaches the
	 * header to the ListView. list is set to banners itself, not a copy. The ListView is
	 * passed as parent so the layout params match it, but with attach set to false, because
	 * addHeaderView does the attaching.
	 */
	@Override
	protected void getView(List<BannerModel> banners, ListView lv) {

		View view = mInflate.inflate(R.layout.header_hot_layout, lv, false);
		list = banners;
		ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
		vf_news = (ViewFlipper) view.findViewById(R.id.vf_news);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		ll_second = (LinearLayout) view.findViewById(R.id.ll_second);
		iv_01 = (ImageView) view.findViewById(R.id.iv_01);
		iv_02 = (ImageView) view.findViewById(R.id.iv_02);
		iv_03 = (ImageView) view.findViewById(R.id.iv_03);
		iv_04 = (ImageView) view.findViewById(R.id.iv_04);
		iv_05 = (ImageView) view.findViewById(R.id.iv_05);
		// All five slots share this class's onClick, which tells them apart by view id.
		iv_01.setOnClickListener(this);
		iv_02.setOnClickListener(this);
		iv_03.setOnClickListener(this);
		iv_04.setOnClickListener(this);
		iv_05.setOnClickListener(this);

		// This is the same row sizing as in dealWithTheViews, applied on the first draw after the
		// header is laid out.
		ViewTreeObserver vto = iv_01.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			public boolean onPreDraw() {
				iv_01.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.LayoutParams params = iv_01.getLayoutParams();
				params.height =(int) (ScreenUtils.getScreenWidth(context) / 3.125f);
				Log.i("heitht:",iv_01.getWidth()+"=="+ScreenUtils.getScreenWidth(context)+"=="+params.height);
				iv_01.setLayoutParams(params);
				iv_02.setLayoutParams(params);
				iv_03.setLayoutParams(params);
				return true;
			}
		});

		ViewTreeObserver vto2 = iv_04.getViewTreeObserver();
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			public boolean onPreDraw() {
				iv_04.getViewTreeObserver().removeOnPreDrawListener(this);
				ViewGroup.LayoutParams params = iv_04.getLayoutParams();
				params.height =(int) (ScreenUtils.getScreenWidth(context) / 5.1282053f);
				Log.i("heitht:",iv_04.getWidth()+"=="+ScreenUtils.getScreenWidth(context)+"=="+params.height);
				iv_04.setLayoutParams(params);
				iv_05.setLayoutParams(params);
				return true;
			}
		});
		if(list.size()>0) {
			// The initial load reads entries 0 to 2 (those there are), and iv_04/iv_05 repeat entries 0 and 1.
			Glide.with(context).load(list.get(0).getImage()).placeholder(R.drawable.lodind).into(iv_01);
			if (list.size() > 1) Glide.with(context).load(list.get(1).getImage()).placeholder(R.drawable.lodind).into(iv_02);
			if (list.size() > 2) Glide.with(context).load(list.get(2).getImage()).placeholder(R.drawable.lodind).into(iv_03);
			Glide.with(context).load(list.get(0).getImage()).placeholder(R.drawable.lodind).into(iv_04);
			if (list.size() > 1) Glide.with(context).load(list.get(1).getImage()).placeholder(R.drawable.lodind).into(iv_05);
		}


		// The "more" link opens HotMerchatActivity as type 1 with an empty key and a fixed title,
		// the same extras that grid position 0 sends in dealWithTheView.
		tv_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,HotMerchatActivity.class);
				intent.putExtra("key","");
				intent.putExtra("type",1);
				intent.putExtra("titles","热门商家");
				context.startActivity(intent);
			}
		});



		lv.addHeaderView(view);
	}


	/**
	 * type is the banner's type code and postion is its index in list. For most types the entry's
	 * url field is sent, under a key that depends on the type: "url" for 2 and 5 (WebActivity),
	 * "id" for 3 and "activity_id" for 4 (MerChantDtailActivity), and "type" for 7
	 * (HostpotActivity). Type 6 ignores the entry and opens HotMerchatActivity with type 2. Any
	 * other type does nothing.
	 */
	public void startActivity(int type,int postion){

		switch (type){
			case 2:

				Intent intent = new Intent(context, WebActivity.class);
				// Types 2 to 4 keep the opened screen out of recents, while types 5 to 7 use
				// FLAG_ACTIVITY_CLEAR_TOP instead.
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url",list.get(postion).getUrl());
				intent.putExtra("type",1);
				context.startActivity(intent);


				break;

			case 3:

				Intent intent_shop = new Intent(context, MerChantDtailActivity.class);
				intent_shop.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_shop.putExtra("id",list.get(postion).getUrl());
				context.startActivity(intent_shop);

				break;

			case 4:

				Intent intent_activity = new Intent(context, MerChantDtailActivity.class);
				intent_activity.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_activity.putExtra("activity_id",list.get(postion).getUrl());
				context.startActivity(intent_activity);

				break;

			case 5:

			    Intent  intent_result= new Intent(context, WebActivity.class);
				intent_result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_result.putExtra("url",list.get(postion).getUrl());
				context.startActivity(intent_result);

				break;

			case 6:

				Intent  intent_fnid = new Intent(context, HotMerchatActivity.class);
				intent_fnid.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_fnid.putExtra("type",2);
				context.startActivity(intent_fnid);

				break;

			case 7:

				Intent  intent_hot = new Intent(context, HostpotActivity.class);
				intent_hot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent_hot.putExtra("type",list.get(postion).getUrl());
				context.startActivity(intent_hot);

				break;
		}

	}

	/**
	 * Fills the grid only for 2 to 6 items. A null list or any other count returns without
	 * touching the grid.
	 */
	private void dealWithTheView(List<HotRecomment> hotRecommentList) {
		if (hotRecommentList == null) {
			return;
		}
		if (hotRecommentList.size() < 2) {
			return;
		}
		if (hotRecommentList.size() > 6) {
			return;
		}
		HeaderHotAdapter opAdapter = new HeaderHotAdapter(mActivity,hotRecommentList);
		gvOperation.setAdapter(opAdapter);
		gvOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Only positions 0 to 2 open a screen, HotMerchatActivity with types 1, 2 and 3.
				// Taps on position 3 and above do nothing.
				switch (position) {
					case 0:

						Intent intent = new Intent(context,
								HotMerchatActivity.class);
                        intent.putExtra("key","");
						intent.putExtra("type",1);
						intent.putExtra("titles","热门商家");
                        context.startActivity(intent);


						break;

					case 1:
						context.startActivity(new Intent(context,
								HotMerchatActivity.class).putExtra("type", 2));

						break;
					case 2:
						context.startActivity(new Intent(context,
								HotMerchatActivity.class).putExtra("type", 3));
						break;
				}

			}
		});

	}

	/**
	 * Slot n opens the banner at index n-1 only when list has that many entries, so a tap on a
	 * slot with no banner does nothing. The banner's own type picks the destination.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_01:

				if (list.size()>0) {
                   startActivity(list.get(0).getType(),0);
				}
				break;
			case R.id.iv_02:

				if (list.size()>1) {
					startActivity(list.get(1).getType(),1);
				}
				break;
			case R.id.iv_03:

				if (list.size()>2) {
					startActivity(list.get(2).getType(),2);
				}
				break;
			case R.id.iv_04:

                if (list.size()>3) {
                    startActivity(list.get(3).getType(),3);
                }
				break;
			case R.id.iv_05:
				if (list.size()>4) {
                    startActivity(list.get(4).getType(),4);
                }

				break;
		}
	}

}
