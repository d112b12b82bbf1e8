/*
 * Read-only view of one node in the navigation tree, with a type enum that tells node kinds apart.
 * Each node reaches its parent and its children, and the search methods reach down through its
 * subtree. NavModuleImpl is the implementation that the nav config is read into.
 */
package com.alravik.android.content.nav.entities;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the app's navigation: a section front, a folder of sections, an index of videos or
 * galleries, a promo or shortcut. Folders hold children; every module but the top ones has a parent.
 */
public interface NavModule extends Serializable {

    enum NavType {
        HEADLINES,
        FOLDER,
        LOCAL,
        VIDEOINDEX,
        VRVIDEOINDEX,
        PHOTOGALLERYINDEX,
        TAGGALLERYINDEX,
        USATFEATURE,
        SHORTCUT,
        PROMO,
        INLINEPROMO,
        AR,
        SCORES,
        COACHESPOLL,
        WEATHER,
        CROSSWORDS,
        SUDOKU,
        UNKNOWN;

        /**
         * Reads a type name in any case; an unknown one gives UNKNOWN.
         */
        public static NavType fromString(String name) {
            // A linear scan of values() that ignores case, so "folder" gives FOLDER; a null name
            // matches nothing and also gives UNKNOWN.
            for (NavType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    String getId();

    String getName();

    String getDisplayName();

    String getUrl();

    NavType getNavigationType();

    String getAnalyticsTrackingName();

    /** When the module's front was last loaded (ms since the epoch), 0 before the first load. */
    long getLastUpdatedTime();

    String getContentType();

    List<String> getTags();

    NavModuleAttributes getAttributes();

    boolean isFree();

    /**
     * The tag whose galleries a gallery index module shows.
     */
    String getGalleryId();

    /**
     * Null for a top module.
     */
    NavModule getParent();

    List<NavModule> getChildren();

    /**
     * This module or the first headlines module among its descendants.
     */
    NavModule getTopHeadlines();

    /**
     * The descendant of this module with the given name, or null.
     */
    NavModule getModuleByName(String name);
}
