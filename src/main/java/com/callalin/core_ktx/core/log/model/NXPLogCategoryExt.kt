package com.callalin.core_ktx.core.log.model

/**
 * Major name of a category: its enum class name in upper case (Store.BILLING gives "STORE").
 */
fun NXPLogCategory.majorName(): String =
    ((this as? Enum<*>)?.declaringJavaClass?.simpleName ?: this::class.java.simpleName).uppercase()

/**
 * Sub name of a category: the enum constant's name.
 */
fun NXPLogCategory.subName(): String = (this as? Enum<*>)?.name ?: ""
