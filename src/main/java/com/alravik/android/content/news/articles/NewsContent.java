/*
 * Holds process-wide settings for news content in static fields: the nav config URL, the compiled
 * promo patterns and a lazily built NewsService. init must run before the parser reads any of the
 * mapped entity interfaces, and setNavConfigUrl must run before loadNavConfig, since both read
 * what was set earlier. Newsletter subscribe and the recommendation calls go out through
 * NewsContentSidecarKt and come back to the Internal methods, which build Retrofit calls on
 * NewsService. loadNewsLetters instead goes straight through ContentRetriever.loadRawResult and
 * parses the bytes itself.
 */
package com.alravik.android.content.news.articles;

import android.content.Context;

import com.alravik.android.content.CachingRetrofitRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.Parser;
import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.content.news.articles.impl.ArticleImpl;
import com.alravik.android.content.news.articles.impl.AssetGalleryImpl;
import com.alravik.android.content.news.articles.impl.BodyElementImpl;
import com.alravik.android.content.news.articles.impl.ContentFeedImpl;
import com.alravik.android.content.news.articles.impl.ContentImpl;
import com.alravik.android.content.news.articles.impl.NewsLettersResponse;
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest;
import com.alravik.android.content.news.articles.impl.TopicImpl;
import com.alravik.android.content.news.articles.impl.VideoImpl;
import com.alravik.android.content.news.articles.impl.VideoPlaylistImpl;
import com.alravik.android.content.news.articles.impl.VrVideoImpl;
import com.alravik.android.content.utils.NavigationUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Static entry points of the news content: the navigation config, promo detection, saved content
 * files, and the newsletter and Taboola services (queued through NewsContentSidecar).
 */
public class NewsContent {
    /**
     * A bare file name. getNavConfigFileName places it in the files directory, and loadNavConfig
     * passes it to ContentRetriever as is.
     */
    private static final String NAV_CONFIG_FILE = "nav_config.json";

    private static String navConfigUrl;
    /**
     * Starts empty, so isPromoContent answers false until setPromoUrlPatterns is called.
     */
    private static Pattern[] promoUrlPatterns = new Pattern[0];
    private static NewsService newsService;

    private NewsContent() {}

    interface NewsService {
        @POST
        Call<NewsletterPublicationResponse> subscribe(@Url String url, @Body NewsletterSubscriptionRequest request);

        @GET
        Call<TaboolaRecommendation> taboolaRecommendation(@Url String url);

        @GET
        Call<ResponseBody> taboolaAction(@Url String url);
    }

    /**
     * Created on first use and then reused by every call.
     */
    private static NewsService getNewsService() {
        if (newsService == null) {
            newsService = ContentRetriever.getRetrofit().create(NewsService.class);
        }
        return newsService;
    }

    /**
     * Lets the parser read the entity interfaces the screens ask for (a saved Content, a cached
     * front) as their implementations.
     */
    public static void init() {
        // Each line maps an interface to the class Jackson should build for it. A type left out
        // cannot be built when something asks for it by its interface.
        Parser.addTypeMapping(Content.class, ContentImpl.class);
        Parser.addTypeMapping(Article.class, ArticleImpl.class);
        Parser.addTypeMapping(Video.class, VideoImpl.class);
        Parser.addTypeMapping(VrVideo.class, VrVideoImpl.class);
        Parser.addTypeMapping(VideoPlaylist.class, VideoPlaylistImpl.class);
        Parser.addTypeMapping(AssetGallery.class, AssetGalleryImpl.class);
        Parser.addTypeMapping(Topic.class, TopicImpl.class);
        Parser.addTypeMapping(BodyElement.class, BodyElementImpl.class);
        Parser.addTypeMapping(ContentFeed.class, ContentFeedImpl.class);
    }

    /**
     * Only stored; nothing is fetched until loadNavConfig, which reads this value at call time.
     */
    public static void setNavConfigUrl(String url) {
        navConfigUrl = url;
    }

    public static String getNavConfigUrl() {
        return navConfigUrl;
    }

    /**
     * Where the downloaded navigation config is kept (in the app's files directory).
     */
    public static String getNavConfigFileName() {
        // Built fresh on each call from ContentRetriever.getFilesDir, so it follows whatever that
        // returns.
        return new File(ContentRetriever.getFilesDir(), NAV_CONFIG_FILE).getPath();
    }

    /**
     * Downloads the navigation config from the URL set before and keeps a copy for getNavigation.
     */
    public static CancelableRequest loadNavConfig(ContentRetrievalListener<Map<String, Object>> listener) {
        return ContentRetriever.loadUntyped(navConfigUrl, NAV_CONFIG_FILE, listener);
    }

    public static Navigation getNavigation(Context context, int resourceId) {
        return getNavigation(context, resourceId, null);
    }

