@file:JvmName("NXPByteArrayExtensions")

package com.callalin.core_ktx.core.extensions

/** Hex digits of the bytes, lower case unless isUpperCase. */
fun ByteArray.toHexString(isUpperCase: Boolean = false): String {
    val format = if (isUpperCase) "%02X" else "%02x"
    return joinToString("") { String.format(format, it) }
}
