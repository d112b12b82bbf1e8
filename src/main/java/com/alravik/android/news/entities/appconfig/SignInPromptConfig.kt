/*
 * Holds the sign-in prompt's coach mark text read from JSON; the text stays empty when the config
 * leaves it out.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Sign-in prompt settings; coachMarkText is shown in the coach mark that points at sign in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SignInPromptConfig {
    var coachMarkText: String = ""
}
