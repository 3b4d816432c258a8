/*
 * Hosts five tab fragments through FragmentTabAdapter and lays a one-time guide image over tabs 0,
 * 1, 3 and 4 until the user taps it. The guide flags live in the "user" SharedPreferences under
 * firsthome, firstfind, firsthot and firstcenter, each defaulting to true. The adapter's tab
 * listener stores the current index in position and shows that tab's image while its flag is still
 * true. The image's click handler clears the flag for position. A receiver registered in initView
 * and unregistered in onDestroy shows or hides the tv_point badge.
 */
package com.zaltevia.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taobao.sophix.SophixManager;
import com.zaltevia.shell.activity.BaseActivity;
import com.zaltevia.shell.adapter.FragmentTabAdapter;
import com.zaltevia.shell.fragment.BeikeFragment;
import com.zaltevia.shell.fragment.CenterFragment;
import com.zaltevia.shell.fragment.FindFragment;
import com.zaltevia.shell.fragment.HomeFragment;
import com.zaltevia.shell.fragment.HotspotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序的主页面
 */
public class MainActivity extends BaseActivity {
    private RadioGroup rgs;
    /**
     * Senders add an int extra "type": 1 shows tv_point, and any other value, or no extra (read as
     * 0), hides it.
     */
    public static final String ACTION = "com.zaltevia.shell.sendpoint";
    private TextView tv_point;
    private SharedPreferences sharepreferences;
    private SharedPreferences.Editor editor;
    private ImageView iv_bg;
    /**
     * Index of the tab last reported by the adapter listener, starting at 0. It picks which guide
     * flag the overlay click clears.
     */
    private int position;
    /**
     * Copies of the guide flags, read again from preferences on every tab change so a flag cleared
     * by a tap takes effect.
     */
    private boolean firsthome;
    private boolean firstfind;
    private boolean firsthot;
    private boolean firstcenter;
    private Intent intent;

    /**
     * Fragment列表
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 是否从活动页面跳转
     */
    private boolean isFromActive = false;

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent whose action is not ACTION.
            if(ACTION.equals(intent.getAction())){
                int type =intent.getIntExtra("type",0);
                if (type==1){
                    tv_point.setVisibility(View.VISIBLE);
                }else{
                    tv_point.setVisibility(View.GONE);
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView, which runs once per onCreate, so each
        // instance removes what it added.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android accepts window features only before content is set, so this must come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Asks SophixManager to query for a new patch and load it when the screen is built.
        SophixManager.getInstance().queryAndLoadNewPatch();

        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(ACTION);
        // Receivers registered this way run on the main thread, which is busy until onCreate
        // returns, so tv_point is set before onReceive can use it.
        registerReceiver(myReceiver,intentFilter);

        intent=getIntent();
        // List order fixes the tab indexes used by both switches: 0 home, 1 find, 2 beike, 3
        // hotspot, 4 center.
        fragments.add(new HomeFragment());
        fragments.add(new FindFragment());
        fragments.add(new BeikeFragment());
        fragments.add(new HotspotFragment());
        fragments.add(new CenterFragment());
        tv_point = (TextView) findViewById(R.id.tv_point);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        sharepreferences = getSharedPreferences("user", MODE_PRIVATE);
        editor = sharepreferences.edit();
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        // position starts at 0, so the home guide is checked here without waiting for a tab
        // change.
        firsthome = sharepreferences.getBoolean("firsthome", true);
        if (firsthome) {
            iv_bg.setVisibility(View.VISIBLE);
            iv_bg.setImageResource(R.drawable.home);
        }
        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 has no key, so a tap there only hides the image.
                switch (position) {
                    case 0:
                        editor.putBoolean("firsthome", false);
                        break;

                    case 1:
                        editor.putBoolean("firstfind", false);
                        break;
                    case 3:
                        editor.putBoolean("firsthot", false);
                        break;
                    case 4:
                        editor.putBoolean("firstcenter", false);
                        break;
                }
                // commit writes synchronously, so the next getBoolean on a tab change already sees
                // false.
                editor.commit();
                iv_bg.setVisibility(View.GONE);
            }
        });
        // isFromActive stays false unless the launching intent sets the extra. The adapter
        // receives it below.
        if (intent!=null){
            isFromActive = intent.getBooleanExtra("isFromActive", false);
        }

        FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs, isFromActive);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                super.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
                // Set before the switch so a later tap on iv_bg clears the flag of the tab now
                // shown.
                position = index;
                switch (index) {
                    case 0:
                        // Example: after a tap on the home guide, firsthome reads false, and
                        // returning to tab 0 leaves the image untouched.
                        firsthome = sharepreferences.getBoolean("firsthome", true);
                        if (firsthome) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageResource(R.drawable.home);
                        }
                        break;
                    case 1:
                        firstfind = sharepreferences.getBoolean("firstfind", true);
                        if (firstfind) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageResource(R.drawable.find);
                        }
                        break;
                    case 3:
                        firsthot = sharepreferences.getBoolean("firsthot", true);
                        if (firsthot) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageResource(R.drawable.hot);
                        }
                        break;
                    case 4:
                        firstcenter = sharepreferences.getBoolean("firstcenter", true);
                        if (firstcenter) {
                            iv_bg.setVisibility(View.VISIBLE);
                            iv_bg.setImageResource(R.drawable.center);
                        }
                        break;
                }
            }
        });
    }

}
