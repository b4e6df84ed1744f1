/*
 * Exception log whose body, once createLogBody runs, holds the exceptionInfo list under
 * "crashdumps", even when null; the header and wrapping come from NXPLog.
 */
package com.callalin.datasdk.log

import com.callalin.datasdk.util.NXDLogger

class NXDExceptionLog(isExternalLog : Boolean = true, logType: String = NXPNXLogType.Exception.logType, summaryType: Int = 2) : NXPLog(isExternalLog, logType, summaryType){
    var exceptionInfo: List<Map<String, Any?>>? = null
    override fun createLogBody() : Boolean {
        NXDLogger.i("setLogBody in $logType")
        logBody.put("crashdumps",exceptionInfo)
        return true
    }
}
