/*
 * Keeps the process-wide local properties config in a static field guarded by the class lock, with
 * a JSON copy in the app's files directory as fallback. getLocalPropsConfig fills the field lazily
 * from that copy, and setRemoteConfig replaces it and rewrites the copy. A missing or unreadable
 * copy yields a shared empty instance that is not cached, so each later call reads the file again
 * until a remote document arrives. Instances are bound by Jackson, and getLocalPropertyBySiteCode
 * searches the bound list.
 */
package com.alravik.android.news.entities.appconfig;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * The local properties config: the local news sites the reader can pick from. Loaded like the
 * app configuration: the config loader sets the remote document ({@link #setRemoteConfig}),
 * which is saved; until then the saved copy is read, and with none the list is empty.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalPropertiesConfiguration {

    private static final String TAG = "LocalPropertiesConfig";
    private static final String FILE_NAME = "local_props_config.json";

    /**
     * Unknown keys are tolerated here as well as through the class annotation, so both the remote
     * map and the saved file may carry extra fields.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Returned whenever nothing is loaded, so callers never get null.
     */
    private static final LocalPropertiesConfiguration EMPTY_CONFIG = new LocalPropertiesConfiguration();

    /**
     * Null until a saved copy has been read or a remote document set; written only while holding
     * the class lock.
     */
    private static LocalPropertiesConfiguration localPropsConfig;

    /**
     * The current config, else the saved copy, else an empty one (the copy is tried again on the
     * next call).
     */
    public static synchronized LocalPropertiesConfiguration getLocalPropsConfig(Context context) {
        // A null context skips the file and gives the empty config without caching anything.
        if (localPropsConfig == null && context != null) {
            localPropsConfig = readSavedCopy(context);
        }
        // When readSavedCopy returned null the field stays null, which is why the next call tries
        // the file again.
        return localPropsConfig != null ? localPropsConfig : EMPTY_CONFIG;
    }

    /**
     * Makes the remote document current and saves it.
     *
     * @throws IllegalArgumentException when the document does not map to a config; the current
     *                                  one and the saved copy are then kept
     */
    public static LocalPropertiesConfiguration setRemoteConfig(Context context, Map<String, ?> json) {
        // Mapping comes first, so a document that fails to map throws before anything is written
        // or replaced.
        LocalPropertiesConfiguration config = MAPPER.convertValue(json, LocalPropertiesConfiguration.class);
        try {
            // The raw map is saved rather than the mapped object, so keys this class ignores are
            // kept in the file; a failed write is only logged and the new config still becomes
            // current.
            MAPPER.writeValue(new File(getFileName(context)), json);
        } catch (IOException e) {
            Log.d(TAG, "Failed to save local properties config", e);
        }
        // The assignment takes the same lock as getLocalPropsConfig so readers see either the old
        // or the new config.
        synchronized (LocalPropertiesConfiguration.class) {
            localPropsConfig = config;
        }
        return config;
    }

    public static String getFileName(Context context) {
        return new File(context.getFilesDir(), FILE_NAME).getPath();
    }

    private static LocalPropertiesConfiguration readSavedCopy(Context context) {
        File file = new File(getFileName(context));
        // No saved copy is not an error: null tells the caller to fall back to the empty config.
        if (!file.exists()) {
            return null;
        }
        try {
            return MAPPER.readValue(file, LocalPropertiesConfiguration.class);
        } catch (IOException e) {
            Log.d(TAG, "Saved local properties config unreadable, deleting it", e);
            // An unreadable copy is deleted so it is not parsed again; if deletion fails the same
            // parse error recurs on later calls.
            if (!file.delete()) {
                Log.d(TAG, "Failed to delete saved local properties config");
            }
            return null;
        }
    }

    /**
     * Defaults to an empty list, so a document without localProperties maps to a config with no
     * sites.
     */
    @JsonProperty("localProperties")
    private List<LocalProperty> localProperties = new ArrayList<>();

    public List<LocalProperty> getLocalProperties() {
        return localProperties;
    }

    /** The property with this site code, compared without regard to case, or null. */
    public LocalProperty getLocalPropertyBySiteCode(String siteCode) {
        // Returns the first match in list order; a null siteCode matches nothing and gives null.
        for (LocalProperty property : localProperties) {
            if (property.getSiteCode().equalsIgnoreCase(siteCode)) {
                return property;
            }
        }
        return null;
    }
}
