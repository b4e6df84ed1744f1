package com.callalin.datasdk.core

import com.callalin.datasdk.NXDUserInfo
import java.util.Collections

/** The user the logs are written for, and the extra user fields of the log header. */
class NPAUserManager private constructor() {
    @Volatile
    var userInfo: NXDUserInfo? = null

    val userExtraInfo: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())

    companion object {
        private val instance = NPAUserManager()

        @JvmStatic
        fun getInstance(): NPAUserManager = instance
    }
}
