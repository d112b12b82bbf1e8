/*
 * Builds search parameter sets for article feeds, and both starts network loads and reads cached
 * results for them. Each load function derives a cache key from the production flag, the
 * parameters and an asset constant, then hands everything to loadChartbeat30day. Each matching get
 * function builds its key the same way and reads cached SearchResults synchronously. It then turns
 * the asset ids into contents. A get therefore returns items only from results cached under an
 * equal key; otherwise its feed is empty.
 */
@file:JvmName("ChartbeatSearchUtilsKt")

package com.alravik.android.news.utils

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.CB30_ASSET_BY_SSTS
import com.alravik.android.content.news.articles.CB30_ASSET_TRENDING_COMBINED
import com.alravik.android.content.news.articles.determineSiteCode
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.getContent
import com.alravik.android.content.news.articles.getTemplateCacheKey
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import com.alravik.android.content.news.articles.impl.contentapi.IdContainer
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import com.alravik.android.content.news.articles.loadChartbeat30day

/**
 * Asks for 25 text items from the last two days for one site code.
 */
internal fun popularFrontSearchParams(siteCode: String?): SearchParameters {
    val siteCodes = listOf(determineSiteCode(siteCode))
    val featuredTypes = listOf(Content.ContentType.TEXT.canonicalName)
    return SearchParameters(
            size = 25,
            siteCodes = siteCodes,
            contentTypes = featuredTypes,
            timeAgo = "2d"
    )
}

/**
 * Uses the same site and age filters as the other sets, but a caller-chosen content type and 20
 * items.
 */
internal fun personalizedModuleSearchParams(siteCode: String?, contentType: Content.ContentType): SearchParameters {
    val siteCodes = listOf(determineSiteCode(siteCode))
    val featuredTypes = listOf(contentType.canonicalName)
    return SearchParameters(siteCodes = siteCodes,
            contentTypes = featuredTypes,
            size = 20,
            timeAgo = "2d")

}

/**
 * Identical to popularFrontSearchParams except that it asks for 20 items instead of 25.
 */
internal fun articlesSearchParams(siteCode: String?): SearchParameters {
    val siteCodes = listOf(determineSiteCode(siteCode))
    val featuredTypes = listOf(Content.ContentType.TEXT.canonicalName)
    return SearchParameters(size = 20,
            siteCodes = siteCodes,
            contentTypes = featuredTypes,
            timeAgo = "2d")
}

/**
 * Filters with noOlderThan of five days instead of timeAgo, and adds a single tag id. Both
 * getCaughtUp and loadCaughtUp call it, so their keys agree.
 */
internal fun caughtUpSearchParams(siteCode: String?): SearchParameters {
    val siteCodes = listOf(determineSiteCode(siteCode))
    val featuredTypes = listOf(Content.ContentType.TEXT.canonicalName)
    return SearchParameters(size = 20,
            siteCodes = siteCodes,
            contentTypes = featuredTypes,
            noOlderThan = "5d",
            tagIds = listOf("AP")
    )
}

/**
 * Pass the same searchParams and production flag used with loadMostPopular, or the key will not
 * match. No network request is made here.
 */
internal fun getMostPopular(isProd: Boolean, searchParams: SearchParameters): ContentFeed {
    val cacheKey = getTemplateCacheKey(isProd, searchParams, CB30_ASSET_TRENDING_COMBINED)
    val searchResults = ContentRetriever.getCachedObject(cacheKey, SearchResults::class.java, null)
    val contents = ArrayList<Content>()
    // Null ids are dropped, and ids whose content is not found are skipped, while the order is
    // kept. For example, ids [a, null, b] with b missing give [a].
    searchResults?.assetIds?.mapNotNull(IdContainer::id)?.forEach { id ->
        getContent(isProd, id)?.let { contents.add(it) }
    }

    return ContentFeedImpl(contents, null)
}

/**
 * searchParams has no default and comes last, so callers that keep the defaults must pass it by
 * name.
 */
internal fun loadMostPopular(isProduction: Boolean,
                             listener: ContentRetrievalListener<ContentFeed>,
                             caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
                             cacheTime: Long = ContentRetriever.DEFAULT_CACHE_LIFETIME,
                             siteCode: String? = null, searchParams: SearchParameters): CancelableRequest {
    // Builds the same key as getMostPopular, which lets a later get read these results.
    val cacheKey = getTemplateCacheKey(isProduction, searchParams, CB30_ASSET_TRENDING_COMBINED)
    return loadChartbeat30day(isProduction, cacheKey, CB30_ASSET_TRENDING_COMBINED, searchParams, listener,
            caching, cacheTime, siteCode)
}

/**
 * Builds its own parameters from siteCode, so the siteCode must equal the one given to
 * loadCaughtUp for the keys to match.
 */
internal fun getCaughtUp(isProd: Boolean, siteCode: String?): ContentFeed {
    val caughtUpSearchParams = caughtUpSearchParams(siteCode)
    val caughtUpCacheKey = getTemplateCacheKey(isProd, caughtUpSearchParams, CB30_ASSET_BY_SSTS)
    val searchResults = ContentRetriever.getCachedObject(caughtUpCacheKey, SearchResults::class.java, null)
    val contents = ArrayList<Content>()
    // Conversion works as in getMostPopular: missing ids or contents are skipped, and a cache miss
    // gives an empty feed.
    searchResults?.assetIds?.mapNotNull(IdContainer::id)?.forEach { id ->
        getContent(isProd, id)?.let { contents.add(it) }
    }

    return ContentFeedImpl(contents, null)
}

internal fun loadCaughtUp(isProduction: Boolean,
                          listener: ContentRetrievalListener<ContentFeed>,
                          caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH,
                          cacheTime: Long = ContentRetriever.DEFAULT_CACHE_LIFETIME,
                          siteCode: String? = null): CancelableRequest {
    val caughtUpSearchParams = caughtUpSearchParams(siteCode)
    val caughtUpCacheKey = getTemplateCacheKey(isProduction, caughtUpSearchParams, CB30_ASSET_BY_SSTS)
    return loadChartbeat30day(isProduction, caughtUpCacheKey, CB30_ASSET_BY_SSTS, caughtUpSearchParams,
            listener, caching, cacheTime, siteCode)
}
