/*
 * Holds one node of the navigation config as read from JSON, plus the links that make the nodes a
 * tree. The parent link is not in the JSON; Navigation.transform() sets it through linkChildren
 * after parsing. Recursive helpers walk the children depth-first: collect flattens the subtree,
 * removeChildren prunes it, and getTopHeadlines and getModuleByName search it. Getters fill a
 * missing id or name from other fields and parse the type string on each call.
 */
package com.alravik.android.content.nav.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.NavModuleAttributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A nav module of the config: {"id","name","displayName","type","url","analyticsTrackingName",
 * "contentType","tags","free","attributes","children"}. The display name falls back to the name,
 * the analytics name to the name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavModuleImpl implements NavModule {
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    /**
     * Kept as the raw string and parsed by getNavigationType, so an unrecognized value is kept and
     * reads as UNKNOWN.
     */
    @JsonProperty("type")
    private String type;
    @JsonProperty("url")
    private String url;
    @JsonProperty("analyticsTrackingName")
    private String analyticsTrackingName;
    /**
     * Neither read from nor written to JSON; it stays 0 until setLastUpdatedTime is called.
     */
    @JsonIgnore
    private long lastUpdatedTime;
    @JsonProperty("contentType")
    private String contentType;
    @JsonProperty("tags")
    private List<String> tags = new ArrayList<>();
    @JsonProperty("galleryId")
    private String galleryId;
    /**
     * A module without a "free" key counts as free.
     */
    @JsonProperty("free")
    private boolean free = true;
    /**
     * A non-null default, so a module without attributes still returns an object whose getters
     * give null.
     */
    @JsonProperty("attributes")
    private NavModuleAttributes attributes = new NavModuleAttributes();
    /**
     * Starts empty, so the tree walks need no null check when the key is absent.
     */
    @JsonProperty("children")
    private List<NavModuleImpl> children = new ArrayList<>();
    /**
     * Set only by linkChildren, and ignored by Jackson, so writing a module out does not loop back
     * up the tree.
     */
    @JsonIgnore
    private NavModuleImpl parent;

    /**
     * Sets the parent of this module and, below it, of all its descendants.
     */
    public void linkChildren(NavModuleImpl parent) {
        // Example: for a top module T with a child F that holds a child S, linkChildren(null) on T
        // leaves T with no parent, gives F the parent T and gives S the parent F.
        this.parent = parent;
        for (NavModuleImpl child : children) {
            child.linkChildren(this);
        }
    }

    public void collect(List<NavModule> into) {
        // Pre-order: for T, then F, then S, the list grows in the order T, F, S.
        into.add(this);
        for (NavModuleImpl child : children) {
            child.collect(into);
        }
    }

    /**
     * Drops, at any depth, the children the filter turns down.
     */
    public void removeChildren(ModuleFilter filter) {
        // Removal goes through the iterator so the list can shrink mid-loop.
        Iterator<NavModuleImpl> iterator = children.iterator();
        while (iterator.hasNext()) {
            NavModuleImpl child = iterator.next();
            // A dropped child takes its whole subtree with it, unvisited; the filter is never
            // asked about this module itself, only about its descendants.
            if (!filter.keep(child)) {
                iterator.remove();
            } else {
                child.removeChildren(filter);
            }
        }
    }

    public interface ModuleFilter {
        boolean keep(NavModule module);
    }

    @Override
    public String getId() {
        // Falls back to the name, so a module with neither gives null.
        return id != null ? id : name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public NavType getNavigationType() {
        // Parsed again on every call, ignoring case, so "headlines" gives HEADLINES.
        return NavType.fromString(type);
    }

    @Override
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    @Override
    public String getAnalyticsTrackingName() {
        return analyticsTrackingName != null ? analyticsTrackingName : name;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public List<String> getTags() {
        // The live list, not a copy.
        return tags;
    }

    @Override
    public NavModuleAttributes getAttributes() {
        return attributes;
    }

    @Override
    public boolean isFree() {
        return free;
    }

    @Override
    public String getGalleryId() {
        return galleryId;
    }

    @Override
    @JsonIgnore
    public NavModule getParent() {
        return parent;
    }

    @Override
    public List<NavModule> getChildren() {
        // A copy typed as NavModule, so changing it leaves the tree as it was; removeChildren is
        // what prunes the tree.
        return new ArrayList<NavModule>(children);
    }

    @Override
    @JsonIgnore
    public NavModule getTopHeadlines() {
        // A pre-order search: this module first, then each child's subtree in order, so the first
        // headlines module in reading order wins.
        if (getNavigationType() == NavType.HEADLINES) {
            return this;
        }
        for (NavModuleImpl child : children) {
            NavModule headlines = child.getTopHeadlines();
            if (headlines != null) {
                return headlines;
            }
        }
        return null;
    }

    @Override
    public NavModule getModuleByName(String name) {
        // This module itself is never a match, only its descendants. Each child is checked, then
        // its subtree, before the next sibling: for children A, which holds X, and X, the X under
        // A is found first.
        for (NavModuleImpl child : children) {
            if (child.name != null && child.name.equalsIgnoreCase(name)) {
                return child;
            }
            NavModule found = child.getModuleByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
