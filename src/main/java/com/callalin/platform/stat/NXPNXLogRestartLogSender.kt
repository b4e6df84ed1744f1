/*
 * Calls restartLogSenderIfNeeded with true, where the send paths pass false, and makes no
 * initialization check.
 */
package com.callalin.platform.stat

internal suspend fun restartLogSender() {
    NXPNXLog.restartLogSenderIfNeeded(true)
}
