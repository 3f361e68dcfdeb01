package com.qq.tools;

import android.util.Log;

/**
 * The library's log: every message goes to the Android log at error level under one tag.
 */
public class Loggers {
    public static final String TAG = "QQSDK";

    public static void LogE(String message) {
        Log.e(TAG, message);
    }
}
