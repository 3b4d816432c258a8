package com.zaltevia.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.zaltevia.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the tests and the start share: the backend replacement on the app's url_host port, waiting for the
 * app's HTTP answers on the main thread, and reading a screen as a user would (its visible texts, a PNG).
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts (once) the backend replacement on the port of the app's url_host setting, with its seed data. */
    public static BackendServer server() {
        // One server per run on the url_host port; reset restores the seed data.
        BackendServer server = BackendServer.startOnce(Uri.parse(ShellApplication.getInstance().getURL_HOST()).getPort());
        server.reset();
        return server;
    }

    /** Runs the main looper for about the given time, so answers from the server reach the screens. */
    public static void settle(long millis) {
        // Wall clock, not the looper's clock: answers come from other threads over real HTTP.
        long end = System.currentTimeMillis() + millis;
        do {
            // Idled every 20 ms so answers posted meanwhile run. The idle after the loop runs what
            // arrived during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends a test (the @After of each class that runs the app's screens) so nothing of it reaches the next test,
     * which runs on the same main looper: waits until none of the app's HTTP answers is still out, running each on
     * the main looper as it comes (it may send more), then closes every window left open, so what still arrives
     * later (an image load, a banner's never-ending timer thread) lays out no view. Robolectric idles the main
     * looper while it sets up the next test, before that test's ActivityThread exists: a late answer or frame
     * measuring text there fails with a NullPointerException (LineBreakConfig asks for the current application).
     */
    public static void quiet() {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Read both before and after the idle: an answer run during the idle may send another
            // request, so the wait ends only when both reads are zero.
            boolean none = HttpUtils.inFlight() == 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (none && HttpUtils.inFlight() == 0) {
                break;
            }
            if (System.currentTimeMillis() > end) {
                // Gives up after 30 s, naming how many answers are still out.
                throw new IllegalStateException(HttpUtils.inFlight() + " HTTP answers still out after 30 s");
            }
            sleep(10);
        }
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapped so callers need no throws clause; the interrupt flag is not restored.
            throw new RuntimeException(e);
        }
    }

    /** The texts a user sees on the activity, in layout order, separated by " | ". */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts a user sees in one view (a list row, a dialog's content), as {@link #texts(Activity)}. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /** Drags a finger over the view by dy pixels (positive = down: a pull to refresh; negative = up). */
    public static void drag(View v, float dy) {
        // Starts at y 200 and ends with the up event at the last point. With dy 400 the points are
        // 200, 300, 400, 600, 600.
        float[] ys = {200, 200 + dy / 4, 200 + dy / 2, 200 + dy, 200 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], 10, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is gone or invisible is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so the output never holds " |  | ".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Prints what the screen shows and draws it to target/screens/name.png (drawn under native graphics). */
    public static String show(Activity activity, String name) throws Exception {
        String texts = texts(activity);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + texts);
        View v = activity.getWindow().getDecorView();
        // A fixed 480×800 px frame, the same as the bitmap it is drawn into.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return texts;
    }
}
