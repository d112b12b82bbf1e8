/*
 * Holds the ad-free prompt settings that Jackson reads from app config. The two flags sit in
 * private fields reached through arePromptsEnabled and resetOnUpgrade. The three nested sections
 * start as empty instances, so a section left out gives empty texts rather than null.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.news.entities.AdFreeToastConfig

/**
 * Prompts that offer the ad-free subscription: the inline front module, the secondary toast and
 * the hide-ad dialog, read from "adFreePromptConfig" in app config.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AdFreePromptConfig {
    /**
     * Both flags default to false when their keys are absent.
     */
    @JsonProperty("promptsEnabled")
    private var promptsEnabled: Boolean = false
    @JsonProperty("resetOnUpgrade")
    private var resetOnUpgrade: Boolean = false

    var adFreeInlineConfig = AdFreeInlineConfig()
    var secondaryAdFreeToastConfig = AdFreeToastConfig()
    /**
     * The JSON key hideAdDialogConfig maps to this property, whose name differs.
     */
    @JsonProperty("hideAdDialogConfig")
    var hideAdDialogConfigImpl = HideAdDialogConfig()

    fun arePromptsEnabled(): Boolean = promptsEnabled

    /** Whether an app update clears the prompt counters, so prompts start over. */
    fun resetOnUpgrade(): Boolean = resetOnUpgrade

    /** Texts of the inline module; tablets show the long ones, phones the short ones. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class AdFreeInlineConfig {
        /**
         * All texts start empty and stay so for keys the config leaves out.
         */
        var longTitle: String = ""
        var shortTitle: String = ""
        var longDescription: String = ""
        var shortDescription: String = ""
        var longButtonText: String = ""
        var shortButtonText: String = ""
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class HideAdDialogConfig {
        var dialogTitle: String = ""
        var dialogDescription: String = ""
        var dialogBullets: String = ""
        var priceOverrideText: String = ""
        var dialogPositiveButtonText: String = ""
        var dialogSubText: String = ""
    }
}
