/*
 * Jackson reads one flag from config; without it, isReset stays false.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * App rating prompt settings; with isReset, an app update lets the reader be asked again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AppReviewConfig {
    var isReset: Boolean = false
}
