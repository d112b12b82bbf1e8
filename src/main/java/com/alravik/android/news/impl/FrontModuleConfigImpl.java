/*
 * Holds the settings of one front-page module as read from JSON through Jackson. Each setter
 * carries the JSON key it binds, unknown keys are skipped, and the interface getters return the
 * stored values unchanged. Numeric fields start at -1 or 0, so a missing key leaves a recognizable
 * default. After binding, transform() acts as the validity check: it rejects a module with no
 * usable type or no position. clone() gives a copy that shares its collections with the source.
 */
package com.alravik.android.news.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.entities.FrontModuleConfig;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FrontModuleConfigImpl  implements FrontModuleConfig, Transformable {

  private static final long serialVersionUID = 974107789734822442L;

  private FrontElementType type;

  private String displayName;

  /**
   * -1 marks a position that was never set; transform() rejects an instance still holding it, so
   * the JSON or the three-argument constructor must supply a position.
   */
  private int position = -1;

  /**
   * Stays -1 unless it is set by the three-argument constructor or the itemCount key.
   */
  private int itemCount = -1;

  private String contentId;

  private String deepLinkUrl;

  /**
   * Built only by setRequirementsString, so it stays null when the JSON has no requirements key
   * and getRequirements() then returns null.
   */
  private Set<String> requirements;

  private String contentUrlSuffix;

  private String htmlUrl;

  /**
   * Bound from the JSON key oembedHeight, not height; -1 when that key is absent.
   */
  private int height = -1;

  private int frozenMinutes = 0;


  private String apiKey;

  private String siteCode;

  /**
   * Holds the list reference passed to setTopics, so later changes to that list show through
   * getTopics().
   */
  private List<? extends SuggestedTopicImpl> topics;

  private boolean useFeaturedTopicsList = false;

  /**
   * Starts as an empty string rather than null, so getFeaturedTopicsTag() returns null only if the
   * setter is given null.
   */
  private String featuredTopicsTag = "";

  public FrontModuleConfigImpl() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  @Override
  public FrontModuleConfigImpl clone() {
    // Shallow copy: requirements and topics are shared with the original, not copied.
    FrontModuleConfigImpl result = new FrontModuleConfigImpl();
    // Copies every field by hand rather than through Object.clone(), so a field added to the class
    // must also be added here or the copy will hold its default.
    result.type = type;
    result.displayName = displayName;
    result.position = position;
    result.itemCount = itemCount;
    result.contentId = contentId;
    result.deepLinkUrl = deepLinkUrl;
    result.requirements = requirements;
    result.height = height;
    result.frozenMinutes = frozenMinutes;
    result.contentUrlSuffix = contentUrlSuffix;
    result.apiKey = apiKey;
    result.siteCode = siteCode;
    result.htmlUrl = htmlUrl;
    result.topics = topics;
    result.useFeaturedTopicsList = useFeaturedTopicsList;
    result.featuredTopicsTag = featuredTopicsTag;
    return result;
  }

  /**
   * @param type
   */
  public FrontModuleConfigImpl(FrontElementType type) {
    super();
    this.type = type;
  }

  /**
   * @param type
   * @param itemCount
   * @param position
   */
  public FrontModuleConfigImpl(FrontElementType type, int itemCount, int position) {
    // The argument order is type, itemCount, position; both ints are plain int, so swapped
    // arguments at a call site compile without complaint.
    this(type);
    this.itemCount = itemCount;
    this.position = position;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getType()
   */
  @Override
  public FrontElementType getType() {
    return type;
  }

  /**
   * @param prop
   */
  @JsonProperty("useFeaturedTopicsList")
  public void setUseFeaturedTopicsList(boolean prop) {
    this.useFeaturedTopicsList = prop;
  }

  /**
   * @param prop
   */
  @JsonProperty("featuredTopicsTag")
  public void setFeaturedTopicsTag(String prop) {
    this.featuredTopicsTag = prop;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#useFeaturedTopicsList()
   */
  @Override
  public boolean useFeaturedTopicsList() {
    return this.useFeaturedTopicsList;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getFeaturedTopicsTag()
   */
  @Override
  public String getFeaturedTopicsTag() {
    return this.featuredTopicsTag;
  }
  
  
  /**
   * @param elementType
   */
  @JsonProperty("type")
  public void setType(String elementType) {
    // The JSON value arrives as text and is turned into the enum by FrontElementType.fromString;
    // transform() later rejects a null or UNKNOWN result.
    this.type = FrontElementType.fromString(elementType);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getContentId()
   */
  @Override
  public String getContentId() {
    return contentId;
  }

  /**
   * @param contentId
   */
  @JsonProperty("contentId")
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getDeepLinkUrl()
   */
  @Override
  public String getDeepLinkUrl() {
    return deepLinkUrl;
  }

  /**
   * @param deepLinkUrl
   */
  @JsonProperty("deepLinkUrl")
  public void setDeepLinkUrl(String deepLinkUrl) {
    this.deepLinkUrl = deepLinkUrl;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getDisplayName()
   */
  @Override
  public String getDisplayName() {
    return displayName;
  }

  /**
   * @param displayName
   */
  @JsonProperty("displayName")
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getPosition()
   */
  @Override
  public int getPosition() {
    return position;
  }

  /**
   * @param position
   */
  @JsonProperty("position")
  public void setPosition(int position) {
    this.position = position;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getItemCount()
   */
  @Override
  public int getItemCount() {
    return itemCount;
  }

  /**
   * @param itemCount
   */
  @JsonProperty("itemCount")
  public void setItemCount(int itemCount) {
    this.itemCount = itemCount;
  }

  /**
   * @param extractedRequirementsStr comma-separated requirements
   */
  @JsonProperty("requirements")
  public void setRequirementsString(String extractedRequirementsStr) {
    // Splits on commas and trims each piece, so " a, b,a" yields {"a","b"} because duplicates
    // collapse in the set. String.split drops trailing empty pieces, but an empty middle piece, as
    // in "a,,b", adds "" to the set. A null argument throws NullPointerException.
    String[] array = extractedRequirementsStr.split(",");

    // Each call replaces the previous set rather than adding to it.
    requirements = new HashSet<String>();
    for (int i = 0; i < array.length; i++) {
      requirements.add(array[i].trim());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getContentUrlSuffix()
   */
  @Override
  public String getContentUrlSuffix() {
    return contentUrlSuffix;
  }

  /**
   * @param contentUrlSuffix
   */
  @JsonProperty("contentUrlSuffix")
  public void setContentUrlSuffix(String contentUrlSuffix) {
    this.contentUrlSuffix = contentUrlSuffix;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getHtmlUrl()
   */
  @Override
  public String getHtmlUrl() {
    return htmlUrl;
  }

  /**
   * @param htmlUrl
   */
  @JsonProperty("htmlUrl")
  public void setHtmlUrl(String htmlUrl) {
    this.htmlUrl = htmlUrl;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getRequirements()
   */
  @Override
  public Set<String> getRequirements() {
    // Returns the stored set itself, not a copy; it is null until requirements are bound.
    return requirements;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getHeight()
   */
  @Override
  public int getHeight() {
    return height;
  }

  /**
   * @param height
   */
  @JsonProperty("oembedHeight")
  public void setHeight(int height) {
    this.height = height;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getFrozenMinutes()
   */
  @Override
  public int getFrozenMinutes() {
    return frozenMinutes;
  }

  /**
   * @param frozenMinutes
   */
  @JsonProperty("frozenMinutes")
  public void setFrozenMinutes(int frozenMinutes) {
    this.frozenMinutes = frozenMinutes;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getApiKey()
   */
  @Override
  public String getApiKey() {
    return this.apiKey;
  }

  /**
   * @param apiKey
   */
  @JsonProperty("apiKey")
  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getSiteCode()
   */
  @Override
  public String getSiteCode() {
    return this.siteCode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.news.entities.FrontModuleConfig#getTopics()
   */
  @Override
  public List<? extends SuggestedTopic> getTopics() {
    // Returns the stored list under the interface's wider element type; it is null if no topics
    // were set.
    return this.topics;
  }

  /**
   * @param topics
   */
  @JsonProperty("topics")
  public void setTopics(List<? extends SuggestedTopicImpl> topics) {
    this.topics = topics;
  }

  /**
   * @param siteCode
   */
  @JsonProperty("siteCode")
  public void setSiteCode(String siteCode) {
    this.siteCode = siteCode;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.alravik.android.content.Transformable#transform()
   */
  @Override
  public void transform() throws InvalidEntityException {
    // Only these three conditions are checked: any position other than -1, including other
    // negative values, passes.
    if (null == type || type == FrontElementType.UNKNOWN || position == -1) {
      throw new InvalidEntityException();
    }
  }
}
