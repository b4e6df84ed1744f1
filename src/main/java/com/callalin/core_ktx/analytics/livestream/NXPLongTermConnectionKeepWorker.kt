package com.callalin.core_ktx.analytics.livestream

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Runs once the connection has been kept for the long-term delay (24 h on Live, 1 h elsewhere)
 * and marks it as a long-term connection, which reports the user status again.
 */
class NXPLongTermConnectionKeepWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        NXPLivestream.setLongTermConnectionKeep(true)
        return Result.success()
    }
}
