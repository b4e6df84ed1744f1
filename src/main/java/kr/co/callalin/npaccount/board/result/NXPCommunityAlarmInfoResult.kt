package kr.co.callalin.npaccount.board.result

import com.callalin.core.requestpostman.result.NXToyResult

/** The community's new-post count, or the error that kept it from being read. */
class NXPCommunityAlarmInfoResult @JvmOverloads constructor(
    errorCode: Int = 0,
    errorText: String? = "",
    errorDetail: String? = ""
) : NXToyResult(errorCode, errorText, errorDetail) {
    val result = ResultSet()

    class ResultSet {
        var newRecordNum: Int = 0
    }
}
