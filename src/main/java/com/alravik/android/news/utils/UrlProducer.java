/*
 * Builds the app's URLs and file paths as plain strings from the services_base_url resource;
 * nothing here fetches them. The base is read again whenever a producer gets a context and is kept
 * in a static field, which produceCoachesPollUrl, the one producer without a context, reads.
 * Recommendation URLs go through taboolaUrl, which sets the shared query parameters that each
 * producer then adds to; section requests name their source by getModuleId.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.net.Uri;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.R;

import java.io.File;

/**
 * Addresses of the app's configuration files and services. All of them hang off one base URL, the
 * string resource services_base_url: configuration and data files are under "files/", services
 * under their own paths.
 */
public class UrlProducer {

    private static final String APP_SCHEME = "newsapp";
    private static final String DEFAULT_MODULE_ID = "home";

    /**
     * This prefix is joined straight onto the base, so services_base_url has to end with a slash:
     * such a base gives base + "files/nav_config.json".
     */
    private static final String FILES = "files/";
    private static final String SAVED_ARTICLES_FILE = "saved_articles.json";

    // kept from the first call that had a context, for the producers called without one
    private static String baseUrl;

    private UrlProducer() {
        // Throwing here keeps even a reflective call from making an instance.
        throw new AssertionError();
    }

    private static String getBaseUrl(Context context) {
        // A null context leaves the kept base as it was.
        if (context != null) {
            baseUrl = context.getString(R.string.services_base_url);
        }
        return baseUrl;
    }

    private static String fileUrl(Context context, String name) {
        return getBaseUrl(context) + FILES + name;
    }

    public static String produceNavigationConfigUrl(Context context) {
        return fileUrl(context, "nav_config.json");
    }

    public static String produceAppConfigUrl(Context context) {
        return fileUrl(context, "app_config.json");
    }

    public static String produceLocalPropertiesConfigUrl(Context context) {
        return fileUrl(context, "local_props_config.json");
    }

    public static String produceTargetingConfigUrl(Context context) {
        return fileUrl(context, "targeting_config.json");
    }

    /**
     * The name the content API knows a section front by: the module's URL path (such as "news" or
     * "news/politics"), or its name when it has no URL; the home front when there is no module.
     */
    public static String getModuleId(Context context, NavModule module) {
        if (module == null) {
            return DEFAULT_MODULE_ID;
        }
        String path = module.getUrl();
        if (path != null) {
            // Strips only leading and trailing slashes: "/news/politics/" gives "news/politics",
            // while "/" becomes empty and falls back to the module's name.
            path = path.replaceAll("^/+|/+$", "");
        }
        return path == null || path.isEmpty() ? module.getName() : path;
    }

    /**
     * A web URL in the app's own scheme: "https://host/path" becomes "newsapp://https://host/path".
     */
    public static String produceAppSchemeUrl(Context context, String url) {
        return APP_SCHEME + "://" + url;
    }

    /**
     * Undoes an app scheme prefix on a web URL ("myapp://https://host/path" gives
     * "https://host/path"); any other URL, an app scheme link such as "myapp://section/module"
     * among them, is returned as it is.
     */
    public static String dereferenceAppSchemeUrl(String url) {
        if (url == null) {
            return null;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd > 0 && !url.startsWith("http")) {
            String rest = url.substring(schemeEnd + 3);
            if (rest.startsWith("http://") || rest.startsWith("https://")) {
                return rest;
            }
        }
        return url;
    }

    public static String produceAssetUrl(Context context, String assetId) {
        // This URL is not under files/: it is the base + "picture-gallery/" + the id + "/",
        // trailing slash included.
        return getBaseUrl(context) + "picture-gallery/" + assetId + "/";
    }

    public static String produceTaboolaSectionRequestUrl(Context context, NavModule module, String session, String deviceId, String count) {
        // The section's module id is the source, and placement.rec-count asks for that many items.
        return taboolaUrl(context, "section", getModuleId(context, module), session, deviceId)
                .appendQueryParameter("placement.rec-count", count)
                .build().toString();
    }

    public static String produceTaboolaGalleryRequestUrl(Context context, String assetUrl, String session, String deviceId) {
        // Gallery and video requests name their source by asset URL rather than by module id.
        return taboolaUrl(context, "photo", assetUrl, session, deviceId).build().toString();
    }

