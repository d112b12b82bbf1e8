/*
 * Sets executorThreadId to the id of the running thread just before running the wrapped runnable;
 * the future then completes with the given result.
 */
package com.alravik.android.utils

import java.util.concurrent.FutureTask

/**
 * A FutureTask for the task executor that records the executor's thread when it runs, so that
 * tasks queued from inside a running task run inline (see Initializers.kt).
 */
class ThreadRecordingFutureTask<T>(runnable: Runnable, result: T) : FutureTask<T>(runnable, result) {
    override fun run() {
        executorThreadId = Thread.currentThread().id
        super.run()
    }
}
