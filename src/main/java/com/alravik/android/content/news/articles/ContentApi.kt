/*
 * Wraps a GraphQL-style content API in top-level functions. Each loader builds a query string from
 * a template loaded from raw resources, picks the production or staging host, and passes the
 * request to loadContentApi. loadContentApi submits the request through
 * maybeAddCancelableMainThreadRequest and records it as the last request. initContentApiService
 * must run first, because it fills the lateinit URLs, key, site code and query templates that the
 * loaders read. Cache keys are derived per kind (asset, asset list, exclusion, front and search),
 * with a "staging-" prefix for non-prod, and synchronous getters read the same keys back, filling
 * in sub-assets or module contents from cache.
 */
package com.alravik.android.content.news.articles

import android.content.Context
import android.os.Looper
import android.util.Log
import com.alravik.android.content.BasicContentApiRequest
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.ContentRetriever.DEFAULT_CACHE_LIFETIME
import com.alravik.android.content.ContentRetriever.getCachedObject
import com.alravik.android.content.ContentRetriever.getLastRequest
import com.alravik.android.content.ContentRetriever.getMainThreadHandler
import com.alravik.android.content.ContentRetriever.getRetrofitInitializer
import com.alravik.android.content.ContentRetriever.putCachedObject
import com.alravik.android.content.ContentRetriever.setLastRequest
import com.alravik.android.content.Transformer
import com.alravik.android.content.TypeTransformingContentApiRequest
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Exclusion
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import com.alravik.android.content.news.articles.impl.ContentImpl
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import com.alravik.android.contenttypesnews.R
import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

const val LOG_TAG = "ContentApi"

const val CONTENT_PROTECTION_STATE_FREE = "free"

/**
 * The default content types that are retrieved.
 */
val DEFAULT_CONTENT_TYPES = listOf(
        Content.ContentType.TEXT.canonicalName,
        Content.ContentType.VIDEO.canonicalName,
        Content.ContentType.PHOTOS.canonicalName
)

const val USAT_SITECODE = "USAT"

/**
 * Default URLs for content API hosts.
 *
 * By default we expect that the URL pattern is the same for prod and staging,
 * containing "origin-staging-" versus ""
 */
private lateinit var prodContentApiUrl : String

/**
 * Read by getContentApiUrl whenever isProd is false. Like every lateinit here, reading it before
 * initContentApiService has run throws UninitializedPropertyAccessException.
 */
private lateinit var stageContentApiUrl : String

/**
 * Passed into every request that loadContentApi builds, whichever host is chosen.
 */
private lateinit var apiKey: String

/**
 * Returned by getDefaultSiteCode, which is the fallback in determineSiteCode and the default
 * argument of many loaders.
 */
private lateinit var defaultSiteCode: String

/**
 * Paging cursor shared by the whole module. When it is non-empty, loadAssetSearchListUsingCursor
 * copies it into the search parameters with its double quotes removed. It starts empty, so a
 * cursor search made before anything sets it sends no cursor.
 */
internal var cursor: String = ""

/**
 * retrieveFrontContents keeps a module with this name whatever its display name is.
 */
const val BIG_EVENT_NAME: String = "big-event"

/**
 * Format template with one argument, the asset id. loadContent, loadAsset and loadRawContent fill
 * it.
 */
private lateinit var assetQuery: String

/**
 * Formatted with the site code first and the canonical front name second.
 */
private lateinit var frontQuery: String

/**
 * Formatted by loadChartbeat30day with the template name and the escaped search parameters.
 */
private lateinit var chartbeatMetricsQuery: String

/**
 * Formatted by loadBreakingNews with the resolved site code.
 */
private lateinit var breakingNewsQuery: String

/**
 * Formatted by the asset search loaders with the template name and the escaped search parameters.
 */
private lateinit var assetSearchQuery: String

private lateinit var logAssetQuery: String

private lateinit var logAssetsQuery: String

private lateinit var logAssetSearchQuery: String

/**
 * Guard that makes initContentApiService run its body only once per process.
 */
private var isInitialized = false

/**
 * Display names that retrieveFrontContents keeps. The match uses equals, so it is exact and
 * case-sensitive. A module with any other display name is dropped unless its name is
 * BIG_EVENT_NAME.
 */
private val allowedModules = arrayOf(
    "Hero Spikes",
    "Items",
    "Editors Picks"
)

const val ASSETS_MORE_LIKE_THIS = "asset_more_like_this"

const val ASSETS_BY_SITE = "asset_recent_by_site"

const val CB30_ASSET_TRENDING_COMBINED = "chartbeat30dayasset_trending_combined"

const val CB30_ASSET_BY_SSTS = "chartbeat30dayasset_by_ssts"

