/*
 * Declares the settings of one personalized module. ApplicationConfiguration builds each entry of
 * its personalizedModuleConfigs list through PersonalizedModuleConfigImpl.transform, so a module
 * that fails to transform fails the whole configuration.
 */
package com.alravik.android.news.entities

import com.alravik.android.content.news.articles.entities.Content

/**
 * A personalized front module ("because you read", followed topics...): what it shows, and how
 * many sessions or page views of which kind make a reader eligible for it.
 */
interface PersonalizedModuleConfig {
    var count: Int
    var pageViewType: String?
    var perSessionAttribute: String?
    var sessionCount: Int
    var sessionCountPerMonth: Int
    var type: String?
    var contentType: Content.ContentType
    var title: String
    var analyticsTag: String
    var enabled: Boolean
    var numOfResults: Int
}
