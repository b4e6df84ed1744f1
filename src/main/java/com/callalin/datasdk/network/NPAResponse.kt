package com.callalin.datasdk.network

/** The collector's answer; statusCode -1 when no answer came. */
class NPAResponse(val statusCode: Int, val body: String?) {
    val isSuccessful: Boolean get() = statusCode in 200..299
}
