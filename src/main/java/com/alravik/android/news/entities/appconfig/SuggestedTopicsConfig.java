/*
 * Binds the topic lists of the app config through Jackson and hands them out as SuggestedTopic
 * lists. The two topic lists come in through annotated setters, whose element type tells Jackson
 * what to build, while the featured groups bind straight to their annotated field. Each list
 * starts empty, so a key missing from the config leaves an empty list.
 */
package com.alravik.android.news.entities.appconfig;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics offered on the My Topics screens: suggested and trending topics, and the featured
 * topic groups (the first one is the featured tab).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SuggestedTopicsConfig {

    /**
     * Has no annotation of its own: Jackson fills it only through setSuggestedTopics.
     */
    private List<SuggestedTopic> suggestedTopics = new ArrayList<>();
    private List<SuggestedTopic> trendingTopics = new ArrayList<>();
    @JsonProperty("featuredTopicsConfigs")
    private List<FeaturedTopicsConfig> featuredTopicsConfigs = new ArrayList<>();

    /**
     * Jackson binds the topic lists through these setters with the concrete SuggestedTopicImpl
     * type, as in FeaturedTopicsConfig.
     */
    @JsonProperty("suggestedTopics")
    public void setSuggestedTopics(List<SuggestedTopicImpl> suggestedTopics) {
        // Copies into a new list typed by the interface, so later changes to the list Jackson
        // passed are not seen here.
        this.suggestedTopics = new ArrayList<>(suggestedTopics);
    }

    @JsonProperty("trendingTopics")
    public void setTrendingTopics(List<SuggestedTopicImpl> trendingTopics) {
        // Copies for the same reason as setSuggestedTopics.
        this.trendingTopics = new ArrayList<>(trendingTopics);
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SuggestedTopic> getSuggestedTopics() {
        return suggestedTopics;
    }

    public List<SuggestedTopic> getTrendingTopics() {
        return trendingTopics;
    }

    public List<FeaturedTopicsConfig> getFeaturedTopicsConfigs() {
        return featuredTopicsConfigs;
    }
}
