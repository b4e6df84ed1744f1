/*
 * Turns an error code into a result object and hands it to an optional callback. callbackHandler
 * decides success by comparing the code with SUCCESS and passes both to createAnalyticsResult.
 * That function fills in the code and its text only on failure, taking the text from getErrorText.
 */
package com.callalin.datasdk.core

import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.util.NXDErrorUtil

object NXDCallbackManager {

    /**
     * Maps each listed failure code to fixed English text; any code not listed, SUCCESS included,
     * yields an empty string.
     */
    private fun getErrorText(errorCode: NXDErrorUtil): String {
        return when (errorCode) {
            NXDErrorUtil.NXLOG_NOT_INITIALIZE -> "NXLog initialization process not completed."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER -> "Parameter is invalid"
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE -> "Parameter key or type is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO -> "Parameter value or info is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP -> "Parameter info failed to convert string to map."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG -> "Dev log level is OFF or lower than Setting Level."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_MESSAGE -> "Developed Message is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_STAGE_CODE -> "Log Code is invalid."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CUSTOM_TYPE -> "Type is not defined."
            NXDErrorUtil.NXLOG_DB_ENQUEUE_FAILED -> "The task of enqueuing logs to the database has failed."
            NXDErrorUtil.NXLOG_USER_NOT_LOGIN -> "User is not logged in."
            NXDErrorUtil.NXLOG_META_OFF_SEND_LOG -> "Meta of send log is off."
            NXDErrorUtil.UNKNOWN_ERROR -> "Unknown Error"
            else -> ""
        }
    }

    /**
     * Callback 호출 함수
     *
     * @param callback callback
     * @param errorCode errorCode
     * @see Callback
     */
    fun callbackHandler(callback: Callback?, errorCode: NXDErrorUtil) {
        // A null callback means the caller wants no result, so no result object is built at all.
        callback ?: return
        callback.onResult(createAnalyticsResult(errorCode == NXDErrorUtil.SUCCESS, errorCode))
    }

    fun createAnalyticsResult(isSuccess: Boolean, errorCode: NXDErrorUtil): NXDAnalyticsResult {
        return NXDAnalyticsResult().apply {
            success = isSuccess
            // On success errorCode and errorText keep whatever NXDAnalyticsResult starts with, so
            // the errorCode argument is ignored even if it is not SUCCESS.
            if (isSuccess.not()) {
                this.errorCode = errorCode.code
                this.errorText = getErrorText(errorCode)
            }
        }
    }

    /**
     * Declared as a fun interface so callers can pass a Kotlin lambda as the callback.
     */
    fun interface Callback {
        /**
         * 실행 결과에 대한 콜백 메소드
         * @param analyticsResult [NXDAnalyticsResult]
         */
        fun onResult(analyticsResult: NXDAnalyticsResult)
    }
}
