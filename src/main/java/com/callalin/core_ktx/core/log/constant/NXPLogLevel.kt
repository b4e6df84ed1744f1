package com.callalin.core_ktx.core.log.constant

enum class NXPLogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
