package com.callalin.pub.bar;

import android.util.Log;

/** Log output of the patcher, under one tag. */
final class NXLog {
    private static final String TAG = "NXPatcher";

    private NXLog() {
    }

    static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
