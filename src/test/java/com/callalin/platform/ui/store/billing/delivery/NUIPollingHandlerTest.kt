package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class NUIPollingHandlerTest {
    /** Fails [failures] times, then answers; records each result the receiver gets. */
    private class Poll(private val failures: Int) : NUIPollingRequestFetcher<NXPStampStatusResponse>, NUIPollingReceiver<NXPStampStatusResponse> {
        var fetches = 0
        val received = mutableListOf<String>()
        val times = mutableListOf<Long>()

        override suspend fun fetch(): Result<NXPStampStatusResponse> {
            times.add(System.currentTimeMillis())
            return if (fetches++ < failures) Result.failure(NUIStoreErrors.billingInvalidTransactionStateError("not yet"))
            else Result.success(NXPStampStatusResponse())
        }

        override fun onReceiveEvent(result: Result<NXPStampStatusResponse>) {
            received.add(result.fold({ "ok" }, { "error ${(it as NUIStoreError).code}" }))
        }
    }

    @Test
    fun pollingWaitsBetweenFailuresAndStopsAtSuccess() = runBlocking {
        val poll = Poll(failures = 2)
        NUIPollingHandler(poll, poll, frequencyTimeSecs = 1, retryCount = 5).poll()
        assertEquals(listOf("error 5401", "error 5401", "ok"), poll.received)
        assertEquals(3, poll.fetches)
        assertEquals(true, poll.times.zipWithNext { a, b -> b - a }.all { it >= 900 })
    }

    @Test
    fun pollingThatNeverSucceedsEndsWithExceedRetry() = runBlocking {
        val poll = Poll(failures = Int.MAX_VALUE)
        NUIPollingHandler(poll, poll, frequencyTimeSecs = 0, retryCount = 3).poll()
        assertEquals(listOf("error 5401", "error 5401", "error 5401", "error ${NUIStoreErrors.DELIVERY_EXCEED_RETRY}"), poll.received)
    }
}
