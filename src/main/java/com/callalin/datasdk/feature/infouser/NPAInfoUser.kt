package com.callalin.datasdk.feature.infouser

import java.util.Collections

/** The "info_user" fields the game assigns; written into the body of TOY_ and GameScale_ logs. */
class NPAInfoUser private constructor() {
    private val fields: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())

    fun assign(key: String, value: Any?) {
        fields[key] = value
    }

    fun clear() {
        fields.clear()
    }

    fun makeUpInfoUser(): Map<String, Any?>? = synchronized(fields) { fields.toMap() }.ifEmpty { null }

    companion object {
        private val instance = NPAInfoUser()

        @JvmStatic
        fun getInstance(): NPAInfoUser = instance
    }
}
