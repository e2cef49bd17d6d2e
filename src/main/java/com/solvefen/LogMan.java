/*
 * Wraps Android logging under one fixed tag, and a constant flag switches debug output on or off.
 */
package com.solvefen;

import android.util.Log;

class LogMan {
    private final static String TAG = "zipine_update";
    private static final boolean DEBUG = true;

    static void d(String info) {
        if (!DEBUG)
            return;
        Log.d(TAG, info);
    }

    static void e(String info) {
        try {
            Log.e(TAG, info);
        } catch (Exception e) {

        }
    }

}
