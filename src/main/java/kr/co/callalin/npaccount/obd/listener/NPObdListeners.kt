package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult
import kr.co.callalin.npaccount.obd.result.model.NPObdCheckResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdValidateResourceProgress

// The listeners NPObd hands its results and progress to, on the main thread.

fun interface NPObdCheckBuildVersionResultListener {
    fun onResult(result: NPObdCheckBuildVersionResult)
}

fun interface NPObdCheckResourceResultListener {
    fun onResult(result: NPObdCheckResourceResult)
}

fun interface NPObdCheckResourceVersionResultListener {
    fun onResult(result: NPObdCheckResourceVersionResult)
}

fun interface NPObdDownloadResourceResultListener {
    fun onResult(result: NPObdDownloadResourceResult)
}

fun interface NPObdGetExecutionInfoResultListener {
    fun onResult(result: NPObdGetExecutionInfoResult)
}

fun interface NPObdCheckResourceProgressListener {
    fun onProgress(progress: NPObdCheckResourceProgress)
}

fun interface NPObdDownloadResourceProgressListener {
    fun onProgress(progress: NPObdDownloadResourceProgress)
}

fun interface NPObdValidateResourceProgressListener {
    fun onProgress(progress: NPObdValidateResourceProgress)
}

fun interface NPObdDownloadResourceDownloadedListener {
    fun onDownloaded(downloaded: NPObdDownloadResourceDownloaded)
}
