/*
 * Installs a single process-wide uncaught-exception handler that, on a crash, marks the crash,
 * bumps a crash counter kept in preferences, removes the applied patch, then passes the exception
 * to the handler that was the default before. The singleton is built during class initialization,
 * so both the counter and that earlier handler are read before install() replaces the default.
 */
package com.taobao.sophix.a;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.d.LogUtils;
import com.taobao.sophix.d.PreferenceUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private volatile boolean handlerInstalled = false;
    private volatile boolean crashed = false;
    private final static String TAG = "CrashHandler";
    private int crashNum = PreferenceUtils.getInt(SophixManager.getInstance().internal()
                    .context, "happ_crash_num",
            0);

    static void install() {
        instance.handlerInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(instance);
        LogUtils.debug(TAG, "crash handler is set..." + instance.crashNum);
    }

    /**
     * Set while the singleton is constructed at class initialization, which precedes any install()
     * call, so this holds the default handler from before install().
     */
    private Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    private CrashHandler() {
    }

    static boolean isInstalled() {
        return instance.handlerInstalled;
    }

    static boolean hasCrashed() {
        return instance.crashed;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        crashed = true;
        // Pre-increment persists the new count, e.g. a stored 2 becomes 3.
        PreferenceUtils.putInt(SophixManager.getInstance().internal()
                        .context, "happ_crash_num",
                ++crashNum);
        SophixManager.getInstance().internal().cleanPatch();
        LogUtils.warn(TAG, "crash is found, just clean patch, " + crashNum);
        // Restoring the earlier default first means a later uncaught exception goes straight to it
        // instead of re-entering this handler.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        defaultHandler.uncaughtException(thread, ex);
    }
}
