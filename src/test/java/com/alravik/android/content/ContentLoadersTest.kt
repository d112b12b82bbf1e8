/*
 * Runs the news content loaders end to end against a local content server through the app's own
 * initialisation. setUp wires the content retriever once per process with a counting interceptor;
 * each test then starts a loader with an AwaitedResult listener and checks the parsed entities.
 * The interceptor and the tests share the companion's offline flag and per-id request counts, so
 * the cache test can cut the network and count how many loads really went out. Each instance
 * starts a server on port 8089 and After stops it, so every test's server answers the base URL set
 * up once.
 */
package com.alravik.android.content

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Exclusion
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.initContentApiService
import com.alravik.android.content.news.articles.loadAssetSearchListUsingCursor
import com.alravik.android.content.news.articles.loadBreakingNews
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.content.news.articles.loadExclusions
import com.alravik.android.content.news.articles.loadFront
import com.alravik.android.content.utils.NavigationUtils
import com.alravik.android.contenttypesnews.R
import com.alravik.android.exceptions.NoNetworkConnectionException
import com.alravik.stubs.contentserver.ContentServer
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The content loaders against the content API stand-in, through the app's own initialisation.
 */
@RunWith(RobolectricTestRunner::class)
class ContentLoadersTest {

    companion object {
        // The app initialises its content layer once per process; so does this test class.
        @Volatile var offline = false
        /**
         * Counts requests per numeric id: ids are taken from between URL-encoded double quotes in
         * the request URL, so a query naming 1000017 adds one to that entry; the counts live for
         * the whole process.
         */
        val requestsById = ConcurrentHashMap<String, AtomicInteger>()
        /**
         * Guards the one-time set-up; only setUp reads and writes it.
         */
        private var initialised = false
    }

    // on the port the app's config names: later tests' stand-ins answer the content API set up here
    private val server = ContentServer.start(8089)

    @Before
    fun setUp() {
        // Reset here as well as in After, so no test starts with the network cut.
        offline = false
        if (!initialised) {
            initialised = true
            // Android always sets the agent the content client sends; a desktop JVM does not
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
            ContentRetriever.useTestInterceptors = true
            // Every content request passes through here: its ids are counted first, so a request
            // made while offline still counts, and then the offline flag turns it into an
            // UnknownHostException, which the cache test expects to reach the listener as
            // NoNetworkConnectionException.
            ContentRetriever.addTestInterceptor { chain ->
                val url = chain.request().url().toString()
                Regex("%22(\\d+)%22").findAll(url).forEach {
                    requestsById.getOrPut(it.groupValues[1]) { AtomicInteger() }.incrementAndGet()
                }
                if (offline) throw UnknownHostException("offline")
                chain.proceed(chain.request())
            }
            NewsContent.init()
            val context = RuntimeEnvironment.getApplication()
            ContentRetriever.initRetrofit(context)
            // The pattern keeps %s in front of graphql?, as the app config's pattern does, so a
            // path prefix can be filled in when the URL is formatted.
            initContentApiService(context, server.baseUrl() + "%sgraphql?", "test-key", "USAT")
        }
    }

    @After
    fun backOnline() {
        offline = false
        // Stopping after every test frees port 8089 for the next instance's server.
        server.stop()
    }

    @Test
    fun frontKeepsAllowedModulesInOrderWithTheirEditorialExtras() {
        val result = AwaitedResult<ContentFeed>()
        // UNCACHED makes the feed come from the server rather than from memory or disk, so the
        // assertions see the served data.
        loadFront(true, "home", result, caching = CachePolicy.UNCACHED).let { result.await() }
        assertNull(result.error)
        val feed = result.data!!
        val ids = feed.contents.map { it.id }
        // Hero Spikes, Items, Editors Picks in order; Sponsored Content is not an allowed module
        assertEquals(listOf("1000001", "1000002", "2000002", "1000003", "4000001"), ids.take(5))
        // 1000008 is the sponsored item the comment above says is dropped.
        assertFalse(ids.contains("1000008"))
        assertEquals("Election security bill passes the Senate", feed.contentsFrontHeadlines["1000001"])
        // Promo images are keyed by content id, and this one must carry a 16_9 crop.
        assertNotNull(feed.contentsPromoImages["1000013"]?.getCrop("16_9"))
        // The big-story collection is a list separate from contents, kept in served order.
        assertEquals(listOf("1000012", "1000016", "2000001"), feed.bigStoryCollection.map { it.id })
        assertEquals(listOf("1000002", "2000002"), feed.contents[0].heroSpikes.map { it.id })
        assertEquals(Content.ContentType.PHOTOS, feed.contents[4].contentType)
        // An item can be flagged as a promo while still listed among the contents.
        assertTrue(feed.contents.first { it.id == "1000099" }.isPromo)
    }

