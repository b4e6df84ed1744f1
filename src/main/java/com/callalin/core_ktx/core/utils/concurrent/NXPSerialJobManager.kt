/*
 * Runs suspend blocks one at a time: submit holds a mutex while the block runs on the given
 * dispatcher, so later callers wait until the earlier block's result returns.
 */
package com.callalin.core_ktx.core.utils.concurrent

import com.callalin.core_ktx.core.log.ToyLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class NXPSerialJobManager {

    private val mutex = Mutex()

    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        block: suspend CoroutineScope.() -> T
    ): T {
        mutex.withLock {
            // Returning from inside withLock releases the lock only after await finishes, and an
            // exception thrown by block is rethrown here to the caller.
            return CoroutineScope(dispatcher).async {
                ToyLog.dd("job ${block.hashCode()} is started")
                block.invoke(this)
            }.await()
        }
    }
}
