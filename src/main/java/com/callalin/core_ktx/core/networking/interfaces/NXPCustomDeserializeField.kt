/*
 * Default JSON field names for error code, text and detail, which implementations can override.
 */
package com.callalin.core_ktx.core.networking.interfaces

interface NXPCustomDeserializeField {
    fun getAlternateErrorCodeName():String = "errorCode"
    fun getAlternateErrorTextName():String = "errorText"
    fun getAlternateErrorDetailName():String = "errorDetail"
}
