package com.callalin.platform.ui.security

import android.content.Context
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPError

object NUISecurity {
    const val ERROR_NO_SDK_KEY = 9

    /**
     * The SDK key of the named service ("boara" and so on): the host app's setting
     * "<name>ApiKey". Fails with an NXPError when the app has none.
     */
    suspend fun getSdkKey(context: Context, name: String): Result<Any?> {
        val key = NXPApplicationConfigManager.getInstance().getSetting("${name}ApiKey", "")
        return if (key.isNotEmpty()) Result.success(key)
        else Result.failure(NXPError(ERROR_NO_SDK_KEY, "No SDK key for $name.", "setting ${name}ApiKey is empty"))
    }
}
