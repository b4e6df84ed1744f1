package com.callalin.platform.stat.result

/** Result of an NXPNXLog call as the game sees it. */
class NPAnalyticsResult {
    val result = Result()
    var errorCode: Int = 0
    var errorText: String = ""

    class Result {
        var success: Boolean = false
    }

    override fun toString(): String = "NPAnalyticsResult(success=${result.success}, errorCode=$errorCode, errorText=$errorText)"
}
