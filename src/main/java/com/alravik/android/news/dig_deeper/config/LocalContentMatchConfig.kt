/*
 * Declares only the switch and the two lookup maps; the second map is keyed by the site codes that
 * the first one yields.
 */
package com.alravik.android.news.dig_deeper.config

/**
 * Local content match: articles whose primary topic id is in topicIdSiteCode get a module of
 * stories from that local site; siteCodeDisplay names each site.
 */
interface LocalContentMatchConfig {
    val isEnabled: Boolean
    val topicIdSiteCode: Map<String, String>
    val siteCodeDisplay: Map<String, String>
}
