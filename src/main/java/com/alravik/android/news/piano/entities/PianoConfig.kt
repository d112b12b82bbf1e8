package com.alravik.android.news.piano.entities

/** The app config's Piano settings: fronts, article ("content") and meter templates. */
interface PianoConfig {
    val enabled: Boolean
    val fronts: InlineTemplateConfig
    val content: InlineTemplateConfig
    val meter: InlineTemplateConfig
}
