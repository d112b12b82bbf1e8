/*
 * Describes the channel suggestion settings: whether suggesting is on, the read count that
 * triggers it, and each section's channel.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.domain.entities

/**
 * Channel suggestion prompt: once a reader has read consumptionTrigger articles, a channel of a
 * section they read a lot is suggested. channels is keyed by section.
 */
interface ChannelSuggestConfig {
    val isEnabled: Boolean
    val consumptionTrigger: Int
    val channels: Map<String, SingleChannelConfig>
}
