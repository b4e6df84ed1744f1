package com.callalin.core_ktx.core.utils

object NXPStringUtil {
    @JvmStatic
    fun isNull(value: String?): Boolean = value == null

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(value: String?): Boolean = !value.isNullOrEmpty()

    @JvmStatic
    fun getOrEmpty(value: String?): String = value ?: ""
}
