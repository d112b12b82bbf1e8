package com.alravik.android.utils

import com.alravik.android.content.CancelableRequest

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

/**
 * CancelableFutureTask is a simple bridging class so that we can
 * treat pending FutureTask instances as pending CancelableRequest
 * instances in clients contexts.
 *
 * Running it records its thread as the executor thread (see Initializers.kt).
 */
class CancelableFutureTask(callable: Callable<CancelableRequest>):
        FutureTask<CancelableRequest>(callable), CancelableRequest
{
    override fun cancel() {
        // A task that has already run cannot be cancelled: cancel the request it produced instead.
        if (!this.cancel(false) && !this.isCancelled) {
            try {
                this.get().cancel()
            } catch (e: ExecutionException) {
                // The task failed, so it produced no request to cancel.
            }
        }
    }

    override fun isCanceled(): Boolean {
        // Bridges the spelling of the interface method to FutureTask's isCancelled.
        return super.isCancelled()
    }

    override fun run() {
        // Recorded before running so that nested queue calls from inside the task run inline.
        executorThreadId = Thread.currentThread().id
        super.run()
    }
}
