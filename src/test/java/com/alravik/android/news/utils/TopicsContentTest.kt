package com.alravik.android.news.utils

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

    private class Result : ContentRetrievalListener<Array<Content>> {
        @Volatile var data: Array<Content>? = null
        @Volatile var error: Exception? = null
        @Volatile var done = false
        override fun onResponse(data: Array<Content>) { this.data = data; done = true }
        override fun onError(e: Exception) { error = e; done = true }

        fun await(): Result {
            val end = System.currentTimeMillis() + 15_000
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            assertTrue("no answer", done)
            return this
        }
    }

    companion object {
        private val server: ContentServer by lazy { ContentServer.start(0) }
    }

    @Test
    fun followedTopicListsItsStoriesNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        NewsContent.init()
        ContentRetriever.initRetrofit(context)
        initContentApiService(context, server.baseUrl() + "%sgraphql?", "test-key", "USAT")

        PreferencesManager.addFollowedTopic(context, "topic-congress", "Congress", 0, Int.MAX_VALUE)
        val followed = PreferencesManager.getFollowedTopicsList(context)
        assertEquals(listOf("topic-congress"), followed.map { it.id })

        val result = Result()
        loadTopicsContent(context, followed, CachePolicy.UNCACHED, result)
        result.await()
        assertNull(result.error)
        assertEquals(listOf("1000001", "2000001", "1000009", "1000012"), result.data!!.map { it.id })
    }
}
