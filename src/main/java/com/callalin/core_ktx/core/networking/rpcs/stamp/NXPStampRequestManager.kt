package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

/**
 * Runs stamp-server requests: a 2xx body is the response, an error body {errorCode, errorText,
 * errorDetail} the error, and any other failure is mapped from the HTTP status.
 */
internal class NXPStampRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>, request: NXPRequest): Result<T> {
        return try {
            val body = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $body")
            when {
                response.code in 200..299 -> Result.success(NXPJsonUtil.fromObject(body, responseType)!!)
                body.isNullOrEmpty() || body == "{}" || !NXPJsonUtil.isJsonString(body) ->
                    Result.failure(getErrorCodeByHttpStatus(response.code, responseType))
                else -> Result.failure(NXPJsonUtil.fromObject(body, NXPError::class.java)!!)
            }
        } catch (e: Exception) {
            Result.failure(createParseError(responseType))
        }
    }
}
