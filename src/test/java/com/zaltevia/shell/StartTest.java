/*
 * Follows the app's start screens under Robolectric with native drawing. Each test builds
 * SplashActivity, acts on its views, then reads the activity it asked to open from its shadow; one
 * test also builds MainActivity from that intent and walks its tabs. setUp prepares the backend
 * through AppDriver, keeps the "user" preferences that the tests seed and read back, and gives the
 * app a granted coarse-location permission and a last known GPS fix. AppDriver.settle advances
 * time between steps, and AppDriver.show captures each screen.
 */
package com.zaltevia.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zaltevia.shell.activity.SplashActivity;
import com.zaltevia.shell.model.UserModel;
import com.zaltevia.shell.util.SharePrefenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the backend replacement runs, the app starts from the manifest's launcher, SplashActivity,
 * and is followed to MainActivity; each screen's texts are printed and drawn to target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The app's "user" preferences, read back to check the one-time flags ("fristload",
     * "firsthome") that the screens clear.
     */
    private SharedPreferences user;

    @Before
    public void setUp() {
        // Called before any activity is built, so requests made during setup() already find the
        // backend.
        AppDriver.server();
        Application app = RuntimeEnvironment.getApplication();
        user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        // the home tab waits for the location permission's answer, then the fix (location stand-in): a device that
        // allows it and knows where it is
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.33);
        fix.setLongitude(118.37);
        // The fix carries the current time rather than zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void quiet() {
        AppDriver.quiet();
    }

    /**
     * Taken from the package manager, so the tests start at the manifest's launcher as a user
     * would; a null intent fails with the message.
     */
    private Intent launcher() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest has a launcher", intent);
        return intent;
    }

    /** A first launch shows the three guide pages; the last opens MainActivity with its five tabs. */
    @Test
    public void firstLaunchGuideThenMainWithTabs() throws Exception {
        // The class is read from the launch intent, and asSubclass throws unless it is
        // SplashActivity, so this also checks what the manifest launches.
        SplashActivity splash = Robolectric.buildActivity(
                Class.forName(launcher().getComponent().getClassName()).asSubclass(SplashActivity.class), launcher())
                .setup().get();
        ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_viewpager);
        assertEquals(3, guide.getAdapter().getCount());
        AppDriver.show(splash, "01-guide");
        // The flag is already false right after setup(), before any page is tapped; the default of
        // true makes a missing key fail as well.
        assertFalse("the guide shows only once", user.getBoolean("fristload", true));

        // Page 2 is the last of the three; settling lets the page change finish before the tap.
        guide.setCurrentItem(2);
        AppDriver.settle(100);
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the splash asked for, so its extras reach MainActivity; the
        // controller is kept for the teardown at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        AppDriver.settle(1500);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tabs_rg);
        assertEquals(5, tabs.getChildCount());
        View guideImage = main.findViewById(R.id.iv_bg);
        assertEquals(View.VISIBLE, guideImage.getVisibility());
        AppDriver.show(main, "02-home-guide");
        // iv_bg is one view shared by all tabs, so clearing it here is what the loop's first visit
        // to tab 0 sees.
        guideImage.performClick();
        assertEquals(View.GONE, guideImage.getVisibility());
        assertFalse(user.getBoolean("firsthome", true));
        String[] names = {"03-home", "04-find", "05-beike", "06-hot", "07-center"};
        for (int i = 0; i < 5; i++) {
            tabs.getChildAt(i).performClick();
            AppDriver.settle(1000);
            assertTrue(main.fragments.get(i).isVisible());
            // tab 2 (beike) has no guide; the others show theirs on a first visit, cleared by a tap
            assertEquals(names[i], i == 0 || i == 2 ? View.GONE : View.VISIBLE, guideImage.getVisibility());
            if (guideImage.getVisibility() == View.VISIBLE) {
                guideImage.performClick();
            }
            AppDriver.show(main, names[i]);
        }
        tabs.getChildAt(1).performClick();
        assertEquals("a cleared guide stays away", View.GONE, guideImage.getVisibility());

        // the red point on the beike tab follows MainActivity.ACTION
        View point = main.findViewById(R.id.tv_point);
        // With a type of 1 the point shows; the same action without the extra hides it again.
        main.sendBroadcast(new Intent(MainActivity.ACTION).putExtra("type", 1));
        AppDriver.settle(50);
        assertEquals(View.VISIBLE, point.getVisibility());
        main.sendBroadcast(new Intent(MainActivity.ACTION));
        AppDriver.settle(50);
        assertEquals(View.GONE, point.getVisibility());
        // Runs MainActivity's full teardown inside the test.
        controller.pause().stop().destroy();
    }

    /** A later launch animates, then opens MainActivity after the splash time. */
    @Test
    public void laterLaunchOpensMain() throws Exception {
        // Marks the guide as seen, so the splash takes its timed path instead of the guide.
        user.edit().putBoolean("fristload", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.guide_viewpager).getVisibility());
        AppDriver.show(splash, "00-splash");
        Intent next = null;
        // Polls up to 100 times, 50 ms apart (about 5 s of clock), and stops at the first started
        // activity; if none comes, next stays null and the assert throws.
        for (int i = 0; i < 100 && next == null; i++) {
            AppDriver.settle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A later launch left before its time opens nothing; shown again, it opens MainActivity. */
    @Test
    public void laterLaunchLeftEarlyOpensNothingUntilShownAgain() throws Exception {
        user.edit().putBoolean("fristload", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // The splash is left before its time; 3000 ms later nothing has been opened.
        splash.pause().stop();
        AppDriver.settle(3000);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        // Shown again, the splash is polled the same way until it opens MainActivity.
        splash.restart().resume();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppDriver.settle(50);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The child form after registering: its toasts, then the child saved and MainActivity opened. */
    @Test
    public void childFormAfterRegister() throws Exception {
        // The "register" extra set to true shows the child form (rl_bg) rather than the guide or
        // the timer.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("register", true)).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rl_bg).getVisibility());
        // Save is checked field by field: the name first, then the birthday; neither toast opens a
        // screen.
        splash.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入孩子名字", ShadowToast.getTextOfLatestToast());
        ((EditText) splash.findViewById(R.id.et_name)).setText("小明");
        splash.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择孩子出生日期", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Opens the date picker and submits its current selection, which gives the birthday a
        // positive time.
        splash.findViewById(R.id.tv_birthday).performClick();
        splash.findViewById(R.id.btnSubmit).performClick();
        AppDriver.show(splash, "08-child-form");
        splash.findViewById(R.id.tv_save).performClick();
        // The saved child is read back from the "child_personal" object stored through
        // SharePrefenceUtils.
        UserModel.ChildModel child = (UserModel.ChildModel) SharePrefenceUtils.readObject(splash, "child_personal");
        assertEquals("小明", child.getName());
        assertTrue(child.getBirthday() > 0);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("register", true)).setup().get();
        // Closing the form saves nothing and still opens MainActivity.
        skipped.findViewById(R.id.iv_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }
}
