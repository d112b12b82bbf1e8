/*
 * Assembles the top-level Piano setting from a map and passes each of its three nested sections to
 * InlineTemplateConfiguration.fromConfig.
 */
package com.alravik.android.news.piano.impl

import com.alravik.android.news.piano.entities.InlineTemplateConfig
import com.alravik.android.news.piano.entities.PianoConfig

class PianoConfiguration(override val enabled: Boolean,
                         override val fronts: InlineTemplateConfig,
                         override val content: InlineTemplateConfig,
                         override val meter: InlineTemplateConfig): PianoConfig {
    companion object {
        @JvmStatic
        fun fromConfig(temp: Map<String, Any?>?): PianoConfiguration = temp?.let {
            PianoConfiguration(
                    enabled = it["enabled"] == true,
                    fronts = InlineTemplateConfiguration.fromConfig(it["fronts"]),
                    content = InlineTemplateConfiguration.fromConfig(it["article"]),
                    meter = InlineTemplateConfiguration.fromConfig(it["meter"])
            )
        } ?: PianoConfiguration(
                enabled = false,
                fronts = InlineTemplateConfiguration(0, 0, false, ""),
                content = InlineTemplateConfiguration(0, 0, false, ""),
                meter = InlineTemplateConfiguration(0, 0, false, ""))
    }
}
