// Stand-in for the Sophix hotfix SDK's logger (not served): a message and its details (key, value, ...; a Throwable
// among them is printed with its stack) to android.util.Log under "Sophix.tag".
package com.taobao.sophix.d;

import android.util.Log;

public class LogUtils {

    public static void debug(String tag, String msg, Object... details) {
        log(Log.DEBUG, tag, msg, details);
    }

    public static void info(String tag, String msg, Object... details) {
        log(Log.INFO, tag, msg, details);
    }

    public static void warn(String tag, String msg, Object... details) {
        log(Log.WARN, tag, msg, details);
    }

    public static void error(String tag, String msg, Object... details) {
        log(Log.ERROR, tag, msg, details);
    }

    private static void log(int level, String tag, String msg, Object[] details) {
        StringBuilder sb = new StringBuilder(msg);
        for (Object d : details) {
            if (d instanceof Throwable) {
                sb.append('\n').append(Log.getStackTraceString((Throwable) d));
            } else {
                sb.append(' ').append(d);
            }
        }
        Log.println(level, "Sophix." + tag, sb.toString());
    }
}
