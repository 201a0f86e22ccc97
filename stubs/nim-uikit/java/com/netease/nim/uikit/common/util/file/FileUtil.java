// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.common.util.file.FileUtil: only the members the app calls.
package com.netease.nim.uikit.common.util.file;

import java.util.Locale;

public final class FileUtil {

    private FileUtil() {
    }

    /** 512 -> "512B", 2048 -> "2.00KB", then MB and GB. */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }
}
