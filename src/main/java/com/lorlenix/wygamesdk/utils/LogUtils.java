/*
 * Writes SDK messages to Logcat under the tag "WySdk". log writes at info level, logError and e at
 * error, d at debug and print at warning; log(tag, msg) uses a tag of the caller's choosing.
 * String.valueOf turns a null message into "null" instead of failing.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.Log;

/**
 * SDK 日志,统一标签 WySdk。
 */
public class LogUtils {
    private static final String TAG = "WySdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        logError(msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
