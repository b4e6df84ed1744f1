package model

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

/**
 * Puts [headerValue] into the given headers
 * as its Content-Length
 */
class HeaderApplier(private val headerValue: Any) : (HeadersBuilder) -> Unit {
    fun applyHeader(headers: HeadersBuilder) {
        // Any value is sent as its toString() text.
        headers.append(HttpHeaders.ContentLength, headerValue.toString())
    }

    override fun invoke(headers: HeadersBuilder) {
        applyHeader(headers)
    }
}