    @Test
    fun articleComesWithBodyTagsAuthorAndItsPromoImage() {
        val result = AwaitedResult<Content>()
        loadContent(true, "1000001", caching = CachePolicy.UNCACHED, listener = result).let { result.await() }
        // The cast itself is the type check: any other result, or a missing one, fails the test
        // here.
        val article = result.data as Article
        assertEquals("Senate passes election security bill after late-night vote", article.headline)
        assertEquals(2, article.bodyElements.size)
        assertEquals(BodyElement.BodyElementType.TEXT, article.bodyElements[0].type)
        assertEquals("Elections", article.primaryTag.displayName)
        assertEquals(listOf("topic-congress"), article.relatedTopics.map { it.id })
        assertEquals("Dana Whitfield", article.author)
        assertEquals("politics", article.classification.subsection)
        assertEquals(2026, article.dateCreated.get(java.util.Calendar.YEAR))
        // Subassets come with the article: its only asset is an image whose 16_9 crop is the same
        // one the promo image gives, and that image has a size.
        assertTrue(article.areAssetsPopulated())
        val image = article.assets.single() as Image
        assertEquals(image.getCrop("16_9"), article.promoImage.getCrop("16_9"))
        assertTrue(image.hasSize())
    }

    @Test
    fun searchPagesOnWithTheCursor() {
        // A lambda, so each call gets a new SearchParameters; the second page therefore cannot
        // come from the parameters and must come from the cursor the loader kept from the first
        // call.
        val params = { SearchParameters(siteCodes = listOf("USAT"), size = 3) }
        val first = AwaitedResult<List<Content>>()
        loadAssetSearchListUsingCursor(true, "USAT", "asset_reverse_chron", params(), listener = first).let { first.await() }
        val second = AwaitedResult<List<Content>>()
        loadAssetSearchListUsingCursor(true, "USAT", "asset_reverse_chron", params(), listener = second).let { second.await() }
        val firstIds = first.data!!.map { it.id }
        val secondIds = second.data!!.map { it.id }
        assertEquals(3, firstIds.size)
        assertEquals(3, secondIds.size)
        // No id repeats across the two pages of three, so the second call went on past the first.
        assertTrue(firstIds.intersect(secondIds.toSet()).isEmpty())
    }

    @Test
    fun breakingNewsOfTheSiteAndAdExclusions() {
        val result = AwaitedResult<BreakingNewsFeed>()
        // Only the given site's breaking news comes back, in served order; the first item is
        // flagged breaking and points to its associated asset, the second is not breaking.
        loadBreakingNews(true, result, siteCode = "USAT").let { result.await() }
        val articles = result.data!!.articles
        assertEquals(listOf("bn-usat-1", "bn-usat-2"), articles.map { it.id })
        assertTrue(articles[0].isBreakingNews)
        assertFalse(articles[1].isBreakingNews)
        assertEquals("1000001", articles[0].associatedAssetId)

        val exclusions = AwaitedResult<Array<Exclusion>>()
        // Two asset ids asked for and two exclusions back; assetId is a Long, hence 1000009L, and
        // categoryvalue keeps its served order.
        loadExclusions(true, listOf("1000009", "1000013"), exclusions).let { exclusions.await() }
        assertEquals(listOf("politics", "shutdown"), exclusions.data!!.first { it.assetId == 1000009L }.adTargeting!!.categoryvalue)
        assertEquals(2, exclusions.data!!.size)
    }

