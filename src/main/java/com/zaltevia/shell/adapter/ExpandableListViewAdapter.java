/*
 * Shows posts as groups, each with exactly one child row that holds a nested list of replies, and
 * drives one shared comment box, re_edittext, for both comments and replies. The type field picks
 * the send path: 1 calls onrefresh with the new text, and 2 calls onreplayuser with the group and
 * reply positions. Each send resets type to 1. Clicking another user's post or reply switches to
 * reply mode and installs a fresh editor listener bound to that position. Clicking one's own reply
 * asks the listener to delete it. Methods touching the lists, box or listener need the
 * five-argument constructor, since the one-argument one sets only context and inflater.
 */
package com.zaltevia.shell.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.interfaces.ExpandableRereshListener;
import com.zaltevia.shell.model.CicileModel;
import com.zaltevia.shell.model.CicileReplayModel;
import com.zaltevia.shell.view.CircleImageView;
import com.zaltevia.shell.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	Context context;

	LayoutInflater mInflater;

	public List<CicileModel> group;
	public List<List<CicileReplayModel>> gridViewChild;
	private RelativeLayout re_edittext;

	public ExpandableListViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	private ExpandableRereshListener expandableRereshListener;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig config;

	public ExpandableListViewAdapter(Context context, RelativeLayout re_edittext, List<CicileModel> group,
			List<List<CicileReplayModel>> gridViewChild, ExpandableRereshListener expandableRereshListener) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.re_edittext = re_edittext;
		this.group = group;
		this.gridViewChild = gridViewChild;
		this.expandableRereshListener = expandableRereshListener;
		// The loading and load-failed drawables set here are what bitmapUtils shows for avatars in
		// getGroupView.
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.hugh));
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.hugh));
		sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		et_comment = (EditText) re_edittext.findViewById(R.id.et_comment);
		type = 1;
		// Opens the box in comment mode and installs its first editor listener before any row is
		// bound.
		showCommentEditText(0);
	}

	/** type=1：评论 type=2:回复 */
	private int type;
	private SharedPreferences sharedPreferences;
	private EditText et_comment;

	// Child信息
	String[][] child = { { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" } };

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return gridViewChild.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();

			convertView = mInflater.inflate(R.layout.listview_child, null);
			hoder.listView_child = (MyListView) convertView.findViewById(R.id.myListView);
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}

		// Every bind wraps the group's reply list in a fresh ChildAdapter and re-registers the
		// click handler, so a recycled child row never keeps another group's replies.
		if (gridViewChild.size() > 0) {
			// 使用自己定义的Adapter
			final ChildAdapter mSimpleAdapter = new ChildAdapter(gridViewChild.get(groupPosition));
			// 给listView设置这个适配器
			hoder.listView_child.setAdapter(mSimpleAdapter);
			// 设置GridView中的每个item的点击事件
			setGridViewListener(hoder.listView_child, groupPosition, mSimpleAdapter);
		}

		return convertView;
	}

	/** 隐藏评论框 */
	public void hideCommentEditText() {
		// Clearing focus alone leaves the keyboard up; hiding it needs the box's window token.
		et_comment = (EditText) re_edittext.findViewById(R.id.et_comment);
		// 隐藏键盘
		et_comment.clearFocus();
		InputMethodManager imm = (InputMethodManager) et_comment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
	}

	/** 显示评论框 */
	public void showCommentEditText(final int groupPosition) {
		// The listener installed here captures groupPosition, so a reply to a post reaches
		// onreplayuser with this group and -1 as the reply index.
		re_edittext.setVisibility(View.VISIBLE);
		et_comment = (EditText) re_edittext.findViewById(R.id.et_comment);
		et_comment.requestFocus();
		// 给输入框设置软键盘提交的监听事件
		final TextView view = (TextView) re_edittext.findViewById(R.id.tv_likes);

		et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only send and done actions post; any other action falls through unhandled.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
					String content = et_comment.getText().toString().trim();
					if (TextUtils.isEmpty(content)) {
						Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
						// Returning true marks the action handled, so the empty box stays open
						// with its hint unchanged.
						return true;
					}
					if (type == 1) {
						expandableRereshListener.onrefresh(content, gridViewChild);
					} else if (type == 2) {
						expandableRereshListener.onreplayuser(groupPosition, -1,
								et_comment.getText().toString().trim());
					}
					et_comment.setText("");
					et_comment.setHint("评论...");
					type = 1;
					hideCommentEditText();
				}
				// Returns false even after sending, so the system's default handling of the action
				// still runs.
				return false;
			}
		});
	}

	/**
	 * 设置GridView中的每个item的点击事件 删除或者回复
	 */
	private void setGridViewListener(MyListView listView, final int groupPosition, final ChildAdapter mSimpleAdapter) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// getString gets a non-null default, so with no stored id the empty string is
				// compared with the reply's userId. A match means the reply belongs to the current
				// user and is handed to onDeleteReplay.
				if (sharedPreferences.getString("id", "") != null && sharedPreferences.getString("id", "")
						.equals(gridViewChild.get(groupPosition).get(position).getUserId())) {
					expandableRereshListener.onDeleteReplay(groupPosition, position);
				} else {
					// type stays 2 until a reply is sent, then the handler below resets it to 1 and the
					// hint back to the default.
					type = 2;
					et_comment = (EditText) re_edittext.findViewById(R.id.et_comment);
					et_comment.setHint("回复:" + gridViewChild.get(groupPosition).get(position).getNickname());
					et_comment.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) et_comment.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput opens the keyboard when it is hidden, since focusing the box
					// alone may not show it.
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Replaces the post-level listener with one bound to this group, reply
					// position and nested adapter. It stays installed after sending, so later
					// plain comments (type 1) also pass through it until another click replaces
					// it.
					et_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
								String content = et_comment.getText().toString().trim();
								if (TextUtils.isEmpty(content)) {
									Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
									return true;
								}
								Log.i("group:", groupPosition + "==" + position + "----------------");
								if (type == 1) {
									expandableRereshListener.onrefresh(content, gridViewChild);
								} else if (type == 2) {
									expandableRereshListener.onreplayuser(groupPosition, position,
											et_comment.getText().toString().trim());
									// Refreshes the nested adapter captured at click time so the
									// reply list redraws after the listener's update.
									mSimpleAdapter.notifyDataSetChanged();
								}
								et_comment.setText("");
								et_comment.setHint("评论...");
								type = 1;
								hideCommentEditText();
							}
							return false;
						}
					});
					final TextView views = (TextView) re_edittext.findViewById(R.id.tv_likes);

				}

			}
		});

	}

	/**
	 * Adapts one group's reply list for the nested list view; a null list counts as empty.
	 */
	public class ChildAdapter extends BaseAdapter {
		List<CicileReplayModel> list_child;

		public ChildAdapter(List<CicileReplayModel> list_child) {
			this.list_child = list_child;
		}

		@Override
		public int getCount() {
			return list_child != null ? list_child.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list_child != null ? list_child.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_text_socail, null);
			}
			View v_line = convertView.findViewById(R.id.v_line);
			// 只有最后一项显示那个横线
			if (position == list_child.size() - 1) {
				v_line.setVisibility(View.VISIBLE);
			} else {
				v_line.setVisibility(View.GONE);
			}

			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_title);
			// 设置内容
			String str = "<font color='#ff944d'>" + list_child.get(position).getNickname() + "</font>"
					+ " 回复 <font color='#ff944d'>" + list_child.get(position).getReplyUserNickname()
					+ "</font>:" + list_child.get(position).getContent();
			// The HTML colours both nicknames #ff944d, so nickname A, reply target B and content
			// "hi" render as A, the fixed reply word, B, a colon and hi.
			tv_content.setText(Html.fromHtml(str));
			return convertView;
		}

	}

	/**
	 * Wraps each string in its own one-element list: ["a", "b"] becomes [["a"], ["b"]].
	 */
	private ArrayList<List<String>> setGridViewData(List<String> zan) {
		ArrayList<List<String>> gridItem = new ArrayList<List<String>>();

		for (int i = 0; i < zan.size(); i++) {
			List<String> list = new ArrayList<String>();
			list.add(zan.get(i));
			gridItem.add(list);
		}

		return gridItem;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the row holding its whole reply list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.size() > 0 ? group.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		// An empty list still reports one group, which getGroupView draws as the placeholder
		// layout.
		return (group != null && (group.size() != 0)) ? group.size() : 1;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
		ViewChild mViewChild;
		Log.i("groups:", group.size() + "==" + convertView);
		// The placeholder view carries no ViewChild tag; the check below finds such a recycled view and
		// inflates a real row instead.
		if (group.size() == 0) {
			return LayoutInflater.from(context).inflate(R.layout.item_text_no, parent, false);
		} else {
			if (convertView == null) {

				mViewChild = new ViewChild();

				convertView = mInflater.inflate(R.layout.listview_parent, null);
				mViewChild.tv_usersex = (TextView) convertView.findViewById(R.id.tv_usersex);
				mViewChild.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
				mViewChild.imageView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
				mViewChild.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
				mViewChild.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(mViewChild);
			} else {
				mViewChild = (ViewChild) convertView.getTag();
				// A tagless recycled view, such as the placeholder, is dropped and a real row
				// inflated in its place.
				if (mViewChild == null) {
					mViewChild = new ViewChild();

					convertView = mInflater.inflate(R.layout.listview_parent, null);
					mViewChild.tv_usersex = (TextView) convertView.findViewById(R.id.tv_usersex);
					mViewChild.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
					mViewChild.imageView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
					mViewChild.tv_child = (TextView) convertView.findViewById(R.id.tv_child);
					mViewChild.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					convertView.setTag(mViewChild);
				}
			}
			// The sex text is matched against one fixed value to pick a red background, green
			// otherwise. Below Jelly Bean, setBackground does not exist, so the background is left
			// as it was.
			if ("辣妈".equals(group.get(groupPosition).getSex())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mViewChild.tv_usersex.setBackground(ShellApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.xml_oval_half_transparent_red));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mViewChild.tv_usersex.setBackground(ShellApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.xml_oval_half_transparent_green));
				}
			}
			mViewChild.tv_usersex.setText(group.get(groupPosition).getSex());
			mViewChild.tv_content.setText(group.get(groupPosition).getContent());
			// Set on every bind, so a recycled row's handler always refers to its current group.
			mViewChild.tv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// only other users' posts can be replied to
					if (sharedPreferences.getString("id", "") == null
							|| !sharedPreferences.getString("id", "").equals(group.get(groupPosition).getUserId())) {
						// Type and hint are set before showCommentEditText, whose new listener
						// then sends the reply for this group.
						type = 2;
						et_comment.setHint("回复:" + group.get(groupPosition).getNickname());
						showCommentEditText(groupPosition);
					}
				}
			});
			mViewChild.tv_child.setText(group.get(groupPosition).getChildAge());

			bitmapUtils.display(mViewChild.imageView, group.get(groupPosition).getAvatar(), config);
			mViewChild.tv_nick.setText(group.get(groupPosition).getNickname());

			return convertView;
		}
	}

	/**
	 * Row tag for the child view, holding only the nested reply list.
	 */
	static class ViewHoder {
		MyListView listView_child;
	}

	/**
	 * Row tag for a post header; its presence tells a real row from a recycled placeholder.
	 */
	static class ViewChild {
		CircleImageView imageView;
		TextView tv_usersex;
		TextView tv_nick;
		TextView tv_child;
		TextView tv_content;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows must be selectable for clicks to reach the nested reply list.
		return true;
	}

}
