/*
 * Uploads local files in fixed-size parts to URLs handed out by a cloud route. uploadFileParts
 * totals the file sizes and asks requestUploadUrls for one URL set per file. uploadParts then
 * streams each file and PUTs one chunk per URL, adding the sent bytes to a running counter shared
 * by all files. Each file's result pairs its uploadId and key with the ETag and part number of
 * each part.
 */
package app.support

import app.cloud.AppConfig
import app.cloud.ParseCloud
import enums.AppType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.lorralor.sharedmodule.Platform
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import okio.use
import kotlin.math.ceil

object UploadService {
    private val client = FileSystem.SYSTEM
    /**
     * 5 MiB, or 5,242,880 bytes; a 12 MiB file needs ceil(12 / 5) = 3 parts.
     */
    private const val CHUNK_BYTES = 5 * 1024L * 1024L
    /**
     * Chosen once, from AppConfig.appType, when the object is first used.
     */
    private val uploadUrlsPath = when (AppConfig.appType) {
        AppType.APP_TEST_SDK, AppType.APP_TEST_PATCHER -> "api/apptest/getUploadUrls"
        else -> "api/getUploadUrls"
    }

    /**
     * Wraps the multi-file path for one file and returns its only result.
     */
    suspend fun uploadFile(
        filePath: String,
        type: String,
        isSecure: Boolean = false,
        onProgress: (Long, Long) -> Unit = ::ignoreProgress,
    ): Map<String, Any> = uploadFileParts(listOf(filePath), type, isSecure, onProgress).first()

    suspend fun uploadFileParts(
        filePaths: List<String>,
        type: String,
        isSecure: Boolean = false,
        onProgress: (Long, Long) -> Unit = ::ignoreProgressPair,
    ): List<Map<String, Any>> {
        // A file whose metadata has no size counts as 0 bytes.
        val total = filePaths.totalSize()
        var uploaded = 0L
        // Sums the bytes sent for every part into progress over all files.
        val widenedProgress: (Long) -> Unit = { bytes ->
            uploaded += bytes
            onProgress(uploaded, total)
        }

        // zip pairs route answers with paths by position, so files without a matching answer are
        // dropped. The final onProgress(total, total) runs after every part has been sent.
        return requestUploadUrls(filePaths, type, isSecure).zip(filePaths).map { (info, path) ->
            mapOf(
                "uploadId" to info.uploadId,
                "key" to info.key,
                "parts" to uploadParts(path, info.urls, widenedProgress),
                "isSecure" to isSecure,
            )
        }.also { onProgress(total, total) }
    }

    private fun List<String>.totalSize(): Long = sumOf { client.metadata(it.toPath()).size ?: 0L }

    /**
     * A null reply from the route becomes an empty list, so no file is uploaded.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun requestUploadUrls(filePaths: List<String>, type: String, isSecure: Boolean): List<UploadInfo> =
        ((ParseCloud.callRoute(
            uploadUrlsPath,
            mapOf(
                "filesInfo" to filePaths.map { path ->
                    mapOf("fileName" to path, "partCounts" to ceil((client.metadata(path.toPath()).size ?: 0L).toDouble() / CHUNK_BYTES).toInt())
                },
                "type" to type,
                "isSecure" to isSecure,
            ),
            withSession = true,
        ) ?: emptyList<Any>()) as List<Map<String, Any>>).map(::UploadInfo)

    // Sends the file in CHUNK_BYTES pieces, one piece per URL.
    private suspend fun uploadParts(
        filePath: String,
        urls: List<String>,
        onProgress: (Long) -> Unit,
    ): List<Map<String, Any?>> = client.source(filePath.toPath()).buffer().use { source: BufferedSource ->
        urls.mapIndexed { index, url ->
            val bytes = if (source.request(CHUNK_BYTES)) source.readByteArray(CHUNK_BYTES) else source.readByteArray()
            // The read takes a full chunk when one is buffered, otherwise the rest of the file; a
            // 12 MiB file is sent as 5, 5 and 2 MiB.
            val request = HttpRequestBuilder().apply {
                url(url)
                setBody(bytes)
                method = HttpMethod.Put
            }
            val response = HttpStatement(request, Platform.httpClient()).execute()
            onProgress(bytes.size.toLong())
            // Part numbers start at 1, and the ETag is null when the response lacks that header.
            mapOf("ETag" to response.headers["ETag"], "PartNumber" to index + 1)
        }
    }
}

/**
 * Default callback that discards progress.
 */
private fun ignoreProgress(uploaded: Long, total: Long) = Unit

private fun ignoreProgressPair(uploaded: Long, total: Long) = Unit
