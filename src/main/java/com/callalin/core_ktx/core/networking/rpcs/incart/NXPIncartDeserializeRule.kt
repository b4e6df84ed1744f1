package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * Field names the cart API uses for its error code, text and detail.
 */
internal class NXPIncartDeserializeRule : NXPCustomDeserializeField {
    override fun getAlternateErrorCodeName(): String = "code"
    override fun getAlternateErrorTextName(): String = "message"
    override fun getAlternateErrorDetailName(): String = "detail"
}