    public static String produceTaboolaVideoLandingRequestUrl(Context context, String assetUrl, String session, String deviceId) {
        return taboolaUrl(context, "video", assetUrl, session, deviceId).build().toString();
    }

    public static String produceTaboolaArticleRequestUrl(Context context, String assetUrl, String session, String deviceId,
                                                         String type, String width, String height) {
        // Here the caller picks the source type, and the thumbnail size is sent as given.
        return taboolaUrl(context, type, assetUrl, session, deviceId)
                .appendQueryParameter("placement.thumbnail.width", width)
                .appendQueryParameter("placement.thumbnail.height", height)
                .build().toString();
    }

    private static Uri.Builder taboolaUrl(Context context, String sourceType, String sourceId, String session, String deviceId) {
        // appendQueryParameter encodes each value. A null source, session or device value is
        // replaced, so all five parameters are always sent.
        return Uri.parse(getBaseUrl(context) + "taboola/recommendations.get").buildUpon()
                .appendQueryParameter("app.type", "mobile")
                .appendQueryParameter("source.type", sourceType)
                .appendQueryParameter("source.id", sourceId != null ? sourceId : "")
                .appendQueryParameter("user.session", session != null ? session : TaboolaUtils.TABOOLA_SESSION_INIT)
                .appendQueryParameter("user.id", deviceId != null ? deviceId : "");
    }

    public static String produceWeatherSearchUrl(Context context, String latLong) {
        // Uri.encode escapes the value, so separators inside it stay part of the q parameter.
        return getBaseUrl(context) + "weather/locations/search?q=" + Uri.encode(latLong);
    }

    /**
     * The subscription support page template ([PUBLICATION], [SUPPORT_EMAIL], [SUPPORT_PHONE], [PRICE]).
     */
    public static String produceSubscriptionSupportUrl(Context context) {
        return fileUrl(context, "SubscriptionSupport.html");
    }

    /**
     * The live score socket: the services base in the WebSocket scheme.
     */
    public static String produceLiveScoresUrl(Context context) {
        // Only a leading http is swapped. An https base therefore gives wss and an http base gives
        // ws, each followed by the rest of the base and "scores/live".
        return getBaseUrl(context).replaceFirst("^http", "ws") + "scores/live";
    }

    /**
     * The crosswords of a date (MM-dd-yyyy), with the earlier games of the collection.
     */
    public static String produceCrosswordsUrl(Context context, String date) {
        return getBaseUrl(context) + "puzzles/v1/?game=crossword&date=" + Uri.encode(date) + "&allGames=true";
    }

    /**
     * A weather feed of a location: feed is "current", "hourly", "daily" or "radar".
     */
    public static String produceWeatherUrl(Context context, String locationKey, String feed) {
        // Only the location key is encoded. feed goes into the path as given, so it must be one of
        // the plain names listed above.
        return fileUrl(context, "weather/" + Uri.encode(locationKey) + "/" + feed + ".json");
    }

    /**
     * Called without a context: needs a producer with a context to have run first (the app's
     * start sets the navigation config URL), else gives null.
     */
    public static String produceCoachesPollUrl(String league) {
        // Reads the kept base without refreshing it. league is lower-cased, and a null league
        // throws a NullPointerException.
        return baseUrl == null ? null : baseUrl + FILES + "coaches_poll/" + league.toLowerCase() + ".json";
    }

    public static String getLeagueFavorites(Context context) {
        return fileUrl(context, "scores/favorites.json");
    }

    public static String getScoresLeagueUrl(Context context) {
        return fileUrl(context, "scores/leagues.json");
    }

    /**
     * The path of a league's scores feed, to be made a URL by getNativeProdUrl.
     */
    public static String getNativeScoresUrl(Context context, String league) {
        return "scores/" + league + ".json";
    }

    public static String getNativeProdUrl(Context context, String path) {
        return fileUrl(context, path);
    }

    public static String produceNewsletterSignupUrl(Context context) {
        // Built on the newsletter_service resource, not on the services base, with the API key
        // escaped as a query value.
        return context.getString(R.string.newsletter_service) + "/signup?api_key="
                + Uri.encode(context.getString(R.string.newsletter_api_key));
    }

    /**
     * The file an earlier version of the app kept saved articles in.
     */
    public static String getSavedArticlesFilePath(Context context) {
        // Only the path is formed; the file is neither created nor checked for.
        return new File(context.getFilesDir(), SAVED_ARTICLES_FILE).getAbsolutePath();
    }
}
