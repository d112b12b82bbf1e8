/*
 * Converts a loosely typed raw configuration, expected to be a map, into a local content match
 * config. Only the keys "enabled", "tag_siteCode" and "siteCode_display" are read, and any other
 * keys are ignored. The parsed maps are applied only when "enabled" is true, so a null input or a
 * disabled flag yields the default: disabled, with empty maps.
 */
package com.alravik.android.news.dig_deeper.config

import kotlin.jvm.JvmStatic

/**
 * The defaults describe a disabled feature with no mappings; the properties are vars so transform
 * can fill them in after construction.
 */
class LocalContentMatchConfigImpl(
    override var isEnabled: Boolean = false,
    override var topicIdSiteCode: Map<String, String> = mutableMapOf(),
    override var siteCodeDisplay: Map<String, String> = mutableMapOf()
) : LocalContentMatchConfig {

    companion object {
        @JvmStatic
        fun transform(raw: Any?): LocalContentMatchConfig {
            val cfg = LocalContentMatchConfigImpl()
            raw?.let { rawConfig ->
                val config = rawConfig as Map<*, *>
                var enabled = false
                val localTopicContent = mutableMapOf<String, String>()
                val siteCodeDisplay = mutableMapOf<String, String>()
                for ((key, value) in config.entries) {
                    when (key) {
                        "enabled" -> {
                            enabled = value as Boolean
                        }
                        "tag_siteCode" -> {
                            (value as Map<*, *>).entries.forEach {
                                // Any non-String key or value in a nested map throws and aborts
                                // the whole transform.
                                val tag = (it.key) as String
                                val code = (it.value) as String
                                localTopicContent[tag] = code
                            }
                        }
                        "siteCode_display" -> {
                            (value as Map<*, *>).entries.forEach {
                                val code = (it.key) as String
                                val displayName = (it.value) as String
                                siteCodeDisplay[code] = displayName
                            }
                        }
                    }
                }
                // For example, {"enabled": false, "tag_siteCode": {"t1": "sc"}} parses the mapping
                // and then discards it, so getConfig returns null for every article.
                if (enabled) {
                    cfg.isEnabled = true
                    cfg.topicIdSiteCode = localTopicContent
                    cfg.siteCodeDisplay = siteCodeDisplay
                }
            }
            return cfg
        }
    }

}
