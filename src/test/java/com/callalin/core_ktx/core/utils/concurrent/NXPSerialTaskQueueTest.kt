package com.callalin.core_ktx.core.utils.concurrent

import android.os.Looper
import com.callalin.core_ktx.idleMainUntil
import java.util.Collections
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPSerialTaskQueueTest {
    private val events = Collections.synchronizedList(mutableListOf<String>())

    /** A task that finishes later, on another thread, as a network call would. */
    private inner class DelayedTask(private val name: String, private val delayMs: Long) :
        NXPSerialTask<(String) -> Unit, String>({ events.add("result $it") }) {
        override fun startTask() {
            events.add("start $name")
            thread { Thread.sleep(delayMs); events.add("done $name"); onComplete(name) }
        }

        override fun dispatchResult(callback: (String) -> Unit, result: String) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            callback(result)
        }
    }

    @Test
    fun asynchronousTasksRunOneAfterAnotherInSubmitOrder() {
        val queue = NXPSerialTaskQueue()
        queue.submit(DelayedTask("slow", 200))
        queue.submit(DelayedTask("fast", 0))
        idleMainUntil { events.size == 6 }
        // The next task starts only once the previous one has completed; results come on main.
        assertEquals(listOf("start slow", "done slow", "start fast", "done fast"), events.filterNot { it.startsWith("result") })
        assertEquals(listOf("result slow", "result fast"), events.filter { it.startsWith("result") })
        queue.shutdown()
    }
}
