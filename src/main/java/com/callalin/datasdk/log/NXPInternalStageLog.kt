/*
 * Internal stage log: callers set the stage fields, then createLogBody turns them into
 * "datasdk_"-prefixed body entries. It also records this stage as the previous stage for the next
 * log of this type. Stage code, previous stage and comment are always written, and the other
 * fields only when set. @JvmOverloads lets Java callers omit trailing constructor defaults.
 */
package com.callalin.datasdk.log

import com.callalin.datasdk.util.NXDLogger

class NXPInternalStageLog @JvmOverloads constructor(isExternalLog : Boolean = true, logType: String = NXPNXLogType.InternalStage.logType, summaryType: Int = 2) : NXPLog(isExternalLog, logType, summaryType) {

    companion object {
        // Stage code of the most recently built internal stage log, shared by all instances
        private var internalPrevStage = -3
        private const val KEY_INTERNAL_STAGE_CODE = "datasdk_stage"
        private const val KEY_INTERNAL_STAGE_PREV_CODE = "datasdk_prevstage"
        private const val KEY_INTERNAL_STAGE_COMMENT = "datasdk_comment"
        private const val KEY_INTERNAL_STAGE_REQUEST_COUNT = "datasdk_requestcount"
        private const val KEY_INTERNAL_STAGE_REQUEST_TIME = "datasdk_requesttime"
        private const val KEY_INTERNAL_STAGE_ELAPSED_TIME = "datasdk_elapsedtime"
        private const val KEY_INTERNAL_STAGE_ERROR = "datasdk_errormessage"
        private const val KEY_INTERNAL_STAGE_ERROR_CODE = "datasdk_errorcode"
    }

    var stageCode = 0
    var comment : String = ""
    var requestCount : Int = 0
    var requestTime : String? = null
    var elapsedTime : String? = null
    var error : String? = null
    var errorCode : Int = 0

    override fun createLogBody() : Boolean {
        NXDLogger.i("setLogBody in $logType")
        val internalStageLogBodyInfo = mutableMapOf(
            KEY_INTERNAL_STAGE_CODE to stageCode,
            KEY_INTERNAL_STAGE_PREV_CODE to internalPrevStage,
            KEY_INTERNAL_STAGE_COMMENT to comment
        )

        // Zero and null mean unset, so those fields are left out and a count or error code of 0 is
        // never sent.
        if (requestCount != 0) {
            internalStageLogBodyInfo[KEY_INTERNAL_STAGE_REQUEST_COUNT] = requestCount
        }
        if (requestTime != null) {
            internalStageLogBodyInfo[KEY_INTERNAL_STAGE_REQUEST_TIME] = requestTime!!
        }
        if (elapsedTime != null) {
            internalStageLogBodyInfo[KEY_INTERNAL_STAGE_ELAPSED_TIME] =  elapsedTime!!
        }
        if (error != null) {
            internalStageLogBodyInfo[KEY_INTERNAL_STAGE_ERROR] = error!!
        }
        if (errorCode != 0) {
            internalStageLogBodyInfo[KEY_INTERNAL_STAGE_ERROR_CODE] = errorCode
        }
        // Updated after the map is built. Building stage 1 and then stage 2 gives the second log
        // datasdk_prevstage 1, while building the same instance twice reports its own stage.
        internalPrevStage = stageCode
        logBody.putAll(internalStageLogBodyInfo)
        return true
    }
}
