package com.callalin.core_ktx.core.utils.concurrent

import com.callalin.core_ktx.core.log.ToyLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * ===============================================================
 *  In-Order로 동작하는 Single-threaded Queue 입니다.
 * ===============================
 * - shutdown()
 *  : submit() 된 모든 task 가 완료된후 queue 를 종료합니다.
 * - shutdownNow()
 *  : 실행중인 task 를 중지시킨후,
 *    현재까지 queue 에 submit 되었지만 실행이 아직 시작되지 않은 task 를 return 합니다.
 * - submit(task: NXPSerialTask)
 *  : task 를 queue 에 insert 합니다.
 *
 * ===============================
 * @see Queue 의 특성 상 shutdown 호출시 모든 task 가 진행된후 queue 가 종료됩니다.
 */
internal class NXPSerialTaskQueue {

    /**
     * Null after shutdown. submit then creates a new executor, so the queue can be reused.
     */
    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()
    private val lock = Any()


    /**
     * Tasks already queued still run on the old executor. A later submit starts a fresh thread
     * that may run alongside them.
     */
    fun shutdown() {
        synchronized(lock) {
            executor?.let {
                ToyLog.dd("$executor shutdown.")
                it.shutdown()
                executor = null
            }
        }
    }

    fun shutdownNow(): List<Runnable> {
        synchronized(lock) {
            executor?.let {
                ToyLog.dd("$executor shutdownNow.")
                // The interrupt makes the running task's latch await throw, and run() logs it. The
                // returned runnables are the executor's wrappers, not the submitted tasks.
                val list = it.shutdownNow()
                executor = null
                return list
            } ?: run {
                return listOf()
            }
        }
    }

    fun submit(task: NXPSerialTask<*, *>): Future<*> {
        // The lock makes sure concurrent callers never create two executors.
        synchronized(lock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
            ToyLog.dd("$executor submit. task:${task}")
            return executor!!.submit(task)
        }
    }
}
