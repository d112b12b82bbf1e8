/*
 * Builds the ordered list of items that a tablet section front shows. It walks the grouping
 * configs of the front's layout and turns each one into a grid grouping, a section header with its
 * secondary-feed grouping, an ad, an embed, a topics row or a bare typed item. Stories come from
 * one shared queue built from the feed, so each standard grouping takes the next stories in order
 * and may be cut down when too few remain. GroupingViewModel does the drawing and bumps the
 * model's adCount and contentCount as it goes, so both counters follow assembly order. Big story
 * items, when the feed has any, go ahead of everything else, and the other methods search the
 * finished list by view type or module type.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListHeaderItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListOembedItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListTopicsItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontGroupingConfig
import com.alravik.android.news.entities.FrontLayoutConfig
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.personalization.isAdFreeInlineModuleActive
import com.alravik.android.news.staticvalues.FrontLayout
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListItem
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.FrontUtilities.LocalSectionState
import com.alravik.android.news.utils.FrontUtilities.createContentQueue
import com.alravik.android.news.utils.FrontUtilities.getLocalSectionState
import com.alravik.android.news.utils.FrontUtilities.getTemplateVariationType
import com.alravik.android.news.utils.FrontUtilities.isLocalFront
import com.alravik.android.news.utils.FrontUtilities.isPopularFront
import com.alravik.android.news.utils.FrontUtilities.isPromotedToGloss
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.supports
import com.alravik.android.news.utils.UtilNews
import com.alravik.android.subscriptions.SubscriptionManager
import java.util.LinkedList
import java.util.Queue

/**
 * Tablet variant of the section list model; the whole item list is built once, during
 * construction, from the feed and the front config supplied by the superclass.
 */
