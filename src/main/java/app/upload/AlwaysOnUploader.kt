/*
 * Buffers timestamped payloads in a bounded store and, on request, uploads the recent ones in
 * three steps. It asks the backend for one upload URL per item, PUTs each converted payload to its
 * URL in turn, then posts the collected upload ids, keys and ETags to a completion endpoint.
 * enqueueData fills the buffer, and uploadAlwaysOnData filters its items by age. Both backend
 * posts run on ParseCloud.scope with the same header set and are bridged back to the caller
 * through suspendCoroutine. Any failure in the chain is logged and swallowed, so callers never see
 * an exception.
 */
package app.upload

import app.cloud.AppConfig
import app.cloud.ParseCloud
import app.support.Logger
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import model.HeaderApplier
import model.S3UploadCompleteInfo
import model.S3UploadUrl

/**
 * uploadBodyConverter turns a stored payload into the PUT body, size supplies the value for the
 * size header, and onRemove receives a payload and its timestamp when the buffer drops it.
 */
class AlwaysOnUploader(
    capacity: Int,
    private val uploadUrlGeneratorPath: String,
    private val uploadCompletePath: String,
    private val extension: String,
    private val uploadBodyConverter: (Any) -> Any,
    private val size: (Any) -> Long,
    private val onRemove: (originalData: Any?, timestamp: Long) -> Unit,
) {
    /**
     * Registers onRemoveAlwaysOnData as the buffer's removal callback, so the owner gets the raw
     * payload and timestamp instead of the wrapper.
     */
    private val dataStore = BoundedBuffer(capacity, ::onRemoveAlwaysOnData)

    private fun onRemoveAlwaysOnData(data: AlwaysOnData) {
        onRemove(data.data, data.timestamp)
    }

    fun enqueueData(data: Any?) {
        // Null payloads are ignored and never stamped or stored.
        if (data == null) return
        // The enqueue time in epoch milliseconds later serves both to select items by age and to
        // name the uploaded file.
        dataStore.add(AlwaysOnData(data, Clock.System.now().toEpochMilliseconds()))
    }

    /**
     * All three config values must be set; otherwise uploadAlwaysOnData returns without logging
     * anything.
     */
    private fun isPlatformReady(): Boolean =
        AppConfig.toyToken != null && AppConfig.memberSn != null && AppConfig.serviceId != null

    suspend fun uploadAlwaysOnData(amdsId: String, millisecondsBeforeRequest: Long) {
        if (!isPlatformReady()) return

        // For example, at now 10000 with millisecondsBeforeRequest 3000 the cutoff is 7000, so
        // items stamped 7000 or later are uploaded.
        val cutoffTime = Clock.System.now().toEpochMilliseconds() - millisecondsBeforeRequest
        val dataToUpload = dataStore.items.filter { it.timestamp >= cutoffTime }
        try {
            // Uploads run one after another; a failing PUT stops the remaining ones and skips the
            // completion request.
            val completeInfos = requestUploadUrls(amdsId, dataToUpload)
                .map { (url, data) -> uploadFile(url, data) }
            val completeRequest = CompleteRequest(amdsId, completeInfos)
            val path = uploadCompletePath
            // The result is always handed back on the main thread through runOnMainThread, and every
            // path resumes exactly once.
            suspendCoroutine<Any> { continuation ->
                ParseCloud.scope.launch {
                    val client = Platform.httpClient()
                    try {
                        val result = client.post(AppConfig.region + path) {
                            val userCode = AppConfig.resolveToken()
                            headers {
                                userCode?.let { append("user-code", it) }
                                AppConfig.partnerId?.let { append("project-name", it) }
                                append("app-system", Platform.appSystem())
                                append("app-version", Platform.appVersion())
                                AppConfig.applyHeaders(this)
                                // Cached entries are appended after the fixed headers, so a key
                                // that is already present gets a second value.
                                for ((key, value) in ParseCloud.cache) {
                                    append(key, value)
                                }
                            }
                            contentType(ContentType.Application.Json)
                            setBody(completeRequest)
                        }.body<Any>()
                        Platform.runOnMainThread { continuation.resume(result) }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // The server's message may carry an "error" field; prefer that text when present
                        val errorParts = e.message?.split("\"error\":\"")?.toTypedArray()
                        Platform.runOnMainThread {
                            errorParts?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                                continuation.resumeWithException(Throwable(it[1].dropLast(3)))
                                return@runOnMainThread
                            }
                            continuation.resumeWithException(Throwable(e.message ?: "Unknown Error"))
                        }
                    }
                }
            }

            Logger.log("Send AlwaysOnDataUpload end")
            AppConfig.log("acme: Successfully sent all AlwaysOnDataUpload")
        } catch (ex: Throwable) {
            Logger.log("Send AlwaysOnDataUpload fail")
            AppConfig.log("acme: Failed sending AlwaysOnDataUpload - $ex")
            Logger.log(ex.toString())
        }
    }

    private suspend fun requestUploadUrls(
        amdsId: String,
        dataList: List<AlwaysOnData>,
    ): List<Pair<S3UploadUrl, Any>> {
        // On an empty list first() throws, and the caller's catch then logs the attempt as a
        // failure.
        Logger.log("${dataList.first().timestamp} ~ ${dataList.last().timestamp} (${dataList.size} files)")
        val path = uploadUrlGeneratorPath
        // Each file is named by its timestamp plus the extension, for example 1234 with ".dat"
        // gives "1234.dat".
        val uploadRequest = S3UploadRequest(amdsId, dataList.map { "${it.timestamp}$extension" })
        val uploadUrls = suspendCoroutine<List<S3UploadUrl>> { continuation ->
            ParseCloud.scope.launch {
                val client = Platform.httpClient()
                try {
                    val result = client.post(AppConfig.region + path) {
                        val userCode = AppConfig.resolveToken()
                        headers {
                            userCode?.let { append("user-code", it) }
                            AppConfig.partnerId?.let { append("project-name", it) }
                            append("app-system", Platform.appSystem())
                            append("app-version", Platform.appVersion())
                            AppConfig.applyHeaders(this)
                            for ((key, value) in ParseCloud.cache) {
                                append(key, value)
                            }
                        }
                        contentType(ContentType.Application.Json)
                        setBody(uploadRequest)
                    }.body<List<S3UploadUrl>>()
                    Platform.runOnMainThread { continuation.resume(result) }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // The server's message may carry an "error" field; prefer that text when present
                    val errorParts = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnMainThread {
                        errorParts?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                            continuation.resumeWithException(Throwable(it[1].dropLast(3)))
                            return@runOnMainThread
                        }
                        continuation.resumeWithException(Throwable(e.message ?: "Unknown Error"))
                    }
                }
            }
        }
        // Pairs URLs with payloads by position, and zip stops at the shorter list: with three
        // items and two URLs, only the first two items are uploaded.
        return uploadUrls.zip(dataList.map { it.data })
    }

    private suspend fun uploadFile(url: S3UploadUrl, data: Any): S3UploadCompleteInfo {
        val body = uploadBodyConverter.invoke(data)
        val sizeHeader = size(data).toString()
        // Log without the query part, which holds the upload signature
        AppConfig.log("uploadFile ${url.url.substringBefore('?')}")
        val client = Platform.httpClient()
        val uploadId = url.uploadId
        val key = url.key
        val response = client.put(url.url) {
            setBody(body)
            headers(HeaderApplier(sizeHeader))
        }
        // A response without an ETag throws here, which aborts the batch before completion.
        val etag = response.headers[HttpHeaders.ETag]!!
        return S3UploadCompleteInfo(uploadId, key, etag)
    }
}
