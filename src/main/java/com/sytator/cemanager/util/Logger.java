package com.sytator.cemanager.util;

import android.util.Log;

/**
 * Debug log of the module, on android.util.Log.
 */
public class Logger {

    private static final String TAG = "cemanager";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