const val TAG_SEARCH = "asset_by_tag_id"

const val FREE_TEXT_SEARCH = "asset_keyword_by_types"

const val ASSET_REVERSE_CRON = "asset_reverse_chron"

/**
 * The default site code to be retrieved
 */
fun getDefaultSiteCode() : String {
    // Throws if called before initContentApiService. Several loaders use this function as a
    // default argument, so those calls fail too when the caller leaves siteCode out.
    return defaultSiteCode
}

fun getDefaultContentTypes(): List<String> {
    return DEFAULT_CONTENT_TYPES
}

/**
 * Must run before any loader or cache getter here. urlPattern needs one %s placeholder: for
 * example, the pattern "%sapi" gives "api" for production and "origin-staging-api" for staging.
 */
fun initContentApiService(
        context: Context,
        urlPattern: String,
        key: String,
        siteCode: String
) {
    // Later calls do nothing, so the context, pattern, key and site code of the first call stay in
    // effect.
    if (!isInitialized) {
        prodContentApiUrl = String.format(urlPattern, "")
        stageContentApiUrl = String.format(urlPattern, "origin-staging-")

        apiKey = key
        defaultSiteCode = siteCode

        // The asset query resource and the fragments resource are joined, in that order, into one
        // document.
        assetQuery =
                loadRawResourcesAsString(
                        context,
                            R.raw.asset_query_graphql,
                            R.raw.asset_fragments_graphql)

        frontQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.front_query_graphql)

        chartbeatMetricsQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.chartbeat30day_search_query_graphql)

        breakingNewsQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.breaking_news_graphql)

        assetSearchQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.asset_search_query_graphql)

        logAssetQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.asset_query_graphql,
                        R.raw.log_asset_fragments_graphql
                )

        logAssetsQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.assets_query_graphql,
                        R.raw.log_asset_fragments_graphql
                )

        logAssetSearchQuery =
                loadRawResourcesAsString(
                        context,
                        R.raw.asset_search_query_graphql
                )

        // The flag is set only after every resource has loaded. If a load throws, the flag stays
        // false and a later call starts over.
        isInitialized = true
    }
}

private fun getContentApiUrl(isProd: Boolean): String {
    return if (isProd) prodContentApiUrl else stageContentApiUrl
}

@Throws(UnsupportedEncodingException::class)
private fun logQuery(msg: String, query: String, siteCode: String) {
    Log.d(LOG_TAG, msg + " https://content-api.example/graphiql?siteCode=" + siteCode + "&type=asset&query=" + URLEncoder.encode(query, "UTF-8"))
}

/**
 * For example, asset "123" maps to "assets-123" in production and "staging-assets-123" otherwise,
 * so the two environments never share an entry.
 */
private fun getAssetCacheKey(isProd: Boolean, assetId: String) =
    (if (isProd) "" else "staging-") + "assets-" + assetId

/**
 * The order of ids matters: [a, b] gives "assets-list-a,b" and [b, a] gives "assets-list-b,a".
 */
private fun getAssetsCacheKey(isProd: Boolean, assetIds: List<String>) =
        (if (isProd) "" else "staging-") + "assets-list-" + assetIds.joinToString(",")

/**
 * Uses its own "exclusion-" namespace, so an asset and its exclusion with the same id do not
 * collide.
 */
private fun getExclusionCacheKey(isProd: Boolean, assetId: String) =
    (if (isProd) "" else "staging-") + "exclusion-" + assetId

/**
 * Only the environment, the template name and the content types go into the key. For example,
 * template "t" with content types ["a", "b"] in staging gives "staging-t-a_b". Null content types
 * leave the key ending in a bare "-".
 */
fun getTemplateCacheKey(isProd: Boolean, params: SearchParameters, template: String): String {
    val prefix = if (isProd)  "" else "staging-"

    val stringBuilder = StringBuilder()
    stringBuilder.append('-')
    var contentTypes: String = ""
    stringBuilder.append(params.contentTypes?.joinToString("_") ?: contentTypes )
    return  prefix + template + stringBuilder.toString()
}

/**
 * Runs the callback at once unless a main-thread callback is wanted and the caller is off the main
 * looper; in that case it is posted to the main thread handler and runs later. On a thread with no
 * looper, Looper.myLooper() returns null, which also counts as off the main thread.
 */
internal fun invokeCallback(mainThreadCallback: Boolean, callback: () -> Unit) {
    if (mainThreadCallback && Looper.myLooper() != Looper.getMainLooper()) {
        getMainThreadHandler().post {
            callback()
        }
    } else {
        callback()
    }
}

