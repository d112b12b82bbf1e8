/*
 * Declares mutable in-read ad settings, an on/off flag and an integer placement id.
 */
package com.alravik.android.news.entities;

/**
 * Teads in-read video ads in articles: whether they show, and the Teads placement id.
 */
public interface TeadsConfig {

    boolean isEnabled();

    void setEnabled(boolean isEnabled);

    int getPlacementId();

    void setPlacementId(int placementId);
}
