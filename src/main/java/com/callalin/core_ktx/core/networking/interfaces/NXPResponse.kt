/*
 * Gives response models compact or pretty JSON output through NXPJsonUtil, and a decryption flag
 * that is true when the implementing class is also NXPDecryptable.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlin.reflect.full.isSubclassOf

interface NXPResponse {
    /**
     * Data Decryption 처리 필요 여부
     * */
    fun isNeedDecryption(): Boolean = this::class.isSubclassOf(NXPDecryptable::class)
    fun toJsonString(): String = toJsonString(false)
    fun toJsonString(prettyPrint: Boolean): String = when (prettyPrint) {
        true -> NXPJsonUtil.toPrettyPrintingJsonString(this)
        else -> NXPJsonUtil.toDefaultJsonString(this)
    }
}
