/*
 * setMostRecentSection stores the opened front's section, module and title in synced preferences
 * and republishes the shortcut when the stored flag allows. initShortcuts stores that flag and
 * either publishes from the stored values or removes the dynamic shortcuts. publishRecentSection
 * builds the shortcut only from what is stored, so it works the same whichever caller runs first.
 * rearrangeModuleList is separate and only filters the section list.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home-screen shortcut to the section front read last: every front opened records itself, and
 * while the app config enables shortcuts the launcher offers it (it opens the front through the
 * section and module extras of the navigation screen).
 */
public class SectionUtils {

    /**
     * The three RECENT keys are written together by setMostRecentSection and read back by
     * publishRecentSection.
     */
    private static final String RECENT_SECTION = "Preferences.RECENT_SECTION";
    private static final String RECENT_MODULE = "Preferences.RECENT_MODULE";
    private static final String RECENT_TITLE = "Preferences.RECENT_TITLE";
    /**
     * The config flag is stored so that setMostRecentSection can check it later; it reads as false
     * until initShortcuts has run.
     */
    private static final String SHORTCUTS_ENABLED = "Preferences.HOME_SCREEN_SHORTCUTS_ENABLED";
    /**
     * A fixed id means every publish replaces the one shortcut instead of adding another.
     */
    private static final String SHORTCUT_ID = "recent_section";
    /**
     * Named by string and resolved inside the app's own package through setClassName.
     */
    private static final String NAVIGATION_ACTIVITY = "com.alravik.android.news.ui.activity.ActivityNavigation";

    private SectionUtils() {
    }

    /**
     * Turns the shortcut on or off as the app config says.
     */
    public static void initShortcuts(Context context, boolean enabled) {
        PreferencesSynchKeeper.setBooleanPreference(context, SHORTCUTS_ENABLED, enabled);
        if (enabled) {
            // If no front has been recorded yet, publishing does nothing.
            publishRecentSection(context);
        } else {
            // This removes every dynamic shortcut of the app. The recorded front stays stored, so
            // enabling shortcuts again brings the shortcut back.
            ShortcutManagerCompat.removeAllDynamicShortcuts(context);
        }
    }

    /**
     * Records the front just opened (its section is its parent, if it has one).
     */
    public static void setMostRecentSection(Context context, NavModule module) {
        if (module == null) {
            return;
        }
        // A module "nba" under "sports" stores section "sports" and module "nba"; a top-level
        // module stores its own name as both.
        NavModule section = module.getParent() != null ? module.getParent() : module;
        PreferencesSynchKeeper.setStringPreference(context, RECENT_SECTION, section.getName());
        PreferencesSynchKeeper.setStringPreference(context, RECENT_MODULE, module.getName());
        PreferencesSynchKeeper.setStringPreference(context, RECENT_TITLE, module.getDisplayName());
        // Defaults to false, so fronts opened before initShortcuts are recorded but not published.
        if (PreferencesSynchKeeper.getBooleanPreference(context, SHORTCUTS_ENABLED, false)) {
            publishRecentSection(context);
        }
    }

    private static void publishRecentSection(Context context) {
        String section = PreferencesSynchKeeper.getStringPreference(context, RECENT_SECTION, null);
        String module = PreferencesSynchKeeper.getStringPreference(context, RECENT_MODULE, null);
        // Both names are needed to build the intent extras.
        if (section == null || module == null) {
            return;
        }
        String title = PreferencesSynchKeeper.getStringPreference(context, RECENT_TITLE, null);
        // An empty or missing display name falls back to the module name as the label.
        if (title == null || title.isEmpty()) {
            title = module;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setClassName(context, NAVIGATION_ACTIVITY)
                .putExtra(StringTags.SECTION, section)
                .putExtra(StringTags.MODULE, module);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_logo_compact))
                .setIntent(intent)
                .build();
        // With the same id, this updates the existing shortcut rather than adding a second one.
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }

    /**
     * The top-level sections in the order the sections screen lists them: every module of the nav
     * structure, without the local section when the app config hides it. Tablets list the same
     * sections (the flag is kept for the callers' sake).
     */
    public static List<NavModule> rearrangeModuleList(List<NavModule> modules, boolean isTablet, boolean hideLocalSection) {
        // Always a new list, never null, and the list passed in is not changed.
        List<NavModule> arranged = new ArrayList<>();
        if (modules == null) {
            return arranged;
        }
        for (NavModule module : modules) {
            // Only local modules are dropped; all other modules keep their order.
            if (hideLocalSection && module.getNavigationType() == NavModule.NavType.LOCAL) {
                continue;
            }
            arranged.add(module);
        }
        return arranged;
    }
}
