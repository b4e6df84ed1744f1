package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse

/**
 * Requests the game information and passes its execution info,
 * or the error, to [listener].
 * @param applicationContext The context to request.
 * @param listener Receives the error code, the error text and the execution info.
 */
internal suspend fun executionInfoRequest(applicationContext: Context, listener: (Int, String, String) -> Unit) {
	// Relies on NUIObd.applicationId, environment and webToken being set already;
	// initializeRequest sets applicationId only after a successful request.
	ToyLog.dd("${NUIObd.applicationId} execution information request.")

	// Try to request for game info.
	val result = NUIObd.getGameInformation(applicationContext, NUIObd.applicationId, NUIObd.environment, NUIObd.webToken)
	// Success sends an empty error text and failure an empty execution info, so callers tell them
	// apart by the code.
	if (result.isSuccess) {

		// Game info is retrieved.
		val gameInformation = result.getOrNull() as NXPGetGameInformationResponse

		// Report success with an empty error text and the execution info.
		listener.invoke(NUIObdErrorCode.Success.code, "", gameInformation.executionInfo)
	}

	// Failures are expected to be NXPError; any other type makes this cast throw.
	result.exceptionOrNull()?.let {

		// Figure out the exception.
		val e = it as NXPError

		// Report the error code and error text; a missing error text becomes "".
		listener.invoke(e.errorCode, e.errorText ?: "", "")
	}
}
