/*
 * Sends a JSON POST to a named cloud function and hands the decoded ParseCloudCallObjectResponse,
 * or a failure, to a waiting continuation. invoke builds the request from AppConfig and Platform
 * values plus every entry of ParseCloud.cache, runs it on Platform.httpClient(), and decodes the
 * body. Any Throwable from building, sending or decoding goes to CloudCallErrorAction, which cuts
 * the server's error text out of the message. Both the success and failure paths resume the
 * continuation through Platform.runOnMainThread.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import model.ParseCloudCallObjectResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Calls a cloud function and hands the parsed response, or the failure, to [continuation].
 */
internal class CloudCallCoroutine(
    private val name: String,
    private val body: Map<String, Any>?,
    private val continuation: Continuation<ParseCloudCallObjectResponse>
) {
    suspend operator fun invoke() {
        val client = Platform.httpClient()
        try {
            val requestBuilder = HttpRequestBuilder().apply {
                // The URL is plain string concatenation, so AppConfig.region must already end with
                // whatever separator the function name needs.
                url(AppConfig.region + name)
                val token = AppConfig.resolveToken()
                headers {
                    // The user-code and project-name headers are added only when their values are
                    // non-null.
                    token?.run { append("user-code", this) }
                    AppConfig.partnerId?.run { append("project-name", this) }
                    append("app-system", Platform.appSystem())
                    append("app-version", Platform.appVersion())
                    // applyHeaders runs before the cache entries. append adds rather than
                    // replaces, so a key set in both places is sent twice.
                    AppConfig.applyHeaders(this)
                    ParseCloud.cache.forEach {
                        append(it.key, it.value)
                    }
                }
                contentType(ContentType.Application.Json)
                // The label is needed because inside this builder a bare body would mean
                // HttpRequestBuilder's own body. A null map is passed as it is.
                setBody(this@CloudCallCoroutine.body)
                method = HttpMethod.Post
            }

            // A failed request or a body that cannot be decoded into the response type throws here
            // and ends in the catch below.
            val response: ParseCloudCallObjectResponse = HttpStatement(requestBuilder, client).execute().body()
            Platform.runOnMainThread { continuation.resume(response) }
        } catch (err: Throwable) {
            err.printStackTrace()
            // Splitting on the "error":" marker puts the text after its first occurrence in
            // segment 1. With no marker there is one segment, and the plain message is used.
            Platform.runOnMainThread(
                CloudCallErrorAction(err.message?.split("\"error\":\"")?.toTypedArray(), err)::resumeWithFailure
            )
        }
    }

    /**
     * It is inner so it can resume the enclosing class's continuation.
     */
    private inner class CloudCallErrorAction(
        private val errorSegments: Array<String>?,
        private val error: Throwable
    ) {
        fun resumeWithFailure() {
            // For example, "Bad input\"}\"" becomes "Bad input": segment 1 loses its last three
            // characters, the closing quote, brace and quote of ktor's text. The wrapped failure
            // never keeps the original exception type.
            if (errorSegments?.size?.run { this > 1 } == true && errorSegments[1].length > 5) {
                errorSegments[1]
                    .substring(0, errorSegments[1].length - 3)
                    .let { continuation.resumeWithException(Throwable(it)) }
            } else if (error.message != null) {
                error.message?.let { continuation.resumeWithException(Throwable(it)) }
            } else {
                continuation.resumeWithException(Throwable("Unknown Error"))
            }
        }
    }
}