    @Test
    fun navConfigLinksModulesAndLeavesOutArWithoutSupport() {
        val context = RuntimeEnvironment.getApplication()
        // The AR flag is global and takes effect when the navigation is built, so it is set before
        // each getNavigation; this test leaves it on.
        NavigationUtils.setARSupported(false)
        val navigation = NewsContent.getNavigation(context, R.raw.nav_config)
        // Modules are linked to their parent folder, and a folder to the module it names as its
        // top headlines.
        assertEquals("news-folder", navigation.getModuleByName("politics").parent.name)
        assertEquals(NavModule.NavType.FOLDER, navigation.getModuleByName("news-folder").navigationType)
        assertEquals("news", navigation.getModuleByName("news-folder").topHeadlines.name)
        assertTrue(navigation.getModulesByType(NavModule.NavType.AR).isEmpty())
        assertEquals("home", NavigationUtils.getFirstNavSectionHeadlines(context, R.raw.nav_config, null).name)
        NavigationUtils.setARSupported(true)
        assertEquals(1, NewsContent.getNavigation(context, R.raw.nav_config).getModulesByType(NavModule.NavType.AR).size)
    }

    /**
     * cacheTime is the lifetime in milliseconds of the copy a load may write: 60_000 is one
     * minute, and 1 expires after one millisecond.
     */
    private fun load(policy: CachePolicy, cacheTime: Long): AwaitedResult<Content> {
        val result = AwaitedResult<Content>()
        loadContent(true, "1000017", caching = policy, cacheTime = cacheTime, includeSubassets = false, listener = result)
        return result.await()
    }

    /**
     * Requests so far that named 1000017, or 0 if none has been made.
     */
    private fun requests() = requestsById["1000017"]?.get() ?: 0

    @Test
    fun cachePolicies() {
        // Both caches are emptied and the content executor is drained by waiting on an empty task,
        // so the first load below has to go to the network.
        ObjectCache.getObjectCache().evictAll()
        ContentRetriever.clearDiskCache()
        ContentRetriever.getContentExecutor().submit {}.get(5, TimeUnit.SECONDS)

        // fresh: the second load within the lifetime is answered from memory
        val before = requests()
        assertEquals("1000017", load(CachePolicy.PREFER_FRESH, 60_000).data!!.id)
        assertNotNull(load(CachePolicy.PREFER_FRESH, 60_000).data)
        // before is read rather than taken as 0 because the counts are kept for the whole process.
        // Trace: the first load goes out (before + 1); the second, within the 60 s lifetime, comes
        // from memory, so the count stays.
        assertEquals(before + 1, requests())

        // the disk copy answers once memory lost the entry
        ContentRetriever.getContentExecutor().submit {}.get(5, TimeUnit.SECONDS)
        // Waiting again on an empty task lets the work the loads above queued on the content
        // executor be taken up first. Removing assets-1000017, the memory key the item is kept
        // under, leaves only the disk copy, and STALE_READ reads it with no request.
        ObjectCache.removeEntry("assets-1000017")
        assertNotNull(load(CachePolicy.STALE_READ, 0).data)
        assertEquals(before + 1, requests())

        // stale: refresh always goes out and rewrites the copy, here with a 1 ms lifetime; the
        // expired copy is read only by a policy that allows it, a freshness policy goes out again
        assertNotNull(load(CachePolicy.REFRESH, 1).data)
        // 5 ms outlasts the 1 ms lifetime, so the copy REFRESH just wrote is expired.
        Thread.sleep(5)
        assertNotNull(load(CachePolicy.STALE_READ, 0).data)
        // REFRESH went out (before + 2); the STALE_READ after it read the expired copy without a
        // request.
        assertEquals(before + 2, requests())
        assertNotNull(load(CachePolicy.STRICT_FRESHNESS, 1).data)
        // STRICT_FRESHNESS finds only an expired copy and goes out again: before + 3.
        assertEquals(before + 3, requests())
        // Lets the copy just written, with its 1 ms lifetime, expire before the offline checks.
        Thread.sleep(5)

        // failed network: prefer-fresh falls back to the stale copy, strict freshness reports it
        offline = true
        // The copy has expired and the interceptor fails the request, so the stale copy is what
        // comes back.
        assertNotNull(load(CachePolicy.PREFER_FRESH, 1).data)
        assertTrue(load(CachePolicy.STRICT_FRESHNESS, 1).error is NoNetworkConnectionException)
        // UNCACHED has no copy to fall back on, so the failure reaches the listener.
        assertTrue(load(CachePolicy.UNCACHED, 0).error is NoNetworkConnectionException)
    }
}
