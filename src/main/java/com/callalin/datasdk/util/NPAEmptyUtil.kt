package com.callalin.datasdk.util

object NPAEmptyUtil {
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
