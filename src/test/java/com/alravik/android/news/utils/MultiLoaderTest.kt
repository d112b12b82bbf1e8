/*
 * Tests MultiLoader, which runs a set of parts and reports to one listener. The parts here either
 * fetch a config file from a ContentServer started once for the whole class, or never call back at
 * all. The Outcome listener records each report, with null standing for a success. Its await
 * drives the main looper until a report arrives and then for another 200 ms, so a duplicate report
 * would also show in the list.
 */
package com.alravik.android.news.utils

import android.os.Looper
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.stubs.contentserver.ContentServer
import java.time.Duration
import java.util.concurrent.TimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The loader ConfigLoader builds on, with config files from the stand-in server as its parts.
 */
@RunWith(RobolectricTestRunner::class)
class MultiLoaderTest {

    companion object {
        /**
         * Shared by every test in the class and started once in startServer before any of them
         * runs.
         */
        private lateinit var server: ContentServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ContentServer.start(0)
        }
    }

    /**
     * All parts are added and the timeout is set in the constructor, so load can be called right
     * after construction.
     */
    private class Loader(timeout: Long, vararg parts: MultiLoader.Part) : MultiLoader() {
        init {
            parts.forEach { addPart(it) }
            setTimeout(timeout)
        }
    }

    private class Outcome : MultiLoader.MultiLoaderListener {
        val results = mutableListOf<Exception?>()
        override fun onResponse(loader: MultiLoader) { results.add(null) }
        override fun onError(loader: MultiLoader, e: Exception) { results.add(e) }

        fun await(): Outcome {
            // Waits at most 15 seconds for the first report, running main-looper work on each
            // pass.
            val end = System.currentTimeMillis() + 15_000
            while (results.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            // a second report would come in this time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            return this
        }
    }

    /**
     * The part loads one file untyped and maps the listener's response to onSuccess and its error
     * to onFailure, so a missing file ends up as the loader's error.
     */
    private fun file(name: String) = MultiLoader.Part { callback ->
        ContentRetriever.loadUntyped(server.baseUrl() + "files/" + name, null, object : ContentRetrievalListener<Map<String, Any>> {
            override fun onResponse(data: Map<String, Any>) = callback.onSuccess()
            override fun onError(e: Exception) = callback.onFailure(e)
        })
    }

    private fun init() {
        // Set only when absent, and before Retrofit is built.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        ContentRetriever.initRetrofit(RuntimeEnvironment.getApplication())
    }

    @Test
    fun allPartsLoadedIsOneResponseAndAFailedPartOneError() {
        init()
        val loaded = Outcome()
        Loader(10_000, file("app_config.json"), file("local_props_config.json")).load(loaded)
        // Both parts succeed: exactly one null entry means one onResponse and no error.
        assertEquals(listOf<Exception?>(null), loaded.await().results)

        val failed = Outcome()
        Loader(10_000, file("app_config.json"), file("no_such_config.json")).load(failed)
        // One good part and one missing file give a single error report, not a response plus an
        // error.
        assertEquals(1, failed.await().results.size)
        assertTrue(failed.results[0] != null)
    }

    @Test
    fun timeoutCancelsThePartStillRunningAndIsReportedOnce() {
        var canceled = false
        // This part returns a request but never calls its callback, so only the timeout can end
        // the load; cancel only records that it was called.
        val silent = MultiLoader.Part {
            object : CancelableRequest {
                override fun cancel() { canceled = true }
                override fun isCanceled() = canceled
            }
        }
        val outcome = Outcome()
        // The timeout is 100 ms; idling the main looper for 150 ms moves its clock past that, so
        // the timeout fires.
        Loader(100, silent).load(outcome)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(1, outcome.await().results.size)
        assertTrue(outcome.results[0] is TimeoutException)
        // The timeout must also cancel the request of the part still running.
        assertTrue(canceled)
    }
}