    public static Navigation getNavigation(Context context, int resourceId, Transformer<Navigation, Navigation> transformer) {
        return NavigationUtils.readNavigation(context, resourceId, transformer);
    }

    public static void setPromoUrlPatterns(String[] patterns) {
        // All patterns are compiled into a new array before it replaces the old one, so a bad
        // pattern throws PatternSyntaxException and leaves the previous patterns in place. An
        // empty array turns promo detection off.
        Pattern[] compiled = new Pattern[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            compiled[i] = Pattern.compile(patterns[i]);
        }
        promoUrlPatterns = compiled;
    }

    /**
     * A URL matching one of the promo patterns points at a promo page rather than a plain story.
     */
    public static boolean isPromoContent(String url) {
        if (url == null) {
            return false;
        }
        for (Pattern pattern : promoUrlPatterns) {
            // find matches anywhere in the URL, not the whole string. A pattern "promo" matches
            // any URL containing "promo" unless it is anchored with ^ and $. The first match wins.
            if (pattern.matcher(url).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A story that only links out (a recommendation): its URL, name as headline and asset id.
     */
    public static Article createPromo(String url, String name, String assetId) {
        ArticleImpl promo = new ArticleImpl();
        // Marks the article as a promo through its authoring type, the value
        // Article.getAuthoringTypeCode reports.
        promo.setAuthoringTypeCode("promo");
        promo.setId(assetId);
        promo.setUrl(url);
        promo.setHeadline(name);
        return promo;
    }

    /**
     * Reads a JSON array file (the saved articles of older versions); null when it is missing or
     * unreadable.
     */
    public static Object[] getContentFile(String path) {
        File file = new File(path);
        // A missing or unreadable file gives null before any parsing is tried.
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        try {
            // Read as an untyped Object[], so each element comes back as plain JSON values (maps,
            // lists, strings, numbers) for the caller to convert.
            return Parser.getObjectMapper().readValue(file, Object[].class);
        } catch (IOException e) {
            // A file that exists but holds bad JSON also gives null, so callers cannot tell it
            // apart from a missing file.
            e.printStackTrace();
            return null;
        }
    }

    public static CancelableRequest loadNewsLetters(String url, final ContentRetrievalListener<NewsLettersResponse> listener) {
        // Unlike the newsletter subscribe and recommendation calls, this bypasses
        // NewsContentSidecarKt, asks for PREFER_FRESH and parses the bytes itself. The listener
        // runs on whatever thread loadRawResult calls back on.
        return ContentRetriever.loadRawResult(url, ContentRetriever.CachePolicy.PREFER_FRESH, new ContentRetrievalListener<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                try {
                    // A parse failure goes to onError instead of onResponse, so the listener gets
                    // exactly one of the two.
                    listener.onResponse(Parser.getObjectMapper().readValue(data, NewsLettersResponse.class));
                } catch (IOException e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }

    public static CancelableRequest subscribeToNewsLetter(String url, NewsletterSubscriptionRequest request, ContentRetrievalListener<NewsletterPublicationResponse> listener) {
        return NewsContentSidecarKt.subscribeToNewsLetter(url, request, listener);
    }

    public static CancelableRequest loadTaboolaRecommendation(String url, ContentRetrievalListener<TaboolaRecommendation> listener) {
        return NewsContentSidecarKt.loadTaboolaRecommendation(url, listener);
    }

    public static CancelableRequest invokeTaboolaAction(String url) {
        return NewsContentSidecarKt.invokeTaboolaAction(url);
    }

    static CancelableRequest subscribeToNewsLetterInternal(String url, NewsletterSubscriptionRequest request, ContentRetrievalListener<NewsletterPublicationResponse> listener) {
        // The Retrofit call already yields NewsletterPublicationResponse, so no parsing happens
        // here. Nothing is sent until submit.
        return new CachingRetrofitRequest.BasicBuilder<>(null, NewsletterPublicationResponse.class, getNewsService().subscribe(url, request))
                .withListener(listener)
                .build()
                .submit();
    }

    static CancelableRequest loadTaboolaRecommendationInternal(String url, ContentRetrievalListener<TaboolaRecommendation> listener) {
        return new CachingRetrofitRequest.BasicBuilder<>(null, TaboolaRecommendation.class, getNewsService().taboolaRecommendation(url))
                .withListener(listener)
                .build()
                .submit();
    }

    /**
     * Tells Taboola about a click or view; the answer is not read.
     */
    static CancelableRequest invokeTaboolaActionInternal(String url) {
        // Enqueued right away, without going through CachingRetrofitRequest like the other
        // Internal calls.
        final Call<ResponseBody> call = getNewsService().taboolaAction(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                // Nothing reads the body, so it is closed to release the OkHttp connection.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
            }
        });
        // Cancel goes straight to the Retrofit call, so it only has an effect while the request is
        // still running.
        return new CancelableRequest() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }
        };
    }
}
