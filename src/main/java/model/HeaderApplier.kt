package model

import z2.l_2
import z2.o_2

/**
 * Puts [headerValue] into the given headers
 * under the header name taken from [o_2]
 */
class HeaderApplier(private val headerValue: Any) : (l_2) -> Unit {
    fun applyHeader(headers: l_2) {
        // Any value is sent as its toString() text.
        headers.e(o_2.g(), headerValue.toString())
    }

    override fun invoke(headers: l_2) {
        applyHeader(headers)
    }
}
