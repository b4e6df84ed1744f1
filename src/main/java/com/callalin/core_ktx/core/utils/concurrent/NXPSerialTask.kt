package com.callalin.core_ktx.core.utils.concurrent

import androidx.annotation.WorkerThread
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 현재 큐에 task는 호출될때 thread-safe로 구현되어야한다.
 * Queue는 thread-safe를 보장할때, in-order로 task를 처리하기때문에
 * task 구현시에는 thread-safe로 만들지 않아도 된다.
 */
abstract internal class NXPSerialTask<T, R>(private val callback: T): Runnable {

    /**
     * One-shot latch. run() blocks this worker thread until onComplete is called, so the next
     * queued task waits for this task's asynchronous result.
     */
    private val countDownLatch = CountDownLatch(1)

    /**
     * 항상 메인 thread에서 dispatchResult가 호출된다. {내부}
     */
    abstract fun dispatchResult(callback: T, result: R)

    /**
     * 항상 백그라운드 thread에서 호출된다. {implements시 고려}
     */
    @WorkerThread
    abstract fun startTask()

    fun onComplete(result: R) {
        // The result is posted to the main thread. The latch is released right after, so the next
        // task may start before dispatchResult runs.
        MainScope().launch {
            dispatchResult(callback, result)
        }
        countDownLatch.countDown()
    }

    override fun run() {
        // startTask must lead to onComplete, or the single queue thread stays blocked. If
        // startTask throws, the failure is only logged and dispatchResult is never called.
        try {
            startTask()
            countDownLatch.await()
        } catch (exception: Exception) {
            ToyLog.e(
                DefaultCategory.COMMON,
                "SerialTask exception [${exception.localizedMessage}], stackTrace: ${exception.stackTrace.joinToString()}"
            )
        }
    }
}
