package com.callalin.core_ktx.core.networking

/**
 * HTTP verbs of NXPRequest; the name is the verb sent.
 */
enum class NXPHttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE,
    HEAD
}
