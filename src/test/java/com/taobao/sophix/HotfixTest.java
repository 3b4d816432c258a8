package com.taobao.sophix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.taobao.sophix.a.PatchEngine;
import com.taobao.sophix.aidl.PatchCallback;
import com.zaltevia.backend.BackendServer;
import com.zaltevia.backend.HotfixServer;
import com.zaltevia.shell.AppDriver;
import com.zaltevia.shell.MainActivity;
import com.zaltevia.shell.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The hotfix path as MainActivity reaches it: ShellApplication has set Sophix up from settings.xml, then
 * queryAndLoadNewPatch() asks the patch server (HotfixServer on the host setting's port). Loading a patch into the
 * running code is the stand-in's part (PatchLoader only checks the file and records version and status).
 */
@RunWith(RobolectricTestRunner.class)
public class HotfixTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    /**
     * Saved before setUp swaps in PREVIOUS, so tearDown gives the runtime back the default handler
     * it had.
     */
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final PatchEngine engine = SophixManager.getInstance().internal();
    /** The handler before the patch's CrashHandler: one for all tests, as CrashHandler keeps the first it finds. */
    private static final Throwable[] passedOn = new Throwable[1];
    private static final Thread.UncaughtExceptionHandler PREVIOUS = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            passedOn[0] = e;
        }
    };

    @Before
    public void setUp() {
        // Cleared so that the check after the crash sees only this test's throwable, not one
        // passed on in an earlier test.
        passedOn[0] = null;
        Thread.setDefaultUncaughtExceptionHandler(PREVIOUS);
        // One server for all tests; reset drops a patch published by an earlier test, so the
        // no-patch test gets no update.
        BackendServer.startOnce(Uri.parse(app.getString(R.string.hotfix_host)).getPort()).reset();
        SophixManager.getInstance().setPatchCallback(new PatchCallback() {
            @Override
            public void onStatus(int code, String info, int patchVersion) {
                // Code and info are joined by a space: code 9 with "patch download success." gives
                // "9 patch download success.". The version is checked through the engine instead.
                results.add(code + " " + info);
            }
        });
    }

    @After
    public void tearDown() {
        AppDriver.quiet();
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    private String next() throws InterruptedException {
        // Bounded wait: a callback that never comes gives "timeout", so the assertion fails with
        // that text instead of hanging.
        String r = results.poll(20, TimeUnit.SECONDS);
        return r == null ? "timeout" : r;
    }

    @Test
    public void publishedPatchIsDownloadedVerifiedRecordedAndCleanedAfterCrash() throws Exception {
        byte[] patch = "patched classes".getBytes("UTF-8");
        HotfixServer.publish(app.getString(R.string.hotfix_app_id), app.getString(R.string.hotfix_app_version), 3, patch);
        SophixManager.getInstance().queryAndLoadNewPatch();
        assertEquals("9 patch download success.", next());
        assertEquals("1 load patch success.", next());
        assertEquals(3, engine.getPatchVersion());
        assertEquals(PatchEngine.Status.PATCH_NORMAL, engine.getPatchStatus());
        File file = new File(engine.getPatchDir(), "patch_3.jar");
        assertArrayEquals(patch, Files.readAllBytes(file.toPath()));
        // the download report ("100") reaches the server after the SDK's delay
        for (int i = 0; i < 100 && HotfixServer.reports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, HotfixServer.reports().size());
        assertTrue(HotfixServer.reports().get(0), HotfixServer.reports().get(0).contains("/100/3/"));

        // the loaded patch installed CrashHandler: a crash cleans the patch and goes on to the previous handler
        RuntimeException crash = new RuntimeException("crash");
        // Calls whatever default handler is installed now. After the load that is the patch's
        // handler, which passes the crash on to PREVIOUS.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn[0]);
        assertEquals(PatchEngine.Status.PATCH_CLEANED, engine.getPatchStatus());
        assertFalse(file.exists());
    }

    /** The hotfix as the app reaches it (loading is the stand-in's): MainActivity's start asks for the patch. */
    @Test
    public void mainActivityStartLoadsAPublishedPatch() throws Exception {
        HotfixServer.publish(app.getString(R.string.hotfix_app_id), app.getString(R.string.hotfix_app_version), 2, new byte[]{2});
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("9 patch download success.", next());
        assertEquals("1 load patch success.", next());
        assertEquals(2, engine.getPatchVersion());
    }

    @Test
    public void noPatchGivesNoUpdateAndWrongSecretGivesTokenError() throws Exception {
        SophixManager.getInstance().queryAndLoadNewPatch();
        assertEquals("6 there is not update.", next());

        HotfixServer.publish(app.getString(R.string.hotfix_app_id), app.getString(R.string.hotfix_app_version), 1, new byte[]{1});
        // Same app id and version as the settings, so only the secret differs.
        SophixManager.getInstance().initialize(app, app.getString(R.string.hotfix_app_id), "not-the-app-secret",
                app.getString(R.string.hotfix_app_version));
        SophixManager.getInstance().queryAndLoadNewPatch();
        assertEquals("16 token is invaild, please check APPSECRET.", next());
        assertEquals(PatchEngine.Status.PATCH_NONE, engine.getPatchStatus());
        // The token error comes before any download, so the patch directory stays empty.
        assertEquals(0, engine.getPatchDir().list().length);
    }
}
