/*
 * Measures and empties the app's internal cache directory and, when present, its external one.
 * Sizing walks each tree recursively and sums file lengths into a byte count. getFormatSize then
 * turns that count into a KB, MB or GB string, rounded half up to two decimals. Clearing
 * recursively deletes every entry below each root but keeps the roots themselves.
 */
package com.zaltevia.shell.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache (internal and external cache directories)
 */
public class CleanMessageUtil {

    /**
     * Total cache size, e.g. "0K", "12.5KB", "3.21MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null, e.g. when shared storage is unavailable, so the
        // external tree is only counted when present.
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes everything in dir but dir itself
     */
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            }
            // Children are removed first by the recursive call, because File.delete fails on a
            // directory that still has entries.
            file.delete();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file == null ? null : file.listFiles();
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            // A directory adds the sum of its contents rather than its own length.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        // Units step by 1024. E.g. 1536 bytes is 1.5 KB, which is under 1 MB, so the result is
        // 1.50KB. Anything under 1024 bytes reports 0K.
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return round(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return round(mb) + "MB";
        }
        return round(gb) + "GB";
    }

    private static String round(double value) {
        // Going through Double.toString avoids the binary-fraction digits that new
        // BigDecimal(double) would carry, so 2.675 rounds to 2.68.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
