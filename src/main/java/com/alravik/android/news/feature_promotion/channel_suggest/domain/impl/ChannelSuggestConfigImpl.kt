/*
 * Holds the channel suggestion settings and builds them from an untyped map of config values.
 * transform starts from the defaults (disabled, trigger 1, no channels) and overwrites them only
 * when raw is non-null. Each field except the channel section is cast without a fallback, so a
 * missing or mistyped key throws.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.domain.impl

import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.ChannelSuggestConfig
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.SingleChannelConfig

import kotlin.jvm.JvmStatic

class ChannelSuggestConfigImpl(
    override var isEnabled: Boolean = false,
    override var consumptionTrigger: Int = 1,
    override var channels: Map<String, SingleChannelConfig> = emptyMap()
) : ChannelSuggestConfig {

    companion object {
        @JvmStatic
        fun transform(raw: Any?): ChannelSuggestConfig {
            val config = ChannelSuggestConfigImpl()
            if (raw != null) {
                raw as Map<*, *>
                config.isEnabled = raw["enabled"] as Boolean
                config.consumptionTrigger = raw["consumptionTrigger"] as Int

                // Channels keyed by section; entries without a section are dropped
                config.channels = (raw["channels"] as List<*>)
                    .filterNotNull()
                    .map {
                        it as Map<*, *>
                        // internalName fills channelId. ssts_section is the only key that may be
                        // absent or non-string, and in that case it becomes blank. If two entries
                        // share a section, associateBy keeps the later one.
                        SingleChannelConfigImpl(
                            it["title"] as String,
                            it["body"] as String,
                            it["channelLabel"] as String,
                            it["percentThreshold"] as Int,
                            it["internalName"] as String,
                            it["backgroundColor"] as String,
                            it["ssts_section"] as? String ?: "",
                            it["prefKey"] as String
                        )
                    }
                    .filter { it.section.isNotBlank() }
                    .associateBy { it.section }
            }
            return config
        }
    }
}
