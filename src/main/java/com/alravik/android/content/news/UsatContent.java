/*
 * Fetches JSON feeds for scores, leagues, team tags, weather, the coaches poll and crosswords, and
 * maps each one to its entity class. A call starts at a public loader and passes through
 * UsatContentSidecarKt. It then reaches the matching Internal method and ends in the one generic
 * load, so every feed shares the same cache lookup, request, parse and cache write. The only
 * shared state is the lazily built UsatService and the URL-keyed ObjectCache. Team tags, current
 * conditions, radar images and forecasts have only Internal loaders here.
 */
package com.alravik.android.content.news;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.ObjectCache;
import com.alravik.android.content.Parser;
import com.alravik.android.content.RawRetrofitRequest;
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll;
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames;
import com.alravik.android.content.news.nativescores.entities.LeagueFavorites;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.nativescores.entities.TopicTag;
import com.alravik.android.content.news.weather.entities.CurrentConditions;
import com.alravik.android.content.news.weather.entities.DailyForecasts;
import com.alravik.android.content.news.weather.entities.HourlyForecast;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.news.weather.entities.RadarImages;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;

/**
 * Scores, weather, coaches poll and crossword feeds (plain JSON by URL). The public loaders queue
 * behind the content layer like every loader (UsatContentSidecar); the Internal ones do the work:
 * a usable copy in memory under the URL answers at once, else the feed is fetched with the
 * policy's cache headers, parsed, and kept for five minutes when the policy writes caches.
 */
public class UsatContent {
    /**
     * Built on first use by getService and then reused by every load, so all feeds share this one
     * Retrofit service.
     */
    private static UsatService usatService;

    private UsatContent() {}

    interface UsatService {
        @GET
        Call<ResponseBody> load(@Url String url, @HeaderMap Map<String, String> headers);
    }

    private static UsatService getService() {
        if (usatService == null) {
            usatService = ContentRetriever.getRetrofit().create(UsatService.class);
        }
        return usatService;
    }

    private static <T> CancelableRequest load(final String url, final ContentRetriever.CachePolicy caching,
                                              final Class<T> type, final ContentRetrievalListener<T> listener) {
        // ObjectCache gets the policy as well as the URL and class, so the policy decides whether
        // a stored copy may answer. A hit skips the network completely.
        T cached = ObjectCache.getCachedResult(url, caching, type);
        if (cached != null) {
            // On a hit the listener is called at once, on the caller's thread, before load
            // returns. A null listener is allowed on every path here.
            if (listener != null) listener.onResponse(cached);
            // Nothing is in flight, so the returned handle has nothing to cancel.
            return new ContentRetriever.NullCancelableRequest();
        }
        Call<ResponseBody> call = getService().load(url, caching.getRequestHeaders(0));
        // A separate Call for the same URL, built with the STALE_READ headers, goes to
        // RawRetrofitRequest next to the main one. A Retrofit Call can run only once, so each
        // request needs its own.
        Call<ResponseBody> staleCall = getService().load(url, ContentRetriever.CachePolicy.STALE_READ.requestHeaders);
        return new RawRetrofitRequest(call, caching, staleCall, new ContentRetrievalListener<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                T result;
                try {
                    // Jackson reads the raw bytes into the requested class; for the array classes
                    // such as CurrentConditions[] the feed must be a JSON array. A parse failure
                    // goes to onError, so nothing is cached and the listener sees the IOException.
                    result = Parser.getObjectMapper().readValue(data, type);
                } catch (IOException e) {
                    onError(e);
                    return;
                }
                if (caching.writeCache()) {
                    // The entry stores an absolute expiry in milliseconds: a fetch finishing at
                    // 1,000,000 with a five-minute lifetime expires at 1,300,000. Only parsed
                    // results are stored here, never the raw bytes.
                    ObjectCache.putCachedResult(url, result, System.currentTimeMillis() + ContentRetriever.DEFAULT_CACHE_LIFETIME);
                }
                if (listener != null) listener.onResponse(result);
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) listener.onError(e);
            }
        }).submit();
    }

    /**
     * The public loaders only hand off to UsatContentSidecarKt. The fetch itself lives in the
     * Internal methods below, which take the same arguments.
     */
    public static CancelableRequest loadNativeScores(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<NativeScores> listener) {
        return UsatContentSidecarKt.loadNativeScores(url, caching, listener);
    }

    public static CancelableRequest loadLeagues(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<Leagues> listener) {
        return UsatContentSidecarKt.loadLeagues(url, caching, listener);
    }

    public static CancelableRequest loadLeagueFavorites(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<LeagueFavorites> listener) {
        return UsatContentSidecarKt.loadLeagueFavorites(url, caching, listener);
    }

    public static CancelableRequest loadWeatherSearchResults(String url, ContentRetrievalListener<Location[]> listener) {
        return UsatContentSidecarKt.loadWeatherSearchResults(url, listener);
    }

    public static CancelableRequest loadCoachesPoll(String url, ContentRetrievalListener<CoachesPoll> listener) {
        return UsatContentSidecarKt.loadCoachesPoll(url, listener);
    }

    public static CancelableRequest loadCrosswords(String url, ContentRetrievalListener<CrosswordsAllGames> listener) {
        return UsatContentSidecarKt.loadCrosswords(url, listener);
    }

    /**
     * Each Internal method fixes the result class for load, and the caller's policy passes
     * straight through.
     */
    static CancelableRequest loadNativeScoresInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<NativeScores> listener) {
        return load(url, caching, NativeScores.class, listener);
    }

    static CancelableRequest loadLeaguesInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<Leagues> listener) {
        return load(url, caching, Leagues.class, listener);
    }

    static CancelableRequest loadLeagueFavoritesInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<LeagueFavorites> listener) {
        return load(url, caching, LeagueFavorites.class, listener);
    }

    static CancelableRequest loadTeamTagInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<TopicTag> listener) {
        return load(url, caching, TopicTag.class, listener);
    }

    /**
     * Current conditions and hourly forecasts arrive as arrays, so they are parsed as array
     * classes and cached as arrays.
     */
    static CancelableRequest loadWeatherCurrentConditionsInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<CurrentConditions[]> listener) {
        return load(url, caching, CurrentConditions[].class, listener);
    }

    static CancelableRequest loadWeatherRadarImagesInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<RadarImages> listener) {
        return load(url, caching, RadarImages.class, listener);
    }

    static CancelableRequest loadWeatherHourlyForecastsInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<HourlyForecast[]> listener) {
        return load(url, caching, HourlyForecast[].class, listener);
    }

    static CancelableRequest loadWeatherDailyForecastsInternal(String url, ContentRetriever.CachePolicy caching, ContentRetrievalListener<DailyForecasts> listener) {
        return load(url, caching, DailyForecasts.class, listener);
    }

    /**
     * These three ignore any caller policy and always load with UNCACHED, which is why their
     * public loaders take no policy.
     */
    static CancelableRequest loadWeatherSearchResultsInternal(String url, ContentRetrievalListener<Location[]> listener) {
        return load(url, ContentRetriever.CachePolicy.UNCACHED, Location[].class, listener);
    }

    static CancelableRequest loadCoachesPollInternal(String url, ContentRetrievalListener<CoachesPoll> listener) {
        return load(url, ContentRetriever.CachePolicy.UNCACHED, CoachesPoll.class, listener);
    }

    static CancelableRequest loadCrosswordsInternal(String url, ContentRetrievalListener<CrosswordsAllGames> listener) {
        return load(url, ContentRetriever.CachePolicy.UNCACHED, CrosswordsAllGames.class, listener);
    }
}
