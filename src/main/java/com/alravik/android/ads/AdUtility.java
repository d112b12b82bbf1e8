/*
 * Holds app-wide ad state in static fields and answers settings questions for the ad code. Some
 * settings live only in memory, such as the ad server choice and the header bidding settings.
 * Others are read from or written to PreferencesManager on each call, and the A9 dev mode goes to
 * both. It also defines the page types and listener contracts that AdParams, DfpAdRetriever and
 * ParamountAdRequestListener users share. DfpAdRetriever.getAdUnitId consults isTestAdServer to
 * add the test suffix.
 */
package com.alravik.android.ads;

import android.app.Application;
import android.content.Context;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.ads.entities.CriteoConfig;
import com.alravik.android.content.utils.prefs.PreferencesManager;

/**
 * App-wide ad settings and the listener types the ad views report through.
 */
public final class AdUtility {

    /** The ad server setting value that sends requests to the test ad units. */
    public static final String AD_SERVER_TEST = "test";
    /** Placement of the ads between gallery slides. */
    public static final String PLACEMENT_TRANSITIONAL_GALLERY = "transitional_gallery";

    /**
     * Null until setAdServerInstance is called; until then isTestAdServer falls back to the stored
     * preference.
     */
    private static String adServerInstance;
    private static String amazonAppId;
    private static boolean a9DevMode;
    /**
     * Never null, because it starts as a default CriteoConfig and initCriteo replaces a null
     * config with a new default.
     */
    private static CriteoConfig criteoConfig = new CriteoConfig();
    private static String deviceTargetingId;

    /**
     * Static-only holder, never instantiated.
     */
    private AdUtility() {
    }

    /** The kind of page an ad is shown on, sent as the "pageType" targeting value. */
    public enum PageType {
        HOME_FRONT("home"),
        SECTION_FRONT("section"),
        STORY("story"),
        GALLERY_HORIZONTAL("gallery_horizontal"),
        GALLERY_VERTICAL("gallery_vertical");

        private final String targetingValue;

        PageType(String targetingValue) {
            this.targetingValue = targetingValue;
        }

        public String getTargetingValue() {
            return targetingValue;
        }
    }

    /** Told whether the ad for a placement was loaded. */
    public interface AdRequestListener {
        void onAdRetrieved(String placement);

        void onAdNotRetrieved(String placement);
    }

    /** Told which kind of front ad came back for an ad count: a Paramount (1x1) one or another. */
    public interface ParamountAdRequestListener {
        void onNonParamountAdRetrieved(int adCount);

        void onParamountAdRetrieved(int adCount);

        void onAdNotRetrieved(int adCount);
    }

    /**
     * What a loaded ad asks of the page (its app events); each page overrides only what it handles.
     */
    public abstract static class AdInteractionListener {
        /** The ad asked to be hidden. */
        public void collapseAd(int position) {
        }

        public void onBrandedContentAdLoaded() {
        }

        public void onBrandedContentAdClicked(boolean isPremium, String url, String title) {
        }

        /** The ad named the content to show in its place. */
        public void onFlowAdReceived(String contentId) {
        }

        /** The user opened or clicked the ad. */
        public void onAdInteraction() {
        }
    }

    /**
     * The article pager's host, handed to the pager for flow ads' galleries (the pager calls
     * nothing on it yet).
     */
    public interface GetFlowGalleryTouchListener {
    }

    /**
     * Whether the configuration places ads at the given placement; gallery ads need a frequency.
     */
    public static boolean isAdConfigured(Context context, AdConfiguration adConfig, String placement) {
        // A missing configuration or placement means no ad.
        if (adConfig == null || placement == null) {
            return false;
        }
        if (PLACEMENT_TRANSITIONAL_GALLERY.equals(placement)) {
            // Gallery ads count as configured if either gallery kind has a positive frequency:
            // inline 0 with fullscreen 4 gives true, and both 0 gives false.
            return adConfig.getInlineGalleryAdFrequency() > 0 || adConfig.getFullscreenGalleryAdFrequency() > 0;
        }
        // Every other non-null placement counts as configured, whatever the configuration holds.
        return true;
    }

    /** Keeps the header bidding settings the ad requests follow (Criteo's SDK is not in this build). */
    public static void initCriteo(Application app, CriteoConfig config, AdConfiguration adConfig) {
        // A null config falls back to a default CriteoConfig, which is disabled.
        criteoConfig = config != null ? config : new CriteoConfig();
    }

    /**
     * The device's advertising id for targeting; null here, as no advertising id provider is in
     * this build (callers then send no device id).
     */
    public static String getDeviceTargetingId() {
        return deviceTargetingId;
    }

    /** Amazon header bidding: its SDK is not part of this build, so only its settings are kept. */
    public static void initAmazonAds(String appId, Context context) {
        amazonAppId = appId;
        // The dev mode is read from preferences, so a choice made through setA9devMode lasts
        // across restarts.
        a9DevMode = PreferencesManager.getIsA9devModeOn(context);
    }

    public static void setA9devMode(Context context, boolean on) {
        // Writes the preference first, then the in-memory copy, so both agree.
        PreferencesManager.setIsA9devModeOn(context, on);
        a9DevMode = on;
    }

    /** The ad server chosen in the developer settings ("production" or "test"). */
    public static void setAdServerInstance(String instance) {
        adServerInstance = instance;
    }

    /** Whether requests go to the test ad units: the setting chosen now, else the stored one. */
    public static boolean isTestAdServer(Context context) {
        // A choice made in memory wins over the stored one. For example, "production" set here
        // with "test" stored gives false.
        String instance = adServerInstance != null ? adServerInstance : PreferencesManager.getAdServerInstance(context);
        // Any value other than exactly "test", null included, means the production ad units.
        return AD_SERVER_TEST.equals(instance);
    }

    public static void setBcTileEnabled(Context context, String value) {
        PreferencesManager.setBcTileEnabled(context, value);
    }

    /** Whether fronts request the branded content tile. */
    public static boolean isBcTileEnabled(Context context) {
        return PreferencesManager.getBcTileEnabled(context);
    }
}
