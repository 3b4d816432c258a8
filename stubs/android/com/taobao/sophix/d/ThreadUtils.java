// Stand-in for the Sophix hotfix SDK's thread helper (not served): runs work on background (daemon) threads.
package com.taobao.sophix.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sophix-background");
            t.setDaemon(true);
            return t;
        }
    });

    public static void runInBackground(Runnable runnable) {
        pool.execute(runnable);
    }
}
