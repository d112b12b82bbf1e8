package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityAugmentedReality;
import com.alravik.android.news.ui.activity.ActivityEnlargedPhoto;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.ui.activity.ActivityScores;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.ActivityVerticalGallery;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.activity.ActivityWeather;
import com.alravik.android.subscriptions.SubscriptionManager;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tools to assist with using Deep Links and App Indexing, including navigation from a URI<br>
 * <code>determineIntent</code> is the call that takes a string URL and returns the appropriate
 * handler intent.  The onIntentDetermined event may be async so that the network content retrieval
 * has the opportunity to happen.
 */
public class DeepLinkUtilities {

    /**
     * Process-wide flag with no persistence, so it reads false at every cold start until a caller
     * sets it.
     */
    private static boolean fromDeepLink = false;
    /**
     * Placeholder http url used only while querying for external handlers; it is never put in the
     * intent that is returned.
     */
    private static final String samsungFakeoutUrl  = "http://samsung.sucks/";
    /**
     * Matches a whole url token of five or more digits; shorter numeric tokens are not treated as
     * content ids.
     */
    private static Pattern digitPattern =  Pattern.compile("\\d\\d\\d\\d\\d+");
    /**
     * Each row is a path regex, a target class name and a title, then optionally an extra key
     * (four elements) or an unused slot, a query field name and an extra key (six elements). Rows
     * are tried in order and the first match wins, so "/settings/x" reaches the SETTINGS_TARGET
     * row before the later settings alternation.
     */
    private static String[][] actions = {
            {"/sports/(.*)/scores/?", ActivityScores.class.getCanonicalName(), "%s Scores", "CURRENT_LEAGUE_NAME"},
            {"/weather.*", ActivityWeather.class.getCanonicalName(), "Weather"},
            {"/settings/?(.+)/?", ActivityNavigation.class.getCanonicalName(), "%s", "SETTINGS_TARGET" },
            {"/saved_articles/?", ActivityNavigation.class.getCanonicalName(), "Saved Articles", "SAVED_ARTICLES_TARGET" },
            {"/front_element/(.*)/?", ActivityNavigation.class.getCanonicalName(), "%s", "FRONT_TARGET"},
            {"/(subscribe|account_create|settings|ad_free_subscribe|ad_free_subscribe_retarget|ad_free_dialog|alerts|mytopics)/?", ActivityNavigation.class.getCanonicalName(), "%s",  "FRONT_TARGET"},
            {"/topic/.*", ActivityTopic.class.getCanonicalName(), "Topic", null, "guid", "TOPIC_ID"},
            {"/ar_experience/?", ActivityAugmentedReality.class.getCanonicalName(), "Augmented Reality", null, "experienceID", "AR_EXPERIENCE_ID"}
        };
    /**
     * Compiled lazily from actions, index for index; actions must not change after the first
     * compile or the two arrays fall out of step.
     */
    private static Pattern[] patterns;

    /**
     * Whether the current navigation was started from a deep link.  This static boolean is
     * intentionally not SharedPref-backed, meaning it has a false value on every run.
     */
    public static boolean isFromDeepLink() {
        return fromDeepLink;
    }

    public static void setFromDeepLink(boolean fromDeepLink) {
        DeepLinkUtilities.fromDeepLink = fromDeepLink;
    }

