/*
 * Pairs one log message string with its NXPLogLevel as an immutable value.
 */
package com.callalin.core_ktx.core.log.model

import com.callalin.core_ktx.core.log.constant.NXPLogLevel

data class NXPToyLog(
    val logLevel: NXPLogLevel,
    val log: String
)
