/*
 * Collects one loader callback and lets a test block on it: await keeps running the main looper,
 * so callbacks posted there can arrive, until onResponse or onError sets done or fifteen seconds
 * pass.
 */
package com.alravik.android.content

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** A listener the tests wait on: keeps the answer, idling the main looper until one comes. */
class AwaitedResult<T> : ContentRetrievalListener<T> {
    @Volatile var data: T? = null
    @Volatile var error: Exception? = null
    @Volatile var done = false
    override fun onResponse(data: T) { this.data = data; done = true }
    override fun onError(e: Exception) { error = e; done = true }

    fun await(): AwaitedResult<T> {
        val end = System.currentTimeMillis() + 15_000
        // Each pass runs the queued main-looper work and then sleeps 5 ms so background threads
        // can progress; if the time runs out, the assertion below fails the test.
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no answer", done)
        return this
    }
}
