package com.alravik.android.news.personalization

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.entities.topics.FollowedTopic

/**
 * Personalize Module config model object for personalized modules
 */
data class PersonalizeModuleConfig(
        val title: String = "",
        val url: String? = null,
        val closeable: Boolean = true,
        val analyticsTag: String = " ",
        val topic: FollowedTopic? = null,
        val searchTemplate: String? = null,
        val searchParameters: SearchParameters? = null,
        val contentType: Content.ContentType = Content.ContentType.TEXT
)
