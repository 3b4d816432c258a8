/*
 * Lets the user search shops by keyword. The keyboard's search action, the search button and a
 * tapped hot word each pass text to search, which rejects an empty key with a toast and otherwise
 * starts HotMerchatActivity with the same word in both the key and titles extras. On creation the
 * views are bound first. Then initDate posts an empty form to the hot-word endpoint and fills the
 * TagFlowLayout with one inflated TextView per returned name. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.zaltevia.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.zaltevia.shell.R;
import com.zaltevia.shell.ShellApplication;
import com.zaltevia.shell.util.Api;
import com.zaltevia.shell.util.ToastUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.HashMap;

/**
 * Search: a typed or tapped hot word opens HotMerchatActivity with the shops for key (titles as the title).
 * Hot words come from URL_FINDHOT_KEYBORD as [{name, count}], most searched first.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Bound in initView before any listener or the hot-word callback reads it.
     */
    private EditText et_search;
    private TagFlowLayout flowLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run before initDate, because the network callback writes into flowLayout
        // and reads et_search.
        initView();
        initDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity");
    }

    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        flowLayout = (TagFlowLayout) findViewById(R.id.flowLayout);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed here. Returning false for any other
                // action lets the EditText handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(et_search.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(et_search.getText().toString().trim());
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The callers from the box trim the text, so a key of only spaces arrives here as "" and is
     * rejected. Hot words are passed as the server sent them.
     */
    private void search(String key) {
        if ("".equals(key)) {
            ToastUtil.show(getApplicationContext(), "请输入搜索内容");
            return;
        }
        // The same string goes into both extras, so the next screen is titled with the searched
        // word.
        Intent intent = new Intent(this, HotMerchatActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("titles", key);
        startActivity(intent);
    }

    /**
     * Hot words
     */
    private void initDate() {
        // The body is an empty form, and the reply comes back through the xUtils callback as text
        // that is parsed with fastjson.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ShellApplication.getInstance().getURL_HOST()
                + Api.URL_FINDHOT_KEYBORD, ShellHelper.loadNetWorkPost(new HashMap<String, Object>()),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json_result = JSON.parseObject(responseInfo.result);
                        // Any non-zero code leaves the tag layout as it was and shows no message.
                        if (json_result.getIntValue("code") != 0) {
                            return;
                        }
                        JSONArray words = json_result.getJSONArray("data");
                        // Old tags are removed first so a repeated load does not duplicate them. A
                        // missing data array leaves the layout empty.
                        flowLayout.removeAllViews();
                        for (int i = 0; words != null && i < words.size(); i++) {
                            // word is final so each click listener captures the text of its own
                            // tag.
                            final String word = words.getJSONObject(i).getString("name");
                            // Inflated with the flow layout as parent but attachToRoot false, so
                            // the tag gets the layout's params and is added explicitly below.
                            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_hot_word, flowLayout, false);
                            tv.setText(word);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The box is filled with the tapped word so it stays visible,
                                    // and then the search runs with that word directly.
                                    et_search.setText(word);
                                    search(word);
                                }
                            });
                            flowLayout.addView(tv);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failure only shows a toast, and the tags stay as they were.
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试");
                    }
                });
    }
}
