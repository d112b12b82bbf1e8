/*
 * Holds the featured-topics settings that Jackson reads from app config JSON, skipping keys it
 * doesn't know. Plain text values bind straight to public properties, while the topic lists, title
 * and message go through annotated setters into private fields that getters expose. The setters
 * take the concrete SuggestedTopicImpl list so Jackson has a concrete element type to build, and
 * the getters hand it back as the SuggestedTopic interface. A key missing from the JSON leaves its
 * default: empty, or the built-in prompt for the message.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.impl.topics.SuggestedTopicImpl

/**
 * Featured topics settings read from app config.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FeaturedTopicsConfig {
    @JsonProperty("featuredTopicsTag")
    var featuredTopicsTag = ""
    @JsonProperty("featuredTopicsSeeAllText")
    var featuredTopicsSeeAllText = ""
    @JsonProperty("featuredTopicsAddTopicsText")
    var featuredTopicsAddTopicsText = ""
    /**
     * Starts as an empty list, so a config without this key gives callers an empty list, not null.
     */
    private var featuredTopics: List<SuggestedTopic> = ArrayList()
    private var moreFeaturedTopics: List<SuggestedTopic> = ArrayList()
    private var featuredAdditionalTopics: List<SuggestedTopic> = ArrayList()
    private var featuredTrendingTopics: List<SuggestedTopic> = ArrayList()
    private var featuredTopicTitle = ""
    /**
     * Kept unless the JSON has featuredTopicsMessage; any value there, even an empty string,
     * replaces it.
     */
    private var featuredTopicsMessage = "You haven't added any of these featured topics. Want to add some?"
    @JsonProperty("featuredTopicsTabLabel")
    var featuredTopicsTabLabel = ""
    @JsonProperty("featuredTopicsArticleModuleTitle")
    var featuredTopicsArticleModuleTitle = ""
        /**
         * Readable anywhere but assignable only inside this class.
         */
        private set

    /**
     * The setter stores the passed list itself, with no copy; the other list setters do the same.
     */
    @JsonProperty("featuredTopics")
    fun setFeaturedTopics(featuredTopics: List<SuggestedTopicImpl>) {
        this.featuredTopics = featuredTopics
    }

    @JsonProperty("moreFeaturedTopics")
    fun setMoreFeaturedTopics(featuredTopics: List<SuggestedTopicImpl>) {
        moreFeaturedTopics = featuredTopics
    }

    @JsonProperty("featuredTrendingTopics")
    fun setFeaturedTrendingTopics(featuredTrendingTopics: List<SuggestedTopicImpl>) {
        this.featuredTrendingTopics = featuredTrendingTopics
    }

    @JsonProperty("featuredAdditionalTopics")
    fun setFeaturedAdditionalTopics(featuredAdditionalTopics: List<SuggestedTopicImpl>) {
        this.featuredAdditionalTopics = featuredAdditionalTopics
    }

    /**
     * The JSON key says "Topics" while the field says "Topic"; getFeaturedTopicsTitle returns this
     * field.
     */
    @JsonProperty("featuredTopicsTitle")
    fun setFeaturedTopicsTitle(featuredTopicTitle: String) {
        this.featuredTopicTitle = featuredTopicTitle
    }

    @JsonProperty("featuredTopicsMessage")
    fun setFeaturedTopicsMessage(featuredTopicsMessage: String) {
        this.featuredTopicsMessage = featuredTopicsMessage
    }

    fun getFeaturedTopics(): List<SuggestedTopic> = featuredTopics

    /** Returns the topics read from "moreFeaturedTopics". */
    fun getAllFeaturedTopics(): List<SuggestedTopic> = moreFeaturedTopics

    fun getFeaturedTrendingTopics(): List<SuggestedTopic> = featuredTrendingTopics

    fun getFeaturedTopicsTitle(): String = featuredTopicTitle

    fun getFeaturedTopicsMessage(): String = featuredTopicsMessage

    fun getFeaturedAdditionalTopics(): List<SuggestedTopic> = featuredAdditionalTopics
}
