package com.callalin.core_ktx.analytics.livestream

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.idleMainUntil
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NXPLivestreamTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** WorkManager as the host's merged manifest starts it, on this test's application. */
    private fun startWorkManager() {
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    private fun keepWorkStates(): Set<WorkInfo.State> = WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork("unique_long_term_connection_keep_worker").get().map { it.state }.toSet()

    private fun process(event: Lifecycle.Event) {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)
        idleMainUntil { true }
    }

    @After
    fun tearDown() {
        // The SDK objects outlive the test: livestream is turned off for the tests that follow.
        NXToySessionManager.getInstance().onUpdateUser(null)
        var done = false
        NXPLivestream.initialize(app, false, "", "") { done = true }
        idleMainUntil { done }
    }

    @Test
    fun connectSubscribeUnsubscribeAndDisconnectInTheBackground() {
        startWorkManager()
        val config = NXPApplicationConfigManager.getInstance()
        config.initialize(app)
        config.setSetting("serviceId", "gid-live")
        config.setSetting("serverEnvironment", "Test")
        NXToySessionManager.getInstance().onUpdateUser(null)

        var ready = false
        NXPLivestream.initialize(app, true, "KR", "ko_KR") { ready = true }
        idleMainUntil { ready }
        assertEquals(1, NXPLivestreamAndroid.IsActive())
        assertEquals("KR", NXPLivestreamAndroid.country)

        // Sign-in: the token is attached, the status reported and the keep-alive job scheduled.
        NXToySessionManager.getInstance().onUpdateUser(NXToySession("777", "np-777", 1))
        assertEquals("np-777", NXPLivestreamAndroid.authToken)
        assertEquals("777", NXPLivestreamAndroid.lastUserConnectionStatus!!["userId"])
        assertTrue(WorkInfo.State.ENQUEUED in keepWorkStates())

        assertEquals(1, NXPLivestream.subscribe("notice/gid-live"))
        var received: Pair<String, String>? = null
        NXPLivestream.registerEvent("test") { name, body -> received = name to body }
        NXPLivestreamAndroid.receive("notice", "maintenance at 10")
        idleMainUntil { received != null }
        assertEquals("notice" to "maintenance at 10", received)
        assertEquals(1, NXPLivestream.unsubscribe("notice/gid-live"))
        assertEquals(0, NXPLivestream.unsubscribe("notice/gid-live"))

        // To the background: disconnected and the keep-alive job cancelled; back: reconnected.
        process(Lifecycle.Event.ON_START)
        process(Lifecycle.Event.ON_STOP)
        assertEquals(0, NXPLivestreamAndroid.IsActive())
        assertEquals(0, NXPLivestream.subscribe("notice/gid-live"))
        assertEquals(setOf(WorkInfo.State.CANCELLED), keepWorkStates())
        process(Lifecycle.Event.ON_START)
        assertEquals(1, NXPLivestreamAndroid.IsActive())
        assertTrue(WorkInfo.State.ENQUEUED in keepWorkStates())
    }
}
