/*
 * Jackson fills one entry from config; an absent section stays empty and an absent time stays 0.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Auto refresh time, in minutes, of the front named section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FrontsAutoRefresh {
    var section: String = ""
    var refreshTime: Int = 0
}