/**
 * Entry point for requests of a single type. It builds a BasicContentApiRequest against the chosen
 * host and hands its construction to maybeAddCancelableMainThreadRequest, along with the retrofit
 * initializer and the previous request. The returned handle becomes the last request only when it
 * is a CancelableFutureTask; otherwise null is passed to setLastRequest.
 */
fun <T> loadContentApi(isProd: Boolean,
                   query: String,
                   cachingUrl: String? = null,
                   type: Class<T>,
                   listener: ContentRetrievalListener<T>? = null,
                   transformer: Transformer<T, T>? = null,
                   caching: CachePolicy = CachePolicy.PREFER_FRESH,
                   cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                   siteCode: String = getDefaultSiteCode(),
                   extraCancelable: CancelableRequest? = null
                   ) : CancelableRequest {
    // The request is built inside the lambda, so construction and submit happen only when
    // maybeAddCancelableMainThreadRequest invokes it.
    val request = maybeAddCancelableMainThreadRequest(getRetrofitInitializer(), getLastRequest(), {
        BasicContentApiRequest(cachingUrl, caching, cacheTime, type, siteCode, apiKey, getContentApiUrl(isProd), query, listener, transformer)
                .submit()
    })
    setLastRequest(request as? CancelableFutureTask)
    return request
}

/**
 * Same flow for responses that are parsed as intermediateType and then converted to type by the
 * transformer, using TypeTransformingContentApiRequest.
 */
fun <T : Any, IntermediateType> loadContentApi(isProd: Boolean,
                   query: String,
                   cachingUrl: String? = null,
                   intermediateType: Class<IntermediateType>,
                   type: Class<T>,
                   listener: ContentRetrievalListener<T>? = null,
                   transformer: Transformer<IntermediateType, T>? = null,
                   caching: CachePolicy = CachePolicy.PREFER_FRESH,
                   cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                   siteCode: String = getDefaultSiteCode(),
                   extraCancelable: CancelableRequest? = null
) : CancelableRequest {
    val request = maybeAddCancelableMainThreadRequest(getRetrofitInitializer(), getLastRequest(), {
        TypeTransformingContentApiRequest(
                cachingUrl,
                caching,
                cacheTime,
                intermediateType,
                type,
                siteCode,
                apiKey,
                getContentApiUrl(isProd),
                query,
                listener,
                transformer)
                .submit()
    })
    setLastRequest(request as? CancelableFutureTask)
    return request
}

/**
 * The ContentHydrator acts both as the response listener for the parsed ContentImpl and as the
 * extra cancelable. It gets the caller's listener and the includeSubassets and requireComplete
 * flags. The asset cache key goes to the hydrator and is also the caching URL, the same key that
 * getContent reads.
 */
@JvmOverloads
fun loadContent(isProd: Boolean,
                assetId: String,
                siteCode: String = getDefaultSiteCode(),
                caching: CachePolicy,
                cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                mainThreadCallback: Boolean = true,
                includeSubassets: Boolean = true,
                requireComplete: Boolean = true,
                listener: ContentRetrievalListener<Content>) : CancelableRequest {
    val extraCancelable = ContentHydrator(isProd,
            siteCode,
            getAssetCacheKey(isProd, assetId),
            caching,
            cacheTime,
            mainThreadCallback,
            includeSubassets,
            requireComplete,
            listener)
    val assetQueryFormatted = String.format(assetQuery, assetId)

    return loadContentApi(isProd,
            assetQueryFormatted,
            getAssetCacheKey(isProd, assetId),
            ContentImpl::class.java,
            extraCancelable,
            null,
            caching,
            cacheTime,
            siteCode,
            extraCancelable)
}

/**
 * Uses the default site code, callback thread and hydration flags, with STRICT_FRESHNESS and a
 * lifetime of Long.MAX_VALUE.
 */
fun loadContentAnyCache(isProd: Boolean,
                        assetId: String,
                        listener: ContentRetrievalListener<Content>) : CancelableRequest {
    return loadContent(isProd,
            assetId,
            caching = CachePolicy.STRICT_FRESHNESS,
            cacheTime = Long.MAX_VALUE,
            listener = listener)
}

/**
 * Reads from cache only and never touches the network. It returns null when nothing is cached
 * under this environment's key. When the cached content has no assets but lists assetIds, each
 * sub-asset is read through getAsset, and they are attached only if every id was found.
 */
fun getContent(isProd: Boolean, assetId: String): Content? {
    val content = getCachedObject(getAssetCacheKey(isProd, assetId), Content::class.java, null)
    // The check "assets?.isEmpty() != false" is true for both a null and an empty asset list.
    if (content != null && (content.assets?.isEmpty() != false)) {
        val assetIds = content.assetIds
        if (assetIds != null && assetIds.isNotEmpty()) {
            val assetsList = assetIds.mapNotNull { getAsset(isProd, it) }
            if (assetsList.size == assetIds.size) {
                content.populateAssets(assetsList)
            }
        }
    }
    return content
}

