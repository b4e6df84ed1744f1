/*
 * Posts a JSON payload to AppConfig.region plus the route and delivers the decoded JsonObject, or
 * a failure, through a continuation rather than a return value. The headers are the same set
 * GenericHeadersInit builds, written inline here. Both outcomes resume the callback through
 * Platform.runOnMainThread. Because the catch takes every Throwable, network and decoding errors
 * alike become failure results.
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
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

internal suspend fun CoroutineScope.JsonCloudCallWork(route: String, payload: Map<String, Any>?, callback: Continuation<Any>) {
    val context = Platform.httpClient()
    try {
        val response = context.post {
            url(AppConfig.region + route)
            // Read once before the headers block, so every header in this request uses the same
            // user code.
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

                ParseCloud.cache.forEach {
                    append(it.key, it.value)
                }
            }
            contentType(ContentType.Application.Json)
            setBody(payload)
        }.body<JsonObject>()

        Platform.runOnMainThread {
            callback.resumeWith(Result.success(response))
        }
    } catch (e: Throwable) {
        e.printStackTrace()

        // The server's message follows "error":" in the exception text
        val errorMessage = e.message?.split("\"error\":\"")?.toTypedArray()

        Platform.runOnMainThread {
            // The server text is used only when the split yields a second part longer than five
            // characters; a 12-character part becomes a 9-character message. Otherwise the whole
            // exception message is used, or Unknown Error when there is none.
            errorMessage?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                // Drop the closing characters that follow the message
                callback.resumeWith(Result.failure(Throwable(it[1].dropLast(3))))
            } ?: e.message?.let {
                callback.resumeWith(Result.failure(Throwable(it)))
            } ?: callback.resumeWith(Result.failure(Throwable("Unknown Error")))
        }
    }
}
