/*
 * Base model of a section front's rows. It looks up the front's remote config by the nav module's
 * name and derives the ad taxonomy (ssts and cst) from the feed, or from the module name when the
 * feed has none. It also declares the row item classes that subclasses put in newsListItems.
 * Subclasses decide positions such as scroll top and front element types, while the base answers
 * lookups like getPositionFromAdCount over the items they built. Every value here is computed once
 * at construction, except personalizeModuleConfigs, which is resolved on first read.
 */
package com.alravik.android.news.adapter

import android.content.Context
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Classification
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.impl.ClassificationImpl
import com.alravik.android.content.news.articles.impl.contentapi.Ssts
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.personalization.PersonalizeModuleConfig
import com.alravik.android.news.personalization.getCurrentPersonalizedModules
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.NavModuleContentLoader

/**
 * The items of a section front, phone or tablet: the front's remote layout (frontConfig, by the
 * nav module's name), its taxonomy for ads (ssts, cst) and the rows its subclasses build from the
 * feed.
 */
abstract class SectionNewsListViewModel(
    context: Context,
    contentFeed: ContentFeed,
    val navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader
) : NewsListViewModel(context) {

    abstract override val newsListItems: MutableList<NewsListItem>

    /**
     * Null when the app config has no front for this module name; personalizeModuleConfigs then
     * counts no slots.
     */
    val frontConfig: FrontConfig? = ApplicationConfiguration.getAppConfig(context).getFrontConfig(navModule.name)

    /** The front's section levels, for ad targeting. */
    val ssts: Classification = ClassificationImpl(contentFeed.ssts ?: Ssts(path = navModule.name))

    /** The front's taxonomy path ("news/politics"), sent with each ad request. */
    val cst: String = ssts.toString()

    /** True when the feed leads with a big story block. */
    val isBigStoryOn: Boolean = !contentFeed.bigStoryCollection.isNullOrEmpty()

    var isBigStoryHeaderVisible = false

    /** Position in the front of the first story of each secondary feed section shown. */
    val secondaryFeedPositionsMap: MutableMap<FrontElementType, Int?> = HashMap()

    /** The personalized modules to show, one for each personalize slot of the front. */
    val personalizeModuleConfigs: List<PersonalizeModuleConfig> by lazy {
        // Counts the front config's PERSONALIZE module entries, or 0 with no config. Because it is
        // lazy, the lookup waits until first use and then stays fixed for this model.
        getCurrentPersonalizedModules(context,
            frontConfig?.moduleConfigs?.count { it.type == FrontElementType.PERSONALIZE } ?: 0)
    }

    /**
     * -1 means no branded tile; subclasses override this to place one.
     */
    open fun getBrandedContentTilePosition(): Int = -1

    abstract fun getPositionFromFrontEmelentType(type: FrontElementType): Int

    /**
     * -1 unless a subclass places the feedback row.
     */
    open val enhancedFeedbackPosition: Int
        get() = -1

    abstract fun getScrollTopPosition(): Int

    abstract fun containsVideo(): Boolean

    /** Index of the ad item with this ad count, or -1. */
    fun getPositionFromAdCount(adCount: Int): Int =
        newsListItems.indexOfFirst { it is NewsListAdItem && it.adCount == adCount }

    /**
     * Content row for the lead story, adding hero display options to the shared content fields.
     */
    class NewsListHeroContentItem(
        viewType: Int,
        content: Content,
        frontHeadline: String?,
        promoImage: Image?,
        val heroSpikesEnabled: Boolean,
        val isTallHero: Boolean,
        val isSingleColumn: Boolean
    ) : NewsListContentItem(viewType, content, frontHeadline, promoImage)

    class NewsListPopularContentItem(
        viewType: Int,
        content: Content,
        sectionType: SectionType?,
        /** The story's rank in the popular list, from 0. */
        val position: Int
    ) : NewsListContentItem(viewType, content, sectionType = sectionType)

    class NewsListLocalContentItem(
        viewType: Int,
        content: Content,
        frontHeadline: String?,
        promoImage: Image?,
        sectionType: SectionType?
    ) : NewsListContentItem(viewType, content, frontHeadline, promoImage, sectionType) {
        /** Local stories fade out while the publication changes. */
        var visible = true
    }

    class NewsListHeaderItem(viewType: Int, val label: String?) : NewsListItem(viewType)

    /**
     * Ad row for a section front. ssts is stored as a path string, and paramountMode is a var, so
     * it can be changed on the existing item.
     */
    class SectionNewsListAdItem(
        viewType: Int,
        adCount: Int,
        cst: String,
        val adUrl: String?,
        ssts: String,
        val isBigStoryOn: Boolean,
        var paramountMode: ParamountLayout.ParamountMode
    ) : NewsListAdItem(viewType, adCount, cst, ssts) {

        /**
         * Accepts an Ssts object and passes on its path, or an empty string when it is null.
         */
        constructor(
            viewType: Int, adCount: Int, cst: String, adUrl: String?, ssts: Ssts?,
            isBigStoryOn: Boolean, paramountMode: ParamountLayout.ParamountMode
        ) : this(viewType, adCount, cst, adUrl, ssts?.path ?: "", isBigStoryOn, paramountMode)
    }

    class NewsListOembedItem(
        viewType: Int,
        val contentId: String?,
        val deeplinkUrl: String?,
        val oembedHeight: Int,
        val htmlUrl: String?
    ) : NewsListItem(viewType) {
        /**
         * Kept on the item rather than the view, so the flag survives view recycling.
         */
        var viewed = false
    }

    /**
     * caughtUpCount is a var, so the count can be updated on the existing item.
     */
    class CaughtUpItem(viewType: Int, var caughtUpCount: Int) : NewsListItem(viewType) {
        var viewed = false
    }

    class NewsListTopicsItem(
        type: Int,
        displayName: String?,
        broadSectionTags: List<SuggestedTopic>?,
        val useFeaturedTopicsList: Boolean,
        limit: Int,
        val featuredTopicsTag: String
    ) : NewsListItem(type) {
        /**
         * Null tags become an empty topics list, so readers need no null check. itemCount is the
         * limit passed in, not the size of topics.
         */
        val title: String? = displayName
        val topics: List<SuggestedTopic> = broadSectionTags ?: emptyList()
        val itemCount: Int = limit
    }

    /** A row built and bound by a targeting template. */
    class ConfigurableViewItem(viewType: Int, val template: Template.ConfigurableView) : NewsListItem(viewType)
}
