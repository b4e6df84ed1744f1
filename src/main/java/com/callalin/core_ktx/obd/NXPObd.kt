package com.callalin.core_ktx.obd

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.obd.response.NXPGetGameInformationResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The network layer of OBD: the game information of the game-info server (its base URL is the
 * setting "server.Obd") and ranged downloads of the resource files under setupFileUrl.
 * Failures are NXPError: 500204 unauthorized, 500404 file not found, 500019 other HTTP
 * errors of a file, 500016 network errors.
 */
class NXPObd {

    suspend fun getGameInformation(
        applicationId: String,
        environment: String,
        webToken: String
    ): Result<NXPGetGameInformationResponse> = withContext(Dispatchers.IO) {
        val baseUrl = NXPApplicationConfigManager.getInstance()
            .getSetting(NXPApplicationConfigManager.SERVER_PREFIX + "Obd", "").trimEnd('/')
        runCatching {
            val query = "applicationId=${encode(applicationId)}&environment=${encode(environment)}"
            val connection = URL("$baseUrl/obd/game-information?$query").openConnection() as HttpURLConnection
            try {
                if (webToken.isNotEmpty()) {
                    connection.setRequestProperty("Authorization", "Bearer $webToken")
                }
                val status = connection.responseCode
                val body = (if (status in 200..299) connection.inputStream else connection.errorStream)
                    ?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
                if (status !in 200..299) {
                    val error = runCatching { JSONObject(body) }.getOrNull()
                    throw NXPError(
                        error?.optInt("errorCode", 0)?.takeIf { it != 0 }
                            ?: if (status == 401) UNAUTHORIZED else NETWORK_FAILED,
                        error?.optString("errorText").orEmpty(),
                        "HTTP $status"
                    )
                }
                NXPJsonUtil.fromObject(body, NXPGetGameInformationResponse::class.java)
                    ?: throw NXPError(NETWORK_FAILED, "Empty game information")
            } finally {
                connection.disconnect()
            }
        }.recoverCatching { throw it.asNXPError() }
    }

    /**
     * Downloads url from byte offset on (a Range request), handing each read block to onData;
     * onData returning false stops the download with a failure. Returns the bytes received.
     */
    suspend fun download(
        url: String,
        offset: Long,
        onData: (ByteArray, Int) -> Boolean
    ): Result<Long> = withContext(Dispatchers.IO) {
        runCatching {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (offset > 0) {
                    connection.setRequestProperty("Range", "bytes=$offset-")
                }
                val status = connection.responseCode
                when {
                    status == HttpURLConnection.HTTP_NOT_FOUND ->
                        throw NXPError(NOT_FOUND, "Not found", url)
                    status !in 200..299 ->
                        throw NXPError(FILE_URL_FAILED, "HTTP $status", url)
                }
                var received = 0L
                connection.inputStream.use { input ->
                    // A server that ignores the range sends the whole file; the part already held
                    // is skipped.
                    var skip = if (status == HttpURLConnection.HTTP_PARTIAL) 0L else offset
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        var length = read
                        if (skip > 0) {
                            val skipped = minOf(skip, read.toLong()).toInt()
                            skip -= skipped
                            length -= skipped
                            if (length == 0) continue
                            System.arraycopy(buffer, skipped, buffer, 0, length)
                        }
                        if (!onData(buffer, length)) {
                            throw NXPError(ABORTED, "Download stopped", url)
                        }
                        received += length
                    }
                }
                // A body that ends before its announced length is a dropped connection.
                val expected = connection.contentLengthLong
                val skipped = if (status == HttpURLConnection.HTTP_PARTIAL) 0L else offset
                if (expected >= 0 && received + skipped < expected) {
                    throw IOException("Connection closed after $received of $expected bytes")
                }
                received
            } finally {
                connection.disconnect()
            }
        }.recoverCatching { throw it.asNXPError() }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun Throwable.asNXPError(): NXPError = this as? NXPError
        ?: NXPError(NETWORK_FAILED, "Network error", toString()).also {
            if (this is IOException) it.initCause(this)
        }

    private companion object {
        const val NETWORK_FAILED = 500016
        const val FILE_URL_FAILED = 500019
        const val UNAUTHORIZED = 500204
        const val NOT_FOUND = 500404
        const val ABORTED = 500999
    }
}