/**
 * Stores under the same key that getContent and loadContent use, so getContent with the same
 * isProd finds it.
 */
fun putContent(isProd: Boolean, content: Content) {
    putCachedObject(getAssetCacheKey(isProd, content.id), content, true)
}

/**
 * There are three outcomes. Content that is already populated goes straight to the listener on the
 * calling thread, and null is returned. Content that is not a ContentImpl gets an immediate "404"
 * error, and null is returned. Otherwise its assetIds are loaded through loadAssets and that
 * handle is returned.
 */
@JvmOverloads
fun populateContent(isProd: Boolean,
                    content: Content,
                    siteCode: String = getDefaultSiteCode(),
                    caching: CachePolicy,
                    cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                    mainThreadCallback: Boolean = true,
                    listener: ContentRetrievalListener<Content>): CancelableRequest? {
    if (content.areAssetsPopulated()) {
        listener.onResponse(content)
        return null
    } else if (content !is ContentImpl) {
        listener.onError(java.io.IOException("404 - not found"))
    } else {
        // loadAssets is told not to switch threads (false) and to include gallery slides (true).
        // The switch to the caller's thread happens once here, through invokeCallback with
        // mainThreadCallback.
        return loadAssets(isProd,
                content.assetIds,
                siteCode,
                caching,
                cacheTime,
                false,
                true,
                object : ContentRetrievalListener<List<AssetImpl>> {
                    override fun onResponse(data: List<AssetImpl>?) {
                        if (data != null) {
                            content.populateAssets(data)
                            invokeCallback(mainThreadCallback) {
                                listener.onResponse(content)
                            }
                        } else {
                            // This onError belongs to the anonymous listener, so it wraps the
                            // caller's listener in invokeCallback again. The block already runs on
                            // the main thread when that was requested, so the inner call runs at
                            // once.
                            invokeCallback(mainThreadCallback) {
                                onError(java.io.IOException("404 - not found"))
                            }
                        }
                    }

                    override fun onError(e: java.lang.Exception) {
                        invokeCallback(mainThreadCallback) {
                            listener.onError(e)
                        }
                    }
                })
    }
    return null
}

/**
 * An empty id list is answered with an empty list right away. The ContentsRetriever is still
 * created and loaded, and its handle is returned. The listener may be null.
 */
@JvmOverloads
fun loadContentsList(isProd: Boolean,
                    assetIds: List<String>,
                    siteCode: String = getDefaultSiteCode(),
                    caching: CachePolicy = CachePolicy.PREFER_FRESH,
                    cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                    mainThreadCallback: Boolean = true,
                    includeSubassets: Boolean = true,
                    listener: ContentRetrievalListener<in List<Content>>?): CancelableRequest {
    if (assetIds.isEmpty() && listener != null) {
        listener.onResponse(emptyList())
    }
    return ContentsRetriever(false,
            isProd,
            assetIds,
            siteCode,
            caching,
            cacheTime,
            mainThreadCallback,
            includeSubassets,
            listener).load()
}

/**
 * Same shape as loadContent, but it parses an AssetImpl, uses an AssetHydrator and passes no extra
 * cancelable; gallery slides are off by default. It uses the same asset cache key as loadContent
 * and loadRawContent.
 */
@JvmOverloads
fun loadAsset(isProd: Boolean,
                assetId: String,
                siteCode: String = getDefaultSiteCode(),
                caching: CachePolicy,
                cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                mainThreadCallback: Boolean = true,
                includeGallerySlides: Boolean = false,
                listener: ContentRetrievalListener<AssetImpl>) : CancelableRequest {
    val extraCancelable = AssetHydrator(isProd,
            siteCode,
            caching,
            cacheTime,
            mainThreadCallback,
            includeGallerySlides,
            listener)
    val assetQueryFormatted = String.format(assetQuery, assetId)

    return loadContentApi(isProd,
            assetQueryFormatted,
            getAssetCacheKey(isProd, assetId),
            AssetImpl::class.java,
            extraCancelable,
            null,
            caching,
            cacheTime,
            siteCode,
            null)
}

/**
 * Works like getContent but for AssetImpl, and each sub-asset is read through getAsset itself, so
 * nested levels fill from the bottom up. For example, an asset listing [x, y] where only x is
 * cached stays unpopulated, because one found asset does not match two ids.
 */
