/*
 * Binds one local news site from the local properties JSON through its annotated private fields,
 * exposing them through read-only getters. Fields missing from the JSON keep their defaults: empty
 * strings for the site code and name, zero for the numbers. Equality and hash code both use only
 * the site code, so sets and maps treat two entries with the same code as one.
 */
package com.alravik.android.news.entities.appconfig;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A local news site (publication) of the local properties config: its codes, its own app, and
 * where it is and how far its readership reaches. Two properties are equal when their site codes
 * are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalProperty {

    @JsonProperty("siteCode")
    private String siteCode = "";
    /** The numeric id older app versions stored for a selected publication. */
    @JsonProperty("siteId")
    private int siteId;
    @JsonProperty("publicationName")
    private String publicationName = "";
    /** Package name of the site's own app, or null. */
    @JsonProperty("appId")
    private String appId;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    /** Weight of the site among sites farther away than the local content radius. */
    @JsonProperty("influence")
    private double influence;
    @JsonProperty("reach")
    private int reach;

    public String getSiteCode() {
        return siteCode;
    }

    /**
     * Returns the siteId field.
     */
    public int getSitedId() {
        return siteId;
    }

    public String getPublicationName() {
        return publicationName;
    }

    public String getAppId() {
        return appId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getInfluence() {
        return influence;
    }

    public int getReach() {
        return reach;
    }

    @Override
    public boolean equals(Object other) {
        // Compares site codes exactly, case included, unlike the case-blind lookup in
        // LocalPropertiesConfiguration; for example "ABC" and "abc" are not equal here.
        return other instanceof LocalProperty && siteCode.equals(((LocalProperty) other).siteCode);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal properties hash alike.
        return siteCode.hashCode();
    }
}
