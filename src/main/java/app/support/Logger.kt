package app.support

import app.cloud.AppConfig

/** The SDK's log, written through AppConfig's logger. */
object Logger {
    fun log(msg: String) = AppConfig.log(msg)
}