fun getAsset(isProd: Boolean, assetId: String): AssetImpl? {
    val asset = getCachedObject(getAssetCacheKey(isProd, assetId), AssetImpl::class.java, null)
    if (asset != null && (asset.assets?.isEmpty() != false)) {
        val assetIds = asset.assetIds
        if (assetIds != null && assetIds.isNotEmpty()) {
            val assetsList = assetIds.mapNotNull { getAsset(isProd, it) }
            if (assetsList.size == assetIds.size) {
                asset.populateAssets(assetsList)
            }
        }
    }
    return asset
}

/**
 * Defaults to UNCACHED. An AssetsRetriever does the fetching, and the handle from its load() is
 * returned.
 */
@JvmOverloads
fun loadAssets(isProd: Boolean,
               assetIds: List<String>,
               siteCode: String = getDefaultSiteCode(),
               caching: CachePolicy = CachePolicy.UNCACHED,
               cacheTime: Long = DEFAULT_CACHE_LIFETIME,
               mainThreadCallback: Boolean = true,
               includeGallerySlides: Boolean = false,
               listener: ContentRetrievalListener<List<AssetImpl>>?): CancelableRequest{
    return AssetsRetriever(false,
                                    isProd,
                                    assetIds,
                                    siteCode,
                                    caching,
                                    cacheTime,
                                    mainThreadCallback,
                                    includeGallerySlides,
                                    listener).load()
}

/**
 * getCanonicalFrontName strips at most one of these prefixes, the first that matches.
 */
private val prefixesToCleanUp = listOf("roc_", "indy_", "lavoz_")

/**
 * For example, staging, site "abc" and name "home" give "staging-abc-front-home". A key longer
 * than 64 characters is replaced by its String.hashCode as decimal text, which may start with a
 * minus sign.
 */
private fun getFrontCacheKey(isProd: Boolean, name: String, siteCode: String): String {
    val ret = ((if (isProd) "" else "staging-") + siteCode + "-front-" + name).lowercase(Locale.ROOT)
    return if (ret.length > 64) ret.hashCode().toString() else ret
}

/**
 * The name is lowercased first, so prefix matching ignores case: "Roc_Home" becomes "home".
 * prefix.lastIndex + 1 equals the prefix length, so substring drops exactly the prefix.
 */
private fun getCanonicalFrontName(name: String): String {
    var ret = name.lowercase(Locale.ROOT)
    for (prefix in prefixesToCleanUp) {
        if (ret.startsWith(prefix)) {
            ret = ret.substring(prefix.lastIndex + 1)
            break
        }
    }
    return ret
}

/**
 * Null and empty both fall back to the default site code. A blank string such as " " is kept as
 * given.
 */
fun determineSiteCode(siteCode: String?): String =
        if (siteCode == null || siteCode.isEmpty()) getDefaultSiteCode()
        else siteCode

@JvmOverloads
fun getFront(isProd: Boolean, name: String, siteCode: String? = null): ContentFeed? {
    val realName = getCanonicalFrontName(name)
    val rswSiteCode = determineSiteCode(siteCode)
    return getCachedObject(getFrontCacheKey(isProd, realName, rswSiteCode), ContentFeedImpl::class.java, null)?.apply {
        // "== true" means a null contents list is left as it is; only a list that is present but
        // empty triggers the rebuild.
        if (contents?.isEmpty() == true) {
            val contentIds = this.contentsIds
            if (!contentIds.isNullOrEmpty()) {
                layoutModules?.forEach { module ->
                    // Assets that are not found are skipped.
                    module.realContents = module.assetIds
                            ?.mapNotNull { getContent(isProd, it) }
                            ?: emptyList()
                }
                setLayoutModules(layoutModules)
            }
        }
    }
}

/**
 * Makes the name and site code canonical, builds the front query and cache key from them, and
 * routes the parsed ContentFeedImpl to a FrontHydrator that holds the caller's transformer and
 * listener. The transformer is also wrapped in TransformerWrapper and given to the request, so
 * both the request and the hydrator receive it.
 */
@JvmOverloads
fun loadFront(isProd: Boolean, name: String, listener: ContentRetrievalListener<ContentFeed>? = null, transformer: Transformer<ContentFeed, ContentFeed>? = null, caching: CachePolicy = CachePolicy.PREFER_FRESH, cacheTime : Long = DEFAULT_CACHE_LIFETIME, siteCode: String? = null): CancelableRequest {
    val realName = getCanonicalFrontName(name)
    val rswSiteCode = determineSiteCode(siteCode)
    val cacheKey = getFrontCacheKey(isProd, realName, rswSiteCode)
    val cb = FrontHydrator(isProd, rswSiteCode, cacheKey, caching, cacheTime, transformer, listener)
    // The site code fills the first placeholder of frontQuery and the canonical name fills the
    // second.
    return loadContentApi(isProd,
            String.format(frontQuery, rswSiteCode, realName),
            cacheKey,
            ContentFeedImpl::class.java,
            cb,
            transformer?.let { TransformerWrapper(it) },
            caching,
            cacheTime,
            rswSiteCode)
}
/**
 * Gets the contents of a NewsFeed, filters layoutmodules return only allowed
 */
