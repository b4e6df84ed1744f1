@file:JvmName("NXPStringExtensions")

package com.callalin.core_ktx.core.extensions

import android.util.Base64

private val emailRegex = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

/** The text, or "{}" when it is null or empty. */
fun String?.orEmptyJsonString(): String = if (this.isNullOrEmpty()) "{}" else this

/** Plain-call form of [orEmptyJsonString]. */
@JvmName("orEmptyJsonStringOf")
fun orEmptyJsonString(raw: String?): String = raw.orEmptyJsonString()

fun String.containsEmail(): Boolean = emailRegex.containsMatchIn(this)

/** Every e-mail address in the text with its local part masked after two letters. */
fun String.getMaskedEmail(): String = emailRegex.replace(this) { match ->
    val email = match.value
    val at = email.indexOf('@')
    val shown = minOf(2, at)
    email.substring(0, shown) + "*".repeat(at - shown) + email.substring(at)
}

fun String.isDigitsOnly(): Boolean = isNotEmpty() && all { it.isDigit() }

/** URL-safe Base64 (no padding, no line breaks) of the UTF-8 text; safe in file names. */
fun String.base64EncodeStr(): String =
    Base64.encodeToString(toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

/** The object's JSON text, Base64-encoded as [String.base64EncodeStr] does. */
fun org.json.JSONObject.base64EncodeStr(): String = toString().base64EncodeStr()

/** The text that [base64EncodeStr] encoded. */
fun String.base64DecodeStr(): String =
    String(Base64.decode(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
