/*
 * Jackson holder that ignores unknown keys; when fields are absent it stays disabled with no
 * conditions, so a consumer finds neither a rate nor a survey entry.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * When to ask the reader to rate the app or answer the feedback survey. conditions holds one
 * entry of type "rate" and one of type "survey".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EnhancedFeedbackConfig {
    var isEnabled: Boolean = false
    var conditions: List<Condition> = emptyList()

    /**
     * A prompt is due after launches launches and days days since install; the override
     * thresholds apply once the reader has completed feedback.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Condition {
        // Empty by default, so a condition with no type matches neither rate nor survey.
        var type: String = ""
        var launches: Int = 0
        var days: Int = 0
        var overrideLaunches: Int = 0
        var overrideDays: Int = 0
    }
}
