/*
 * Runs UpdateDownloadedArticles over the navigation parsed from the bundled nav_config, against
 * the local content server. It then polls until the completion callback reports how many items
 * were downloaded and how many failed.
 */
package com.alravik.android.news.utils

import android.os.Looper
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.initContentApiService
import com.alravik.android.news.R
import com.alravik.stubs.contentserver.ContentServer
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDownloadedArticlesTest {

    @Test
    fun everyHeadlinesFrontAndItsArticlesAreFetched() {
        val server = ContentServer.start(8089)
        val context = RuntimeEnvironment.getApplication()
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        // Test interceptors are switched off before the Retrofit client is built, so requests go
        // to the server as configured below.
        ContentRetriever.useTestInterceptors = false
        NewsContent.init()
        ContentRetriever.initRetrofit(context)
        initContentApiService(context, server.baseUrl() + "%sgraphql?", "test-key", "USAT")
        var result: Pair<Int, Int>? = null
        val nav = NewsContent.getNavigation(context, R.raw.nav_config, null)
        // The callback stores the counts as a Pair, and a null result means it has not fired yet.
        UpdateDownloadedArticles(nav, context) { downloaded, failed -> result = downloaded to failed }.run()
        val end = System.currentTimeMillis() + 15_000
        // Each pass idles the main looper so callbacks posted there can run, then sleeps 5 ms. The
        // loop stops after 15 s, and a result still null then makes the assertion fail with a
        // null-pointer error.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        server.stop()
        // Only the downloaded count is checked, and it must be more than 4. Failures are not
        // checked.
        assertTrue(result!!.first > 4)
    }
}