internal fun retrieveFrontContents(feed:ContentFeedImpl, isProd:Boolean, siteCode: String, cacheKey:String?, caching: CachePolicy, cacheTime: Long, transformer: Transformer<ContentFeed, ContentFeed>? = null, listener: ContentRetrievalListener<ContentFeed>?): CancelableRequest {
    // Ids are collected from the kept modules in module order, and within each module in the order
    // of its ids. The mapping in onResponse relies on the results following this same order.
    val contentIds = mutableListOf<String>()
    // Filtering replaces feed.layoutModules in place, so dropped modules are also missing from the
    // feed the listener receives.
    feed.layoutModules = feed.layoutModules?.filter {
        it.displayName in allowedModules || it.name == BIG_EVENT_NAME
    }

    feed.layoutModules?.forEach { module ->
        module.assetIds?.also {
            contentIds.addAll(it)
        }
    }
    // Contents are fetched without sub-assets and without a switch to the main thread. The
    // listener below switches to the main thread itself with invokeCallback(true).
    return ContentsRetriever(false, isProd, contentIds, siteCode, caching, cacheTime, false, false, object : ContentRetrievalListener<List<Content>?> {
        override fun onResponse(data: List<Content>?) {
            if (data != null) {
                // i walks the flat result list once across all modules. An id is matched only when
                // the next unused result has that id. For example, with ids [a, b] and [c] and
                // data [a, c], the first module gets [a], because b does not match c, and the
                // second module gets [c].
                var i = 0
                feed.layoutModules?.forEach { layoutModule ->
                    if ((layoutModule.assetIds?.size ?:0) > 0) {
                        var assetMapped: MutableList<Content> = mutableListOf()
                        layoutModule.assetIds?.forEach { assetId ->
                            if (i < data.size && data[i].id == assetId) {
                                assetMapped.add(data[i])
                                i++
                            }
                        }
                        layoutModule.realContents = assetMapped
                    }
                }
                feed.setLayoutModules(feed.layoutModules)
                // transformModules runs after setLayoutModules and before the caller's
                // transformer, so the transformer sees the processed modules.
                feed.transformModules()
                val result = transformer?.transform(feed) ?: feed
                invokeCallback(true, {
                    listener?.onResponse(result)
                })
            } else {
                // A null list is reported through this same listener's onError, so it reaches the
                // caller's onError on the main thread.
                onError(Exception("404 No Content"))
            }
        }

        override fun onError(e: java.lang.Exception) {
            invokeCallback(true, {
                listener?.onError(e)
            })
        }
    }).also {
        // The retriever never answers an empty id list, so a front whose kept modules hold no ids
        // is answered here with no contents.
        if (contentIds.isEmpty()) it.listener?.onResponse(emptyList())
    }.load()
}

/**
 * Uses the same front query and cache key as loadFront, but the parsed ContentFeedImpl goes to the
 * listener with no hydrator in between. It defaults to UNCACHED.
 */
@JvmOverloads
fun loadFrontModule(isProd: Boolean, name: String, caching: CachePolicy = CachePolicy.UNCACHED, cacheTime : Long = DEFAULT_CACHE_LIFETIME, siteCode: String? = null, listener: ContentRetrievalListener<ContentFeedImpl>? = null): CancelableRequest {
    val realName = getCanonicalFrontName(name)
    val rswSiteCode = determineSiteCode(siteCode)
    val cacheKey = getFrontCacheKey(isProd, realName, rswSiteCode)
    return loadContentApi(isProd,
            String.format(frontQuery, rswSiteCode, realName),
            cacheKey,
            ContentFeedImpl::class.java,
            listener,
            null,
            caching,
            cacheTime,
            rswSiteCode)
}

/**
 * Uses the same query and asset cache key as loadContent, but parses the response into an untyped
 * Map and hands it to a RawContentHydrator, with no extra cancelable.
 */
@JvmOverloads
fun loadRawContent(isProd: Boolean,
                   assetId: String,
                   siteCode: String = getDefaultSiteCode(),
                   caching: CachePolicy,
                   cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                   mainThreadCallback: Boolean = true,
                   listener: ContentRetrievalListener<Map<*, *>>) : CancelableRequest {
    val extraCancelable = RawContentHydrator(isProd,
            siteCode,
            caching,
            cacheTime,
            mainThreadCallback,
            listener)
    val assetQueryFormatted = String.format(assetQuery, assetId)

    return loadContentApi(isProd,
            assetQueryFormatted,
            getAssetCacheKey(isProd, assetId),
            Map::class.java,
            extraCancelable,
            null,
            caching,
            cacheTime,
            siteCode,
            null)
}

