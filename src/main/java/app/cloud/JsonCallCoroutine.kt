/*
 * Sends a JSON POST to a named cloud function and hands the response, as a raw JsonObject, or a
 * failure, to a waiting continuation. invoke builds the URL from AppConfig.region, fills the
 * headers through HeadersBuilderAction, runs the request on Platform.httpClient() and decodes the
 * body. The success path passes SuccessResumeAction and the failure path passes
 * JsonCallErrorAction to Platform.runOnMainThread, so the continuation is resumed there. The
 * failure path trims any server error text out of the exception message.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Calls a cloud function and hands the response as JSON, or the failure, to [continuation].
 */
internal class JsonCallCoroutine(
    private val name: String,
    private val body: Map<String, Any>?,
    private val continuation: Continuation<JsonObject>
) {
    suspend operator fun invoke() {
        val client = Platform.httpClient()
        try {
            val requestBuilder = HttpRequestBuilder().apply {
                // The region and name are joined with no separator added, so the region string
                // must supply one.
                url(AppConfig.region + name)
                // The token is read once, before the headers block runs, and is handed to the
                // helper.
                val token = AppConfig.resolveToken()
                headers {
                    HeadersBuilderAction(token).configureHeaders(this)
                }
                contentType(ContentType.Application.Json)
                // The this@JsonCallCoroutine label picks the constructor's map, which may be null,
                // over the builder's own body property.
                setBody(this@JsonCallCoroutine.body)
                method = HttpMethod.Post
            }

            // A non-JSON body or a failed request throws here, so the catch below handles both.
            val response: JsonObject = HttpStatement(requestBuilder, client).execute().body()
            Platform.runOnMainThread(SuccessResumeAction(response)::resumeWithValue)
        } catch (err: Throwable) {
            err.printStackTrace()
            // The text after the first "error":" marker becomes segment 1. With no marker the
            // split yields a single segment, and the plain message is used.
            Platform.runOnMainThread(
                JsonCallErrorAction(err.message?.split("\"error\":\"")?.toTypedArray(), err)::resumeWithFailure
            )
        }
    }

    private inner class HeadersBuilderAction(
        private val token: String?
    ) {
        /**
         * Headers are appended in a fixed order: token, partner id, platform system and version,
         * AppConfig headers, then the cache entries. A repeated key is sent once for each time it
         * is added.
         */
        fun configureHeaders(headersBuilder: HeadersBuilder) {
            headersBuilder.apply {
                token?.run { append("user-code", this) }
                AppConfig.partnerId?.run { append("project-name", this) }
                append("app-system", Platform.appSystem())
                append("app-version", Platform.appVersion())
                AppConfig.applyHeaders(this)
                // The cache entries are appended last on every call, so they are sent with every
                // request.
                ParseCloud.cache.forEach {
                    append(it.key, it.value)
                }
            }
        }
    }

    /**
     * Wraps the response so that resuming takes no arguments and can run on the main thread.
     */
    private inner class SuccessResumeAction(
        private val response: JsonObject
    ) {
        fun resumeWithValue() {
            continuation.resume(response)
        }
    }

    private inner class JsonCallErrorAction(
        private val errorSegments: Array<String>?,
        private val error: Throwable
    ) {
        fun resumeWithFailure() {
            // Segment 1 is used only if it is longer than five characters; its last three
            // characters (the end of ktor's quoted text) are dropped. Otherwise the whole message is used, or a fixed text when
            // there is none. Only the message survives, never the exception type.
            if (errorSegments?.size?.run { this > 1 } == true && errorSegments[1].length > 5) {
                errorSegments[1]
                    .substring(0, errorSegments[1].length - 3)
                    .let { continuation.resumeWithException(Throwable(it)) }
            } else if (error.message != null) {
                // The safe-call only re-checks the null test above. The untrimmed message is used.
                error.message?.let { continuation.resumeWithException(Throwable(it)) }
            } else {
                // This fixed text is used only when the exception has no message.
                continuation.resumeWithException(Throwable("Unknown Error"))
            }
        }
    }
}
