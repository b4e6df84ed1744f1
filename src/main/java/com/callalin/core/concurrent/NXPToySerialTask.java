/*
 * Runs startTask on the thread that calls run, then blocks until onComplete arrives; onComplete
 * hands its result and the constructor's callback to dispatchResult on the main handler.
 */
package com.callalin.core.concurrent;

import androidx.annotation.WorkerThread;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Serial task handler
 */
public abstract class NXPToySerialTask<T, R> implements Runnable {
    private final CountDownLatch countDownLatch = new CountDownLatch(1);
    private final T callback;

    public NXPToySerialTask(T callback) {
        this.callback = callback;
    }

    @WorkerThread
    public abstract void startTask();

    public abstract void dispatchResult(T callback, R result);

    public void onComplete(R result) {
        // The result is only posted here, so the waiting thread is released at once and run may
        // return before dispatchResult has executed.
        NXPActivityUtil.INSTANCE.getMainHandler().post(() -> dispatchResult(callback, result));
        countDownLatch.countDown();
    }

    @Override
    public void run() {
        try {
            startTask();
            countDownLatch.await();
        } catch (Exception e) {
            ToyLog.e("SerialTask exception ["
                    + e.getLocalizedMessage() + "]", "stackTrace", Arrays.toString(e.getStackTrace()));
        }
    }
}
