/*
 * Describes one channel's suggestion. SuggestSnackbar shows its texts and colour, records its
 * section as suggested, and turns on the preference named by prefKey.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.domain.entities

/**
 * The suggestion of one channel: its texts, the share of reads of its section that triggers it,
 * and the preference key that records the reader's choice.
 */
interface SingleChannelConfig {
    val title: String
    val body: String
    val channelLabel: String
    val percentThreshold: Int
    val channelId: String
    val backgroundColor: String
    val section: String
    val prefKey: String
}
