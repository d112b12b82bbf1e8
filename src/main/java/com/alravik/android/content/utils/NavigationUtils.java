/*
 * Loads the navigation config in steps. It parses the downloaded file when one can be read, or
 * else the bundled raw resource. It then drops modules this device cannot show and finally passes
 * the result through an optional transformer. Two static settings, AR support and a URL checker,
 * steer the filter and are read at the moment readNavigation runs, so they must be set before it.
 * getFirstNavSectionHeadlines builds on readNavigation to reach the headlines of the front the app
 * opens with.
 */
package com.alravik.android.content.utils;

import android.content.Context;

import com.alravik.android.content.Parser;
import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the navigation config: the copy last downloaded when there is a readable one, else the
 * bundled resource. AR modules are left out on devices without AR, and promo or shortcut modules
 * whose URL the app cannot display are left out too.
 */
public class NavigationUtils {

    /**
     * Lets the app decide whether a module's URL can be opened.
     */
    public interface NavModuleUrlChecker {
        boolean canDisplay(String url);
    }

    /**
     * Static and false until setARSupported is called, so AR modules are dropped by default.
     */
    private static boolean arSupported;
    /**
     * Null until setNavModuleUrlChecker is called, and while it is null, promo and shortcut
     * modules are kept whatever their URL.
     */
    private static NavModuleUrlChecker urlChecker;

    private NavigationUtils() {}

    public static void setARSupported(boolean supported) {
        arSupported = supported;
    }

    public static void setNavModuleUrlChecker(NavModuleUrlChecker checker) {
        urlChecker = checker;
    }

    public static Navigation readNavigation(Context context, int resourceId, Transformer<Navigation, Navigation> transformer) {
        Navigation navigation = null;
        // The downloaded copy wins over the bundled one. If it fails to parse, the error is only
        // logged, navigation stays null, and the read falls through to the resource.
        File local = new File(NewsContent.getNavConfigFileName());
        if (local.exists() && local.canRead()) {
            try {
                navigation = Parser.getObjectMapper().readValue(local, Navigation.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached both when there is no readable local file and when parsing it threw. Only a
        // failure here makes the whole read return null.
        if (navigation == null) {
            // Try-with-resources closes the raw resource stream whether parsing succeeds or
            // throws.
            try (InputStream stream = context.getResources().openRawResource(resourceId)) {
                navigation = Parser.getObjectMapper().readValue(stream, Navigation.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Filtering runs before the transformer, so the transformer only sees modules this device
        // can show.
        filter(navigation);
        // With no transformer, the filtered config is returned as is. A transformer that throws
        // InvalidEntityException makes the read return null, not the untransformed config.
        if (transformer != null) {
            try {
                navigation = transformer.transform(navigation);
            } catch (InvalidEntityException e) {
                e.printStackTrace();
                return null;
            }
        }
        return navigation;
    }

    private static void filter(Navigation navigation) {
        NavModuleImpl.ModuleFilter filter = new NavModuleImpl.ModuleFilter() {
            @Override
            public boolean keep(NavModule module) {
                NavModule.NavType type = module.getNavigationType();
                // AR modules depend only on the device flag and never reach the URL check.
                if (type == NavModule.NavType.AR) {
                    return arSupported;
                }
                boolean linked = type == NavModule.NavType.PROMO || type == NavModule.NavType.INLINEPROMO
                        || type == NavModule.NavType.SHORTCUT;
                // A linked module is dropped only when it has a URL, a checker is set, and the
                // checker refuses that URL. For example, a promo with a null URL is kept, and so
                // is every module type other than promo, inline promo and shortcut.
                return !linked || module.getUrl() == null || urlChecker == null || urlChecker.canDisplay(module.getUrl());
            }
        };
        // Kept modules go into a new list instead of being removed while iterating. The list is
        // typed NavModuleImpl, so every top module must be a NavModuleImpl or the cast throws.
        List<NavModuleImpl> kept = new ArrayList<>();
        for (NavModule module : navigation.getModules()) {
            // Each kept module also has its children filtered with the same rule, so nested AR or
            // refused promo modules go too.
            if (filter.keep(module)) {
                ((NavModuleImpl) module).removeChildren(filter);
                kept.add((NavModuleImpl) module);
            }
        }
        // Replaces the module list, so the order of the kept modules is the order they had in the
        // config.
        navigation.setModules(kept);
    }

    /**
     * The headlines module of the first top module (the front the app opens with).
     */
    public static NavModule getFirstNavSectionHeadlines(Context context, int resourceId, Transformer<Navigation, Navigation> transformer) {
        Navigation navigation = readNavigation(context, resourceId, transformer);
        // Returns null both when the read failed and when no top module survived the filter.
        if (navigation == null || navigation.getModules().isEmpty()) {
            return null;
        }
        return navigation.getModules().get(0).getTopHeadlines();
    }
}
