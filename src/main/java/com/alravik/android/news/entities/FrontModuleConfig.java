/*
 * Declares the read-only view of one remote front module that layout code works with;
 * FrontGroupingConfig hands out its FrontModuleConfigImpl lists through this type. It extends
 * Serializable, so Java serialization of a module succeeds only when its implementation's fields,
 * topics included, are serializable too.
 */
package com.alravik.android.news.entities;

import com.alravik.android.news.entities.topics.SuggestedTopic;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * One module of a front's remote layout: what it is (type), where it goes (position) and how many
 * stories it holds, plus the fields only some module types use (oembed, topics, caught up).
 */
public interface FrontModuleConfig extends Serializable {

    FrontElementType getType();

    String getDisplayName();

    int getPosition();

    int getItemCount();

    String getContentId();

    String getDeepLinkUrl();

    String getHtmlUrl();

    int getHeight();

    Set<String> getRequirements();

    String getContentUrlSuffix();

    int getFrozenMinutes();

    String getApiKey();

    String getSiteCode();

    List<? extends SuggestedTopic> getTopics();

    boolean useFeaturedTopicsList();

    String getFeaturedTopicsTag();
}
