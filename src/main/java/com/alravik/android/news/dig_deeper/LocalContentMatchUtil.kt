/*
 * Decides whether an article qualifies for local content matching and fetches articles for a given
 * tag and site code. getConfig reads the application configuration and returns it only when the
 * feature is enabled and the article's primary tag id is a key in the tag-to-site-code map;
 * otherwise it returns null. loadData does not consult that config itself: the caller passes the
 * topic and site code, and results go to the caller's listener.
 */
package com.alravik.android.news.dig_deeper

import android.content.Context

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.TAG_SEARCH
import com.alravik.android.content.news.articles.getDefaultContentTypes
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.dig_deeper.config.LocalContentMatchConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.ApiEnvironmentManager

import kotlin.jvm.JvmStatic

object LocalContentMatchUtil {

    @JvmStatic
    fun getConfig(context: Context, article: Content): LocalContentMatchConfig? {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        val conf = appConfig.localContentMatchConfig
        // Only articles whose primary tag has a mapped site code get a config
        return if (conf.isEnabled && conf.topicIdSiteCode.containsKey(article.primaryTag?.id)) {
            conf
        } else {
            null
        }
    }

    @JvmStatic
    fun loadData(
        context: Context,
        topic: String,
        siteCode: String,
        cachePolicy: ContentRetriever.CachePolicy,
        listener: ContentRetrievalListener<Array<Content>>
    ): CancelableRequest {

        // The search is limited to the one passed site code and tag, returns at most 25 items, and
        // uses the default content types.
        val searchParameters = SearchParameters(
            siteCodes = listOf(siteCode),
            size = 25,
            tagId = topic,
            contentTypes = getDefaultContentTypes()
        )

       // The request itself is addressed with the default site code, while the site filter inside
       // the parameters uses the passed code; the returned handle lets the caller cancel the
       // search.
       return loadAssetSearch(
            isProd = ApiEnvironmentManager.isProduction(context),
            siteCode = getDefaultSiteCode(),
            template = TAG_SEARCH,
            parameters = searchParameters,
            caching = cachePolicy,
            listener = listener
        )

    }
}
