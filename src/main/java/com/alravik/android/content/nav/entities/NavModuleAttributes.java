/*
 * Holds the optional per-module settings read from a module's "attributes" object. Each getter
 * returns the JSON value as it is, or null when the key was absent. It is Serializable with a
 * fixed serialVersionUID, so it can travel inside a serialized NavModule.
 */
package com.alravik.android.content.nav.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra settings of a nav module: feed URL suffixes per device and a shortcut's target module.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavModuleAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("feedUrlSuffixPhone")
    private String feedUrlSuffixPhone;
    @JsonProperty("feedUrlSuffixTablet")
    private String feedUrlSuffixTablet;
    @JsonProperty("shortcutTarget")
    private String shortcutTarget;

    public String getFeedUrlSuffixPhone() {
        return feedUrlSuffixPhone;
    }

    public String getFeedUrlSuffixTablet() {
        return feedUrlSuffixTablet;
    }

    public String getShortcutTarget() {
        return shortcutTarget;
    }
}
