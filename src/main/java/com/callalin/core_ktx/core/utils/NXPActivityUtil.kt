package com.callalin.core_ktx.core.utils

import android.os.Handler
import android.os.Looper

object NXPActivityUtil {
    /** A Handler on the main thread. */
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
}
