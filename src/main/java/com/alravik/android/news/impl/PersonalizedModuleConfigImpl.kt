/*
 * Carries the settings of a personalized content module, filled either by Jackson through the
 * @JsonProperty names or by transform from a loosely typed map. transform copies only keys whose
 * value is non-null, so absent keys keep the current value, at first the defaults below. It
 * changes and returns this same instance rather than a copy. A value of the wrong type comes out
 * as InvalidEntityException wrapping the ClassCastException.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.entities.PersonalizedModuleConfig

@JsonIgnoreProperties(ignoreUnknown = true)
class PersonalizedModuleConfigImpl : PersonalizedModuleConfig, Transformer<Map<String, *>, PersonalizedModuleConfig> {
    @JsonProperty("count")
    override var count: Int = 0
    @JsonProperty("pageViewType")
    override var pageViewType: String? = null
    @JsonProperty("perSessionAttribute")
    override var perSessionAttribute: String? = null
    @JsonProperty("sessionCount")
    override var sessionCount: Int = 0
    @JsonProperty("sessionCountPerMonth")
    override var sessionCountPerMonth: Int = 0
    @JsonProperty("type")
    override var type: String? = null
    @JsonProperty("contentType")
    override var contentType: Content.ContentType = Content.ContentType.TEXT
    @JsonProperty("title")
    override var title: String = ""
    @JsonProperty("analyticsTag")
    override var analyticsTag: String = " "
    @JsonProperty("enabled")
    override var enabled: Boolean = true
    @JsonProperty("numOfResults")
    override var numOfResults: Int = 20

    @Throws(InvalidEntityException::class)
    override fun transform(input: Map<String, *>): PersonalizedModuleConfigImpl {
        try {
            if (input["type"] != null) {
                type = input["type"] as String
            }
            if (input["contentType"] != null) {
                contentType = Content.ContentType.fromString(input["contentType"] as String)
            }
            if (input["pageViewType"] != null) {
                pageViewType = input["pageViewType"] as String
            }
            if (input["perSessionAttribute"] != null) {
                perSessionAttribute = input["perSessionAttribute"] as String
            }
            if (input["count"] != null) {
                // The cast needs a boxed Integer; a Long or Double in the map, such as 5L or 5.0,
                // fails here even when the number is whole, as do the other Int fields below.
                count = input["count"] as Int
            }
            if (input["sessionCount"] != null) {
                sessionCount = input["sessionCount"] as Int
            }
            if (input["sessionCountPerMonth"] != null) {
                sessionCountPerMonth = input["sessionCountPerMonth"] as Int
            }
            if (input["title"] != null) {
                title = input["title"] as String
            }
            if (input["analyticsTag"] != null) {
                analyticsTag = input["analyticsTag"] as String
            }
            if (input["enabled"] != null) {
                enabled = input["enabled"] as Boolean
            }
            if (input["numOfResults"] != null) {
                numOfResults = input["numOfResults"] as Int
            }
            return this
        } catch (e: ClassCastException) {
            throw InvalidEntityException("Element is wrong type", e)
        }
    }
}
