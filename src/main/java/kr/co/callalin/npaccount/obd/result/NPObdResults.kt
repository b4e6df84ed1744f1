package kr.co.callalin.npaccount.obd.result

import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadInformation
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus

// Results of the NPObd calls: errorCode 0 with a resultSet, or an error code and message.

data class NPObdCheckBuildVersionResult(
    val errorCode: Int = 0,
    val errorMessage: String = "",
    val resultSet: ResultSet? = null
) {
    data class ResultSet(val status: NPObdBuildVersionStatus, val message: String)
}

data class NPObdCheckResourceResult(
    val errorCode: Int = 0,
    val errorMessage: String = "",
    val resultSet: ResultSet? = null
) {
    data class ResultSet(val status: NPObdResourceStatus, val downloadInformation: NPObdDownloadInformation)
}

data class NPObdCheckResourceVersionResult(
    val errorCode: Int = 0,
    val errorMessage: String = "",
    val resultSet: ResultSet? = null
) {
    data class ResultSet(val status: NPObdResourceStatus)
}

data class NPObdDownloadResourceResult(
    val errorCode: Int = 0,
    val errorMessage: String = "",
    val resultSet: ResultSet? = null
) {
    /** The installed files (name to path) and the resource version. */
    data class ResultSet(val resources: Map<String, String>, val version: String)
}

data class NPObdGetExecutionInfoResult(
    val errorCode: Int = 0,
    val errorMessage: String = "",
    val resultSet: ResultSet? = null
) {
    data class ResultSet(val executionInfo: String)
}
