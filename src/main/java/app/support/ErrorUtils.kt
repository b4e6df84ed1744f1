/*
 * Groups error helpers: random alphanumeric strings from a Platform random source, a message
 * extractor that reads a ParseError from a throwable's JSON message, forwarding of throwables to
 * the AppConfig listener through Platform.execute, a test-build check on AppConfig.appType, and a
 * URL prefix rewrite.
 */
package app.support

import app.cloud.AppConfig
import app.cloud.ParseCloud
import enums.AppType
import io.lorralor.sharedmodule.Platform
import model.ParseError

object ErrorUtils {
    private val platform = Platform.random()

    /**
     * Each of the n characters comes from the 62-character alphabet; an n of zero or less gives an
     * empty string.
     */
    fun randomAlphanumeric(n: Int): String {
        val baseRandom = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val sb = StringBuilder()
        repeat(n) {
            val random = platform.nextInt(0, baseRandom.length)
            sb.append(baseRandom[random])
        }
        return sb.toString()
    }

    /**
     * Returns the error text decoded from the JSON message, falling back to the raw message.
     */
    fun Throwable.getErrorMessage(): String {
        // A message that decodes to a ParseError with a null error returns the raw JSON; an
        // undecodable message returns itself; a null message returns the fallback text.
        return message?.let { jsonError ->
            try {
                val data = ParseCloud.json.decodeFromString<ParseError>(jsonError)
                data.error ?: jsonError
            }
            catch (e: Throwable) {
                message ?: "No error message found."
            }
        } ?: "No error message found."
    }

    fun reportThrowable(error: Throwable?) {
        if (error != null) {
            Platform.execute {
                AppConfig.listener?.invoke(error)
            }
        }
    }

    /**
     * Returns true if the app type is [AppType.APP_TEST_PATCHER] or [AppType.APP_TEST_SDK].
     */
    fun isTestBuild(): Boolean {
        return when (AppConfig.appType) {
            AppType.APP_TEST_PATCHER, AppType.APP_TEST_SDK -> true
            else -> false
        }
    }

    fun stripAdminPrefix(url: String?): String? = url?.let {
        if (it.startsWith("https://first-admin")) {
            it.replace("https://first-admin", "https://first")
        } else it
    }
}