    /**
     * This is the primary call.  Give us a string URL, we call back with an intent and you can
     * start that activity.
     */
    public static void determineIntent(Context context, String url, ResponseListener listener) {
        // A null url is reported through onError rather than thrown, so callers always get exactly
        // one callback.
        if (url != null) {
            // some inbound URLs are prefixed with the app identifier, such as myapp://, which will break the URI class
            // so we dereference the URL to extract the real domain
            url = UrlProducer.dereferenceAppSchemeUrl(url);
            // Dereferencing must come first: parseArticleId and the URI parsing further on expect
            // the real web domain, not an app scheme.
            String articleId = parseArticleId(url);
            if (articleId != null) {
                // the content is retrieved using the Id; the url is kept for the external fallback on error
                if (NewsContent.isPromoContent(url)) {
                    listener.onIntentDetermined(getBrowserIntent(context, url));
                } else {
                    // Asynchronous; the listener is called later from ContentListener, either with
                    // a content intent or with the external fallback.
                    ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(context), articleId,
                            ContentRetriever.CachePolicy.PREFER_FRESH, new ContentListener(context, url, listener));
                }
            } else {
                determineNonContentIntent(context, url, listener);
            }
        } else {
            listener.onError(new NullPointerException("null url"));
        }
    }

    /**
     * Call this to get a boolean back about whether or not this url is something that your app
     * can display.  This does not derive an intent, so you will have to make that call later.
     */
    public static boolean canDisplayUrl(Context context, String url) {
        // Mirrors determineIntent without building an intent, but uses the pattern table only, so
        // a nav section url with no id counts only because the promo fallback makes
        // getNonContentTarget non-null.
        return (url != null) && ((parseArticleId(UrlProducer.dereferenceAppSchemeUrl(url)) != null) || (getNonContentTarget(context, UrlProducer.dereferenceAppSchemeUrl(url)) != null));
    }

    public interface ResponseListener {
        public void onIntentDetermined(Intent intent);
        public void onError(Exception ex);
    }

    /**
     * determine which kind of non-content intent we need to create, a front, or deep link, etc
     */
    static void determineNonContentIntent(Context context, String url, ResponseListener listener) {
        // Synchronous; the listener is called before this method returns.
        Intent intent = getNonContentIntent(context, url);
        if (intent == null) {
            listener.onError(new Exception("Could not determine handler for url"));
        } else {
            listener.onIntentDetermined(intent);
        }
    }

    /**
     * Parse non-content destinations, calling over to the appropriate url parser
     * This will return an actual built intent.  This will not do network calls.
     */
    static Intent getNonContentIntent(Context context, String url) {
        // try to map the URI to a module content object then use it to get an intent
        NavModule navModule = parseNavModule(context, url);
        // Promo nav modules are not shown as fronts; their own url replaces the incoming one and
        // is routed through the later checks.
        if (navModule != null && navModule.getNavigationType() == NavModule.NavType.PROMO) {
            url = navModule.getUrl();
            navModule = null;
        }
        if (navModule != null) {
            return getFrontIntent(context, navModule);
        }
        else {
            // try to map the URI to the system settings
            Intent systemSettingsIntent = getSystemSettingsIntent(context, url);
            if (systemSettingsIntent != null) {
                return systemSettingsIntent;
            }
            // if we couldn't get a nav target, try the pattern-based non-content intents
            else {
                Intent intent = parseTargetPatterns(context, url);
                if (intent == null) {
                    // if there was no internal target, we're displaying an external link
                    return getExternalIntent(context, url);
                }
                else if (intent.getComponent() == null ||
                        checkCapabilities(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
        }
        return null;
    }


    /**
     * Knowing what we do about the URI, what destination handler do we want to ensure receives it?
     * If there isn't one, open with the promo activity.
     * This is similar to getNonContentIntent above, but fails fast
     */
    static String getNonContentTarget(Context context, String url) {
        // try to use the pattern-based approach
        String handlerClassName = getPatternTargetClass(context, url);

        // if we have no target in the list, we are going to make the promo activity
        if (handlerClassName == null) {
            // Anything unmatched is considered displayable through the promo activity, so this
            // returns null only for an unsupported AR target.
            handlerClassName = ActivityPromo.class.getSimpleName();
        } else if (!checkCapabilities(handlerClassName)){
            handlerClassName = null;
        }
        return handlerClassName;
    }

    /**
     * compare known nav sections with an optional search term (i.e. a section name).  Without a
     * search term we return the first navigation entry which will always be headlines
     *
     * This returns null if there is no match
     */
    private static NavModule determineNavModule(Context context, Navigation navigation, String section, String module) {
        NavModule navModule = null;
        if (section == null) {
            // With no section, navigation is not consulted and the headlines section from the raw
            // nav config is used.
            navModule = NavigationUtils.getFirstNavSectionHeadlines(context, R.raw.nav_config, null);
        } else {
            navModule = navigation.getModuleByName(section);
            if (navModule != null) {
                if (module != null) {
                    // we must match the search term by name and have a parent that also matches by name
                    NavModule parent = navModule.getParent();
                    // For a two-token path "/news/local", section is "local" and module is "news";
                    // "local" must be a child of a module named "news".
                    if (parent == null || !parent.getName().equalsIgnoreCase(module)) {
                        navModule = null;
                    }
                } else {
                    // if the search term is a folder, use its top headlines
                    if (navModule.getNavigationType() == NavModule.NavType.FOLDER) {
                        navModule = navModule.getTopHeadlines();
                    }
                }
            }
        }
        return navModule;
    }

    /**
     * find the nav module, top level or child, whose url matches the given url
     *
     * This returns null if there is no match
     */
    private static NavModule determineNavModule(Navigation navigation, String url) {
        NavModule navModule = null;
        List<NavModule> allNavEntries = navigation.getAllModules();
        for (NavModule module: allNavEntries) {
            // Only the top level and one level of children are searched; deeper descendants are
            // never matched.
            if (urlMatches(module.getUrl(), url)) {
                return module;
            } else {
                List<NavModule> children = module.getChildren();
                if (children != null) {
                    for (NavModule child : children) {
                        if (urlMatches(child.getUrl(), url)) {
                            return child;
                        }
                    }
                }
            }
        }
        return navModule;
    }

    private static boolean urlMatches(String url1, String url2) {
        // Urls shorter than two characters never match, even against themselves.
        if (url1 != null && url2 != null && url1.length() >= 2 && url2.length() >= 2) {

            // to deal with slashes, check lengths, where slash differences are one character
            if (Math.abs(url1.length() - url2.length()) == 1) {
                if (url1.charAt(url1.length() - 1) == '/' && url2.charAt(url2.length() - 1) != '/') {
                    // url1 has slash on the end, url2 doesn't, so trim the one
                    url1 = url1.substring(0, url1.length() - 1);
                } else if (url1.charAt(url1.length() - 1) != '/' && url2.charAt(url2.length() - 1) == '/') {
                    url2 = url2.substring(0, url2.length() - 1);
                }
            }
            return url1.equalsIgnoreCase(url2);
        }
        return false;
    }

    /**
     * Returns the last url token made of five or more digits, which is taken as the content id,
     * or null if there is none.
     */
    static String parseArticleId(String url) {
        // A url without slashes is a single token and is still tested, so a bare "12345" yields
        // "12345".
        String ret = null;

        // reverse iterate so that the id nearest the end of the url is found first
        String [] urlTokens = url.split("/");
        for (int ii = urlTokens.length - 1; ii >= 0; ii--) {
            // id has to be long enough to be actual id, not just some trailing section or something
            if (digitPattern.matcher(urlTokens[ii]).matches()) {
                ret = urlTokens[ii];
                break;
            }
        }

        return ret;
    }


    /**
     * parse an affiliate URL
     *
     * only pay attention to affiliate URLS from the same domain as this instance of the app
     */
    private static NavModule parseNavModule(Context context, String url) {
        URI uri = null;
        try {
            // URI.create throws IllegalArgumentException for malformed urls; such urls are treated
            // as not being nav urls.
            uri = URI.create(url);
        } catch (IllegalArgumentException ex) {
            return null;
        }

        String path = getPath(uri);
        String host = null;
        if (isHttp(uri)) {
            host = uri.getHost();
        }
        if (path == null) {
            return null;
        }
        // the url is assumed to be of format section/module

        // lose the leading slash if there is one
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        String [] urlTokens = null;
        if (path.length() == 0) {
            // An empty path gives zero tokens, which selects the headlines module below.
            urlTokens = new String[0];
        } else {
            urlTokens = path.split("/");
        }

        String myAuthority = ApplicationConfiguration.getAppConfig(context).getWebsite();

        // A host is compared only for http(s) urls; custom-scheme urls and a missing website
        // setting always pass this check.
        if (myAuthority != null && host != null && !myAuthority.equalsIgnoreCase(host)) {
            // url is for different authority, bail
            return null;
        }

        // the tokens are read from the end of the path
        int ii = urlTokens.length;

        NavModule navModule = null;
        Navigation navigation = NewsContent.getNavigation(context, R.raw.nav_config);
        // Paths of three or more segments skip the name lookup and are matched only by full url.
        if (ii <= 2) {
            navModule = determineNavModule(context,
                    navigation,
                    (ii > 0 ? urlTokens[ii - 1] : null),
                    (ii > 1 ? urlTokens[ii - 2] : null));

        }

        // if we couldn't find a match, search by url
        if (navModule == null) {
            navModule = determineNavModule(navigation, url);
        }

        // if the module is a shortcut, return its target module
        if (navModule != null && navModule.getNavigationType() == NavModule.NavType.SHORTCUT) {
            // The shortcut target is looked up by name and may itself be null if that name is not
            // in navigation.
            navModule = navigation.getModuleByName(navModule.getAttributes().getShortcutTarget());
        }

        return navModule;
    }

    private static boolean isHttp(URI uri) {
        // Also true for "https" and any other scheme starting with "http".
        return (uri.getScheme() != null && uri.getScheme().startsWith("http"));
    }

    private static String getPath(URI uri) {
        String path = uri.getPath();
        if (!isHttp(uri)) {
            String host = uri.getAuthority();
            // for non-http schemes the host is part of the path: myapp://section/module ==> /section/module
            if (host != null) {
                if (path != null && !path.isEmpty()) {
                    path = host + path;
                } else {
                    path = host;
                }
                if (!path.startsWith("/")) {
                    path = "/" + path;
                }
            }
        }
        return path;
    }

    /**
     * Test the url path against the list of action patterns above.
     * A matching entry routes the url to a specific class and title.  With a four-element entry,
     * the first matched group is put into the intent under the given key and formatted into the
     * title.  With a six-element entry, the value of the given query field is put into the intent
     * under the given key.
     */
    private static Intent parseTargetPatterns(Context context, String url) {
        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        String path = getPath(uri);
        String query = uri.getQuery();
        if (path == null) {
            return null;
        }
        // compile this set of regex only once for efficiency
        if (patterns == null) {
            patterns = new Pattern[actions.length];
            for(int ii = 0; ii < actions.length; ii++) {
                patterns[ii] = Pattern.compile(actions[ii][0]);
            }
        }

        // loop through action patterns
        for(int ii = 0; ii < actions.length; ii++) {
            String [] action =  actions[ii];
            Matcher matcher = patterns[ii].matcher(path);
            if (matcher.matches()) {
                Intent intent = new Intent();
                // create explicit intent to activity
                intent.setClassName(context, action[1]);

                String title = action[2];

                if (action.length == 4) {
                    // if we have a sub-value, let's append that to the intent under the specified key
                    String extraString = "";
                    // A row whose regex has no group adds an empty string, and the title's "%s" is
                    // formatted with that empty string.
                    if (matcher.groupCount() > 0) {
                        extraString = matcher.group(1);
                    }
                    // cut out trailing slash
                    if (extraString.endsWith("/")) {
                        extraString = extraString.substring(0, extraString.length() - 1);
                    }
                    intent.putExtra(action[3], extraString);
                    // append that to our title, too
                    title = String.format(title, extraString);
                }
                else if (action.length == 6 && query != null) {
                    String queryField = action[4];
                    // Plain substring search: the field name may be found inside a longer name,
                    // such as "guid" inside "xguid", and only that first occurrence is tried.
                    int indexOfQueryField = query.indexOf(queryField);
                    int indexOfEquals = indexOfQueryField + queryField.length();
                    // indexOfEquals can equal query.length() when the field name ends the query,
                    // and no value is read then.
                    if (indexOfQueryField != -1 && indexOfEquals < query.length() && query.charAt(indexOfEquals) == '=') {
                        int indexOfStart = indexOfEquals + 1;
                        int indexOfEnd = query.indexOf('&', indexOfStart);
                        if (indexOfEnd == -1) {
                            indexOfEnd = query.length();
                        }
                        String value = query.substring(indexOfStart, indexOfEnd);
                        intent.putExtra(action[5], value);
                    }
                }

                // friendly title
                intent.putExtra(StringTags.DEEP_LINK_TITLE, title);

                return intent;
            }
        }
        return null;
    }

    private static String getPatternTargetClass(Context context, String url) {
        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // Uses the raw URI path, unlike parseTargetPatterns, so custom-scheme hosts are not folded
        // in and such urls usually miss every pattern.
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        // compile this set of regex only once for efficiency
        if (patterns == null) {
            patterns = new Pattern[actions.length];
            for(int ii = 0; ii < actions.length; ii++) {
                patterns[ii] = Pattern.compile(actions[ii][0]);
            }
        }

        // loop through action patterns
        for(int ii = 0; ii < actions.length; ii++) {
            String [] action =  actions[ii];
            Matcher matcher = patterns[ii].matcher(path);
            if (matcher.matches()) {
                return action[1];
            }
        }
        return null;
    }

    // augmented reality targets are only allowed when the AR feature is supported
    private static boolean checkCapabilities(String target) {
        // The check is on the class name text, so any target containing "AugmentedReality" needs
        // AR support.
        return SupportedFeaturesKt.supports("AR") ||
                target == null ||
                !target.contains("AugmentedReality");
    }

    /**
     * Get an intent that points to a section/folder/"front" for the given navModule
     */
    public static Intent getFrontIntent(Context context, NavModule navModule) {
        Intent intent = new Intent(context, ActivityNavigation.class);
        if (navModule.getParent() != null) {
            intent.putExtra(StringTags.SECTION, navModule.getParent().getName());
        }
        else {
            intent.putExtra(StringTags.SECTION, navModule.getName());
        }
        intent.putExtra(StringTags.MODULE, navModule.getName());
        intent.putExtra(StringTags.DEEP_LINK_TITLE, navModule.getAnalyticsTrackingName());
        // FLAG_ACTIVITY_CLEAR_TASK has effect only together with FLAG_ACTIVITY_NEW_TASK, which is
        // not added here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * This will determine if we have system settings intent.
     */
    public static Intent getSystemSettingsIntent(Context context, String uriString) {
        Intent intent = null;
        // Plain substring test on the whole url, so a path such as "/foo/settings/system" also
        // matches.
        if(uriString.contains("settings/system")) {
            intent = Utils.getSystemNotificationsIntent(context);
        }
        return intent;
    }

    /**
     * If the URI is pointing outside our navigation, also outside our range of supported behaviors,
     * then it is handled by another application on the device.  Forward the URI to that application
     */
    private static Intent getExternalIntent(Context context, final String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        if (uri != null) {
            i.setData(uri);

            // http links are resolved against a placeholder http url; the real uri is restored
            // after the handlers are queried
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                i.setData(Uri.parse(samsungFakeoutUrl));
            }
        }

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(i, 0);
        // The real uri is restored before a component is chosen, so the returned intent carries
        // the original link.
        i.setData(uri);

        // skip our own package to prevent an infinite loop; the samsung browser is only a fallback
        Intent ret = null;
        // Handlers in this app's own package are skipped. A package whose name contains "sbrowser"
        // is kept only as a fallback while the search continues; the first other handler ends it.
        // Returns null when no other package can handle the link.
        if (infos.size() > 0) {
            for(ResolveInfo info: infos) {
                if(!info.activityInfo.packageName.equals(context.getPackageName())) {
                    i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    if (info.activityInfo.packageName.contains("sbrowser")) {
                        ret = i;
                    } else {
                        ret = i;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * For promo and non-news urls.
     * You must verify the url is not null, before using this.
     *
     */
    private static Intent getBrowserIntent(Context context, String url){
        Intent intent = new Intent(context,  ActivityPromo.class);
        intent.putExtra(ActivityPromo.ARTICLE_URL, url);
        intent.putExtra(StringTags.DEEP_LINK_TITLE, url);
        return intent;
    }

    /**
     Based on the content type, an intent is created.
     */
    static void determineContentIntent(Context context, String url, Content content, ResponseListener listener) {
        Intent intent = null;
        String title = url;
        switch (content.getContentType()) {
            case IMAGE:
                Image image = (Image) content;
                title = image.getHeadline();
                intent = ActivityEnlargedPhoto.getExternalIntent(context, image, "appindexing");
                break;
            case PHOTOS:
                AssetGallery gallery = (AssetGallery) content;
                title = gallery.getHeadline();
                // This will point to the tablet or phone gallery
                if (context.getResources().getBoolean(R.bool.isTablet)) {
                    intent =  ActivityGallery.getLaunchIntentForFrontAssetGallery(
                            context.getApplicationContext(),
                            gallery,
                            -1,
                            null,
                            "");
                }
                else {
                    intent =  ActivityVerticalGallery.createIntent(context, (AssetGallery) content);
                }
                break;
            case TEXT:
                Article article = (Article) content;
                title = article.getHeadline();
                // An open standalone article is finished before a new one is launched, so at most
                // one such screen is kept.
                if (context instanceof ActivityStandaloneNews) {
                    ((ActivityStandaloneNews) context).finish();
                }
                intent = new Intent(context, ActivityStandaloneNews.class);
                intent.putExtra(StringTags.ARTICLE_ID, content.getId());
                intent.putExtra("section_name", article.getSection());
                break;
            case VIDEO:
                Video video = (Video) content;
                title = video.getHeadline();
                intent = ActivityVideo.getExternalIntentForDeepLink(context, (Video) content, "appindexing");
                break;
            case VIDEO_PLAYLIST:
                VideoPlaylist videoPlaylist = (VideoPlaylist) content;
                title = videoPlaylist.getHeadline();
                intent = ActivityVideoPlaylist.getExternalIntentForDeepLink(context, videoPlaylist);
                break;
            default:
                // Unhandled content types open the in-app browser with the deep link url as its
                // title.
                intent = getBrowserIntent(context, url);
                break;
        }

        // friendly title
        intent.putExtra(StringTags.DEEP_LINK_TITLE, title);

        listener.onIntentDetermined(intent);
    }

    private static class ContentListener implements ContentRetrievalListener<Content> {

        private Context context;
        private String url;
        private ResponseListener listener;

        ContentListener(Context context, String url, ResponseListener listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResponse(Content content) {
            DeepLinkUtilities.determineContentIntent(context, url, content, listener);
        }

        @Override
        public void onError(Exception ex) {
            // when offline or without an external handler, report the error instead of opening the url elsewhere
            Intent intent = getExternalIntent(context, url);
            if (ex instanceof NoNetworkConnectionException || intent == null) {
                listener.onError(ex);
            }
            else {
                listener.onIntentDetermined(intent);
            }
        }
    }

    /**
     * Check URI for deep link and parse it if found.
     */
    public static boolean handleCustomTabsUrl(Context context, String uriString) {
        boolean isCustomTabsUrl = false;

        String scheme = ApplicationConfiguration.getAppConfig(context).getDeepLinkCustomScheme(context);
        // The scheme prefix is stripped, and only the rest of the string is passed on.
        if (scheme != null && uriString.startsWith(scheme)) {
            isCustomTabsUrl = SubscriptionManager.handleCustomTabsPath(uriString.substring(scheme.length()));
        }

        return isCustomTabsUrl;
    }
}
