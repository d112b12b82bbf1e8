/*
 * Checks that with offline reading on launch switched on, the splash stores a section article in
 * the object cache or the disk cache within 20 seconds. The content server is stopped before the
 * result is asserted. The same id is then loaded with PREFER_FRESH and must come back with that
 * id.
 */
package com.alravik.android.news.ui.activity

import com.alravik.android.content.AwaitedResult
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.ObjectCache
import com.alravik.android.content.hasEntry
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.FromStart
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.stubs.contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Offline reading on launch: the splash downloads the nav sections' articles, read later offline. */
@RunWith(RobolectricTestRunner::class)
class OfflineReadingOnLaunchTest {

    @Test
    fun aLaunchWithOfflineReadingOnKeepsASectionsArticleForReadingOffline() {
        val app = RuntimeEnvironment.getApplication()
        // The test starts and stops its own content server instead of using a rule.
        val server = ContentServer.start(8089)
        PreferencesSynchKeeper.setBooleanPreference(app, "Preferences.OFFLINE_READING_ON_LAUNCH", true)
        FromStart.splash()
        // a story of the sports front of the site the app config names
        val id = mapOf("USAT" to "1000014", "INDY" to "1000102").getValue(getDefaultSiteCode())
        val prod = ApiEnvironmentManager.isProduction(app)
        // The cache key for id 1000014 outside production is "staging-assets-1000014".
        val key = (if (prod) "" else "staging-") + "assets-" + id
        // Either the in-memory object cache or the disk cache holding the key counts as kept.
        val kept = FromStart.idleUntil(20_000) {
            ObjectCache.getObjectCache().get(key) != null || hasEntry(ContentRetriever.getContentDiskCache(), key)
        }
        // Stopped before the assertion, so the port is freed even when kept is false, and the load
        // below cannot reach the server.
        server.stop()
        assertTrue(kept)

        val offline = AwaitedResult<Content>()
        // AwaitedResult is the listener, and await() blocks until the load reports its content.
        loadContent(prod, id, caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = offline)
        assertEquals(id, offline.await().data!!.id)
    }
}
