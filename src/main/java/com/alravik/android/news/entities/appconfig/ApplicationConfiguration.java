/*
 * Maps the app config JSON onto this class through one shared Jackson mapper. Plain keys go to
 * annotated fields, and parts in their own shapes go to private setters that call their
 * transforms. The current instance, the remote-loaded flag and the loader are static and are read
 * or written under the class lock. setRemoteConfig maps the fetched map, writes the raw map to a
 * file in the app's files directory and then swaps the instance in, and getAppConfig reads that
 * file when nothing is current.
 */
package com.alravik.android.news.entities.appconfig;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.ads.entities.CriteoConfig;
import com.alravik.android.news.piano.entities.PianoConfig;
import com.alravik.android.news.piano.impl.PianoConfiguration;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.dig_deeper.config.LocalContentMatchConfig;
import com.alravik.android.news.dig_deeper.config.LocalContentMatchConfigImpl;
import com.alravik.android.news.entities.EnhancedFeedbackConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.FrontAutoRefreshConfig;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.NewsSegment;
import com.alravik.android.news.entities.PersonalizedModuleConfig;
import com.alravik.android.news.entities.SearchConfig;
import com.alravik.android.news.entities.TaboolaFrontsConfig;
import com.alravik.android.news.entities.TeadsConfig;
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.ChannelSuggestConfig;
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ChannelSuggestConfigImpl;
import com.alravik.android.news.impl.NewsSegmentImpl;
import com.alravik.android.news.impl.PersonalizedModuleConfigImpl;
import com.alravik.android.news.impl.TaboolaFrontsConfigImpl;
import com.alravik.android.news.impl.TeadsConfigImpl;
import com.alravik.android.news.impl.appconfig.EnvironmentImpl;
import com.alravik.android.news.newsletter.NewsLetterConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The app configuration: the JSON document the app fetches at start (its URL comes from
 * UrlProducer), which sets the content API, the site, the paywall, ads and the feature flags.
 * </p>
 * <p>
 * One configuration is current per process. It is set by the config loader when the remote
 * document arrives ({@link #setRemoteConfig}), which also saves a copy; until then
 * {@link #getAppConfig} reads the copy saved by an earlier run, and with no copy it returns a
 * default configuration (everything off, empty texts, no Firefly config), so callers never get
 * null.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationConfiguration {

    private static final String TAG = "ApplicationConfiguration";
    /**
     * The saved copy lives under this name in the app's files directory, as getFileName shows.
     */
    private static final String FILE_NAME = "app_config.json";
    /**
     * Converts autoNavUserHomeInactivityPeriod from minutes to milliseconds.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    /** Set by AppUpdater when this launch is the first after an app update. */
    public static boolean isAppUpdate = false;

    /**
     * One mapper does all mapping: fromMap, parse, and the saved copy's read and write. Unknown
     * keys are ignored here as well as by the class annotation, so extra keys inside nested parts
     * without their own annotation are ignored too.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Built from field initializers only, so it has empty strings, false flags, the numeric
     * defaults below and null for the parts without initializers; getAppConfig fills its content
     * API pattern once.
     */
    private static final ApplicationConfiguration DEFAULT_CONFIG = new ApplicationConfiguration();

    /**
     * Null until the saved copy is read or a config is set; guarded by the class lock, like the
     * two fields below.
     */
    private static ApplicationConfiguration appConfiguration;
    /**
     * Set only by setRemoteConfig and never cleared, so it stays true for the rest of the process.
     */
    private static boolean remoteConfigLoaded = false;
    /**
     * Held so that ensureRemoteConfigLoaded can call it; while it is null, that method fetches
     * nothing.
     */
    private static RemoteConfigLoader remoteConfigLoader;

    /**
     * Fetches the remote app configuration and hands it to {@link #setRemoteConfig}; the config
     * loader registers one at start-up so that {@link #ensureRemoteConfigLoaded} can reload it.
     */
    public interface RemoteConfigLoader {
        void loadRemoteConfig(Context context);
    }

    // --- Static access ----------------------------------------------------------------------

    /**
     * The current configuration. With none set yet, the saved copy of the last remote one is
     * read; with no readable copy, the default configuration is returned (and the copy is tried
     * again on the next call).
     */
    public static synchronized ApplicationConfiguration getAppConfig(Context context) {
        // Without a context the saved copy cannot be found, so the call returns the current config
        // or the default, whose pattern is filled only if an earlier call had a context.
        if (appConfiguration == null && context != null) {
            appConfiguration = readSavedCopy(context);
        }
        // Once a config is current, later calls return it without touching the file.
        if (appConfiguration != null) {
            return appConfiguration;
        }
        // with no config at all, the content API is still the one on the app's services base
        if (context != null && DEFAULT_CONFIG.contentApiUrlPattern.isEmpty()) {
            // The pattern is services_base_url followed by %sgraphql?, so formatting it with a
            // path p gives the base, then p, then graphql?. The isEmpty check fills it only once.
            DEFAULT_CONFIG.contentApiUrlPattern = context.getString(R.string.services_base_url) + "%sgraphql?";
        }
        return DEFAULT_CONFIG;
    }

    /**
     * Goes through getAppConfig, so it reads the saved copy, or falls back to the default, when
     * nothing is current.
     */
    public static AdConfiguration getAdConfig(Context context) {
        return getAppConfig(context).getAdConfiguration();
    }

    /** True once a configuration, remote or saved, is current. */
    public static synchronized boolean isConfigLoaded() {
        // Reads nothing itself: a saved copy counts only after getAppConfig has read it.
        return appConfiguration != null;
    }

    /** True once the remote configuration has been set in this process. */
    public static synchronized boolean isRemoteConfigLoaded() {
        // Unlike isConfigLoaded, this does not become true for a config read from the saved copy
        // or passed to setAppConfig.
        return remoteConfigLoaded;
    }

    public static synchronized void setRemoteConfigLoader(RemoteConfigLoader loader) {
        // A later call replaces the loader, and passing null stops ensureRemoteConfigLoaded from
        // fetching.
        remoteConfigLoader = loader;
    }

    /**
     * Screens that can be opened without the loading screen (after the process was restarted,
     * or from a link) call this: the saved configuration is made current, and when the remote
     * one has not been loaded in this process the registered loader fetches it.
     */
    public static void ensureRemoteConfigLoaded(Context context) {
        RemoteConfigLoader loader;
        synchronized (ApplicationConfiguration.class) {
            // getAppConfig runs first, so the saved copy is current before any fetch starts,
            // whatever the fetch's outcome.
            getAppConfig(context);
            // The loader is chosen under the lock but called after the lock is released, so the
            // fetch does not hold the class lock that getAppConfig and the other synchronized
            // statics need. Until setRemoteConfig succeeds, each call asks the loader again.
            loader = remoteConfigLoaded ? null : remoteConfigLoader;
        }
        if (loader != null) {
            // context must not be null here, since getApplicationContext is called on it whenever
            // a loader is chosen.
            loader.loadRemoteConfig(context.getApplicationContext());
        }
    }

    /**
     * Makes the remote configuration current and saves it, so a later start reads it before
     * the remote one arrives.
     *
     * @param json the parsed JSON document
     * @return the new current configuration
     * @throws IllegalArgumentException when the document does not map to a configuration; the
     *                                  current one and the saved copy are then kept
     */
    public static ApplicationConfiguration setRemoteConfig(Context context, Map<String, ?> json) {
        ApplicationConfiguration config = fromMap(json);
        try {
            // The raw map is written rather than the mapped object, so readSavedCopy maps it again
            // with the same fields, setters and transforms.
            MAPPER.writeValue(new File(getFileName(context)), json);
        } catch (IOException e) {
            // A failed write is only logged, and the new config still becomes current; if the file
            // is left unreadable, readSavedCopy deletes it when it next reads it.
            Log.d(TAG, "Failed to save app config", e);
        }
        synchronized (ApplicationConfiguration.class) {
            // Both fields change together under the lock, so no caller sees the flag set without
            // the new config.
            appConfiguration = config;
            remoteConfigLoaded = true;
        }
        return config;
    }

    /** Replaces the current configuration (null: read the saved copy again on next access). */
    public static synchronized void setAppConfig(ApplicationConfiguration config) {
        // remoteConfigLoaded is left as it is, so this does not change whether
        // ensureRemoteConfigLoaded fetches.
        appConfiguration = config;
    }

    public static ApplicationConfiguration fromMap(Map<String, ?> json) {
        // convertValue runs the same field and setter mapping as the file read, and wraps mapping
        // failures in IllegalArgumentException.
        return MAPPER.convertValue(json, ApplicationConfiguration.class);
    }

    public static ApplicationConfiguration parse(InputStream json) throws IOException {
        // Maps a stream without making the result current or saving it.
        return MAPPER.readValue(json, ApplicationConfiguration.class);
    }

    /** Absolute path of the saved copy of the remote configuration. */
    public static String getFileName(Context context) {
        // For example, filesDir/app_config.json; setRemoteConfig writes this path and
        // readSavedCopy reads it.
        return new File(context.getFilesDir(), FILE_NAME).getPath();
    }

    /**
     * A copy that cannot be read as a configuration is deleted, so it is not tried again.
     */
    private static ApplicationConfiguration readSavedCopy(Context context) {
        // Runs under the class lock, which getAppConfig holds when it calls this.
        File file = new File(getFileName(context));
        // Having no copy is the first-run case: the result is null and nothing is logged.
        if (!file.exists()) {
            return null;
        }
        try {
            return MAPPER.readValue(file, ApplicationConfiguration.class);
        } catch (IOException e) {
            Log.d(TAG, "Saved app config unreadable, deleting it", e);
            // Even when the delete fails, null is returned, and the next call with a context reads
            // the same file again.
            if (!file.delete()) {
                Log.d(TAG, "Failed to delete saved app config");
            }
            return null;
        }
    }

    // --- Site ---------------------------------------------------------------------------------

    @JsonProperty("siteCode")
    private String siteCode = "";
    /**
     * Like siteCode, an absent key leaves the empty initial value, so the getter returns "" rather
     * than null.
     */
    @JsonProperty("publicationName")
    private String publicationName = "";
    /** Content API URL with one %s, filled with the request path. */
    @JsonProperty("contentApiUrlPattern")
    private String contentApiUrlPattern = "";
    /**
     * website and deepLinkCustomScheme have no initial value, so they are null when their keys are
     * absent.
     */
    @JsonProperty("website")
    private String website;
    @JsonProperty("deepLinkCustomScheme")
    private String deepLinkCustomScheme;
    /**
     * The three maps start empty, and get returns null for a key they lack.
     */
    @JsonProperty("documentUrls")
    private Map<String, String> documentUrls = new HashMap<>();
    @JsonProperty("targetingTemplates")
    private Map<String, String> targetingTemplates = new HashMap<>();
    @JsonProperty("adjustTokens")
    private Map<String, String> adjustTokens = new HashMap<>();

    // --- Feature flags ------------------------------------------------------------------------

    @JsonProperty("adjustEnabled")
    private boolean adjustEnabled;
    /**
     * Every flag here is a primitive that defaults to false, so its getter returns false unless
     * the config sets the key to true.
     */
    @JsonProperty("kruxEnabled")
    private boolean kruxEnabled;
    @JsonProperty("googleAnalyticsEnabled")
    private boolean googleAnalyticsEnabled;
    @JsonProperty("parselyEnabled")
    private boolean parselyEnabled;
    @JsonProperty("oneTrustEnabled")
    private boolean oneTrustEnabled;
    @JsonProperty("taboolaArticleRecommendationsEnabled")
    private boolean taboolaArticleRecommendationsEnabled;
    @JsonProperty("bcTileEnabled")
    private boolean bcTileEnabled;
    @JsonProperty("homeScreenShortcutsEnabled")
    private boolean homeScreenShortcutsEnabled;
    @JsonProperty("followTopicsEnabled")
    private boolean followTopicsEnabled;
    @JsonProperty("opinionLabelingEnabled")
    private boolean opinionLabelingEnabled;
    @JsonProperty("featuredTopicTabEnabled")
    private boolean featuredTopicTabEnabled;
    @JsonProperty("featuredTopicArticleModuleEnabled")
    private boolean featuredTopicArticleModuleEnabled;
    @JsonProperty("hideAdsEnabled")
    private boolean hideAdsEnabled;
    @JsonProperty("hideLocalSectionEnabled")
    private boolean hideLocalSectionEnabled;
    @JsonProperty("inlineGalleryEnabled")
    private boolean inlineGalleryEnabled;
    @JsonProperty("popularFrontEnabled")
    private boolean popularFrontEnabled;
    @JsonProperty("relatedArticlesEnabled")
    private boolean relatedArticlesEnabled;
    @JsonProperty("forSubscribersHatEnabled")
    private boolean forSubscribersHatEnabled;
    @JsonProperty("enhancedUserFeedbackEnabled")
    private boolean enhancedUserFeedbackEnabled;

    // --- Numbers ------------------------------------------------------------------------------

    /** Seconds the up-next video roadblock shows. */
    @JsonProperty("nextVideoRoadblockDuration")
    private int nextVideoRoadblockDuration;
    /**
     * Numbers without an initializer read 0 when their key is absent; checkTopicsContentPeriod and
     * numFollowTopicResultsToDisplay default to 15 and 40 instead.
     */
    @JsonProperty("featuredTopicArticleModuleSize")
    private int featuredTopicArticleModuleSize;
    /** Minutes between checks for new content of followed topics. */
    @JsonProperty("checkTopicsContentPeriod")
    private int checkTopicsContentPeriod = 15;
    @JsonProperty("followTopicsAdInterval")
    private int followTopicsAdInterval;
    @JsonProperty("numFollowTopicResultsToDisplay")
    private int numFollowTopicResultsToDisplay = 40;
    /** Miles around the reader within which local sites count as nearby. */
    @JsonProperty("localContentRadius")
    private double localContentRadius;
    @JsonProperty("maxLocalContentRadius")
    private double maxLocalContentRadius;
    /** Minutes in the background after which the app returns to the home front; 0: never. */
    @JsonProperty("autoNavUserHomeInactivityPeriod")
    private long autoNavUserHomeInactivityPeriod;

    // --- Parts --------------------------------------------------------------------------------

    @JsonProperty("adConfiguration")
    private AdConfiguration adConfiguration = new AdConfiguration();
    /**
     * Like adConfiguration, parts built by an initializer are non-null when their key is absent;
     * pianoConfig, fireFlyConfig and forceUpdateConfig have no initializer and stay null.
     */
    @JsonProperty("criteoConfig")
    private CriteoConfig criteoConfig = new CriteoConfig();
    /**
     * Kept as the raw map and converted anew by its getter on every call.
     */
    @JsonProperty("pianoConfig")
    private Map<String, Object> pianoConfig;
    @JsonProperty("fireflyConfig")
    private FireflyConfig fireFlyConfig;
    /**
     * The JSON key is forceUpgradeConfig, while the field and its getter say Update.
     */
    @JsonProperty("forceUpgradeConfig")
    private ForceUpgradeConfig forceUpdateConfig;
    @JsonProperty("continuousLoadMoreConfig")
    private ContinuousLoadMoreConfig continuousLoadMoreConfig = new ContinuousLoadMoreConfig();
    @JsonProperty("contentApiFeatures")
    private ContentApiFeatures contentApiFeatures = new ContentApiFeatures();
    @JsonProperty("suggestedTopicsConfig")
    private SuggestedTopicsConfig suggestedTopicsConfig = new SuggestedTopicsConfig();
    @JsonProperty("adFreePromptConfig")
    private AdFreePromptConfig adFreePromptConfig = new AdFreePromptConfig();
    @JsonProperty("searchConfig")
    private SearchConfig searchConfig = new SearchConfig();
    @JsonProperty("signInPromptConfig")
    private SignInPromptConfig signInPromptConfig = new SignInPromptConfig();
    @JsonProperty("appReviewConfig")
    private AppReviewConfig appReviewConfig = new AppReviewConfig();
    @JsonProperty("enhancedFeedbackConfig")
    private EnhancedFeedbackConfig enhancedFeedbackConfig = new EnhancedFeedbackConfig();
    @JsonProperty("frontAutoRefreshConfig")
    private FrontAutoRefreshConfig frontAutoRefreshConfig = new FrontAutoRefreshConfig();
    /** Remote layouts of the fronts, by front (nav module) name. */
    @JsonProperty("frontConfigs")
    private Map<String, FrontConfig> frontConfigs = new HashMap<>();
    /**
     * When the key is absent the list is empty; otherwise its entries keep their order in the
     * JSON.
     */
    @JsonProperty("alertTags")
    private List<AlertTag> alertTags = new ArrayList<>();
    /** The API environments (production, staging) with what differs between them, by name. */
    @JsonProperty("environments")
    private List<EnvironmentImpl> environments = new ArrayList<>();

    /**
     * These fields have no JSON key of their own: the annotated private setters below fill them.
     * Jackson calls a setter only for a key that is present, so an absent key keeps the initial
     * value.
     */
    private List<NewsLetterConfig> newsLetterConfigs = new ArrayList<>();
    /**
     * These two start as their transforms given null, which is also what the setters produce for a
     * JSON null, so absent and null keys end the same.
     */
    private LocalContentMatchConfig localContentMatchConfig = LocalContentMatchConfigImpl.transform(null);
    private ChannelSuggestConfig channelSuggestConfig = ChannelSuggestConfigImpl.transform(null);
    private TeadsConfig teadsConfig = new TeadsConfigImpl();
    private TaboolaFrontsConfig taboolaFrontsConfig = new TaboolaFrontsConfigImpl();
    private List<PersonalizedModuleConfig> personalizedModuleConfigs = new ArrayList<>();
    private List<NewsSegment> segmentPriority = new ArrayList<>();

    /** Parts kept in their own JSON shapes are read by their own transforms. */
    @JsonProperty("newsletter")
    private void setNewsletter(Object raw) {
        // raw is whatever Jackson made of the value (a map, list, scalar or null), and the
        // transform decides how to read its shape.
        newsLetterConfigs = NewsLetterConfig.transform(raw);
    }

    @JsonProperty("localContentMatch")
    private void setLocalContentMatch(Object raw) {
        localContentMatchConfig = LocalContentMatchConfigImpl.transform(raw);
    }

    @JsonProperty("channelSuggest")
    private void setChannelSuggest(Object raw) {
        channelSuggestConfig = ChannelSuggestConfigImpl.transform(raw);
    }

    @JsonProperty("teadsConfig")
    private void setTeadsConfig(Map<String, ?> raw) {
        // The map is transformed by a new instance, which replaces the initial one.
        teadsConfig = new TeadsConfigImpl().transform(raw);
    }

    @JsonProperty("taboolaFrontsConfig")
    private void setTaboolaFrontsConfig(Map<String, ?> raw) {
        taboolaFrontsConfig = new TaboolaFrontsConfigImpl().transform(raw);
    }

    @JsonProperty("personalizedModuleConfigs")
    private void setPersonalizedModuleConfigs(List<Map<String, ?>> raw) throws InvalidEntityException {
        List<PersonalizedModuleConfig> configs = new ArrayList<>();
        // Modules are transformed in order into a new list that is assigned only after all of them
        // succeed. An InvalidEntityException from any module fails the mapping of the whole
        // configuration.
        for (Map<String, ?> module : raw) {
            configs.add(new PersonalizedModuleConfigImpl().transform(module));
        }
        personalizedModuleConfigs = configs;
    }

    @JsonProperty("segmentPriority")
    private void setSegmentPriority(Object raw) {
        segmentPriority = NewsSegmentImpl.transform(raw);
    }

    // --- Getters ------------------------------------------------------------------------------

    public String getSiteCode() {
        return siteCode;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public String getContentApiUrlPattern() {
        // Empty when the key is absent; only the default config gets it filled from resources by
        // getAppConfig.
        return contentApiUrlPattern;
    }

    /** Host of the site's web pages, or null when links are not checked against a host. */
    public String getWebsite() {
        return website;
    }

    /** URL prefix of links the app opens in custom tabs, or null. */
    public String getDeepLinkCustomScheme(Context context) {
        return deepLinkCustomScheme;
    }

    /** URL of a legal document (terms, privacy...) by its id, or null for an unknown id. */
    public String getDocumentUrl(String urlId) {
        // A null id returns null before the map is consulted.
        return urlId != null ? documentUrls.get(urlId) : null;
    }

    /** Values put in for {KEY} placeholders of targeting templates. */
    public Map<String, String> getTargetingTemplates() {
        return targetingTemplates;
    }

    /** Adjust event tokens by event key. */
    public Map<String, String> getAdjustTokens() {
        return adjustTokens;
    }

    public boolean isAdjustEnabled(Context context) {
        return adjustEnabled;
    }

    public boolean isKruxEnabled(Context context) {
        return kruxEnabled;
    }

    public boolean isTaboolaArticleRecommendationsEnabled(Context context) {
        return taboolaArticleRecommendationsEnabled;
    }

    public boolean isGoogleAnalyticsEnabled() {
        return googleAnalyticsEnabled;
    }

    public boolean isParselyEnabled() {
        return parselyEnabled;
    }

    public boolean isOneTrustEnabled() {
        return oneTrustEnabled;
    }

    public boolean isBcTileEnabled() {
        return bcTileEnabled;
    }

    public boolean getHomeScreenShortcutsEnabled() {
        return homeScreenShortcutsEnabled;
    }

    public boolean isFollowTopicsEnabled() {
        return followTopicsEnabled;
    }

    public boolean isOpinionLabelingEnabled() {
        return opinionLabelingEnabled;
    }

    public boolean isFeaturedTopicTabEnabled() {
        return featuredTopicTabEnabled;
    }

    public boolean isFeaturedTopicArticleModuleEnabled() {
        return featuredTopicArticleModuleEnabled;
    }

    public boolean isHideAdsEnabled() {
        return hideAdsEnabled;
    }

    public boolean isHideLocalSectionEnabled() {
        return hideLocalSectionEnabled;
    }

    public boolean isInlineGalleryEnabled() {
        return inlineGalleryEnabled;
    }

    public boolean isPopularFrontEnabled() {
        return popularFrontEnabled;
    }

    public boolean getRelatedArticlesEnabled() {
        return relatedArticlesEnabled;
    }

    public boolean isForSubscribersHatEnabled() {
        return forSubscribersHatEnabled;
    }

    public boolean isEnhancedUserFeedbackEnabled() {
        return enhancedUserFeedbackEnabled;
    }

    public int getNextVideoRoadblockDuration() {
        return nextVideoRoadblockDuration;
    }

    public int getFeaturedTopicArticleModuleSize() {
        return featuredTopicArticleModuleSize;
    }

    public int getCheckTopicsContentPeriod() {
        return checkTopicsContentPeriod;
    }

    public int getFollowTopicsAdInterval() {
        return followTopicsAdInterval;
    }

    public int getNumFollowTopicResultsToDisplay() {
        return numFollowTopicResultsToDisplay;
    }

    public double getLocalContentRadius() {
        return localContentRadius;
    }

    public double getMaxLocalContentRadius() {
        return maxLocalContentRadius;
    }

    public long getautoNavUserHomeInactivityPeriodInMillis() {
        // Example: 30 minutes gives 30 × 60000 = 1,800,000 ms, and the default 0 gives 0.
        return autoNavUserHomeInactivityPeriod * MILLIS_PER_MINUTE;
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public CriteoConfig getCriteoConfig() {
        return criteoConfig;
    }

    /** The Piano template settings; all off when the configuration has none. */
    public PianoConfig getPianoConfig() {
        // Converts the raw map on each call; when there is no map, the converter gets null.
        return PianoConfiguration.fromConfig(pianoConfig);
    }

    /** The paywall settings, or null when the configuration has none. */
    public FireflyConfig getFireFlyConfig() {
        return fireFlyConfig;
    }

    /**
     * Same test as getFireFlyConfig() != null, and the default config has none.
     */
    public boolean isFireflyConfigured() {
        return fireFlyConfig != null;
    }

    /** The forced upgrade settings, or null when no upgrade is asked for. */
    public ForceUpgradeConfig getForceUpdateConfig() {
        return forceUpdateConfig;
    }

    public ContinuousLoadMoreConfig getContinuousLoadMoreConfig() {
        return continuousLoadMoreConfig;
    }

    public ContentApiFeatures getContentApiFeatures() {
        return contentApiFeatures;
    }

    public SuggestedTopicsConfig getSuggestedTopicsConfig() {
        return suggestedTopicsConfig;
    }

    public AdFreePromptConfig getAdFreePromptConfig() {
        return adFreePromptConfig;
    }

    public SearchConfig getSearchConfig() {
        return searchConfig;
    }

    public SignInPromptConfig getSignInPromptConfig() {
        return signInPromptConfig;
    }

    public AppReviewConfig getAppReviewConfig() {
        return appReviewConfig;
    }

    public EnhancedFeedbackConfig getEnhancedFeedbackConfig() {
        return enhancedFeedbackConfig;
    }

    public FrontAutoRefreshConfig getFrontAutoRefreshConfig() {
        return frontAutoRefreshConfig;
    }

    /** The front's remote layout, or null when the front has none. */
    public FrontConfig getFrontConfig(String frontName) {
        // Exact, case-sensitive match on the front name.
        return frontConfigs.get(frontName);
    }

    /** The API environment of that name, or null when the configuration has none. */
    public Environment getEnvironment(String name) {
        // Scans in config order and returns the first entry whose name equals the argument; a null
        // name matches none.
        for (Environment environment : environments) {
            if (environment.getName().equals(name)) {
                return environment;
            }
        }
        return null;
    }

    /**
     * Like the other list and map getters, this returns the stored collection itself, so a change
     * made through it shows in the current config for every caller.
     */
    public List<AlertTag> getAlertTags() {
        return alertTags;
    }

    public List<NewsLetterConfig> getNewsLetterConfigs() {
        return newsLetterConfigs;
    }

    public LocalContentMatchConfig getLocalContentMatchConfig() {
        return localContentMatchConfig;
    }

    public ChannelSuggestConfig getChannelSuggestConfig() {
        return channelSuggestConfig;
    }

    public TeadsConfig getTeadsConfig() {
        return teadsConfig;
    }

    public TaboolaFrontsConfig getTaboolaFrontsConfig() {
        return taboolaFrontsConfig;
    }

    /**
     * Empty when the key is absent; otherwise it holds one entry per module, in JSON order.
     */
    public List<PersonalizedModuleConfig> getPersonalizedModuleConfigs() {
        return personalizedModuleConfigs;
    }

    /** News segments of push alerts, highest priority first. */
    public List<NewsSegment> getSegmentPriority() {
        return segmentPriority;
    }
}
