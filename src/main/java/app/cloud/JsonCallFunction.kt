/*
 * Sends a typed payload T as a POST to AppConfig.region plus route and returns the response body
 * decoded as R, where both types must be non-null. A coroutine launched on Dispatchers.Unconfined
 * adds token, project, platform, configured and cached headers, then sends the request with
 * Platform.httpClient(). The suspended caller is resumed inside Platform.runOnMainThread with the
 * result. On failure it is resumed with a Throwable made from the server's error text.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.OutgoingContent
import io.ktor.http.contentType
import io.ktor.utils.io.InternalAPI
import io.ktor.util.reflect.typeInfo
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

@OptIn(InternalAPI::class)
public suspend inline fun <reified T: Any, reified R: Any> JsonCallFunction(route: String, payload: T?): R =
    suspendCoroutine { continuation ->
        CoroutineScope(Dispatchers.Unconfined).launch {
            // The client is fetched on every call and is not closed here.
            val urlSession = Platform.httpClient()

            try {
                val request = HttpRequestBuilder().apply {
                    // Nothing is inserted between region and route, so route must carry any
                    // separator the region lacks.
                    url(AppConfig.region + route)

                    val storedToken = AppConfig.resolveToken()

                    headers {
                        if (storedToken != null) {
                            append("user-code", storedToken)
                        }

                        val storedProject = AppConfig.partnerId

                        if (storedProject != null) {
                            append("project-name", storedProject)
                        }

                        // Appended headers accumulate, so a key repeated by applyHeaders or the
                        // cache ends up with several values.
                        append("app-system", Platform.appSystem())
                        append("app-version", Platform.appVersion())

                        /// Apply additional configured headers
                        AppConfig.applyHeaders(this)

                        /// Attach cached headers
                        ParseCloud.cache.forEach { (key, value) ->
                            append(key, value)
                        }
                    }

                    contentType(ContentType.Application.Json)

                    // Null becomes EmptyContent, an OutgoingContent payload is sent untouched with
                    // null type info, and any other T goes to the client's serializer tagged as
                    // JsonObject?.
                    if (payload == null) {
                        body = EmptyContent
                        bodyType = typeInfo<JsonObject?>()
                    } else if (payload is OutgoingContent) {
                        body = payload
                        bodyType = null
                    } else {
                        body = payload
                        bodyType = typeInfo<JsonObject?>()
                    }

                    method = HttpMethod.Post
                }

                /// Send the request and decode the body into type R
                val httpResponse = urlSession.request(request)
                val result = httpResponse.body<R>()
                Platform.runOnMainThread {
                    continuation.resume(result)
                }
            } catch (ex: Throwable) {
                // Only message text reaches the caller, so the original exception type survives
                // only in this printed trace.
                ex.printStackTrace()

                // Server errors carry their text after the "error":" marker
                val errorString = ex.message?.split("\"error\":\"")

                Platform.runOnMainThread {
                    // A server message is used only when the text after the first marker is longer
                    // than five characters, and its last three characters are dropped. For example,
                    // "abcdefgh" becomes "abcde". Otherwise the raw message or "Unknown Error" is
                    // used.
                    errorString?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                        // Each failure resumes the continuation exactly once, because
                        // resumeWithException returns Unit, which is non-null and stops the elvis
                        // chain at the first branch that runs.
                        continuation.resumeWithException(
                            Throwable(
                                it[1].dropLast(3).toString()
                            )
                        )
                    } ?: ex.message?.let { continuation.resumeWithException(Throwable(it)) }
                    ?: continuation.resumeWithException(Throwable("Unknown Error"))
                }
            }
        }
    }
