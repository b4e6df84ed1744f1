package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request.NXPCreateAuthTokenRequest
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs SDK-API requests. When the server says the auth token is unauthorized or expired
 * (205001/205002), the request gets a new token (refreshToken) and is sent once more with it.
 */
internal class NXPSdkApiRequestManager : NXPInfaceRequestManager() {

    private fun tokenHandlerFor(request: NXPRequest, error: Throwable?): NXPToyTokenExpiryHandler? {
        val handler = request as? NXPToyTokenExpiryHandler ?: return null
        if (request is NXPCreateAuthTokenRequest || error !is NXPError) return null
        return handler.takeIf { it.validateAuth(error.errorCode) != NXPToyTokenExpiryHandler.AuthState.Normal }
    }

    override suspend fun <T : NXPResponse> execute(request: NXPRequest, responseClass: Class<T>): Result<T> {
        val result = super.execute(request, responseClass)
        val handler = tokenHandlerFor(request, result.exceptionOrNull()) ?: return result
        val token = suspendCancellableCoroutine<String?> { cont ->
            handler.refreshToken({ cont.resume(it) }, { _, _, _ -> cont.resume(null) })
        } ?: return result
        handler.updateWith(token)
        return super.execute(request, responseClass)
    }

    override fun <T : NXPResponse> enqueue(nxpRequest: NXPRequest, responseType: Class<T>, callback: NXPNetworkCallback<T>) {
        super.enqueue(nxpRequest, responseType, object : NXPNetworkCallback<T> {
            override fun onSuccess(response: T) = callback.onSuccess(response)

            override fun onFailure(nxpError: NXPError) {
                val handler = tokenHandlerFor(nxpRequest, nxpError) ?: return callback.onFailure(nxpError)
                handler.refreshToken({ token ->
                    handler.updateWith(token)
                    super@NXPSdkApiRequestManager.enqueue(nxpRequest, responseType, callback)
                }, { _, _, _ -> callback.onFailure(nxpError) })
            }
        })
    }
}