/**
 * Counterpart of loadFront for raw data: the response is parsed as a Map under the same front
 * cache key and handled by a RawFrontHydrator, which is also given LoadRawFrontHydrator.
 */
@JvmOverloads
fun loadRawFront(isProd: Boolean, name: String, listener: ContentRetrievalListener<Map<*, *>>? = null, caching: CachePolicy = CachePolicy.PREFER_FRESH, cacheTime : Long = DEFAULT_CACHE_LIFETIME, siteCode: String? = null): CancelableRequest {
    val realName = getCanonicalFrontName(name)
    val rswSiteCode = determineSiteCode(siteCode)
    val cacheKey = getFrontCacheKey(isProd, realName, rswSiteCode)
    val cb = RawFrontHydrator(isProd, rswSiteCode, cacheKey, caching, cacheTime, listener, LoadRawFrontHydrator)
    return loadContentApi(isProd,
            String.format(frontQuery, rswSiteCode, realName),
            cacheKey,
            Map::class.java,
            cb,
            null,
            caching,
            cacheTime,
            rswSiteCode)
}

/**
 * The query is built inline with the id in quotes and is cached under the exclusion key. The
 * caching policy is always PREFER_FRESH, and the lifetime and site code are the defaults.
 */
fun loadExclusion(isProd: Boolean, assetId: String, listener: ContentRetrievalListener<Exclusion>): CancelableRequest {
    return loadContentApi(isProd = isProd,
            query = "{ response: exclusion(id: \"$assetId\") { assetId adTargeting { categoryvalue }}}",
            cachingUrl = getExclusionCacheKey(isProd, assetId),
            type = Exclusion::class.java,
            listener = listener,
            caching = CachePolicy.PREFER_FRESH)
}

/**
 * Each id is quoted and the ids are joined with commas, so [a, b] becomes ["a","b"] in the query.
 * No caching URL is passed, and the array result goes through ExclusionsListenerWrapper.
 */
@JvmOverloads
fun loadExclusions(isProd: Boolean, assetIds: List<String>, listener: ContentRetrievalListener<Array<Exclusion>>, caching: CachePolicy = CachePolicy.PREFER_FRESH): CancelableRequest {
    return loadContentApi(isProd = isProd,
            query = "{ response: exclusions(ids: [${assetIds.joinToString(",") { "\"$it\"" }}]) { assetId adTargeting { categoryvalue }}}",
            type = Array<Exclusion>::class.java,
            listener = ExclusionsListenerWrapper(listener),
            caching = caching)
}

/**
 * The site code comes from determineSiteCode, no caching URL is passed, and the parsed feed goes
 * through BreakingNewsFeedListenerWrapper.
 */
@JvmOverloads
fun loadBreakingNews(isProd: Boolean, listener: ContentRetrievalListener<BreakingNewsFeed>, caching: CachePolicy = CachePolicy.UNCACHED, siteCode: String? = null): CancelableRequest {
    var siteCodeToUse = determineSiteCode(siteCode)
    return loadContentApi(isProd = isProd,
            query = String.format(breakingNewsQuery, siteCodeToUse),
            type = BreakingNewsFeed::class.java,
            listener = BreakingNewsFeedListenerWrapper(listener),
            caching = caching)
}

/**
 * Resources are appended in argument order, and each line is trimmed and followed by a newline, so
 * a query resource followed by a fragments resource gives one document. Lines are decoded with the
 * default charset of InputStreamReader.
 */
private fun loadRawResourcesAsString(context: Context, vararg ids: Int): String {
    val sb = StringBuilder()
    for (id in ids) {
        val inputStream = context.resources.openRawResource(id)
        val reader = BufferedReader(InputStreamReader(inputStream))
        // readLine returns null at the end of the stream. The null check stops that value from
        // being appended, and the loop condition then ends the loop.
        do {
            val line = reader.readLine()
            line?.run {
                sb.append(line.trim())
                sb.append('\n')
            }
        } while (line != null)
        inputStream.close()
    }
    return sb.toString()
}

/**
 * A cache key is built only when caching is not UNCACHED: the lowercased template, a dash, then
 * the hashCode of the escaped parameters. SearchResultsAssembler turns the results into contents,
 * with its cursor flag set to false.
 */
