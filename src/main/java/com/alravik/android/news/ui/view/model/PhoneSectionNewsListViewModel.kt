package com.alravik.android.news.ui.view.model

import android.content.Context
import android.util.SparseIntArray

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.personalization.isAdFreeInlineModuleActive
import com.alravik.android.news.staticvalues.FrontLayout
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SectionFeedRetriever
import com.alravik.android.news.utils.supports
import com.alravik.android.subscriptions.SubscriptionManager

import java.util.ArrayList
import java.util.GregorianCalendar
import java.util.HashSet

class PhoneSectionNewsListViewModel(context: Context, contentFeed: ContentFeed,
                                    navModule: NavModule,
                                    navModuleContentLoader: NavModuleContentLoader) :
        SectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader) {

    var adCountToViewTypeMap = SparseIntArray()
    var localSectionLength = 0
    override var newsListItems: MutableList<NewsListItem>
    private val caughtUpIds: MutableList<String> = ArrayList()

    private val inlineGalleryEnabled = ApplicationConfiguration.getAppConfig(context).isInlineGalleryEnabled
    private var isPackagedContentEnabled = frontConfig?.isPackagedContentEnabled ?: true
    internal var targetingConfigResponse: TargetingConfiguration.IncludeInlinesResponse? = null

    init {
        // The list is built first, because updateCaughtUpCount below searches it for the caught-up
        // item.
        newsListItems = assembleNewsListItems(contentFeed, navModuleContentLoader)
        val frontConfig = frontConfig
        if (frontConfig != null && frontConfig.isCaughtUpConfigured) {
            val contentRetriever = navModuleContentLoader.getSecondaryFeedRetriever(SectionType.CAUGHTUP) as SectionFeedRetriever.CaughtUpContentRetriever?
            if (contentRetriever != null) {
                // Only this many leading ids of the caught-up feed are tracked.
                val counterCount = contentRetriever.size
                val refresher = { contents: List<Content> ->
                    caughtUpIds.addAll(contents.take(counterCount).map { it.id })
                    PreferencesManager.setCaughtUpFrozenAssetIds(context, caughtUpIds)
                }

                val refreshCaughtUpFromFrozenIds = {
                    caughtUpIds.addAll(PreferencesManager.getCaughtUpFrozenAssetIds(context).filter { !RealmDb.isConsumed(it) })
                }

                // The ids are rebuilt from scratch each time this runs.
                caughtUpIds.clear()
                val frozenTime = PreferencesManager.getCaughtUpFrozenTime(context)
                // Frozen period in milliseconds. Example: 30 minutes gives 30 * 60 * 1000 =
                // 1,800,000.
                val caughtUpFrozenPeriod = contentRetriever.frozenMinutes * 60 * 1000
                // A fresh caught-up feed is used only after the frozen period has run out. Until
                // then, and whenever that feed or its contents are null, the frozen asset ids that
                // have not been consumed are used.
                if ((GregorianCalendar().timeInMillis > (frozenTime + caughtUpFrozenPeriod))) {
                    val contentFeed = navModuleContentLoader.getSecondaryFeed(SectionType.CAUGHTUP)
                    if (contentFeed != null) {
                        val contents = contentFeed.contents
                        if (contents != null) {
                            refresher(contents)
                        } else {
                            refreshCaughtUpFromFrozenIds()
                        }
                    } else {
                        refreshCaughtUpFromFrozenIds()
                    }
                } else {
                    refreshCaughtUpFromFrozenIds()
                }

                updateCaughtUpCount()
            }
        }
    }

    /**
     * Constructs the list of sections, headers, items, and ads list for
     * the section page
     *
     * @return List of NewsListItem's
     */
    fun assembleNewsListItems(contentFeed: ContentFeed, navModuleContentLoader: NavModuleContentLoader): MutableList<NewsListItem> {
        val items = ArrayList<NewsListItem>()
        // Default number of feed items. It also replaces a configured length of zero.
        var length = 23
        val frontConfig = frontConfig
        if (frontConfig != null) {
            length = frontConfig.contentLength
        }
        if (length == 0) {
            length = 23
        }

        var brandedContentPosition = FrontUtilities.getBrandedContentTilePosition(frontConfig)
        val contentQueue = FrontUtilities.createContentQueue(contentFeed.contents,
                length, context, brandedContentPosition != -1)
        // These module configs are sorted by position in place, so positions are reached in
        // ascending order during the loop. With no front config the list is empty and only feed
        // items are shown.
        val copy = frontConfig?.moduleConfigs ?: ArrayList()
        FrontUtilities.sortByPosition(copy)

        var countContentItem = 0
        // On fronts other than the popular front, the first feed item becomes a hero item ahead of
        // all modules.
        if (!FrontUtilities.isPopularFront(navModule) && contentQueue.isNotEmpty()) {
            val layoutType = FrontLayout.FrontLayoutType.getByNameInRemoteConfigForOneColumn(contentFeed.layout)
            val singleColumnContentItem = contentQueue.poll()
            if (singleColumnContentItem != null) {
                val caughtUpHeadline = contentFeed.contentsFrontHeadlines[singleColumnContentItem.id]
                items.add(
                        NewsListHeroContentItem(ViewTypes.VIEW_TYPE_CONTENT_HERO,
                                singleColumnContentItem,
                                caughtUpHeadline, contentFeed.contentsPromoImages[singleColumnContentItem.id],
                                isPackagedContentEnabled,
                                layoutType == FrontLayout.FrontLayoutType.TALL_HERO,
                                true))
                countContentItem++
            }
        }

        var paramountCount = 0
        var personalizeModuleActiveCount = 0
        var adFreeModuleCount = 0
        // Section headers and footers don't count toward configured module positions
        var sectionHeaderFooterCount = 0

        // The index moves forward only when a module is handled or skipped. Feed-fill passes go
        // back to the top with the index unchanged.
        var index = 0
        while (index < copy.size) {
            // Position counted for this pass: every item added so far, plus modules skipped for
            // ad-free users, minus section headers and footers. Counting skipped modules keeps
            // later configured positions where they would be without ad-free access. Example: 5
            // items, 1 skipped module and 2 headers give a display position of 4.
            val displayPos = items.size.plus(adFreeModuleCount).minus(sectionHeaderFooterCount)
            val config = copy[index]
            val viewTypeForFrontElement = config.type
            // The ad view type comes from the number of ads placed so far. After the fifth ad,
            // further ad modules map to none and are not treated as ads.
            val viewType = getViewType(viewTypeForFrontElement,
                    paramountCount)

            // A day gallery module is dropped entirely when the front config has no day gallery
            // tags. It does not add to the display position.
            if (viewTypeForFrontElement == FrontElementType.DAY_GALLERY && frontConfig?.dayGalleryTags == null) {
                index++
                continue
            }

            // Feed content fills the list until the module's configured position is reached
            if (displayPos != config.position && !contentQueue.isEmpty()) {
                val frontContentItem = contentQueue.poll()
                if (frontContentItem != null) {
                    if (FrontUtilities.isPopularFront(navModule)) {
                        items.add(NewsListPopularContentItem(
                                ViewTypes.VIEW_TYPE_CONTENT_POPULAR,
                                frontContentItem, SectionType.POPULAR, countContentItem))
                    } else if (FrontUtilities.isLocalFront(navModule)) {
                        val caughtUpViewType = getContentItemViewType(frontConfig, frontContentItem)
                        val caughtUpHeadline = contentFeed.contentsFrontHeadlines[frontContentItem.id]
                        items.add(NewsListContentItem(caughtUpViewType, frontContentItem, caughtUpHeadline,
                                contentFeed.contentsPromoImages[frontContentItem.id], SectionType.LOCAL))
                    } else {
                        val caughtUpViewType = getContentItemViewType(frontConfig,
                                frontContentItem)
                        val caughtUpHeadline = contentFeed.contentsFrontHeadlines[frontContentItem.id]
                        items.add(NewsListContentItem(caughtUpViewType, frontContentItem, caughtUpHeadline,
                                contentFeed.contentsPromoImages[frontContentItem.id]))
                    }
                    countContentItem++

                }
                // The loop continues even if poll returned null, with the index unchanged.
                continue
            }

            if (viewTypeForFrontElement.isSectionType) {
                when (viewTypeForFrontElement) {
                    FrontElementType.SECTION_LOCAL -> {
                        val localSectionState = FrontUtilities.getLocalSectionState(context, navModuleContentLoader)
                        if (localSectionState == FrontUtilities.LocalSectionState.PROMO) {
                            items.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_PROMO))
                        } else if (localSectionState == FrontUtilities.LocalSectionState.LOCAL || localSectionState == FrontUtilities.LocalSectionState.ERROR) {
                            val caughtUpHeadline = config.displayName
                            items.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_LOCAL, caughtUpHeadline))
                            // Headers and footers are taken off the display position so they do
                            // not shift the module positions.
                            sectionHeaderFooterCount++
                            localSectionLength = config.itemCount
                            if (localSectionState == FrontUtilities.LocalSectionState.LOCAL) {
                                // Records how many content items came before this section's items.
                                secondaryFeedPositionsMap[viewTypeForFrontElement] = countContentItem
                                items.addAll(fillSection(config, navModuleContentLoader))
                                // This adds the configured item count, which can be more than
                                // fillSection actually added when the feed is shorter.
                                countContentItem += config.itemCount
                                items.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_FOOTER))
                                sectionHeaderFooterCount++
                                if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                                    val ad = SectionNewsListAdItem(ViewTypes.VIEW_TYPE_AD_LOCAL,
                                            paramountCount,
                                            cst,
                                            navModule.url,
                                            contentFeed.ssts,
                                            isBigStoryOn,
                                            SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(paramountCount)
                                                    ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN)
                                    items.add(ad)
                                    paramountCount++
                                }
                            } else {
                                items.add(NewsListItem(ViewTypes.VIEW_TYPE_LOCAL_ERROR))
                            }
                        }
                    }
                    FrontElementType.SECTION_EDITORS_PICKS -> {
                        val feed = navModuleContentLoader.getSecondaryFeed(viewTypeForFrontElement.toSectionType())
                        if (feed != null && feed.contents?.isNotEmpty() == true) {
                            val caughtUpHeadline = config.displayName
                            items.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS, caughtUpHeadline))
                            sectionHeaderFooterCount++
                            secondaryFeedPositionsMap[viewTypeForFrontElement] = countContentItem
                            items.addAll(fillSection(config, navModuleContentLoader))
                            countContentItem += config.itemCount
                        }
                    }
                    FrontElementType.SECTION_CAUGHT_UP -> {
                        // A count of -1 here is replaced later by updateCaughtUpCount when
                        // caught-up ids are tracked.
                        items.add(CaughtUpItem(ViewTypes.VIEW_TYPE_CAUGHT_UP, -1))
                    }
                    else -> {
                    }
                }
            } else if (isAd(viewType)) {
                if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                    // Items already placed plus feed items still queued, less the ads placed so
                    // far. When too few items follow an ad, building stops here and returns the
                    // list as it is, without the footer, big-story block or targeting step below.
                    val remainingItemCount = items.size + contentQueue.size - paramountCount
                    // With no ads placed and nothing to show, the list ends before its first ad.
                    if (paramountCount == 0 && remainingItemCount == 0) {
                        return items
                    }
                    // A second ad needs more than 7 remaining items, otherwise the list ends here.
                    if (paramountCount == 1 && remainingItemCount <= 7) {
                        return items
                    }
                    // A third ad needs more than 21 remaining items, otherwise the list ends here.
                    if (paramountCount == 2 && remainingItemCount <= 21) {
                        return items
                    }
                    // When the big story is on, the first ad slot is used by the big-story ad
                    // added further down. Only the count moves on, so the next configured ad takes
                    // index 1.
                    if (isBigStoryOn && paramountCount == 0) {
                        paramountCount += 1
                        index++
                        continue
                    }

                    adCountToViewTypeMap.put(paramountCount, viewType)
                    items.add(SectionNewsListAdItem(viewType, paramountCount, cst, navModule.url,
                            contentFeed.ssts,
                            isBigStoryOn,
                            SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(paramountCount)
                                    ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN))
                    paramountCount++
                } else {
                    // Ad-free users get no ad, but the slot still counts, so later modules keep
                    // their positions.
                    adFreeModuleCount++
                }
            } else {
                when (viewType) {
                    ViewTypes.VIEW_TYPE_BRANDED_CONTENT -> {
                        if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                            if (AdUtility.isBcTileEnabled(context)) {
                                items.add(NewsListItem(viewType))
                            } else {
                                adFreeModuleCount++
                            }
                        } else {
                            adFreeModuleCount++
                        }
                    }
                    ViewTypes.VIEW_TYPE_OEMBED -> {
                        if (config.requirements.supports()) {
                            items.add(NewsListOembedItem(viewType, config.contentId,
                                    config.deepLinkUrl, config.height, config.htmlUrl))
                        }
                    }
                    ViewTypes.VIEW_TYPE_AD_FREE_INLINE -> {
                        if (isAdFreeInlineModuleActive(context)) {
                            items.add(NewsListItem(viewType))
                        } else {
                            adFreeModuleCount++
                        }
                    }
                    ViewTypes.VIEW_TYPE_PERSONALIZATION -> {
                        // Each personalization module uses the next unused personalization config.
                        // Once all of them are used, extra modules are dropped.
                        if (personalizeModuleActiveCount < personalizeModuleConfigs.size) {
                            val moduleConfig = personalizeModuleConfigs[personalizeModuleActiveCount++]
                            val visibleContentIds = getVisibleContentIds(navModuleContentLoader)
                            items.add(NewsListPersonalizedContentItem(viewType,
                                    moduleConfig, visibleContentIds))
                        }
                    }
                    ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE -> {
                        if (EnhancedFeedbackViewModel.show(context, ApplicationConfiguration.getAppConfig(context).getEnhancedFeedbackConfig())) {
                            items.add(NewsListItem(viewType))
                        } else {
                            adFreeModuleCount++
                        }
                    }
                    ViewTypes.VIEW_TYPE_TOPICS -> {
                        items.add(NewsListTopicsItem(type = viewType,
                                displayName = config.displayName,
                                broadSectionTags = config.topics,
                                useFeaturedTopicsList = config.useFeaturedTopicsList(),
                                limit = config.itemCount,
                                featuredTopicsTag = config.featuredTopicsTag))
                    }
                    else -> {
                        // This also covers view types that map to none, which are added as plain
                        // items.
                        items.add(NewsListItem(viewType))
                    }
                }
            }
            index++
        }
        if (FrontUtilities.isEligibleForFooter(navModule)) {
            items.add(NewsListItem(ViewTypes.VIEW_TYPE_FOOTER))
        }

        // Runs on the finished list, before the big-story block is put in front of it.
        targetingConfigResponse = TargetingConfiguration.getTargetingConfig(context)?.mapInlineModules(context,
                TargetingConfiguration.IncludeInlinesRequest().apply {
                    listItems = items
                    module = navModule
                })
        if (!FrontUtilities.isPopularFront(navModule)) {
            val bigStoryContents = contentFeed.bigStoryCollection
            // The big-story block is the header, hero and items, then ad 0 for users without
            // ad-free access, then the top stories header, followed by the whole list built above.
            if (bigStoryContents != null && bigStoryContents.isNotEmpty()) {
                if (contentFeed.bigStoryCollection.size > 0) {
                    val bigStoryItems = ArrayList<NewsListItem>()
                    // Only the first big-story item becomes a hero. The rest are plain content
                    // items.
                    contentFeed.bigStoryCollection.forEachIndexed{index, content ->
                        if (index == 0) {
                            val headline = contentFeed.bigStoryFrontHeadlines[content.id] ?: ""
                            val contentTitle = if (content.shortHeadline.isNotEmpty()) content.shortHeadline
                            else content.headline
                            // A big-story header is shown only when the feed headline differs from
                            // the title, ignoring case.
                            if (!headline.equals(contentTitle, true)) {
                                isBigStoryHeaderVisible = true
                                bigStoryItems.add(NewsListHeaderItem(ViewTypes.VIEW_TYPE_BIG_STORY, headline))
                            }
                            val bigStoryArticleHeroItem = NewsListHeroContentItem(
                                    ViewTypes.VIEW_TYPE_CONTENT_HERO, content,
                                    contentTitle, contentFeed.bigStoryPromoImages[content.id],
                                    false, true, true)
                            bigStoryArticleHeroItem.isBigStoryArticle = true
                            bigStoryItems.add(bigStoryArticleHeroItem)
                        } else {
                            val item = NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT,
                                    content, contentFeed.bigStoryFrontHeadlines[content.id],
                                    contentFeed.bigStoryPromoImages[content.id])
                            item.isBigStoryArticle = true
                            bigStoryItems.add(item)
                        }
                    }

                    if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                        // This ad always uses slot 0, which was kept free in the loop by skipping
                        // the first ad when the big story is on.
                        val ad = SectionNewsListAdItem(ViewTypes.VIEW_TYPE_AD_0, 0, cst,
                                navModule.url,
                                contentFeed.ssts,
                                isBigStoryOn,
                                SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(0)
                                        ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN)
                        bigStoryItems.add(ad)
                        adCountToViewTypeMap.put(0, ViewTypes.VIEW_TYPE_AD_0)
                    }

                    val headline = "Top Stories"
                    val bigStoryHeader = NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_TOP_STORIES,
                            headline)
                    bigStoryItems.add(bigStoryHeader)
                    bigStoryItems.addAll(items)
                    return bigStoryItems
                }
            }
        }
        return items
    }


    /**
     * Maps a front module type to a list view type. Types that are not listed map to none.
     */
    fun getViewType(type: FrontElementType, adCount: Int): Int {
        return when (type) {
            FrontElementType.SCORES -> ViewTypes.VIEW_TYPE_SCORES
            FrontElementType.WEATHER -> ViewTypes.VIEW_TYPE_WEATHER
            FrontElementType.NEWSLETTER -> ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.AD -> getAdViewType(adCount)
            FrontElementType.PROMO_MODULE -> ViewTypes.VIEW_TYPE_LOCAL_PROMO
            FrontElementType.SECTION_POPULAR -> ViewTypes.VIEW_TYPE_POPULAR
            FrontElementType.PERSONALIZE -> ViewTypes.VIEW_TYPE_PERSONALIZATION
            FrontElementType.BRANDED_CONTENT -> ViewTypes.VIEW_TYPE_BRANDED_CONTENT
            FrontElementType.OEMBED -> ViewTypes.VIEW_TYPE_OEMBED
            FrontElementType.AD_FREE_INLINE -> ViewTypes.VIEW_TYPE_AD_FREE_INLINE
            FrontElementType.TOPICS -> ViewTypes.VIEW_TYPE_TOPICS
            FrontElementType.ENHANCED_FEEDBACK -> ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE
            FrontElementType.SECTION_CAUGHT_UP -> ViewTypes.VIEW_TYPE_CAUGHT_UP
            else -> ViewTypes.VIEW_TYPE_NONE
        }
    }

    /**
     * Only the first five ads, counts 0 to 4, have a view type. Any later count maps to none.
     */
    private fun getAdViewType(adCount: Int): Int {
        return when (adCount) {
            0 -> ViewTypes.VIEW_TYPE_AD_0
            1 -> ViewTypes.VIEW_TYPE_AD_1
            2 -> ViewTypes.VIEW_TYPE_AD_2
            3 -> ViewTypes.VIEW_TYPE_AD_3
            4 -> ViewTypes.VIEW_TYPE_AD_4
            else -> ViewTypes.VIEW_TYPE_NONE
        }
    }

    fun isAd(viewType: Int): Boolean {
        return viewType == ViewTypes.VIEW_TYPE_AD_0 ||
                viewType == ViewTypes.VIEW_TYPE_AD_1 ||
                viewType == ViewTypes.VIEW_TYPE_AD_2 ||
                viewType == ViewTypes.VIEW_TYPE_AD_3 ||
                viewType == ViewTypes.VIEW_TYPE_AD_4
    }

    /**
     * Takes up to itemCount items from the section's secondary feed. When there is no such feed,
     * the list is empty.
     */
    private fun fillSection(frontModuleConfig: FrontModuleConfig,
                            contentLoader: NavModuleContentLoader): List<NewsListItem> {
        val items = ArrayList<NewsListItem>()

        val contentFeed = contentLoader.getSecondaryFeed(frontModuleConfig.type.toSectionType()) ?: return items
        val contents = contentFeed.contents

        var i = 0
        while (i < frontModuleConfig.itemCount && i < contents.size) {
            val content = contents[i]
            if (frontModuleConfig.type === FrontElementType.SECTION_POPULAR) {
                items.add(NewsListPopularContentItem(ViewTypes.VIEW_TYPE_CONTENT_POPULAR,
                        content, frontModuleConfig.type.toSectionType(), i))
            } else if (frontModuleConfig.type === FrontElementType.SECTION_LOCAL) {
                val caughtUpViewType = getContentItemViewType(frontConfig,
                        content)
                val caughtUpHeadline = contentFeed.contentsFrontHeadlines[content.id]
                items.add(NewsListLocalContentItem(caughtUpViewType, content,
                        caughtUpHeadline, contentFeed.contentsPromoImages[content.id], frontModuleConfig.type.toSectionType()))
            } else {
                val caughtUpViewType = getContentItemViewType(frontConfig, content)
                val caughtUpHeadline = contentFeed.contentsFrontHeadlines[content.id]
                items.add(NewsListContentItem(caughtUpViewType, content, caughtUpHeadline,
                        contentFeed.contentsPromoImages[content.id], frontModuleConfig.type.toSectionType()))
            }
            i++
        }

        return items
    }

    /**
     * Gloss promoted content items on the main section will have a different
     * style.
     *
     * @param content Content to check for promotion status
     * @return View type from ViewTypes
     */
    fun getContentItemViewType(frontConfig: FrontConfig?, content: Content): Int {
        var retValue = ViewTypes.VIEW_TYPE_CONTENT
        if (FrontUtilities.isPromotedToGloss(frontConfig, content, false)) {
            retValue = ViewTypes.VIEW_TYPE_CONTENT_GLOSS_PROMOTED
        }

        // Photo galleries carrying the photos primary tag are shown inline when enabled
        if (content.contentType === Content.ContentType.PHOTOS && inlineGalleryEnabled) {
            // Matched against a fixed primary tag id. The inline gallery replaces any
            // gloss-promoted type.
            if (content.primaryTag != null && content.primaryTag?.id == "9f8721ed-77eb-480d-ae88-411150b73400") {
                retValue = ViewTypes.VIEW_TYPE_INLINE_GALLERY
            }
        }
        return retValue
    }

    /**
     * Collects the ids of all main-feed items and of the items shown in section modules. A local
     * section counts only when it is in the LOCAL state.
     */
    internal fun getVisibleContentIds(navModuleContentLoader: NavModuleContentLoader): Set<String> {
        val visibleContentIds = HashSet<String>()
        val mainFeed = navModuleContentLoader.mainFeed
        // The main feed must not be null here, or this throws.
        for (content in mainFeed!!.contents) {
            visibleContentIds.add(content.id)
        }
        val frontConfig = frontConfig
        if (frontConfig != null) {
            for (config in frontConfig.moduleConfigs) {
                val moduleTypeForFrontElement = config.type
                if (moduleTypeForFrontElement.isSectionType) {
                    if (moduleTypeForFrontElement == FrontElementType.SECTION_LOCAL) {
                        val localSectionState = FrontUtilities.getLocalSectionState(context, navModuleContentLoader)
                        if (localSectionState != FrontUtilities.LocalSectionState.LOCAL) {
                            continue
                        }
                    }
                    addSectionContentIds(visibleContentIds, navModuleContentLoader, config)
                }
            }
        }
        return visibleContentIds
    }

    private fun addSectionContentIds(visibleContentIds: MutableSet<String>, contentLoader: NavModuleContentLoader,
                                     frontModuleConfig: FrontModuleConfig) {
        val type = frontModuleConfig.type.toSectionType()
        if (contentLoader.getSecondaryFeed(type) != null) {
            val contentFeed = contentLoader.getSecondaryFeed(type) ?: return
            val contents = contentFeed.contents ?: return
            var i = 0
            // Takes as many ids as fillSection shows: at most itemCount, and never more than the
            // feed holds.
            while (i < frontModuleConfig.itemCount && i < contents.size) {
                val content = contents[i]
                val contentId = content.id
                visibleContentIds.add(contentId)
                i++
            }
        }
    }

    override fun getBrandedContentTilePosition(): Int {
        for (index in newsListItems.indices) {
            if (newsListItems[index].viewType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT) return index
        }
        return -1
    }

    private fun getDeepLinkFrontTargetViewType(type: FrontElementType): Int {
        return when (type) {
            FrontElementType.WEATHER -> ViewTypes.VIEW_TYPE_WEATHER
            FrontElementType.NEWSLETTER -> ViewTypes.VIEW_TYPE_NEWSLETTER
            FrontElementType.DAY_GALLERY -> ViewTypes.VIEW_TYPE_DAY_GALLERY
            FrontElementType.SECTION_EDITORS_PICKS -> ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS
            FrontElementType.SECTION_LOCAL -> {
                // The local state is worked out without a content loader. PROMO and NONE map to
                // their own view types, and every other state finds the local header.
                when (FrontUtilities.getLocalSectionState(context, null)) {
                    FrontUtilities.LocalSectionState.NONE -> ViewTypes.VIEW_TYPE_NONE
                    FrontUtilities.LocalSectionState.PROMO -> ViewTypes.VIEW_TYPE_LOCAL_PROMO
                    else -> ViewTypes.VIEW_TYPE_HEADER_LOCAL
                }
            }
            FrontElementType.SECTION_CAUGHT_UP -> ViewTypes.VIEW_TYPE_CAUGHT_UP
            else -> ViewTypes.VIEW_TYPE_NONE
        }
    }

    /**
     * Returns the index of the first item whose view type matches the module type, or -1 when none
     * does.
     */
    override fun getPositionFromFrontEmelentType(type: FrontElementType): Int {
        val targetViewType = getDeepLinkFrontTargetViewType(type)
        for (index in newsListItems.indices) {
            if (newsListItems[index].viewType == targetViewType) return index
        }
        return -1
    }

    override val enhancedFeedbackPosition: Int
        get() {
            for (index in newsListItems.indices) {
                if (newsListItems[index].viewType == ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE) return index
            }
            return -1
        }

    val firstLocalSectionContentPosition: Int get() {
        var position = -1
        var index = 0

        while (index < newsListItems.size) {
            val item = newsListItems[index]
            // For a local section, its content starts just below the header. A promo has no
            // content, so the promo's own index is returned.
            if (item.viewType == ViewTypes.VIEW_TYPE_HEADER_LOCAL) return index + 1
            if (item.viewType == ViewTypes.VIEW_TYPE_LOCAL_PROMO) return index
            index++
        }
        return position
    }

    override fun getScrollTopPosition(): Int {
        var position = -1
        var index = 0

        while (index < newsListItems.size) {
            val viewType = newsListItems[index].viewType
            // Skips none items and the local and editors' picks section headers.
            if (viewType != ViewTypes.VIEW_TYPE_NONE && viewType != ViewTypes.VIEW_TYPE_HEADER_LOCAL
                    && viewType != ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS) {
                return index
            }
            index++
        }
        return position
    }

    /*
    When called, this will run through all caught up items and count how many
    are unread
    */
    fun updateCaughtUpCount() {
        var updateCount = 0
        // Counts only the tracked ids that have not been consumed yet.
        caughtUpIds.forEach { assetId -> if (!RealmDb.isConsumed(assetId)) updateCount++ }
        val caughtUpItem = newsListItems.find { it.viewType == ViewTypes.VIEW_TYPE_CAUGHT_UP } as CaughtUpItem?
        caughtUpItem?.caughtUpCount = updateCount
    }

    override fun containsVideo(): Boolean {
        for (item in newsListItems) {
            if (item is NewsListContentItem &&
                    (item.content.contentType == Content.ContentType.VIDEO || item.content.contentType == Content.ContentType.VRVIDEO)) return true
        }
        return false
    }

    /**
     * These values must stay unique, since items and their views are matched by them. The four ad
     * types must also stay in step with isAd and getAdViewType.
     */
    class ViewTypes {
        companion object {
            const val VIEW_TYPE_NONE = 0
            const val VIEW_TYPE_HEADER_LOCAL = 3
            const val VIEW_TYPE_HEADER_EDITORS_PICKS = 4
            const val VIEW_TYPE_CONTENT_HERO = 5
            const val VIEW_TYPE_CONTENT = 6
            const val VIEW_TYPE_CONTENT_GLOSS = 7
            const val VIEW_TYPE_CONTENT_POPULAR = 8
            const val VIEW_TYPE_AD_0 = 9
            const val VIEW_TYPE_AD_1 = 10
            const val VIEW_TYPE_AD_2 = 11
            const val VIEW_TYPE_AD_3 = 12
            const val VIEW_TYPE_AD_4 = 34
            const val VIEW_TYPE_WEATHER = 13
            const val VIEW_TYPE_SCORES = 14
            const val VIEW_TYPE_NEWSLETTER = 15
            const val VIEW_TYPE_DAY_GALLERY = 16
            const val VIEW_TYPE_FOOTER = 17
            const val VIEW_TYPE_LOCAL_PROMO = 18
            const val VIEW_TYPE_LOCAL_ERROR = 19
            const val VIEW_TYPE_LOCAL_FOOTER = 20
            const val VIEW_TYPE_POPULAR = 21
            const val VIEW_TYPE_PERSONALIZATION = 27
            const val VIEW_TYPE_OEMBED = 23
            const val VIEW_TYPE_BRANDED_CONTENT = 24
            const val VIEW_TYPE_AD_FREE_INLINE = 28
            const val VIEW_TYPE_TOPICS = 36
            const val VIEW_TYPE_CONTENT_GLOSS_PROMOTED = 25
            const val VIEW_TYPE_INLINE_GALLERY = 26
            const val VIEW_TYPE_ENHANCED_FEEDBACK_INLINE = 29
            const val VIEW_TYPE_CAUGHT_UP = 30
            const val VIEW_TYPE_CONFIGURABLE = 31
            const val VIEW_TYPE_LOAD_MORE = 32
            const val VIEW_TYPE_HEADER_MORE_STORIES = 33
            const val VIEW_TYPE_AD_LOCAL = 35
            const val VIEW_TYPE_HEADER_TOP_STORIES = 37
            const val VIEW_TYPE_BIG_STORY = 38
            const val VIEW_TYPE_CONTINUOUS_LOAD_MORE = 39
            const val VIEW_TYPE_HEADER_TABOOLA = 40
            const val VIEW_TYPE_NEWSLETTER_MODULE = 41
            const val VIEW_TYPE_PIANO = 42
        }
    }
}
