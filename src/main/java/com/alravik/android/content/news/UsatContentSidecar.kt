/*
 * Wraps each UsatContent internal loader in a request built by
 * maybeAddCancelableMainThreadRequest, so callers get a CancelableRequest back for every content
 * type. Every wrapper reads ContentRetriever's last request before building its own and then
 * stores the new one there. Consecutive calls therefore share that one slot, and each new request
 * is handed the one stored by the call before it, whichever wrapper made it. The URL, cache policy
 * and listener pass through unchanged. The search, coaches poll and crosswords wrappers take no
 * cache policy because their internal loaders take none.
 */
package com.alravik.android.content.news

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames
import com.alravik.android.content.news.nativescores.entities.LeagueFavorites
import com.alravik.android.content.news.nativescores.entities.Leagues
import com.alravik.android.content.news.nativescores.entities.NativeScores
import com.alravik.android.content.news.nativescores.entities.TopicTag
import com.alravik.android.content.news.weather.entities.CurrentConditions
import com.alravik.android.content.news.weather.entities.DailyForecasts
import com.alravik.android.content.news.weather.entities.HourlyForecast
import com.alravik.android.content.news.weather.entities.Location
import com.alravik.android.content.news.weather.entities.RadarImages
import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest

fun loadNativeScores(url: String,
                     caching: ContentRetriever.CachePolicy,
                     listener: ContentRetrievalListener<NativeScores>?): CancelableRequest {

    // The last request is read before the new one is built, so this request is handed whatever the
    // previous call from any wrapper in this file stored.
    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        // The internal loader call is captured in this lambda together with this call's URL, cache
        // policy and listener.
        UsatContent.loadNativeScoresInternal(url, caching, listener)
    }
    // The safe cast stores null rather than throwing when the built request is not a
    // CancelableFutureTask, yet the caller still gets that request returned below.
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Follows the same read, build and store sequence as loadNativeScores and forwards the caller's
 * URL, cache policy and listener to the internal leagues loader.
 */
fun loadLeagues(url: String,
                caching: ContentRetriever.CachePolicy,
                listener: ContentRetrievalListener<Leagues>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadLeaguesInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Favorites variant; because every wrapper shares one last-request slot, calling it right after
 * loadLeagues hands it the leagues request.
 */
fun loadLeagueFavorites(url: String,
                caching: ContentRetriever.CachePolicy,
                listener: ContentRetrievalListener<LeagueFavorites>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadLeagueFavoritesInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Team tag variant of the same pattern; the listener receives a TopicTag.
 */
fun loadTeamTag(url: String,
                caching: ContentRetriever.CachePolicy,
                listener: ContentRetrievalListener<TopicTag>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadTeamTagInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Current conditions arrive as an array, so the listener is typed over an Array of
 * CurrentConditions rather than a single object.
 */
fun loadWeatherCurrentConditions(url: String,
                                 caching: ContentRetriever.CachePolicy,
                                 listener: ContentRetrievalListener<Array<CurrentConditions>>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadWeatherCurrentConditionsInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Radar images variant; it replaces whatever request any earlier wrapper stored in the shared
 * slot.
 */
fun loadWeatherRadarImages(url: String,
                           caching: ContentRetriever.CachePolicy,
                           listener: ContentRetrievalListener<RadarImages>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadWeatherRadarImagesInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Hourly forecasts, like current conditions, are delivered to the listener as an array.
 */
fun loadWeatherHourlyForecasts(url: String,
                               caching: ContentRetriever.CachePolicy,
                               listener: ContentRetrievalListener<Array<HourlyForecast>>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadWeatherHourlyForecastsInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Daily forecasts come as one DailyForecasts object, unlike the hourly array.
 */
fun loadWeatherDailyForecasts(url: String,
                              caching: ContentRetriever.CachePolicy,
                              listener: ContentRetrievalListener<DailyForecasts>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadWeatherDailyForecastsInternal(url, caching, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Search takes no cache policy, so only the URL and listener reach the internal loader.
 */
fun loadWeatherSearchResults(url: String,
                             listener: ContentRetrievalListener<Array<Location>>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadWeatherSearchResultsInternal(url, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}


/**
 * Coaches poll also takes no cache policy, but it still joins the same last-request chain.
 */
fun loadCoachesPoll(url: String,
                     listener: ContentRetrievalListener<CoachesPoll>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadCoachesPollInternal(url, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}

/**
 * Crosswords takes the no-cache form; its request becomes the last request handed to the next
 * wrapper call.
 */
fun loadCrosswords(url: String,
                     listener: ContentRetrievalListener<CrosswordsAllGames>?): CancelableRequest {

    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(),
                                                      ContentRetriever.getLastRequest()) {
        UsatContent.loadCrosswordsInternal(url, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask)

    return request
}
