/*
 * Rebuilds, on every call, a map from preference key to AlertTag out of the current app
 * configuration; the lookup methods read that fresh map, so they follow configuration changes
 * without caching.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The push alert categories of the app configuration, by the preference key their switch is kept
 * under, in the configuration's order.
 */
public class AlertTagsManager {

    private AlertTagsManager() {
        throw new AssertionError();
    }

    public static Map<String, AlertTag> getAllAlertTags(Context context) {
        return getAllAlertTags(ApplicationConfiguration.getAppConfig(context));
    }

    public static Map<String, AlertTag> getAllAlertTags(ApplicationConfiguration appConfig) {
        // LinkedHashMap keeps the configuration's order. A repeated key keeps its first position
        // but takes the later tag, so tags A(k1), B(k2), C(k1) give k1→C, k2→B.
        Map<String, AlertTag> tags = new LinkedHashMap<>();
        for (AlertTag tag : appConfig.getAlertTags()) {
            tags.put(tag.getPrefKey(), tag);
        }
        return tags;
    }

    public static boolean isAlertPrefKey(String key, Context context) {
        // A null key answers false before any map is built.
        return key != null && getAllAlertTags(context).containsKey(key);
    }

    public static AlertTag getAlertTagByPrefKey(String key, Context context) {
        // A key that is not an alert key gives null.
        return getAllAlertTags(context).get(key);
    }
}
