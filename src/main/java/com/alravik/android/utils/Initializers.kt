package com.alravik.android.utils

import com.alravik.android.content.CancelableRequest

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * This file contains some convenience methods involving Futures and/or
 * main thread initialization.
 */

private val taskExecutor = Executors.newSingleThreadExecutor()

// Id of the thread the task executor runs on (recorded when a task runs there)
internal var executorThreadId = -1L

// addMainThreadRequest: queues a function producing a CancelableRequest on the
// task executor, so that it runs after all previously queued tasks (and tasks
// added later to the executor will not occur until this task is complete)
//
// If this method is called on the executor's thread, the request is simply
// run immediately.
fun addMainThreadRequest(function: () -> CancelableRequest): CancelableFutureTask {
    val future = CancelableFutureTask(object: Callable<CancelableRequest> {
        override fun call(): CancelableRequest {
            return function()
        }
    })
    // Running inline on the executor thread avoids a deadlock: a task queued from inside a running
    // task, then awaited, would never start.
    if (Thread.currentThread().id == executorThreadId) {
        future.run()
    }
    else {
        taskExecutor.submit(future)
    }

    return future
}


// addMainThreadTask queues the task (wrapped in a MainThreadRunnable) on the
// single-threaded executor, so it runs after all previously queued operations,
// keeping their 'first in, first out' order. If called on the executor's thread,
// the task is run immediately.
fun addMainThreadTask(runnable: Runnable): Future<*> {
    return if (Thread.currentThread().id == executorThreadId)
        // Run inline, so the returned future is already done when it is handed back.
        FutureTask(MainThreadRunnable(runnable = runnable), true).also { it.run() }
    else
        taskExecutor.submit(ThreadRecordingFutureTask(MainThreadRunnable(runnable = runnable), true))
}

// Version of addMainThreadTask that takes a lambda instead of a Runnable
fun addMainThreadTask(function: () -> Unit): Future<*> {
    return if (Thread.currentThread().id == executorThreadId)
        FutureTask(MainThreadRunnable(function = function), true).also { it.run() }
    else
        taskExecutor.submit(ThreadRecordingFutureTask(MainThreadRunnable(function = function), true))
}

// The background task functions allow for the roughly identical behaviour of addMainThreadTask
// (that is, executing a task immediately and returning a 'done' future if the call is done from
// the background thread, and otherwise executing the contents of the task on the queue of
// background tasks)
fun addBackgroundTask(runnable: Runnable): Future<*> {
    return if (Thread.currentThread().id == executorThreadId)
        FutureTask(runnable, true).also { it.run() }
    else
        taskExecutor.submit(ThreadRecordingFutureTask(runnable, true))
}

// Version of addBackgroundTask that takes a lambda instead of a Runnable
fun addBackgroundTask(function: () -> Unit): Future<*> {
    return if (Thread.currentThread().id == executorThreadId)
        FutureTask(function, true).also { it.run() }
    else
        taskExecutor.submit(ThreadRecordingFutureTask(function, true))
}


// This function allows you to add a main thread task, but only if the initializer or the
// last task is still pending. Otherwise, it is executed immediately
fun maybeAddMainThreadTask(initializer: Future<*>?, lastTask: Future<*>?, runnable: Runnable): Future<*>? {
    // If neither future is pending, the work runs right away on the calling thread and null is
    // returned in place of a future.
    return if (isQueueActive(initializer, lastTask))
        addMainThreadTask(runnable)
    else
        null.also { runnable.run() }
}

// Version of maybeAddMainThreadTask that takes a lambda instead of a Runnable
fun maybeAddMainThreadTask(initializer: Future<*>?, lastTask: Future<*>?, function: () -> Unit): Future<*>? {
    return if (isQueueActive(initializer, lastTask))
        addMainThreadTask(function)
    else
        null.also { function() }
}


// Similar to the maybeAddMainThreadTask to the addMainThreadRequest calls, maybeAddCancelableMainThreadRequest
// will allow the caller to conditionally queue up a cancelable request if the queue is still active,
// and otherwise runs it immediately
fun maybeAddCancelableMainThreadRequest(initializer: Future<*>?, lastTask: Future<*>?, function: () -> CancelableRequest): CancelableRequest {
    return if (isQueueActive(initializer, lastTask))
        addMainThreadRequest(function)
    else
        function()
}


fun isQueueActive(initializer: Future<*>?, lastTask: Future<*>?): Boolean {
    // An initializer or last task of null counts as finished.
    return (when {
        initializer != null && initializer.isDone == false -> true
        lastTask != null && lastTask.isDone == false -> true
        else -> false
    })
}
