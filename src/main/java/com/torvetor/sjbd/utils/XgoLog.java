/*
 * Writes debug, info and error messages to the Android log under one tag, which the tests read
 * back with ShadowLog.
 */
package com.torvetor.sjbd.utils;

import android.util.Log;

/**
 * 描述：日志
 */
public class XgoLog {
    private static final String TAG = "sjbd";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
