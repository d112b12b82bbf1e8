/*
 * Builds topic id strings, search requests and featured-topic lookups for the news app. The two
 * formatters share one joinToString helper. The two loaders fill SearchParameters and pass them to
 * loadAssetSearch with the production flag, the default site code and TAG_SEARCH, returning the
 * cancelable request. The featured-topic lookups read the app configuration and scan its featured
 * topics configs in order, returning the first match or null. removeDuplicates supports that scan,
 * and sortListByName orders suggested topics by display name.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.TAG_SEARCH
import com.alravik.android.content.news.articles.getDefaultContentTypes
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.entities.topics.SuggestedTopic

/**
 * Maps each item with transform and joins the results in iteration order, so ids "a" and "b" with
 * separator "," give "a,b".
 */
private fun <T> formatTopicIds0(items: Collection<T>, separator: String, transform: (T) -> String): String {
    return items.joinToString(separator = separator, transform = transform)
}

fun formatTopicIds(followedTopics: List<FollowedTopic>, separator: String): String {
    return formatTopicIds0(followedTopics, separator) { it.id }
}

fun formatContentTypeIds(followedTopics: List<ContentType>, separator: String): String {
    // Each content type is written as "assettypename:" followed by its canonical name, which gives
    // one prefixed entry per type.
    return formatTopicIds0(followedTopics, separator) { "assettypename:${it.canonicalName}" }
}

fun loadTopicsContent(context: Context,
                      followedTopics: List<FollowedTopic>,
                      cachePolicy: CachePolicy,
                      listener: ContentRetrievalListener<Array<Content>>): CancelableRequest {
    // Searches all followed topic ids in one request, limited to the default content types and
    // site; the result size falls back to 40 when the configured count lookup yields null.
    val searchParams = SearchParameters(contentType = null,
            tagId = null,
            tagIds = followedTopics.map { it.id },
            contentTypes = getDefaultContentTypes(),
            siteCodes = listOf(getDefaultSiteCode()),
            size = ApplicationConfiguration.getAppConfig(context)?.numFollowTopicResultsToDisplay ?: 40)
    return loadAssetSearch(ApiEnvironmentManager.isProduction(context),
            getDefaultSiteCode(),
            TAG_SEARCH,
            searchParams,
            cachePolicy,
            listener = listener)
}

fun loadSuggestedTopicContent(context: Context,
                              topic: SuggestedTopic,
                              cachePolicy: CachePolicy,
                              listener: ContentRetrievalListener<Array<Content>>): CancelableRequest {
    // Uses a single tag, text content only and size 1, so at most one article is fetched for the
    // suggested topic.
    val searchParams = SearchParameters(tagId = topic.id,
            contentType = ContentType.TEXT.canonicalName,
            siteCodes = listOf(getDefaultSiteCode()),
            size = 1)
    return loadAssetSearch(ApiEnvironmentManager.isProduction(context),
            getDefaultSiteCode(),
            TAG_SEARCH,
            searchParams,
            cachePolicy,
            listener = listener)
}

/**
 * Uses an exact, case-sensitive tag comparison and returns the first config whose tag matches, or
 * null if none does.
 */
fun getFeaturedTopicConfig(context: Context, tag: String): FeaturedTopicsConfig? {
    val appConfig = ApplicationConfiguration.getAppConfig(context)
    val suggestedTopicsConfig = appConfig.suggestedTopicsConfig

    for (featuredTopicsConfig in suggestedTopicsConfig.featuredTopicsConfigs) {
        if (featuredTopicsConfig.featuredTopicsTag.equals(tag)) {
            return featuredTopicsConfig
        }
    }
    return null
}

// Returns the first featured topics config containing any of the content's related or primary tags.
fun getFeaturedTopicsConfig(context: Context, content: Content): FeaturedTopicsConfig? {
    // When the featured topic article module is disabled, no matching is attempted at all.
    if (!ApplicationConfiguration.getAppConfig(context).isFeaturedTopicArticleModuleEnabled) {
        return null
    }
    val articleRelatedTopic = content.relatedTopics
    // The primary tag is appended to the related topics; null entries in this list are skipped
    // during matching below.
    val articleTags = articleRelatedTopic.plus(content.primaryTag)

    val suggestedTopicsConfig = ApplicationConfiguration.getAppConfig(context).suggestedTopicsConfig
    for (featuredTopicsConfig in suggestedTopicsConfig.featuredTopicsConfigs) {
        val allFeaturedTopics: MutableList<SuggestedTopic> = mutableListOf()
        allFeaturedTopics.addAll(featuredTopicsConfig.getAllFeaturedTopics())
        allFeaturedTopics.addAll(featuredTopicsConfig.getFeaturedTrendingTopics())
        allFeaturedTopics.addAll(featuredTopicsConfig.getFeaturedAdditionalTopics())
        // Deduplicates the combined topic lists by id, which shortens the inner scan without
        // changing which config matches.
        val uniqueAllFeaturedTopic = removeDuplicates(allFeaturedTopics).toMutableList()
        // Configs form the outer loop, so an earlier config wins even when a later config matches
        // an earlier tag.
        for (articleTag in articleTags) {
            if (articleTag != null) {
                for (feature in uniqueAllFeaturedTopic) {
                    if (articleTag.id.equals(feature.id)) {
                        return featuredTopicsConfig
                    }
                }
            }
        }
    }
    return null
}

/**
 * Keeps only the first topic seen for each id and preserves input order, so ids a, b, a become a,
 * b.
 */
fun removeDuplicates(topics: List<SuggestedTopic>): List<SuggestedTopic> {
    val allFeaturedTopicIds = HashSet<String>()
    val uniqueTopics: MutableList<SuggestedTopic> = mutableListOf()
    for (element in topics) {
        if (allFeaturedTopicIds.add(element.id)) {
            uniqueTopics.add(element)
        }
    }
    return uniqueTopics
}

/**
 * Compares lowercased display names, so "apple" sorts before "Banana"; sortedWith is stable and
 * returns a new list, leaving equal names in input order.
 */
fun sortListByName(topics: List<SuggestedTopic>): List<SuggestedTopic> {
    return topics.sortedWith(object : Comparator<SuggestedTopic> {
        override fun compare(o1: SuggestedTopic, o2: SuggestedTopic): Int {
            return compareValues(o1.displayName.lowercase(), o2.displayName.lowercase())
        }
    })
}
