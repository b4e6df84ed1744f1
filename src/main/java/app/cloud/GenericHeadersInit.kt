/*
 * Builds the shared request headers as a function object, so it can be passed where a
 * HeadersBuilder lambda is expected; invoke only forwards to applyHeaders.
 */
package app.cloud

import io.ktor.http.HeadersBuilder
import io.lorralor.sharedmodule.Platform

class GenericHeadersInit(private val userCode: String?) : (HeadersBuilder) -> Unit {
    override fun invoke(headers: HeadersBuilder) {
        applyHeaders(headers)
    }

    fun applyHeaders(headers: HeadersBuilder) {
        userCode?.also {
            headers.append("user-code", it)
        }

        AppConfig.partnerId?.also {
            headers.append("project-name", it)
        }

        val platform = Platform
        headers.append("app-system", platform.appSystem())
        headers.append("app-version", platform.appVersion())
        AppConfig.applyHeaders(headers)

        // Cache entries go last and are appended rather than set, so a name already present gains
        // a second value.
        ParseCloud.cache.forEach {
            headers.append(it.key, it.value)
        }
    }
}
