/*
 * Produces a token according to AppConfig.appType: plain APP builds get none, toy builds reuse
 * AppConfig.toyToken, and other builds sign the app key plus a device timestamp when the platform
 * supports signing. fetchToken runs this on its own Default-dispatcher scope, then resumes the
 * caller with the token, or prints the stack trace and rethrows the failure.
 */
package app.cloud

import device.DeviceInfo
import enums.AppType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.TokenService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import security.SigningKeys
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object TokenFetcher {
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    private suspend fun resolveToken(appKey: String?): String? = when {
        AppConfig.appType == AppType.APP -> null
        AppConfig.appType == AppType.TOY_SDK -> AppConfig.toyToken
        // A null app key or a platform without signing support yields null rather than an error.
        appKey != null && Platform.isSigningSupported() -> requestSignedToken(appKey)
        else -> null
    }

    private fun encodeToBytes(s: String): UByteArray =
        s.encodeToByteArray().asUByteArray()

    private suspend fun requestSignedToken(appKey: String): String? {
        val secret = SigningKeys
        val secretBytes = encodeToBytes(secret.secretKey())
        val clientKeyBytes = encodeToBytes(secret.clientKey())
        // The signed payload is the app key, two asterisks, then the device timestamp as text.
        val timestamp = "$appKey**${DeviceInfo.current().timestamp().toString()}"
        return TokenService.createToken(encodeToBytes(timestamp), secretBytes, clientKeyBytes)
    }

    // Resolves the token on the fetcher's own scope and hands the result back to the caller.
    suspend fun fetchToken(appKey: String?): String? = suspendCoroutine { continuation ->
        scope.launch {
            try {
                continuation.resume(resolveToken(appKey))
            } catch (ex: Throwable) {
                ex.printStackTrace()
                continuation.resumeWithException(ex)
            }
        }
    }
}
