/*
 * Declares the front recommendation settings: a master switch and its groupings.
 */
package com.alravik.android.news.entities

/**
 * Taboola recommendation units on fronts; each grouping says where its units go.
 */
interface TaboolaFrontsConfig {
    var enabled: Boolean
    var groupings: List<TaboolaItemConfig>
}
