/*
 * Resolves the API environment from a build flag and a stored preference, then looks that name up
 * in the app configuration. isProduction makes the single decision, and getApiEnvironment turns it
 * into an Environment object that is never null.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.impl.appconfig.EnvironmentImpl;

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
        // Builds without stage feeds never read the preference. Otherwise only the exact,
        // case-sensitive value staging switches away. An absent preference reads as production,
        // and any other value, such as Staging, also counts as production.
        return !BuildConfig.ALLOW_STAGE_FEEDS
                || !STAGING.equals(PreferencesSynchKeeper.getStringPreference(context, API_ENVIRONMENT_KEY, PRODUCTION));
    }

    /**
     * The environment in use as the app configuration describes it (its day-gallery tag mapping);
     * one the configuration does not name has no mapping.
     */
    public static Environment getApiEnvironment(Context context) {
        String name = isProduction(context) ? PRODUCTION : STAGING;
        Environment configured = ApplicationConfiguration.getAppConfig(context).getEnvironment(name);
        if (configured != null) {
            return configured;
        }
        // The fallback carries only the name, so callers get an Environment even when the
        // configuration lists none under it.
        EnvironmentImpl environment = new EnvironmentImpl();
        environment.setName(name);
        return environment;
    }
}
