/*
 * Thin wrappers over android.util.Log: d and e(Throwable) log under the fixed tag LogUtils, while
 * e(String, String) uses the caller's tag.
 */
package com.ixterix.read.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
