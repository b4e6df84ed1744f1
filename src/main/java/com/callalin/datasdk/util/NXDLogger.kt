package com.callalin.datasdk.util

import android.util.Log

/** Logcat output of the data SDK. */
object NXDLogger {
    private const val TAG = "NXDAnalytics"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
