/*
 * Filters a Navigation in place. One filter tests every top-level module, and kept modules have
 * their children pruned by that same filter. The kept list then replaces the navigation's modules,
 * and the object passed in is the one returned. A config left with no module is rejected with
 * InvalidEntityException.
 */
package com.alravik.android.news.utils;

import com.alravik.android.content.Transformer;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Shapes the navigation config for the app's screens: leaves out modules of a type the app has no
 * screen for (no ModuleTypeEnum of that name) and shortcuts whose target is not in the config.
 */
public class NavigationTransformer implements Transformer<Navigation, Navigation> {

    @Override
    public Navigation transform(final Navigation navigation) throws InvalidEntityException {
        NavModuleImpl.ModuleFilter filter = new NavModuleImpl.ModuleFilter() {
            @Override
            public boolean keep(NavModule module) {
                if (!isKnownType(module.getNavigationType())) {
                    return false;
                }
                // A module of known type that is not a shortcut passes. A shortcut also needs its
                // target name to resolve in the navigation as received, before setModules replaces
                // the list.
                return module.getNavigationType() != NavModule.NavType.SHORTCUT
                        || navigation.getModuleByName(module.getAttributes().getShortcutTarget()) != null;
            }
        };
        List<NavModuleImpl> kept = new ArrayList<>();
        for (NavModule module : navigation.getModules()) {
            // Children are pruned only on modules that are kept; dropped ones are left as they
            // are.
            if (filter.keep(module)) {
                ((NavModuleImpl) module).removeChildren(filter);
                kept.add((NavModuleImpl) module);
            }
        }
        if (kept.isEmpty()) {
            throw new InvalidEntityException("No navigation module the app can show");
        }
        navigation.setModules(kept);
        return navigation;
    }

    private static boolean isKnownType(NavModule.NavType type) {
        for (ModuleTypeEnum known : ModuleTypeEnum.values()) {
            // Types are matched by constant name across the two enums: a NavType named X is known
            // only if ModuleTypeEnum also has a constant named X.
            if (known.name().equals(type.name())) {
                return true;
            }
        }
        return false;
    }
}
