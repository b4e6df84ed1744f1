package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import java.util.UUID

/**
 * SDK logger. Messages go to logcat under the tag "ToyLog", prefixed with the category.
 */
object ToyLog {
    private const val TAG = "ToyLog"
    private val instanceId: String = UUID.randomUUID().toString()

    @Volatile
    var isSendToServer: Boolean = false
        private set

    fun getInstanceId(): String = instanceId

    fun setSendToServer(sendToServer: Boolean) {
        isSendToServer = sendToServer
    }

    fun d(message: String) = d(DefaultCategory.NONE, message)

    fun d(category: NXPLogCategory, message: String) {
        Log.d(TAG, format(category, message))
    }

    fun dd(message: String) {
        Log.v(TAG, message)
    }

    fun e(message: String) = e(DefaultCategory.NONE, message)

    fun e(category: NXPLogCategory, message: String) {
        Log.e(TAG, format(category, message))
    }

    fun it(category: NXPLogCategory, code: NXPIntegrationTestCode, message: String) {
        Log.i(TAG, format(category, "[IT:${code.name}] $message"))
    }

    private fun format(category: NXPLogCategory, message: String): String {
        val prefix = listOf(category.major, category.sub).filter { it.isNotEmpty() }.joinToString("/")
        return if (prefix.isEmpty()) message else "[$prefix] $message"
    }
}
