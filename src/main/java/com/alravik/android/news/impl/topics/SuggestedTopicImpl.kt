package com.alravik.android.news.impl.topics

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.news.entities.topics.SuggestedTopic

/**
 * Suggested topic read from app config, for example {"id": "sports", "displayName": "Sports"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SuggestedTopicImpl : SuggestedTopic {
    override var id: String = ""
    override var displayName: String = ""
    override var hat: String? = null
}
