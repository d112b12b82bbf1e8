/*
 * Checks loadTopicsContent against the local content server. The API client is wired to the
 * server, one topic is followed, its stories are loaded without the cache, and their ids are
 * compared in order. Setup must run in the order shown: content init, then Retrofit, then the API
 * service with the server's base URL.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.AwaitedResult
import android.os.Looper
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.initContentApiService
import com.alravik.stubs.contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * My Topics' stories: a followed topic's stories come from a tag search of the content API
 * stand-in, newest first.
 */
@RunWith(RobolectricTestRunner::class)
class TopicsContentTest {

    @Test
    fun followedTopicListsItsStoriesNewestFirst() {
        val server = ContentServer.start(8089)
        val context = RuntimeEnvironment.getApplication()
        // The agent property is set only when missing, so a value from the environment is kept.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        NewsContent.init()
        ContentRetriever.initRetrofit(context)
        // The base URL holds a %s format placeholder that the client fills in itself.
        initContentApiService(context, server.baseUrl() + "%sgraphql?", "test-key", "USAT")

        // Adding the topic stores it, and reading the followed list back shows the id the load
        // will search for.
        PreferencesManager.addFollowedTopic(context, "topic-congress", "Congress", 0, Int.MAX_VALUE)
        val followed = PreferencesManager.getFollowedTopicsList(context)
        assertEquals(listOf("topic-congress"), followed.map { it.id })

        val result = AwaitedResult<Array<Content>>()
        // result is the retrieval listener here; await blocks until it has either data or an
        // error.
        loadTopicsContent(context, followed, CachePolicy.UNCACHED, result)
        result.await()
        // The server stops before the assertions, so a failing assertion still frees the fixed
        // port.
        server.stop()
        assertNull(result.error)
        // The ids must come back in this order, which the test name calls newest first.
        assertEquals(listOf("1000001", "2000001", "1000009", "1000012"), result.data!!.map { it.id })
    }
}
