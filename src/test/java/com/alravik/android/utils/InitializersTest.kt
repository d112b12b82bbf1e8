/*
 * Checks the initializer task queue. Background tasks run one at a time in the order queued. A
 * task queued from inside a running task runs inline. Main-thread tasks run on the main looper
 * only when it is idled. Cancelling the result of a queued main-thread request is passed on to the
 * request it produced.
 */
package com.alravik.android.utils

import android.os.Looper
import com.alravik.android.content.CancelableRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Collections
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InitializersTest {

    /**
     * Only records whether it was cancelled, so the test can see a cancel reach it.
     */
    private class Request : CancelableRequest {
        var canceled = false
        override fun cancel() { canceled = true }
        override fun isCanceled() = canceled
    }

    @Test
    fun queuedTasksRunInOrderAndMainThreadTasksOnTheMainLooper() {
        // Tasks append from the queue's thread and the main thread, so the list is synchronized.
        val order = Collections.synchronizedList(mutableListOf<String>())
        var mainTaskThread: Thread? = null
        addBackgroundTask { order.add("background 1") }
        val main = addMainThreadTask {
            mainTaskThread = Thread.currentThread()
            order.add("main")
        }
        val last = addBackgroundTask {
            // queued from inside a running task: runs inline instead of waiting behind itself
            addBackgroundTask { order.add("nested") }.get(1, TimeUnit.SECONDS)
            order.add("background 2")
        }
        // The main task's future completes before its body has run, as the next assertion shows:
        // the body waits for the main looper to be idled.
        main.get(5, TimeUnit.SECONDS)
        last.get(5, TimeUnit.SECONDS)
        assertFalse(order.contains("main"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, mainTaskThread)
        // "main" was queued before the last background task but comes last, because its body only
        // ran when the looper was idled. "nested" comes before "background 2" because it ran
        // inline.
        assertEquals(listOf("background 1", "nested", "background 2", "main"), order)
    }

    @Test
    fun cancelingAQueuedRequestCancelsWhatItProduced() {
        val produced = Request()
        val finished = addMainThreadRequest { produced }
        finished.get(5, TimeUnit.SECONDS)
        // The request's future has finished, yet cancelling it still cancels the request its block
        // returned.
        finished.cancel()
        assertTrue(produced.isCanceled)

        // a queue that is idle runs the request at once
        val direct = Request()
        // Identity shows that the very request the block returned is handed back.
        assertTrue(maybeAddCancelableMainThreadRequest(null, finished) { direct } === direct)
    }
}
