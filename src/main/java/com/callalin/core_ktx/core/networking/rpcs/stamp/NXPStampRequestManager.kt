package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldToNXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

/** Runs the store (stamp) server requests: 2xx bodies parse into the response class. */
class NXPStampRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>, request: NXPRequest): Result<T> {
        return try {
            val statusCode = response.code
            val responseBody = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseBody")
            when (statusCode) {
                in 200..299 -> Result.success(NXPJsonUtil.fromObject(responseBody, responseType)!!)
                else -> if (responseBody.isNullOrEmpty() || responseBody == "{}" || !NXPJsonUtil.isJsonString(responseBody)) {
                    Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
                } else {
                    Result.failure(responseBody.convertCustomDeserializeFieldToNXPError(deserializeRule))
                }
            }
        } catch (e: Exception) {
            Result.failure(createParseError(responseType))
        }
    }
}
