/*
 * Wraps the NUIObd calls so that each one first passes through NUIObdStateMachine, and hands
 * results to caller listeners on the main coroutine scope. Most methods follow the same path. They
 * log the call, then ask begin for the step. On any non-Success code they report code and message
 * (where a listener exists) and return without touching NUIObd. Otherwise they forward to NUIObd,
 * and in its callback they call success, rollback or reset before notifying the listener. The
 * state that checkBuildVersion's success records is the state checkResource passes to begin, and
 * checkResource's recorded state is the one downloadResource passes. That chains initialize,
 * checkBuildVersion, checkResource and downloadResource in that order.
 */
package kr.co.callalin.npaccount.obd

import android.content.Context
import android.content.Intent

import com.google.gson.reflect.TypeToken
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdErrorCode
import com.callalin.platform.ui.obd.NUIObdStateMachine
import com.callalin.platform.ui.obd.log.NUIObdPlexLog.PlexLogFunction

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kr.co.callalin.npaccount.obd.listener.NPObdCheckBuildVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceDownloadedListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdGetExecutionInfoResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdValidateResourceProgressListener
import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult
import kr.co.callalin.npaccount.obd.result.model.NPObdBuildVersionStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdCheckResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadInformation
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdResourceStatus
import kr.co.callalin.npaccount.obd.result.model.NPObdValidateResourceProgress
import kr.co.callalin.toy.listener.NPListener

/**
 * A singleton with no fields of its own, so all ordering between calls lives in NUIObdStateMachine
 * and is shared by every caller of these methods.
 */
object NPObd {