class TabletSectionNewsListViewModel(
        context: Context,
        contentFeed: ContentFeed,
        navModule: NavModule,
        navModuleContentLoader: NavModuleContentLoader
) : SectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader) {

    /**
     * Assigned by the init block below and only read afterwards; the lookup methods at the end of
     * the class all search this list.
     */
    override val newsListItems: MutableList<NewsListViewModel.NewsListItem>
    /**
     * Ordered map that keeps insertion order; nothing in this class writes to it.
     */
    var loadMorePositionCount: MutableMap<Long, Int> = LinkedHashMap()
    /**
     * Running count of groupings that hold an AD module. Each such GroupingViewModel takes the
     * current value as its own adCount and then increments this one, so the first ad grouping gets
     * 0, the next gets 1, and so on.
     */
    var adCount = 0
    /**
     * Running count of stories handed out to groupings. GroupingViewModel takes one value per
     * filled cell, and assembleNewsListItems saves the current value as the start position of each
     * secondary feed.
     */
    var contentCount = 0

    /**
     * View type ids for every item kind this list can hold. All are distinct negative numbers, and
     * -3 is not used.
     */
    class ViewTypes {
        companion object {
            const val VIEW_TYPE_NONE = -1
            const val VIEW_TYPE_GROUPING = -2
            const val VIEW_TYPE_HEADER_EDITORS_PICKS = -4
            const val VIEW_TYPE_HEADER_LOCAL = -5
            const val VIEW_TYPE_NEWSLETTER = -6
            const val VIEW_TYPE_DAY_GALLERY = -7
            const val VIEW_TYPE_FOOTER = -8
            const val VIEW_TYPE_LOCAL = -9
            const val VIEW_TYPE_LOCAL_PROMO = -10
            const val VIEW_TYPE_LOCAL_ERROR = -11
            const val VIEW_TYPE_LOCAL_FOOTER = -12
            const val VIEW_TYPE_POPULAR = -13
            const val VIEW_TYPE_EDITORS = -14
            const val VIEW_TYPE_OEMBED = -15
            const val VIEW_TYPE_AD_PARAMOUNT = -16
            const val VIEW_TYPE_AD_FREE_INLINE = -17
            const val VIEW_TYPE_ENHANCED_FEEDBACK_INLINE = -18
            const val VIEW_TYPE_LOAD_MORE = -19
            const val VIEW_TYPE_LOAD_MORE_GROUP = -20
            const val VIEW_TYPE_HEADER_MORE_STORIES = -21
            const val VIEW_TYPE_TOPICS = -22
            const val VIEW_TYPE_HEADER_TOP_STORIES = -23
            const val VIEW_TYPE_BIG_STORY_HEADLINE = -24
            const val VIEW_TYPE_BIG_STORY_GROUPING = -25
            const val VIEW_TYPE_CONTINUOUS_LOAD_MORE = -26
            const val VIEW_TYPE_BIG_STORY_GROUPING_SINGLE = -27
            const val VIEW_TYPE_PIANO = -28
        }
    }

    /**
     * Must stay below the adCount and contentCount initializers. Kotlin runs initializers in
     * source order, so moving this block up would let those fields reset to 0 after assembly had
     * already advanced them.
     */
    init {
        newsListItems = assembleNewsListItems(contentFeed, navModuleContentLoader)
    }

    /**
     * Walks each grouping config once, in order, and appends zero or more items per config. It
     * then adds a footer and, when big stories exist, returns a new list with the big story items
     * in front of it. It has side effects: it consumes the content queue, bumps adCount and
     * contentCount through GroupingViewModel, and writes secondaryFeedPositionsMap.
     */
    fun assembleNewsListItems(contentFeed: ContentFeed, navModuleContentLoader: NavModuleContentLoader): MutableList<NewsListItem> {
        val newsListItems: MutableList<NewsListItem> = ArrayList()

        // Despite its name this is a flag. It is true when the front config gives any branded tile
        // position other than -1, and createContentQueue receives it for both the main queue and
        // the secondary feed queues.
        val brandedContentTilePosition = FrontUtilities.getBrandedContentTilePosition(frontConfig) != -1

        // prepare queue for the feed contents
        val contentQueue = createContentQueue(contentFeed.contents, context, brandedContentTilePosition)


        // Popular fronts always use the POPULAR layout. Every other front picks a template
        // variation from the feed's layout value.
        val frontLayoutType = if (isPopularFront(navModule)) {
            FrontLayout.FrontLayoutType.POPULAR
        } else {
            getTemplateVariationType(context, contentFeed.layout)
        }


        // A null frontConfig, or no config for this layout, leaves layoutConfig null, and the loop
        // below then has no groupings to process.
        val layoutConfig: FrontLayoutConfig? = frontConfig?.getLayoutConfig(frontLayoutType.nameInRemoteConfig)

        val groupingConfigs: List<FrontGroupingConfig> = layoutConfig?.groupingConfigs ?: ArrayList()

        // Copied into a LinkedList so the OEMBED and TOPICS branches can remove entries as they
        // use them without touching frontConfig's own list. Because of those removals, a second
        // OEMBED grouping picks up the next OEMBED module config rather than the same one.
        val moduleConfigs: MutableList<FrontModuleConfig>? = frontConfig?.let { LinkedList(it.moduleConfigs) }

        // The column count comes from a resource, so it can differ by device configuration. It
        // picks both the layout name and the module config set for each grouping.
        val numberOfColumns = context.resources.getInteger(R.integer.numberOfFrontCols)

        for (config in groupingConfigs) {
            // A day gallery grouping is skipped entirely when there are no day gallery tags, and
            // also when frontConfig is null.
            if (config.type === FrontElementType.DAY_GALLERY && frontConfig?.dayGalleryTags == null) {
                continue
            }

            // Computed for every config, but the STANDARD and section branches below mostly use
            // fixed view types or this value directly.
            val itemViewType = getItemViewType(config.type)
            // Resolves to 0 when the named layout resource does not exist.
            var layoutId = parseLayoutIdFromString(context, getLayoutName(context, config, numberOfColumns))
            // Always a fresh copy, so the truncation below can edit it freely. The null check that
            // follows does not trigger with the getModuleConfigs shown here.
            var moduleConfigList = getModuleConfigs(context, config, numberOfColumns)
            if (moduleConfigList == null) {
                moduleConfigList = ArrayList()
            }
            if (config.type === FrontElementType.STANDARD) {
                // Once the main queue is empty, every later standard grouping is dropped without
                // leaving an item behind.
                if (contentQueue.size != 0) {
                    // if this transformation needs more content than there are remaining in the queue,
                    // then check to see if it can get some empty cells by adjusting what's in the grouping config list
                    if (config.itemCount > contentQueue.size) {
                        // getTruncatedGroupingLayout removes cells from moduleConfigList and may
                        // discard stories from the head of contentQueue. A null result keeps the
                        // original layout; 0 means nothing fillable is left.
                        layoutId = getTruncatedGroupingLayout(moduleConfigList, contentQueue, numberOfColumns, layoutId)
                                ?: layoutId
                        if (layoutId == 0) {
                            // this grouping has a transformation, but it is completely empty
                            continue
                        }
                    }

                    // for Popular and Local Fronts set the layout to use for top block of Daily Best and MoreStories
                    val sectionType = if (isPopularFront(navModule)) {
                        SectionType.POPULAR
                    } else if (isLocalFront(navModule)) {
                        SectionType.LOCAL
                    } else {
                        null
                    }

                    // get a new grouping and add it to the stories list
                    val groupingItem = GroupingNewsListItem(
                            ViewTypes.VIEW_TYPE_GROUPING,
                            GroupingViewModel(layoutId, moduleConfigList, contentQueue, contentFeed, this, sectionType)
                    )
                    newsListItems.add(groupingItem)
                }
            } else if (config.type.isSectionType) {
                // First, add a header indicating the type of grouping this is, and then add the grouping
                // items if there are any

                if (config.type === FrontElementType.SECTION_LOCAL) {
                    // PROMO adds only a promo item. LOCAL adds a header, a grouping and a footer.
                    // ERROR adds a header and an error item. Any other state adds nothing.
                    val localState = getLocalSectionState(context, navModuleContentLoader)
                    if (localState === LocalSectionState.PROMO) {
                        newsListItems.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_PROMO))
                    } else if (localState === LocalSectionState.LOCAL || localState === LocalSectionState.ERROR) {
                        newsListItems.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_LOCAL, config.displayName))

                        if (localState === LocalSectionState.LOCAL) {
                            // The !! further down means a LOCAL state is expected to come with a
                            // non-null local feed; a null feed throws there.
                            val localFeed = navModuleContentLoader.getSecondaryFeed(config.type.toSectionType())
                            val localContentQueue = createContentQueue(
                                    localFeed?.contents,
                                    context, brandedContentTilePosition)
                            // Stored before the grouping is built, so the value is the number of
                            // main stories already handed out, which is the index where local
                            // stories begin. For example, after two groupings of 5 and 4 stories
                            // the value is 9.
                            secondaryFeedPositionsMap[config.type] = contentCount
                            newsListItems.add(GroupingNewsListItem(
                                    itemViewType,
                                    GroupingViewModel(layoutId, moduleConfigList, localContentQueue, localFeed!!, this,
                                            SectionType.LOCAL))
                            )
                            newsListItems.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_FOOTER))
                        } else {
                            newsListItems.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_ERROR))
                        }
                    }
                } else if (config.type === FrontElementType.SECTION_EDITORS_PICKS
                        && navModuleContentLoader.getSecondaryFeed(config.type.toSectionType()) != null) {

                    // add the header item only if the Feed for the Editor's Picks section is present
                    newsListItems.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS, config.displayName))
                    val editorsFeed = navModuleContentLoader.getSecondaryFeed(config.type.toSectionType())
                    val editorsContentQueue = createContentQueue(
                            editorsFeed?.contents, context, brandedContentTilePosition)
                    // Records the start index of the Editor's Picks stories in the running story
                    // count, the same way the local branch does.
                    secondaryFeedPositionsMap[config.type] = contentCount
                    newsListItems.add(GroupingNewsListItem(itemViewType,
                            GroupingViewModel(layoutId, moduleConfigList, editorsContentQueue, editorsFeed!!, this,
                                    SectionType.EDITORSPICKS))
                    )
                }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_OEMBED) {
                var oembedItem: NewsListOembedItem? = null
                var oembedConfig: FrontModuleConfig? = null
                // Only the first OEMBED module config still left in the copied list is used.
                // Removing it and breaking right away keeps the for-each iterator from running
                // over a changed list.
                if (moduleConfigs != null && !moduleConfigs.isEmpty()) {
                    for (moduleConfig in moduleConfigs) {
                        if (moduleConfig.type === FrontElementType.OEMBED) {
                            oembedConfig = moduleConfig
                            moduleConfigs.remove(oembedConfig)
                            break
                        }
                    }

                    if (oembedConfig != null && oembedConfig.type === FrontElementType.OEMBED) {
                        // The embed item is added only when the module's requirements are
                        // supported; otherwise this grouping config adds nothing.
                        if (supports(oembedConfig.requirements)) {
                            val oEmbedId = oembedConfig.contentId
                            val oEmbedDeepLink = oembedConfig.deepLinkUrl
                            val oEmbedHeight = oembedConfig.height
                            val htmlUrl = oembedConfig.htmlUrl
                            oembedItem = NewsListOembedItem(itemViewType, oEmbedId, oEmbedDeepLink, oEmbedHeight, htmlUrl)
                        }
                    }
                }

                oembedItem?.let { newsListItems.add(it) }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_AD_PARAMOUNT) {
                // The paramount ad is left out for users with "ad_free" access, and also when
                // fewer than two items are in the list so far, so it never leads the front. Its
                // mode is the last one the tracker saw for this slot, falling back to the
                // multicolumn default.
                if (!SubscriptionManager.hasFeatureAccess(context, "ad_free") && newsListItems.size > 1) {
                    // PARAMOUNT_AD_COUNT identifies the paramount ad slot
                    newsListItems.add(SectionNewsListAdItem(
                            itemViewType,
                            FrontAdModule.Constants.PARAMOUNT_AD_COUNT,
                            cst,
                            navModule.url,
                            contentFeed.ssts,
                            isBigStoryOn,
                            SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(FrontAdModule.Constants.PARAMOUNT_AD_COUNT)
                                    ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_MULTICOLUMN))
                }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) {
                // The inline feedback item appears only when EnhancedFeedbackViewModel.show
                // approves the app's enhanced feedback config.
                val appConfig = ApplicationConfiguration.getAppConfig(context)
                val enhancedFeedbackConfig = appConfig.enhancedFeedbackConfig
                if (EnhancedFeedbackViewModel.show(context, enhancedFeedbackConfig)) {
                    newsListItems.add(NewsListItem(itemViewType))
                }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_TOPICS) {
                // Topics Row item was placed in the list
                // Topic items are available?
                var topicsItem: NewsListTopicsItem? = null
                var topicsConfig: FrontModuleConfig? = null
                // As with OEMBED, the first remaining TOPICS module config is taken out of the
                // copied list, so each topics row uses a different config.
                if (moduleConfigs != null && !moduleConfigs.isEmpty()) {
                    for (moduleConfig in moduleConfigs) {
                        if (moduleConfig.type === FrontElementType.TOPICS) {
                            topicsConfig = moduleConfig
                            moduleConfigs.remove(topicsConfig)
                            break
                        }
                    }
                    if (topicsConfig != null) {
                        val displayName = topicsConfig.displayName
                        val itemsList = topicsConfig.topics
                        // The row keeps both the fixed topics list and the featured-topics tag
                        // with its flag, so the view can pick which source to show. itemCount caps
                        // how many entries the row shows.
                        val isDynamicListTag = topicsConfig.useFeaturedTopicsList()
                        val maxListItem = topicsConfig.itemCount
                        val featuredTopics = topicsConfig.featuredTopicsTag
                        topicsItem = NewsListTopicsItem(itemViewType, displayName, itemsList,
                                isDynamicListTag, maxListItem, featuredTopics)
                    }
                }
                topicsItem?.let {
                    newsListItems.add(it)
                }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_AD_FREE_INLINE) {
                // Added only while isAdFreeInlineModuleActive holds for this context.
                if (isAdFreeInlineModuleActive(context)) {
                    newsListItems.add(NewsListItem(itemViewType))
                }
            } else if (itemViewType == ViewTypes.VIEW_TYPE_NEWSLETTER) {
                newsListItems.add(NewsListItem(itemViewType))
            } else {
                // Any other type becomes a bare item that carries only its view type. Types that
                // getItemViewType does not map carry VIEW_TYPE_NONE.
                newsListItems.add(NewsListItem(itemViewType))
            }
        }

        // Footer
        if (FrontUtilities.isEligibleForFooter(navModule)) {
            newsListItems.add(NewsListItem(ViewTypes.VIEW_TYPE_FOOTER))
        }

        // prepend big story items to the front
        val bigStoryContentList = contentFeed.bigStoryCollection
        // With a null or empty big story collection the list is returned as built.
        if (bigStoryContentList != null && !bigStoryContentList.isEmpty()) {
            if (contentFeed.bigStoryCollection!!.size > 0) {
                val firstBigStory = contentFeed.bigStoryCollection!![0]
                val bsList = ArrayList<NewsListItem>()
                // Header for Big Story Front
                val frontsHeadlines = contentFeed.bigStoryFrontHeadlines
                // Takes the front headline mapped to the first big story, or an empty string when
                // there is none. The !! requires bigStoryFrontHeadlines to be non-null whenever
                // big stories exist.
                val headline = if (frontsHeadlines!![firstBigStory.id] == null) "" else frontsHeadlines[firstBigStory.id]
                            ?: ""

                // The header is added only when that headline differs, ignoring case, from the
                // story's short headline (or its full headline when the short one is empty). This
                // keeps the same text from showing twice.
                if (!headline.equals(if (firstBigStory.shortHeadline.length > 0) firstBigStory.shortHeadline else firstBigStory.headline, ignoreCase = true)) {
                    val header = NewsListHeaderItem(ViewTypes.VIEW_TYPE_BIG_STORY_HEADLINE, headline)
                    bsList.add(header)
                }

                val bigStoryGrouping: BigStoryNewsListItem
                // Four or more big stories use the multi-story grouping view type; one to three
                // use the single grouping view type. Both items carry the whole collection.
                if (contentFeed.bigStoryCollection!!.size >= 4) {
                    bigStoryGrouping = BigStoryNewsListItem(ViewTypes.VIEW_TYPE_BIG_STORY_GROUPING,
                            contentFeed.bigStoryCollection!!,
                            contentFeed.bigStoryFrontHeadlines,
                            contentFeed.bigStoryPromoImages)
                } else {
                    bigStoryGrouping = BigStoryNewsListItem(ViewTypes.VIEW_TYPE_BIG_STORY_GROUPING_SINGLE,
                            contentFeed.bigStoryCollection!!,
                            contentFeed.bigStoryFrontHeadlines,
                            contentFeed.bigStoryPromoImages)
                }
                bsList.add(bigStoryGrouping)

                // Big story items, then a "Top Stories" header, then the regular list. For
                // example, 5 big stories with a distinct headline give header, grouping, Top
                // Stories, and then the assembled items from index 3 on.
                bsList.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_TOP_STORIES, "Top Stories"))
                bsList.addAll(newsListItems)
                return bsList
            }
        }
        return newsListItems
    }

    /**
     * Maps a grouping config type to its list view type. Any type not listed here gets
     * VIEW_TYPE_NONE.
     */
    private fun getItemViewType(frontGroupingConfigType: FrontElementType): Int {
        return when (frontGroupingConfigType) {
            FrontElementType.NEWSLETTER -> ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.SECTION_LOCAL -> ViewTypes.VIEW_TYPE_LOCAL
            FrontElementType.SECTION_POPULAR -> ViewTypes.VIEW_TYPE_POPULAR
            FrontElementType.SECTION_EDITORS_PICKS -> ViewTypes.VIEW_TYPE_EDITORS
            FrontElementType.STANDARD -> ViewTypes.VIEW_TYPE_GROUPING
            FrontElementType.OEMBED -> ViewTypes.VIEW_TYPE_OEMBED
            FrontElementType.PARAMOUNT -> ViewTypes.VIEW_TYPE_AD_PARAMOUNT
            FrontElementType.AD_FREE_INLINE -> ViewTypes.VIEW_TYPE_AD_FREE_INLINE
            FrontElementType.ENHANCED_FEEDBACK -> ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
            FrontElementType.TOPICS -> ViewTypes.VIEW_TYPE_TOPICS
            else -> ViewTypes.VIEW_TYPE_NONE
        }
    }

    private fun parseLayoutIdFromString(context: Context, layoutName: String?): Int {
        return try {
            // Resources.getIdentifier returns 0 when no layout has this name, and the catch also
            // turns any thrown exception into 0. Callers therefore treat 0 as "no layout".
            context.resources.getIdentifier(
                    layoutName, "layout",
                    context.packageName)
        } catch (e: Exception) {
            0
        }

    }

    private fun getLayoutName(context: Context, groupingConfig: FrontGroupingConfig, numberOfColumns: Int): String? {
        // Users with "ad_free" access get the ad-free layout variant for the same column count.
        return if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
            groupingConfig.getAdFreeLayoutName(numberOfColumns)
        } else {
            groupingConfig.getLayoutName(numberOfColumns)
        }
    }

    private fun getModuleConfigs(context: Context, groupingConfig: FrontGroupingConfig, numberOfColumns: Int): MutableList<FrontModuleConfig>? {
        // Uses the same "ad_free" check as getLayoutName, so the layout and its module cells
        // always come from the same variant.
        val moduleConfigs = if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
            groupingConfig.getAdFreeModuleConfigs(numberOfColumns)
        } else {
            groupingConfig.getModuleConfigs(numberOfColumns)
        }
        // Returns a new ArrayList even when the config has none. Truncation can then remove cells
        // without changing the shared grouping config.
        return ArrayList(moduleConfigs ?: ArrayList())
    }

    /**
     * Trims a grouping to the stories left in the queue. Both the list and the queue are changed
     * in place. It returns null only for a null list, 0 when nothing can be shown, and otherwise a
     * truncated layout id from UtilNews. Example: 6 content cells plus one AD, 3 columns, 4
     * stories left. The difference is 2, and (7 - 2) % 3 = 2, so 2 stories are discarded and 2
     * remain. That leaves 7 - (6 - 2) = 3 cells: 2 content cells and the ad.
     */
    private fun getTruncatedGroupingLayout(frontModuleConfigList: MutableList<FrontModuleConfig>?,
                                           contentQueue: Queue<Content>,
                                           numberOfColumns: Int,
                                           defaultLayoutId: Int): Int? {
        frontModuleConfigList?.let {
            // get the number of content elements specified in the front module config list
            var moduleConfigListContentCount = 0
            for (config in frontModuleConfigList) {
                if (config.type.isContentModule) {
                    moduleConfigListContentCount++
                }
            }

            // remove any grouping cells that will be empty from the config
            val contentDifference = moduleConfigListContentCount - contentQueue.size
            // The remainder is the number of cells past the last full row. That many stories are
            // taken off the queue so the kept content ends on a row boundary; the loop stops early
            // if the queue runs dry.
            val lengthRemainder = (frontModuleConfigList.size - contentDifference) % numberOfColumns
            if (lengthRemainder != 0) {
                for (i in 0 until lengthRemainder) {
                    if (contentQueue.size != 0) {
                        contentQueue.remove()
                    } else {
                        break
                    }
                }
            }

            // trim the content configs down to the cells that can be filled and move the ad to the end
            val contentModuleCount = frontModuleConfigList.size - (moduleConfigListContentCount - contentQueue.size)
            removeExcessContentModuleConfigurations(frontModuleConfigList, contentModuleCount)
            val existsAd = moveAdToLastPosition(frontModuleConfigList)

            if (contentModuleCount != 0) {
                // A grouping left with a single cell and no stories behind it falls through to 0,
                // so the caller drops it.
                if (frontModuleConfigList.size != 1 || !contentQueue.isEmpty()) {
                    // get the truncated layout if it exists
                    return UtilNews.getTruncatedLayoutId(numberOfColumns, contentModuleCount, existsAd, defaultLayoutId)
                }
            }

            return 0
        }

        return null
    }

    /**
     * Removes the trailing elements from the grouping config that do not have a slot
     * for a new content item.
     *
     * @param frontModuleConfigList the list to remove configurations from
     * @param numCellsNeeded        the number of content elements needed to fill the parent layout
     */
    private fun removeExcessContentModuleConfigurations(frontModuleConfigList: MutableList<FrontModuleConfig>, numCellsNeeded: Int) {
        // if we need less cells than the grouping config allows, discard excess config elements
        var i = frontModuleConfigList.size
        // Walks from the end of the list and removes only content modules, stopping once the size
        // reaches numCellsNeeded. Non-content modules are always kept, and earlier content cells
        // survive before later ones.
        while (--i >= 0) {
            if (frontModuleConfigList.size > numCellsNeeded) {
                val elementType = frontModuleConfigList[i].type
                if (elementType.isContentModule) {
                    frontModuleConfigList.removeAt(i)
                }
            }
        }
    }

    /**
     * Removes every AD config and appends the last one found to the end, so a list with several
     * ADs keeps only one. Returns whether any AD was present, which picks the truncated layout
     * variant.
     */
    private fun moveAdToLastPosition(frontModuleConfigList: MutableList<FrontModuleConfig>): Boolean {
        var adConfig: FrontModuleConfig? = null
        val iterator = frontModuleConfigList.iterator()
        while (iterator.hasNext()) {
            val moduleConfig = iterator.next()
            if (moduleConfig.type === FrontElementType.AD) {
                iterator.remove()
                adConfig = moduleConfig
            }
        }

        if (adConfig != null) {
            frontModuleConfigList.add(adConfig)
            return true
        }

        return false
    }

    /**
     * Returns the index of the first grouping item that holds a BRANDED_CONTENT module, or -1. Big
     * story items come first in the list, so they shift this index.
     */
    override fun getBrandedContentTilePosition(): Int {
        var i = 0
        while (i < newsListItems.size) {
            val item = newsListItems[i]
            if (item is GroupingNewsListItem) {
                val modules = item.groupingViewModel.frontModuleConfigList
                for (config in modules) {
                    if (config.type === FrontElementType.BRANDED_CONTENT) {
                        return i;
                    }
                }
            }

            i++
        }

        return -1
    }

    /**
     * The local grouping item carries VIEW_TYPE_LOCAL and the promo carries VIEW_TYPE_LOCAL_PROMO.
     * The local header and error items are not matched.
     */
    fun getLocalPosition(): Int {
        // iterate through list and return the position of the local headline if we find it
        var i = 0
        while (i < newsListItems.size) {
            val viewType = newsListItems[i].viewType
            if (viewType == ViewTypes.VIEW_TYPE_LOCAL_PROMO || viewType == ViewTypes.VIEW_TYPE_LOCAL) {
                return i
            }
            i++
        }

        // we didn't find anything
        return -1
    }

    /**
     * Does nothing when the paramount slot is not in the list. That happens, for example, for
     * "ad_free" users or when the ad config came before the second item. The mode is changed on
     * the existing item, not on a copy.
     */
    fun updateParamountMode(paramountMode: ParamountLayout.ParamountMode) {
        val paramountAdEntryPosition = getPositionFromAdCount(FrontAdModule.Constants.PARAMOUNT_AD_COUNT)

        if (paramountAdEntryPosition == -1) {
            return
        }

        val adEntry = newsListItems[paramountAdEntryPosition]
        if (adEntry is SectionNewsListAdItem) {
            adEntry.paramountMode = paramountMode
        }
    }

    /**
     * Maps a deep-link target type to the view type of the item a scroll should land on. For
     * sections that means the header item, not the grouping. Local uses the current local state
     * with no content loader: NONE leaves VIEW_TYPE_NONE, PROMO targets the promo, and any other
     * state targets the local header.
     */
    fun getDeepLinkFrontTargetViewType(type: FrontElementType): Int {
        var viewType = ViewTypes.VIEW_TYPE_NONE

        when (type) {
            FrontElementType.NEWSLETTER -> viewType = ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> viewType = ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.SECTION_LOCAL -> {
                val localState = getLocalSectionState(context, null)
                when (localState) {
                    LocalSectionState.NONE -> {
                    }
                    LocalSectionState.PROMO -> viewType = ViewTypes.VIEW_TYPE_LOCAL_PROMO
                    else -> viewType = ViewTypes.VIEW_TYPE_HEADER_LOCAL
                }
            }
            FrontElementType.SECTION_EDITORS_PICKS -> viewType = ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS
            FrontElementType.TOPICS -> viewType = ViewTypes.VIEW_TYPE_TOPICS
            else -> {
            }
        }

        return viewType
    }

    override fun getPositionFromFrontEmelentType(type: FrontElementType): Int {
        val targetViewType = getDeepLinkFrontTargetViewType(type)
        // Returns the first match. If the target is VIEW_TYPE_NONE, this matches the first item
        // added with that type, if any.
        for (i in newsListItems.indices) {
            if (newsListItems[i].viewType == targetViewType) {
                return i
            }
        }

        return -1
    }

    /**
     * Skips the local and Editor's Picks headers and untyped items, and returns the first other
     * index, or -1 for a list that has only those. Big story and Top Stories headers are not
     * skipped.
     */
    override fun getScrollTopPosition(): Int {
        // iterate through list
        for (i in newsListItems.indices) {
            // every item except for section headers and untyped items constitutes the beginning of the stream
            when (newsListItems[i].viewType) {
                ViewTypes.VIEW_TYPE_HEADER_LOCAL, ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS, ViewTypes.VIEW_TYPE_NONE -> {
                }
                else -> return i
            }
        }
        return -1
    }

    /**
     * Index of the first inline feedback item, or -1 when EnhancedFeedbackViewModel.show kept it
     * out of the list.
     */
    override val enhancedFeedbackPosition: Int get() {
        for (i in newsListItems.indices) {
            if (newsListItems[i].viewType == ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) {
                return i;
            }
        }

        return -1;
    }

    /**
     * True as soon as any grouping holds a VIDEO or VRVIDEO story. Embed, ad and big story items
     * are not checked.
     */
    override fun containsVideo(): Boolean {
        for (item in newsListItems) {
            if (item is GroupingNewsListItem &&
                    item.groupingViewModel.containsVideo()) {
                return true
            }
        }

        return false
    }

    class GroupingNewsListItem(viewType: Int,
                               val groupingViewModel: GroupingViewModel) : NewsListItem(viewType)

    /**
     * Holds the whole big story collection plus the feed's headline and promo image maps for it.
     */
    class BigStoryNewsListItem(viewType: Int,
                               val bigStoryCollection: List<Content>,
                               val frontHeadlines: Map<String, String>,
                               val promoImages: Map<String, Image>) : NewsListItem(viewType)

    data class LoadMoreGroupingViewModel(val contentList: List<Content>)

    /**
     * Data class equality covers the content list and adCount. The view type is always
     * VIEW_TYPE_LOAD_MORE_GROUP.
     */
    data class LoadMoreNewsListItem(
            val loadMoreGroupingViewModel: LoadMoreGroupingViewModel,
            val adCount: Int) : NewsListItem(ViewTypes.VIEW_TYPE_LOAD_MORE_GROUP)

    // Represents the completed module ready to be placed in view
    class GroupingViewModel(
            val layoutId: Int,
            val frontModuleConfigList: List<FrontModuleConfig>,
            contentQueue: Queue<Content>,
            contentFeed: ContentFeed,
            model: TabletSectionNewsListViewModel,
            var sectionType: SectionType? = null) {

        var content: MutableMap<Int, Content> = HashMap()
        var contentCount: MutableMap<Int, Int> = HashMap()
        var promotedToGloss: MutableMap<Int, Boolean> = HashMap()
        var modules: MutableList<Front.FrontModule> = ArrayList()

        val frontHeadlines: Map<String, String> = contentFeed.contentsFrontHeadlines
        val promoImages: Map<String, Image> = contentFeed.contentsPromoImages
        val cst = model.cst
        val ssts = contentFeed.ssts
        val sectionUrl = model.navModule.url
        val scoresLeague = model.frontConfig?.scoresLeague
        /**
         * Claims the model's next ad index only when this grouping holds an AD module; groupings
         * without an ad get 0. The order in which groupings are built therefore sets each ad's
         * index.
         */
        val adCount = if (containsAd()) {
            model.adCount.also { model.adCount++ }
        } else {
            0
        }
        val brandLogoUrl = contentFeed.logoUrl
        val usePopularLayout = isPopularFront(model.navModule)
        /**
         * Branded content is requested only when the tile is enabled and the user lacks "ad_free"
         * access.
         */
        val requestBrandedContent = AdUtility.isBcTileEnabled(model.context) &&
                !SubscriptionManager.hasFeatureAccess(model.context, "ad_free")

        /**
         * Runs after all the property initializers above, so adCount has been claimed before any
         * story is polled.
         */
        init {
            getContentFromQueue(contentQueue, model)
        }

        /**
         * Get the content from the content queue based on the [FrontModuleConfig]s
         *
         * @param contentQueue The content queue to get the content from
         */
        private fun getContentFromQueue(contentQueue: Queue<Content>, model: TabletSectionNewsListViewModel) {
            // Only the content module types listed below take a story, and other module types
            // leave their index empty. If the queue empties midway, the method returns at once, so
            // later cells get no entries in any of the three maps.
            for (i in frontModuleConfigList.indices) {
                val element = frontModuleConfigList[i].type
                if (element != null) {
                    when (element) {
                        FrontElementType.STANDARD, FrontElementType.HERO, FrontElementType.GLOSSY_SQUARE, FrontElementType.GLOSSY, FrontElementType.POPULAR, FrontElementType.TALL, FrontElementType.BRANDED_CONTENT,
                        FrontElementType.BIG_STORY_MODULE -> {
                            // check to see if the end of the queue has been reached
                            content[i] = contentQueue.poll() ?: return

                            // Post-increment, so the first story overall gets 0. The model's
                            // counter keeps rising across every grouping, including local and
                            // Editor's Picks groupings.
                            contentCount[i] = model.contentCount++
                            promotedToGloss[i] = isPromotedToGloss(model.frontConfig, content[i], true)
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        /**
         * Clears the built modules and then polls the new queue into the same cell indices.
         * Entries for indices that get a new story are overwritten.
         */
        fun setNewContentQueue(contentQueue: Queue<Content>, model: TabletSectionNewsListViewModel) {
            modules.clear()
            getContentFromQueue(contentQueue, model)
        }

        fun containsVideo(): Boolean {
            for (item in content.values) {
                // Stories with no content type are skipped rather than treated as non-video.
                if (item.contentType == null) {
                    continue
                }
                when (item.contentType) {
                    Content.ContentType.VIDEO, Content.ContentType.VRVIDEO -> return true
                    else -> {
                    }
                }
            }

            return false
        }

        private fun containsAd(): Boolean {
            return frontModuleConfigList.any { it.type === FrontElementType.AD }
        }
    }
}
