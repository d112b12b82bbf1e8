/*
 * Declares the fields of one push alert segment; the app config's segmentPriority list holds these
 * in priority order.
 */
package com.alravik.android.news.entities

/**
 * A news segment of push alerts, in priority order in the app config: its display label, and
 * whether alerts of the segment carry that label as a hat.
 */
interface NewsSegment {
    var display: String
    var segment: String
    var notification_channel: String
    var notification_hat_enabled: Boolean
}
