/*
 * Reads the navigation config and then turns its nested JSON lists into a linked tree: transform()
 * runs after parsing, rejects an empty config and sets every module's parent. Lookups walk the
 * whole tree in pre-order through everyModule(), while getModules and getAllModules return only
 * the top level, as fresh copies.
 */
package com.alravik.android.content.nav.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.nav.impl.NavModuleImpl;
import com.alravik.android.exceptions.InvalidEntityException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's navigation config: {"modules":[{"name":..,"displayName":..,"type":..,"children":[..]}]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Navigation implements Serializable, Transformable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("modules")
    private List<NavModuleImpl> modules = new ArrayList<>();

    @Override
    public void transform() throws InvalidEntityException {
        // Through Parser, this makes a config without modules read as null instead of as an empty
        // Navigation.
        if (modules == null || modules.isEmpty()) {
            throw new InvalidEntityException("No nav modules");
        }
        for (NavModuleImpl module : modules) {
            // Top modules get a null parent; linkChildren then sets the parents all the way down.
            module.linkChildren(null);
        }
    }

    /**
     * The top modules, in order.
     */
    public List<NavModule> getModules() {
        // A copy, so a caller can change the returned list but not the config's own list.
        return new ArrayList<NavModule>(modules);
    }

    public void setModules(List<NavModuleImpl> modules) {
        // Parents are not linked here; only transform() links them.
        this.modules = modules;
    }

    /**
     * The sections: the top modules, in order (a folder's children are reached through it).
     */
    @JsonIgnore
    public List<NavModule> getAllModules() {
        return getModules();
    }

    /**
     * Every module, each before its children.
     */
    private List<NavModule> everyModule() {
        List<NavModule> all = new ArrayList<>();
        for (NavModuleImpl module : modules) {
            // collect adds a module before its children, so a parent always comes before its
            // descendants.
            module.collect(all);
        }
        return all;
    }

    public NavModule getModuleByName(String name) {
        for (NavModule module : everyModule()) {
            // Matching ignores case, and the first match in pre-order wins, so a top module comes
            // before a child with the same name.
            if (module.getName() != null && module.getName().equalsIgnoreCase(name)) {
                return module;
            }
        }
        return null;
    }

    public List<NavModule> getModulesByType(NavModule.NavType type) {
        List<NavModule> result = new ArrayList<>();
        for (NavModule module : everyModule()) {
            // Matching uses the parsed type, so every module with an unknown type name matches
            // UNKNOWN.
            if (module.getNavigationType() == type) {
                result.add(module);
            }
        }
        return result;
    }
}