    fun checkBuildVersion(
        applicationContext: Context,
        listener: NPObdCheckBuildVersionResultListener
    ) {
        // Logged before the state check, so a call that the state machine rejects still appears in
        // the call log, followed by its error log.
        NUIObd.functionCallPlexLog(PlexLogFunction.CheckBuildVersion)

        // begin is given this method's step together with NUIObdStateMachine.State.Initialize;
        // inside apply, code, message and detail refer to the object begin returns.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.CHECK_BUILD_VERSION,
            state = NUIObdStateMachine.State.Initialize
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.CheckBuildVersion, this)
                // The error listener runs later on the main scope, after this method has already
                // returned, so callers never get a synchronous result.
                MainScope().launch {
                    listener.onResult(
                        NPObdCheckBuildVersionResult(
                            errorCode = code,
                            errorMessage = message
                        )
                    )
                }
                // Because apply is inline, this return leaves checkBuildVersion itself, so
                // NUIObd.checkBuildVersion is never reached after a rejected begin.
                return
            }
        }
        NUIObd.checkBuildVersion(
            applicationContext = applicationContext
        ) { status, message ->
            if (status == NPObdBuildVersionStatus.Error.status) {
                NUIObdStateMachine.reset()
            } else {
                // Here the state update happens in the callback before the coroutine is launched,
                // so the state is settled by the time the listener runs.
                NUIObdStateMachine.success(
                    step = NUIObdStateMachine.Step.CHECK_BUILD_VERSION,
                    state = NUIObdStateMachine.State.CheckBuildVersion
                )
            }
            MainScope().launch {
                listener.onResult(
                    NPObdCheckBuildVersionResult(
                        resultSet = NPObdCheckBuildVersionResult.ResultSet(
                            NPObdBuildVersionStatus.valueOrDefault(status),
                            message
                        )
                    )
                )
            }
        }
    }

    /**
     * groups defaults to an empty array and is passed through unchanged to both the call log and
     * NUIObd.checkResource.
     */
    fun checkResource(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        progressListener: NPObdCheckResourceProgressListener?,
        resultListener: NPObdCheckResourceResultListener
    ) {
        NUIObd.functionCallPlexLog(PlexLogFunction.CheckResource, group = groups)

        // begin receives the State.CheckBuildVersion that a successful checkBuildVersion records,
        // which ties this call to that one.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.CHECK_RESOURCE,
            state = NUIObdStateMachine.State.CheckBuildVersion
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.CheckResource, this)
                MainScope().launch {
                    resultListener.onResult(
                        NPObdCheckResourceResult(
                            errorCode = code,
                            errorMessage = message
                        )
                    )
                }
                return
            }
        }

        NUIObd.checkResource(
            applicationContext = applicationContext,
            group = groups,
            progressListener = { verified, total ->
                MainScope().launch {
                    // Each progress tick is posted as its own coroutine; with a null
                    // progressListener the tick is dropped but the check still runs.
                    progressListener?.onProgress(
                        NPObdCheckResourceProgress(
                            verified = verified,
                            total = total
                        )
                    )
                }
            }
        ) { status, data, code, message ->
            MainScope().launch {
                // Unlike checkBuildVersion, the state update happens inside the launched
                // coroutine, so it takes effect only when the main dispatcher runs it.
                if (code == NUIObdErrorCode.Success.code) {
                    NUIObdStateMachine.success(
                        step = NUIObdStateMachine.Step.CHECK_RESOURCE,
                        state = NUIObdStateMachine.State.CheckResource
                    )
                } else {
                    NUIObdStateMachine.reset()
                }

                // A ResultSet is built only for the Success code; any other code yields a null
                // resultSet alongside that code and message.
                val resultSet: NPObdCheckResourceResult.ResultSet? = when (code) {
                    NUIObdErrorCode.Success.code -> {
                        val resourceStatus = NPObdResourceStatus.valueOrDefault(status)
                        // A parse that throws is logged with the raw data and treated as null; the
                        // fallback below then turns a null into an empty NPObdDownloadInformation.
                        val downloadInformation: NPObdDownloadInformation? = try {
                            NXPJsonUtil.serializeNullsGson.fromJson<NPObdDownloadInformation>(
                                data,
                                object : TypeToken<NPObdDownloadInformation>() {}.type
                            )
                        } catch (e: Exception) {
                            ToyLog.e(
                                DefaultCategory.COMMON,
                                "NXPJsonUtil.fromObject exception $e\n originalJsonString:$data"
                            )
                            null
                        }
                        // This guarantees a successful result always carries a non-null
                        // downloadInformation, even when data could not be parsed.
                        val digestedDownloadInformation =
                            downloadInformation ?: NPObdDownloadInformation()

                        NPObdCheckResourceResult.ResultSet(
                            status = resourceStatus,
                            downloadInformation = digestedDownloadInformation
                        )
                    }

                    else -> {
                        null
                    }
                }

                resultListener.onResult(
                    NPObdCheckResourceResult(
                        errorCode = code,
                        errorMessage = message,
                        resultSet = resultSet
                    )
                )
            }
        }
    }

    fun checkResourceVersion(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        listener: NPObdCheckResourceVersionResultListener
    ) {
        NUIObd.functionCallPlexLog(PlexLogFunction.CheckResourceVersion, group = groups)

        // Like checkBuildVersion, this call's begin is paired with State.Initialize and does not
        // need checkBuildVersion to have run first.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.CHECK_RESOURCE_VERSION,
            state = NUIObdStateMachine.State.Initialize
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.CheckResourceVersion, this)
                MainScope().launch {
                    listener.onResult(
                        NPObdCheckResourceVersionResult(
                            errorCode = code,
                            errorMessage = message
                        )
                    )
                }
                return
            }
        }

        NUIObd.checkResourceVersion(applicationContext = applicationContext, group = groups) { status, code, message ->
            MainScope().launch {
                val resultSet: NPObdCheckResourceVersionResult.ResultSet?
                when (code) {
                    NUIObdErrorCode.Success.code -> {
                        // On success this calls rollback rather than success, so no new state is
                        // recorded under CHECK_RESOURCE_VERSION, unlike checkResource.
                        NUIObdStateMachine.rollback()

                        val resourceStatus = NPObdResourceStatus.valueOrDefault(status)
                        resultSet = NPObdCheckResourceVersionResult.ResultSet(status = resourceStatus)
                    }

                    else -> {
                        // Failure resets the state machine and leaves resultSet null, so the
                        // listener gets only the error code and message.
                        NUIObdStateMachine.reset()
                        resultSet = null
                    }
                }

                listener.onResult(
                    NPObdCheckResourceVersionResult(
                        errorCode = code,
                        errorMessage = message,
                        resultSet = resultSet
                    )
                )
            }
        }
    }

    fun downloadResource(
        applicationContext: Context,
        progressListener: NPObdDownloadResourceProgressListener?,
        downloadedListener: NPObdDownloadResourceDownloadedListener?,
        resultListener: NPObdDownloadResourceResultListener
    ) {
        NUIObd.functionCallPlexLog(PlexLogFunction.DownloadResource)

        // begin is paired with State.CheckResource, which is what a successful checkResource
        // records.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.DOWNLOAD_RESOURCE,
            state = NUIObdStateMachine.State.CheckResource
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.DownloadResource, this)
                MainScope().launch {
                    resultListener.onResult(
                        NPObdDownloadResourceResult(
                            errorCode = code,
                            errorMessage = message
                        )
                    )
                }

                return
            }
        }

        NUIObd.downloadResource(
            applicationContext = applicationContext,
            progressListener = { data ->
                MainScope().launch {
                    // JSON parsing is skipped entirely when no progress listener was supplied;
                    // otherwise the same parse-or-empty fallback as checkResource applies.
                    if (progressListener != null) {
                        val downloadInformation: NPObdDownloadInformation? = try {
                            NXPJsonUtil.serializeNullsGson.fromJson<NPObdDownloadInformation>(
                                data,
                                object : TypeToken<NPObdDownloadInformation>() {}.type
                            )
                        } catch (e: Exception) {
                            ToyLog.e(
                                DefaultCategory.COMMON,
                                "NXPJsonUtil.fromObject exception $e\n originalJsonString:$data"
                            )
                            null
                        }

                        progressListener.onProgress(
                            NPObdDownloadResourceProgress(
                                downloadInformation = downloadInformation
                                    ?: NPObdDownloadInformation()
                            )
                        )
                    }
                }
            },
            downloadedListener = { fileName, filePath ->
                MainScope().launch {
                    // Called once for each downloaded file that NUIObd reports; with a null
                    // downloadedListener the notice is dropped.
                    downloadedListener?.onDownloaded(
                        NPObdDownloadResourceDownloaded(fileName, filePath)
                    )
                }
            },
            successListener = { map, version ->
                MainScope().launch {
                    // Success records State.CheckBuildVersion rather than a download-specific
                    // state, so the next checkResource, which passes that state to begin, can
                    // follow.
                    NUIObdStateMachine.success(
                        step = NUIObdStateMachine.Step.DOWNLOAD_RESOURCE,
                        state = NUIObdStateMachine.State.CheckBuildVersion
                    )

                    resultListener.onResult(
                        NPObdDownloadResourceResult(
                            resultSet = NPObdDownloadResourceResult.ResultSet(map, version)
                        )
                    )
                }
            },
            errorListener = { error ->
                MainScope().launch {
                    // An error resets the state machine before reporting, so the chain has to
                    // start again from initialize.
                    NUIObdStateMachine.reset()

                    resultListener.onResult(
                        NPObdDownloadResourceResult(
                            errorCode = error.code,
                            errorMessage = error.message
                        )
                    )
                }
            }
        )
    }

    fun getExecutionInfo(
        applicationContext: Context,
        listener: NPObdGetExecutionInfoResultListener
    ) {
        // This method writes no call or error log; it only checks state and reports failures
        // through the listener.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.GET_EXECUTION_INFO,
            state = NUIObdStateMachine.State.Initialize
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")

                MainScope().launch {
                    listener.onResult(
                        NPObdGetExecutionInfoResult(
                            errorCode = code,
                            errorMessage = message
                        )
                    )
                }

                return
            }
        }

        NUIObd.getExecutionInfo(applicationContext) { code, message, executionInfo ->
            MainScope().launch {
                val resultSet: NPObdGetExecutionInfoResult.ResultSet?
                if (code == NUIObdErrorCode.Success.code) {
                    // Success calls rollback and puts the executionInfo from NUIObd unchanged into
                    // the ResultSet.
                    NUIObdStateMachine.rollback()
                    resultSet = NPObdGetExecutionInfoResult.ResultSet(executionInfo = executionInfo)
                } else {
                    NUIObdStateMachine.reset()
                    resultSet = null
                }

                listener.onResult(
                    NPObdGetExecutionInfoResult(
                        errorCode = code,
                        errorMessage = message,
                        resultSet = resultSet
                    )
                )
            }
        }
    }

    /**
     * No state check or log; a null path from NUIObd is returned as an empty string, so callers
     * cannot tell a missing file from an empty path.
     */
    fun getResourcePath(applicationContext: Context, fileName: String): String {
        return NUIObd.getResourcePath(applicationContext, fileName) ?: ""
    }

    fun initialize(applicationContext: Context, applicationId: String, listener: NPListener) {
        NUIObd.functionCallPlexLog(PlexLogFunction.InitializeObd, applicationId)

        // begin is called with a step only, and the state argument is omitted.
        NUIObdStateMachine.begin(step = NUIObdStateMachine.Step.INITIALIZE).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.InitializeObd, this, applicationId)

                MainScope().launch {
                    listener.onResult(
                        NXToyResult(code, message)
                    )
                }
                return
            }
        }

        NUIObd.initialize(
            applicationContext,
            applicationId
        ) { code, message, detail ->
            val state = when (code) {
                NUIObdErrorCode.Success.code -> NUIObdStateMachine.State.Initialize
                else -> NUIObdStateMachine.State.New
            }
            NUIObdStateMachine.reset(state)
            // detail is forwarded in the NXToyResult only on this path; a rejected begin above
            // reports just code and message.
            MainScope().launch {
                listener.onResult(
                    NXToyResult(code, message, detail)
                )
            }
        }
    }

    fun onNewIntent(intent: Intent?) {
        // No state transition

        NUIObd.onNewIntent(intent = intent)
    }

    /**
     * There is no listener, so a rejected begin is visible only through the debug log.
     */
    fun openStore(applicationContext: Context) {
        NUIObdStateMachine.begin(step = NUIObdStateMachine.Step.OPEN_STORE).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                return
            }
        }

        NUIObd.openStore(
            applicationContext = applicationContext
        )

        // rollback follows the NUIObd call directly in the same thread; whatever openStore starts
        // is not awaited.
        NUIObdStateMachine.rollback()
    }

    fun registerForWiFiConnectedNotification(
        applicationContext: Context,
        message: String,
        initialDelay: Long
    ) {
        NUIObd.functionCallPlexLog(PlexLogFunction.RegisterForWiFiConnectedNotification)

        // A rejected begin here is logged in both the debug log and the call-error log, but the
        // caller gets no signal.
        NUIObdStateMachine.begin(step = NUIObdStateMachine.Step.WIFI_CONNECTED_NOTIFICATION).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(
                    PlexLogFunction.RegisterForWiFiConnectedNotification,
                    this
                )
                return
            }
        }

        NUIObd.registerForWiFiConnectedNotification(
            applicationContext,
            message,
            initialDelay
        )

        // rollback follows NUIObd's registration right away, and message and initialDelay are
        // passed through unchanged.
        NUIObdStateMachine.rollback()
    }

    /**
     * Returns false both when begin rejects the call and when NUIObd reports false, so a false
     * result does not say which one happened.
     */
    fun removeAllResource(applicationContext: Context): Boolean {
        NUIObd.functionCallPlexLog(PlexLogFunction.RemoveAllResource)

        NUIObdStateMachine.begin(step = NUIObdStateMachine.Step.REMOVE_ALL_RESOURCE).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.RemoveAllResource, this)
                return false
            }
        }

        val status = NUIObd.removeAllResource(applicationContext)

        // The state machine is reset whatever status NUIObd returned, so after this call the chain
        // has to start again from initialize.
        NUIObdStateMachine.reset()

        return status
    }

    fun validateResource(
        applicationContext: Context,
        groups: Array<String> = arrayOf(),
        progressListener: NPObdValidateResourceProgressListener?,
        resultListener: NPListener
    ) {
        NUIObd.functionCallPlexLog(PlexLogFunction.ValidateResource, group = groups)

        // validateResource pairs its step with State.Initialize, as checkResourceVersion does.
        NUIObdStateMachine.begin(
            step = NUIObdStateMachine.Step.VALIDATE_RESOURCE,
            state = NUIObdStateMachine.State.Initialize
        ).apply {
            if (code != NUIObdErrorCode.Success.code) {
                ToyLog.d(OBD.OBD, "OBD State Error : $detail")
                NUIObd.functionResultErrorPlexLog(PlexLogFunction.ValidateResource, this)

                MainScope().launch {
                    resultListener.onResult(
                        NXToyResult(code, message)
                    )
                }

                return
            }
        }

        NUIObd.validateResource(
            applicationContext = applicationContext,
            group = groups,
            progressListener = { verified, total ->
                MainScope().launch {
                    // Progress is wrapped as NPObdValidateResourceProgress with the same verified
                    // and total counts that NUIObd reports.
                    progressListener?.onProgress(
                        NPObdValidateResourceProgress(
                            verified = verified,
                            total = total
                        )
                    )
                }
            }
        ) { code, message ->
            MainScope().launch {
                // Success calls rollback and any other code calls reset; the listener gets the
                // bare code and message either way, with no result set.
                when (code) {
                    NUIObdErrorCode.Success.code -> {
                        NUIObdStateMachine.rollback()
                    }

                    else -> {
                        NUIObdStateMachine.reset()
                    }
                }

                resultListener.onResult(
                    NXToyResult(code, message)
                )
            }
        }
    }
}
