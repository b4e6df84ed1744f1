/*
 * Pairs an optional job with its creation epoch; it counts as expired when there is no job, or
 * once the elapsed time exceeds the job's cache lifetime.
 */
package app.cloud

import time.Clock
import model.KmmJob

internal class TimedCache(private val data: KmmJob? = null) {
    private val timestamp = Clock.currentEpoch

    val isExpired: Boolean
        get() = data == null || Clock.currentEpoch - timestamp > (data.action.cacheSettings.lifetime)

    companion object {
        private val EMPTY = TimedCache()

        @JvmStatic
        fun empty(): TimedCache = EMPTY
    }
}
