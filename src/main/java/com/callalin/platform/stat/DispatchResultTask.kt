/*
 * Copies success, errorCode and errorText from an NXDAnalyticsResult into a new NPAnalyticsResult
 * and hands it to the listener's onResult.
 */
package com.callalin.platform.stat

import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.platform.stat.result.NPAnalyticsResult

internal fun NXPNXLog.dispatchResultTask(
    listener: NXPAnalyticsListener,
    analyticsResult: NXDAnalyticsResult
) {
    val result = NPAnalyticsResult()

    // The success flag lives on the nested result object, not on NPAnalyticsResult itself.
    result.result.apply {
        success = analyticsResult.success
    }
    result.errorCode = analyticsResult.errorCode
    result.errorText = analyticsResult.errorText
    listener.onResult(result)
}
