package com.callalin.datasdk

import com.callalin.datasdk.core.NXDCallbackManager
import com.callalin.datasdk.util.NXDErrorUtil

/** Result of a data SDK call. */
class NXDAnalyticsResult {
    var success: Boolean = false
    var errorCode: Int = NXDErrorUtil.SUCCESS.code
    var errorText: String = ""

    override fun toString(): String = "NXDAnalyticsResult(success=$success, errorCode=$errorCode, errorText=$errorText)"

    companion object {
        /** The SDK is not initialized. */
        val NXDAuthRequiredError: NXDAnalyticsResult
            get() = NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_NOT_INITIALIZE)

        /** A parameter is missing or invalid. */
        val NXDDataError: NXDAnalyticsResult
            get() = NXDCallbackManager.createAnalyticsResult(false, NXDErrorUtil.NXLOG_INVALID_PARAMETER)
    }
}
