/*
 * Follows the same request flow as JsonCloudCallWork, but decodes the body into
 * ParseCloudCallObjectResponse. A body that does not fit that model therefore fails inside the try
 * and is reported to the callback as a failure.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import model.ParseCloudCallObjectResponse
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Posts payload as JSON to the cloud route and resumes callback once, through Platform.runOnMainThread,
 * with the parsed ParseCloudCallObjectResponse or a failure.
 */
internal suspend fun CoroutineScope.ParseCloudCallWork(route: String, payload: Map<String, Any>?, callback: Continuation<Any>) {
    val context = Platform.httpClient()
    try {
        val response = context.post {
            // The route is joined to the region with plain concatenation, so any separator between
            // them must already be part of one of the two strings.
            url(AppConfig.region + route)
            val userCode = AppConfig.userCode
            headers {
                userCode?.also {
                    append("user-code", it)
                }

                AppConfig.partnerId?.also {
                    append("project-name", it)
                }

                val platform = Platform
                append("app-system", platform.appSystem())
                append("app-version", platform.appVersion())
                AppConfig.applyHeaders(this)

                // These are appended after AppConfig.applyHeaders, so a cache entry adds a value
                // next to any earlier header with the same name instead of replacing it.
                ParseCloud.cache.forEach {
                    append(it.key, it.value)
                }
            }
            contentType(ContentType.Application.Json)
            setBody(payload)
        }.body<ParseCloudCallObjectResponse>()

        Platform.runOnMainThread {
            callback.resumeWith(Result.success(response))
        }
    } catch (e: Throwable) {
        e.printStackTrace()

        // The server's message follows "error":" in the exception text
        val errorMessage = e.message?.split("\"error\":\"")?.toTypedArray()

        Platform.runOnMainThread {
            // The server text is taken only when a second part exists and is longer than five
            // characters; for example, a 10-character part yields a 7-character message. Otherwise
            // the full exception message is used, and Unknown Error when the message is null.
            errorMessage?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                // Drop the closing characters that follow the message
                callback.resumeWith(Result.failure(Throwable(it[1].dropLast(3))))
            } ?: e.message?.let {
                callback.resumeWith(Result.failure(Throwable(it)))
            } ?: callback.resumeWith(Result.failure(Throwable("Unknown Error")))
        }
    }
}
