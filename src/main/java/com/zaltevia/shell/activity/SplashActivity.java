/*
 * Runs the startup screen, which takes one of three paths chosen in onCreate and onStart. With the
 * "register" extra it shows a form for a child's name and birth date; these are saved as a
 * ChildModel under "child_personal" before MainActivity opens. Otherwise a "fristload" flag in the
 * "user" preferences picks between two cases. On first launch it shows a three-page guide whose
 * last page opens MainActivity. On later launches it plays an animated splash and a background
 * thread opens MainActivity after about 2.5 seconds. onStop interrupts that thread, so leaving the
 * screen cancels the jump.
 */
package com.zaltevia.shell.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;
import com.zaltevia.shell.adapter.GuidePagerAdapter;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.SharePrefenceUtils;
import com.zaltevia.shell.util.ToastUtil;
import com.zaltevia.shell.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @function 启动界面
 * */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Total wait in milliseconds before MainActivity opens on a later launch.
     */
    private static final int sleepTime = 2500;
    private SharedPreferences sharepreferences;
    private SharedPreferences.Editor editor;
    /**
     * Copy of the preference read in firstloadjudge; it stays false on the register path, where
     * that method is not called. onStart reads it, so firstloadjudge must have run in onCreate
     * before.
     */
    private boolean fristload;
    private ViewPager guide_viewpager;

    private RelativeLayout rl_view;
    private RelativeLayout rl_bg;
    private TextView tv_birthday;

    private ImageView iv;
    private ImageView iv_bg;

    private EditText et_name;

    private TextView tv_title;

    /**
     * Chosen birth date in epoch milliseconds, set together with type.
     */
    private long time;
    /**
     * Becomes 1 once a date is picked; saving requires it.
     */
    private int type;

    private Intent intent;
    /** The wait before MainActivity opens on a later launch; interrupted when the splash is left. */
    private Thread jump;

    private int[] pics = new int[]{R.drawable.splash_01, R.drawable.splash_02, R.drawable.splash_03};
    private ImageView[] mImageViews;

    /**
     * Builds either the first-launch guide pages or the later-launch animations, depending on the
     * stored flag, which defaults to true when it has never been written.
     */
    public void firstloadjudge() {

        fristload = sharepreferences.getBoolean("fristload", true);
        if (fristload) {
            rl_view.setVisibility(View.GONE);
            // One full-screen ImageView per drawable in pics; only the last page gets a click
            // listener, so the guide is left by tapping its final image.
            mImageViews = new ImageView[pics.length];
            for (int i = 0; i < pics.length; i++) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setBackgroundResource(pics[i]);
                if (i == pics.length - 1) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                }
                mImageViews[i] = imageView;

            }
            guide_viewpager.setAdapter(new GuidePagerAdapter(getApplicationContext(), mImageViews));
            guide_viewpager.setCurrentItem(0);

            // The flag is written false as soon as the guide is shown, so the next launch takes
            // the splash path even if the guide is not finished. The field itself stays true, so
            // onStart starts no timer on this launch.
            editor.putBoolean("fristload", false);
            editor.commit();
        } else {
            guide_viewpager.setVisibility(View.GONE);
            tv_title= (TextView) findViewById(R.id.tv_title);
            iv= (ImageView) findViewById(R.id.iv);
            iv_bg= (ImageView) findViewById(R.id.iv_bg);
            try {
                // Pauses the current thread for 1000 ms before the animations are set up.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Fades the title from opaque to invisible over one second; fillAfter keeps it hidden
            // afterwards.
            AlphaAnimation aa1 = new AlphaAnimation(1.0f,0.0f);
            aa1.setDuration(1000);
            aa1.setFillAfter(true);
            tv_title.startAnimation(aa1);
            AnimationSet animationSet = new AnimationSet(true);
            // Moves the image from half its own height below its place back to its place.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(1000);
            animationSet.setFillAfter(true);
            // If the view already has a height h, it is shifted up h/2 first. For h = 200 px, the
            // animation then starts at the original spot (100 px up, drawn 100 px lower) and ends
            // 100 px above it.
            iv.offsetTopAndBottom(-iv.getHeight()/2);
            iv.startAnimation(animationSet);

            // After 1500 ms the background image is made visible and faded in from transparent
            // over another 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet animation = new AnimationSet(true);
                    iv_bg.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0,1.0f);
                    animation.addAnimation(alphaAnimation);
                    animation.setDuration(1500);
                    animation.setFillAfter(true);
                    iv_bg.startAnimation(animation);

                }
            },1500);

        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        intent=getIntent();
        rl_bg= (RelativeLayout) findViewById(R.id.rl_bg);
        et_name= (EditText) findViewById(R.id.et_name);
        tv_birthday= (TextView) findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Allows years from 50 years before the current year through the current year.
        pvTime.setRange(calendar.get(Calendar.YEAR) - 50, calendar.get(Calendar.YEAR));
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                type=1;
                tv_birthday.setText(getTime(date));
                time=date.getTime();

            }
        });

        sharepreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharepreferences.edit();
        guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);

        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        // The register path shows only the child form and skips firstloadjudge, so no guide or
        // splash animation is prepared.
        if(intent!=null&&intent.getBooleanExtra("register",false)){
            rl_bg.setVisibility(View.VISIBLE);

        }else {
            firstloadjudge();
        }

    }
    TimePickerView pvTime;

    /**
     * Formats as zero-padded year-month-day, using a new formatter and the default time zone on
     * each call.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    protected void onStart() {
        super.onStart();
        // Repeats the register check so that this path never starts the timed jump.
        if(intent!=null&&intent.getBooleanExtra("register",false)){
            rl_bg.setVisibility(View.VISIBLE);
        }else {
            if (!fristload) { // 如果不是第一次加载
                jump = new Thread(new Runnable() {
                    public void run() {
                        // start and costTime are taken back to back, so costTime is about 0 and
                        // the thread sleeps close to the full 2500 ms.
                        long start = System.currentTimeMillis();
                        long costTime = System.currentTimeMillis() - start;
                        if (sleepTime - costTime > 0) {
                            try {
                                Thread.sleep(sleepTime - costTime);
                            } catch (InterruptedException e) {
                                // The splash was left (onStop) before its time: nothing opens.
                                return;
                            }
                        }
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });
                jump.start();
            }
        }
    }

    /** Stops the pending jump to MainActivity; onStart starts a new wait when the splash is shown again. */
    @Override
    protected void onStop() {
        super.onStop();
        if (jump != null) {
            jump.interrupt();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_save:
                // The name is checked first, then the birth date; either missing one shows its own
                // toast and nothing is saved.
                if("".equals(et_name.getText().toString().trim())){
                    ToastUtil.show(getApplicationContext(),"请输入孩子名字");
                }else if(type==1&&!"".equals(tv_birthday.getText().toString().trim())){
                    UserModel.ChildModel childModel=new UserModel.ChildModel();
                    childModel.setBirthday(time);
                    childModel.setName(et_name.getText().toString().trim());
                    SharePrefenceUtils.saveObject(getApplicationContext(), "child_personal",childModel);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }else {
                    ToastUtil.show(getApplicationContext(),"请选择孩子出生日期");
                }
                break;
            // Closing opens MainActivity without saving any child data.
            case R.id.iv_close:
                startActivity(new Intent(this, MainActivity.class));
                finish();

                break;
            case R.id.tv_birthday:
                pvTime.show();
                break;
        }

    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.shell.zam.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static boolean isForeground = false;
}
