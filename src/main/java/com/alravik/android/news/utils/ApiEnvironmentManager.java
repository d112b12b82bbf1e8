package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.BuildConfig;

/**
 * Which API environment the app talks to: production, unless the build allows stage feeds and the
 * API environment setting (a list preference of the settings screen) holds "staging".
 */
public class ApiEnvironmentManager {

    public static final String API_ENVIRONMENT_KEY = "Preferences.API_ENVIRONMENT";
    public static final String PRODUCTION = "production";
    public static final String STAGING = "staging";

    private ApiEnvironmentManager() {
        throw new AssertionError();
    }

    public static boolean isProduction(Context context) {
        return !BuildConfig.ALLOW_STAGE_FEEDS
                || !STAGING.equals(PreferencesSynchKeeper.getStringPreference(context, API_ENVIRONMENT_KEY, PRODUCTION));
    }
}
