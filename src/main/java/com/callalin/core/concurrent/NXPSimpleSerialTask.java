/*
 * Runs subclass work on the thread that calls run and holds that thread until onComplete signals,
 * so work started asynchronously inside startTask finishes before run returns.
 */
package com.callalin.core.concurrent;

import androidx.annotation.WorkerThread;

import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Serial task handler
 */
public abstract class NXPSimpleSerialTask implements Runnable {
    /**
     * With a count of one, the first onComplete releases run and any later call changes nothing.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    @WorkerThread
    public abstract void startTask();

    public void onComplete() {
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