@JvmOverloads
fun loadAssetSearchList(isProd: Boolean, siteCode: String = getDefaultSiteCode(), template: String, parameters: SearchParameters,
                        caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                        listener: ContentRetrievalListener<List<Content>>? = null ): CancelableRequest {
    val escapedParams = parameters.toEscapedString()
    val assetSearchString = String.format(assetSearchQuery, template, escapedParams)
    val cacheKey = if (caching == CachePolicy.UNCACHED) null else template.lowercase(Locale.ROOT) + "-" + escapedParams.hashCode()

    return loadContentApi(isProd,
            assetSearchString,
            cacheKey,
            SearchResults::class.java,
            SearchResultsAssembler(isProd, siteCode, false, listener),
            null,
            caching,
            cacheTime,
            siteCode)
}

/**
 * Like [loadAssetSearchList], but continues from the stored cursor, if there is one.
 */
@JvmOverloads
fun loadAssetSearchListUsingCursor(isProd: Boolean, siteCode: String = getDefaultSiteCode(), template: String, parameters: SearchParameters,
                        caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                        listener: ContentRetrievalListener<List<Content>>? = null ): CancelableRequest {
    // The stored cursor, with its quotes removed, is written into the caller's SearchParameters
    // object, so that object keeps the cursor after the call.
    if(cursor.length > 0) {
        parameters.cursor = cursor.replace("\"", "")
    }
    val escapedParams = parameters.toEscapedString()
    val assetSearchString = String.format(assetSearchQuery, template, escapedParams)
    val cacheKey = if (caching == CachePolicy.UNCACHED) null else template.lowercase(Locale.ROOT) + "-" + escapedParams.hashCode()

    // Besides copying the cursor, this differs from loadAssetSearchList only in passing true as
    // the assembler's cursor flag.
    return loadContentApi(isProd,
            assetSearchString,
            cacheKey,
            SearchResults::class.java,
            SearchResultsAssembler(isProd, siteCode, true, listener),
            null,
            caching,
            cacheTime,
            siteCode)
}

/**
 * Array form of loadAssetSearchList: LoadAssetSearchListener sits between the list result and the
 * caller's array listener.
 */
@JvmOverloads
fun loadAssetSearch(isProd: Boolean, siteCode: String = getDefaultSiteCode(), template: String, parameters: SearchParameters,
                    caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                    listener: ContentRetrievalListener<Array<Content>>? = null ) : CancelableRequest {
    return loadAssetSearchList(isProd, siteCode, template, parameters, caching, cacheTime, LoadAssetSearchListener(listener))
}

/**
 * Array form of loadAssetSearchListUsingCursor, with LoadAssetSearchUsingCursorListener sitting
 * between the list result and the caller's listener.
 */
@JvmOverloads
fun loadAssetSearchUsingCursor(isProd: Boolean, siteCode: String = getDefaultSiteCode(), template: String, parameters: SearchParameters,
                    caching: CachePolicy = CachePolicy.UNCACHED, cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                    listener: ContentRetrievalListener<Array<Content>>? = null ) : CancelableRequest {
    return loadAssetSearchListUsingCursor(isProd, siteCode, template, parameters, caching, cacheTime, LoadAssetSearchUsingCursorListener(listener))
}

/**
 * The caller supplies the cache key, and it is passed as given whatever the caching policy is. The
 * assembled contents are wrapped in a ContentFeedImpl with a null second argument and delivered on
 * the main thread.
 */
@JvmOverloads
fun loadChartbeat30day(isProd: Boolean, cacheKey: String, template: String, parameters: SearchParameters,
                        listener: ContentRetrievalListener<ContentFeed>? = null, caching: CachePolicy = CachePolicy.PREFER_FRESH, cacheTime: Long = DEFAULT_CACHE_LIFETIME,
                        siteCode: String? = null): CancelableRequest {
    val rswSiteCode = determineSiteCode(siteCode)
    val escapedParams = parameters.toEscapedString()
    val assetSearchString = String.format(chartbeatMetricsQuery, template, escapedParams)

    // A null data list still becomes a ContentFeedImpl and goes to onResponse, not to onError.
    var assembler = SearchResultsAssembler(isProd, rswSiteCode, false, object : ContentRetrievalListener<List<Content>?> {
        override fun onResponse(data: List<Content>?) {
            invokeCallback(true, {
                listener?.onResponse(ContentFeedImpl(data, null))
            })
        }

        override fun onError(e: java.lang.Exception) {
            invokeCallback(true, {
                listener?.onError(e)
            })
        }
    })

    return loadContentApi(isProd,
            assetSearchString,
            cacheKey,
            SearchResults::class.java,
            assembler,
            null,
            caching,
            cacheTime,
            rswSiteCode)
}
