package com.callalin.platform.stat

import com.callalin.platform.stat.result.NPAnalyticsResult

/** Receives the result of an NXPNXLog call, on the main thread. */
fun interface NXPAnalyticsListener {
    fun onResult(result: NPAnalyticsResult)
}
