/*
 * Feeds a tablet news section's list of items into a RecyclerView. getItemViewType picks a view
 * type for each entry in model.newsListItems; onCreateViewHolder builds a holder for that type,
 * and onBindViewHolder fills it and marks which rows get no decoration. Grouping rows hold front
 * modules that are created once per grouping view model and reused when the row is bound again.
 * Continuous load more, local section updates, paramount ads and the branded content tile all
 * change model.newsListItems and then notify the adapter. Calls that reach views from outside the
 * main thread are posted to the main looper.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.piano.PianoUtil
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.ActionViewTemplate
import com.alravik.android.news.ui.view.AdFreeInlineView
import com.alravik.android.news.ui.view.ContinuousLoadMoreView
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.ModuleGrouping
import com.alravik.android.news.ui.view.frontgrouping.FrontGroupingLayout
import com.alravik.android.news.ui.view.frontmodule.BigStoryHeroModule
import com.alravik.android.news.ui.view.frontmodule.BrandedContentModule
import com.alravik.android.news.ui.view.frontmodule.CollapseModule
import com.alravik.android.news.ui.view.frontmodule.GlossyModule
import com.alravik.android.news.ui.view.frontmodule.GlossySquareModule
import com.alravik.android.news.ui.view.frontmodule.HeroModule
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.PopularModule
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.StandardModule
import com.alravik.android.news.ui.view.frontmodule.TallModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * Tablet version of SectionNewsListAdapter; it takes the feed and nav module directly to build its
 * own TabletSectionNewsListViewModel, and hands the listeners to the superclass.
 */
class TabletSectionNewsListAdapter(
        context: Context,
        val contentFeed: ContentFeed,
        val navModule: NavModule,
        navModuleContentLoader: NavModuleContentLoader,
        sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
        paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
        adInteractionListener: AdUtility.AdInteractionListener,
        iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
        emailSubmissionListener: FrontUtilities.EmailSubmissionListener)
    : SectionNewsListAdapter(context, navModuleContentLoader,
        sectionNewsListClickListener, paramountAdRequestListener, adInteractionListener,
        iconStatusUpdateRegistrationListener, emailSubmissionListener) {

    /**
     * The list state that every adapter method reads and changes; positions passed to notify calls
     * are indexes into model.newsListItems.
     */
    override var model = TabletSectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader)
    /**
     * Set by getModuleAtPosition when a branded content module is created, so that
     * setBrandedContentTile and removeBrandedContentTile can reach it later.
     */
    var brandedContentModule: BrandedContentModule? = null
    /**
     * Becomes true once setBrandedContentTile has run; modules created after that attach
     * brandedContentView right away instead of waiting.
     */
    var brandedContentAcquired = false
    override var brandedContentView: ViewGroup

    init {
        // The load more tile is added at the end of the list, and continuousLoadMore later treats
        // the last item as that tile.
        if (isContinuousLoadMoreEnabled(context, model.navModule)) {
            model.newsListItems.add(NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE))
        }
        PianoUtil.addInlineModuleFronts(context, model.newsListItems, ViewTypes.VIEW_TYPE_PIANO)
        // Built once, when the adapter is created, from the section URL and the ad config;
        // setBrandedContentTile and new branded modules reuse this same view.
        brandedContentView = getBrandedContentTile(context, model.navModule.url, ApplicationConfiguration.getAdConfig(context), model.cst, model.ssts)
    }

    /**
     * Maps each view type from getItemViewType to a new holder; a grouping gets a view type equal
     * to its position, so the else branch covers it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewTypes.VIEW_TYPE_PIANO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.front_piano_webview, parent, false)
                PianoComposerHolder(view)
            }
            ViewTypes.VIEW_TYPE_BIG_STORY_GROUPING_SINGLE -> {
                // The single-story and multi-story big story types share
                // BigStoryGroupingViewHolder and differ only in the layout they inflate.
                val view = FrontGroupingLayout(parent.context, R.layout.front_big_story_grouping_single)
                BigStoryGroupingViewHolder(view)
            }
            ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE -> {
                val view: View = ContinuousLoadMoreView(context)
                // The load more holder receives the tablet feed URL suffix and the asset IDs to
                // exclude from later pages.
                val endPoint = navModule.attributes.feedUrlSuffixTablet
                val excludedIds = getExcludedAssetIds(context)
                ContinuousLoadMoreViewHolder(view, endPoint, excludedIds)
            }
            ViewTypes.VIEW_TYPE_BIG_STORY_GROUPING -> {
                val view = FrontGroupingLayout(parent.context, R.layout.front_big_story_grouping)
                BigStoryGroupingViewHolder(view)
            }
            ViewTypes.VIEW_TYPE_BIG_STORY_HEADLINE -> {
                val view = FrontUtilities.getBigStoryTitleView(parent)
                (SectionHeaderViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_HEADER_TOP_STORIES -> {
                val view = FrontUtilities.getHeaderView(parent)
                (SectionHeaderViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_TOPICS -> {
                val view = FeaturedTopicsFrontView(context)
                FeaturedTopicsViewHolder(view, this)
            }
            ViewTypes.VIEW_TYPE_HEADER_MORE_STORIES -> {
                val view = FrontUtilities.getHeaderView(parent)
                (SectionHeaderViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_LOAD_MORE_GROUP -> {
                // The load more grid follows the numberOfFrontCols resource: 3 columns gives the
                // three-column layout, any other value the two-column one.
                val groupingId = if (context.resources.getInteger(R.integer.numberOfFrontCols) == 3) {
                    R.layout.front_three_col_8
                } else R.layout.front_two_col_8
                val view = FrontGroupingLayout(parent.context, groupingId)
                LoadMoreGroupingViewHolder(view)
            }
            ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE -> {
                val template = ActionViewTemplate<EnhancedFeedbackViewModel>(context)
                // Every enhanced feedback row uses the shared view model held on
                // ActionViewTemplate.
                template.viewModel = ActionViewTemplate.enhancedViewModel
                SectionNewsViewHolder(template)
            }
            ViewTypes.VIEW_TYPE_AD_FREE_INLINE -> SectionNewsListAdapter.SectionNewsViewHolder(AdFreeInlineView(context))
            ViewTypes.VIEW_TYPE_AD_PARAMOUNT -> ParamountViewHolder(parent)
            ViewTypes.VIEW_TYPE_OEMBED -> {
                FrontOembedViewHolder(FrontUtilities.getOembedView(parent.context))
            }
            ViewTypes.VIEW_TYPE_LOCAL_FOOTER -> {
                val view = FrontUtilities.getLocalFooterView(parent.context, parent)
                (LocalFooterViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_LOCAL_ERROR -> {
                val view = FrontUtilities.getLocalErrorView(parent)
                LocalErrorViewHolder(view)
            }
            ViewTypes.VIEW_TYPE_LOCAL_PROMO -> {
                val view = FrontUtilities.getLocalPromoView(parent.context)
                (LocalPromoViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_FOOTER -> {
                val view = FrontUtilities.getFooterView(parent.context)
                (NewsListAdapter.SimpleViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_DAY_GALLERY -> {
                DayGalleryViewHolder(parent.context, this)
            }
            ViewTypes.VIEW_TYPE_NEWSLETTER -> {
                NewsListAdapter.SimpleViewHolder(FrontUtilities.getNewsLetterView(parent.context, emailSubmissionListener))
            }
            ViewTypes.VIEW_TYPE_HEADER_LOCAL -> {
                val view = FrontUtilities.getSectionHeaderLocalView(parent)
                (SectionHeaderLocalViewHolder(view))
            }
            ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS -> {
                val view = FrontUtilities.getHeaderView(parent)
                (SectionHeaderViewHolder(view))
            }
            else -> {
                // non-negative view types are the positions of grouping items
                if (viewType >= 0) {
                    // The view type is a position, so the item at that index is read to find which
                    // grouping layout to inflate; for example an item at position 7 gives view
                    // type 7, and its groupingViewModel.layoutId is used.
                    val item = model.newsListItems[viewType] as TabletSectionNewsListViewModel.GroupingNewsListItem
                    GroupingViewHolder(FrontGroupingLayout(parent.context, item.groupingViewModel.layoutId), model.isBigStoryOn)
                } else {
                    // A negative type that matches no constant above gets a collapse row.
                    NewsListAdapter.CollapseViewHolder(context)
                }
            }
        }
    }

    /**
     * Each cast below relies on getItemViewType having chosen the holder from this same item's
     * viewType, so the item's class must match the holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val newsListItem = model.newsListItems[position]
        when (holder) {

            is SectionHeaderViewHolder -> {
                holder.bind(newsListItem as SectionNewsListViewModel.NewsListHeaderItem)
            }

            is SectionHeaderLocalViewHolder -> {
                holder.bind(newsListItem as SectionNewsListViewModel.NewsListHeaderItem, newsListClickListener)
            }

            is GroupingViewHolder -> {
                // The adapter itself is passed in so grouping modules can reach its listeners,
                // model and branded content state.
                holder.bind(newsListItem as TabletSectionNewsListViewModel.GroupingNewsListItem, this)
            }

            is LocalPromoViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is LocalFooterViewHolder -> {
                holder.bind(newsListClickListener)
            }
            is LocalErrorViewHolder -> {
                holder.bind(newsListClickListener)
            }

            is FrontOembedViewHolder -> {
                holder.bind(newsListItem as SectionNewsListViewModel.NewsListOembedItem, newsListClickListener, false, position)
            }

            is ParamountViewHolder -> {
                holder.bind(newsListItem as SectionNewsListViewModel.SectionNewsListAdItem, this)
            }

            is DayGalleryViewHolder -> {
                holder.bind(newsListClickListener)
            }

            is SectionNewsViewHolder -> {
                // Covers both the enhanced feedback and ad free rows, which carry no item data to
                // bind.
                holder.bind(false, position)
            }

            is ContinuousLoadMoreViewHolder -> {
                holder.bind()
            }
            is LoadMoreGroupingViewHolder -> {
                holder.bind(newsListItem as TabletSectionNewsListViewModel.LoadMoreNewsListItem, this)
            }
            is FeaturedTopicsViewHolder ->{
                holder.bind(newsListItem as SectionNewsListViewModel.NewsListTopicsItem)
            }
            is BigStoryGroupingViewHolder->{
                holder.bind(newsListItem as TabletSectionNewsListViewModel.BigStoryNewsListItem, this)
            }
            is PianoComposerHolder ->{
                holder.bind()
            }
        }
        when {
            (getItemViewType(position) == ViewTypes.VIEW_TYPE_HEADER_LOCAL
                    || getItemViewType(position) == ViewTypes.VIEW_TYPE_FOOTER) -> {
                holder.itemView.tag = Front.NO_DECORATION_TAG
            }
            (getItemViewType(position) == ViewTypes.VIEW_TYPE_AD_PARAMOUNT
                    && (newsListItem as SectionNewsListViewModel.SectionNewsListAdItem).paramountMode == ParamountLayout.ParamountMode.COLLAPSE) -> {
                holder.itemView.tag = Front.NO_DECORATION_TAG
            }
            // Every row except the last is decorated; for example with 20 items, positions 0 to 18
            // get null and position 19 gets NO_DECORATION_TAG.
            position != itemCount - 1 -> {
                holder.itemView.tag = null
            }
            else -> {
                holder.itemView.tag = Front.NO_DECORATION_TAG
            }
        }
    }

    /**
     * Editors, local and grouping rows return their own position, so each has its own view type
     * and RecyclerView does not reuse a holder between them; each can then inflate its own layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (model.newsListItems[position].viewType) {
            ViewTypes.VIEW_TYPE_EDITORS, ViewTypes.VIEW_TYPE_LOCAL, ViewTypes.VIEW_TYPE_GROUPING ->{
                position
            }
            else-> model.newsListItems[position].viewType
        }
    }

    /************************************
     *             CALLBACKS             *
     *************************************/

    override fun continuousLoadMore(contentList: Array<Content>?, searchCount: Int) {
        // An empty page ends paging: the last item, taken to be the load more tile, is removed and
        // nothing is added back.
        if (contentList.isNullOrEmpty()) {
            model.newsListItems.removeAt(model.newsListItems.size - 1)
            notifyDataSetChanged()
            return
        }
        // Duplicates are dropped before the tile is removed or groupings are built, so the
        // grouping count below is based on the new stories only.
        val newData: MutableList<Content> = filterLoadMore(contentList)
        AnalyticsUtility.trackContinuousLoadMore(context, newData.size)
        // The load more tile is removed first so the new groupings go after the existing content,
        // and the tile can be added back at the very end.
        model.newsListItems.removeAt(model.newsListItems.size - 1)

        // items per grouping: 6 when ad-free, otherwise 5 plus an ad
        val isAdFree = SubscriptionManager.hasFeatureAccess(context, "ad_free")
        val drxCount = if (isAdFree) 6 else 5

        //Set position
        var position = model.contentCount
        val appConfig = ApplicationConfiguration.getAppConfig(context)

        // The more stories header is added only on the page whose searchCount equals the
        // configured searchInterval, not on every page.
        if (searchCount == appConfig.continuousLoadMoreConfig.searchInterval) {
            model.newsListItems.add(SectionNewsListViewModel.NewsListHeaderItem(-4, context.getString(R.string.more_stories_header)))
        }
        //add groupings of drxCount stories
        var i = 0
        // A grouping is only added while a further full group of stories remains. With 5 per group
        // and 11 stories, two groups cover stories 0-9 and story 10 is not shown. With exactly 10,
        // two groups are added and all stories are shown.
        while (drxCount * i + (drxCount) <= newData.size) {
            val drxStories: List<Content> = newData.drop(drxCount * i).take(drxCount)
            // Each grouping keeps the adCount current when it is built; the ad module in
            // LoadMoreGroupingViewHolder uses it, and the count only goes up when ads are shown.
            model.newsListItems.add(TabletSectionNewsListViewModel.LoadMoreNewsListItem(TabletSectionNewsListViewModel.LoadMoreGroupingViewModel(drxStories), model.adCount))
            if (!isAdFree) model.adCount += 1
            drxStories.forEach {
                AnalyticsUtility.setLoadMorePosition(it.id, position)
                model.contentCount += 1
                position++
            }
            i++
        }

        // The tile is added back only while searchCount is below the configured searchCount; on
        // the last page the list ends with no tile, so no further load is triggered.
        if (searchCount < ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig.searchCount) {
            model.newsListItems.add(NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE))
        }
        notifyDataSetChanged()
    }

    /**
     * Keeps only the stories that do not already appear in a GroupingNewsListItem of the list; a
     * story counts as present if its id matches, or its non-null description matches one there.
     */
    private fun filterLoadMore(data: Array<Content>): MutableList<Content> {
        //remove dups between groupings
        val newData = mutableListOf<Content>()
        data.forEach {
            // check if it is already in the model.newsListItems
            var isDuplicate = false
            // The labeled break leaves both loops at the first match, so each story stops scanning
            // once found.
            outerloop@ for (item in model.newsListItems) {
                // Only grouping items are searched, so stories shown in earlier load more pages
                // and stories within the same page are not compared here.
                if (item is TabletSectionNewsListViewModel.GroupingNewsListItem) {
                    for (c in item.groupingViewModel?.content?.values ?: emptyList<Content>()) {
                        if (c.id == it.id || (c.description != null && c.description == it.description)) {
                            isDuplicate = true
                            break@outerloop
                        }
                    }
                }
            }
            if (!isDuplicate)
                newData.add(it)
        }
        return newData
    }

    /**
     * Removes the row at the local section position, if the model has one.
     */
    override fun removeLocalPromo() {
        val position = model.getLocalPosition()
        if (position != -1) {
            model.newsListItems.removeAt(position)
            notifyItemRemoved(position)
            // Rebinds every row after the removed one so each bind reads the new positions,
            // including the last-row decoration check.
            notifyItemRangeChanged(position, model.itemCount - position)
        }
    }


    override fun removeEnhancedFeedback() {
        val position = model.enhancedFeedbackPosition
        if (position != -1) {
            model.newsListItems.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, model.itemCount - position)
        }
    }

    /**
     * Rebuilds the content queue from the local secondary feed and gives it to the local grouping
     * at the local position; the cast gives null, and nothing is updated, if that item is not a
     * grouping.
     */
    override fun updateLocalItems() {
        val localFeed = navModuleContentLoader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
        val contentQueue = FrontUtilities.createContentQueue(localFeed?.contents, context, AdUtility.isBcTileEnabled(context))
        val localPosition = model.getLocalPosition()
        if (localPosition != -1) {
            (model.newsListItems[localPosition] as? TabletSectionNewsListViewModel.GroupingNewsListItem)?.groupingViewModel?.let {
                it.setNewContentQueue(contentQueue, model)
            }
            // Two rows from the local position are refreshed so the grouping and the row after it
            // are bound again with the new content.
            notifyItemRangeChanged(localPosition, 2)
        }
    }

    override fun getLocalSectionFirstItemAdapterPosition(): Int {
        return model.getLocalPosition()
    }

    override fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        // The model's mode is updated first so that the rebind reads the new mode for the header
        // and footer and for the collapse decoration check.
        model.updateParamountMode(paramountMode)
        // fixed ad count key of the paramount slot
        notifyItemChanged(model.getPositionFromAdCount(FrontAdModule.Constants.PARAMOUNT_AD_COUNT))
    }

    override fun getElementTypePosition(type: FrontElementType): Int {
        return model.getPositionFromFrontEmelentType(type)
    }

    /**
     * Posted to the main looper because it changes a view and calls notifyItemChanged, and the
     * caller may be on another thread.
     */
    override fun setBrandedContentTile() {
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                // The flag is set before the checks so that a branded module created later
                // attaches the view too, even if no module exists yet.
                brandedContentAcquired = true
                if (brandedContentModule != null) {
                    brandedContentModule?.setBrandedContentView(brandedContentView)
                }
                val brandedTilePosition = model.getBrandedContentTilePosition()
                // Rebinds the tile's row only if the model finds one; -1 means there is none.
                if (brandedTilePosition != -1) notifyItemChanged(brandedTilePosition)
            }
        })
    }

    /**
     * Only asks an existing branded module to update itself, on the main thread; nothing is done
     * if no module has been created.
     */
    override fun removeBrandedContentTile() {
        val handler = Handler(Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                brandedContentModule?.update(context)
            }
        })
    }

    /**
     * On tablet the local section counts as a single row, the one grouping at the local position.
     */
    override fun getLocalSectionLength(): Int {
        return 1
    }

    /************************************
     *             VIEW HOLDERS          *
     ************************************/

    class GroupingViewHolder(itemView: View, private val isBigStoryOn: Boolean) : RecyclerView.ViewHolder(itemView) {

        private val frontGroupingLayout: FrontGroupingLayout = itemView as FrontGroupingLayout
        fun bind(data: TabletSectionNewsListViewModel.GroupingNewsListItem,
                 adapter: TabletSectionNewsListAdapter) {
            initModules(data.groupingViewModel, adapter)
            frontGroupingLayout.setAdapter(ModuleGrouping(data.groupingViewModel.modules))
        }

        /**
         * A module is made only for a config index beyond data.modules; an existing one just gets
         * the current click listener and an update, so its state survives recycling.
         */
        private fun initModules(data: TabletSectionNewsListViewModel.GroupingViewModel, adapter: TabletSectionNewsListAdapter) {
            for (i in 0 until data.frontModuleConfigList.size) {
                if (i >= data.modules.size) {
                    data.modules.add(getModuleAtPosition(data, i, adapter))
                } else {
                    data.modules[i].setNewsListClickListener(adapter.newsListClickListener as NewsListFragment.NewsListClickListener)
                    data.modules[i].update(itemView.context)
                }
            }
        }

        /**
         * Chooses and builds the module for one slot of a grouping; the headline and promo image
         * are looked up by the story id, and both stay null when the story or its id is null.
         */
        private fun getModuleAtPosition(data: TabletSectionNewsListViewModel.GroupingViewModel, positionInGrouping: Int, adapter: TabletSectionNewsListAdapter): Front.FrontModule {
            val context = itemView.context
            val storyProperties = data.content[positionInGrouping]
            var title: String? = null
            var image: Image? = null
            if (storyProperties?.id != null) {
                title = data.frontHeadlines[storyProperties.id]
                image = data.promoImages[storyProperties.id]
            }
            val listener = adapter.newsListClickListener as NewsListFragment.NewsListClickListener
            val moduleConfig = data.frontModuleConfigList[positionInGrouping]
            val module: Front.FrontModule = when (moduleConfig.type) {
                FrontElementType.HERO -> {
                    val frontConfig = adapter.model.frontConfig
                    val hasHeroVideo = frontConfig?.isPackagedContentEnabled ?: false
                    // Hero uses HeroModule when packaged content is on and the story has hero
                    // spikes, or when the story is a non-promo text story; any other case falls
                    // back to GlossyModule.
                    val module = if ((hasHeroVideo && storyProperties?.getHeroSpikes() != null) || ((storyProperties?.contentType == Content.ContentType.TEXT) && !storyProperties.isPromo)) {
                        HeroModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, hasHeroVideo, false, false, listener)
                    } else {
                        GlossyModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, 1, data.brandLogoUrl, listener)
                    }
                    // Position is the slot's content count, or -1 when the slot has no count, the
                    // same as every story module below.
                    module.position = data.contentCount[positionInGrouping] ?: -1
                    module
                }

                FrontElementType.GLOSSY_SQUARE -> GlossySquareModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, listener).apply {
                    this.position = data.contentCount[positionInGrouping] ?: -1
                }

                // The glossy style argument is 1 for the item with content count 0 and 2 for all
                // others, including slots with no count.
                FrontElementType.GLOSSY -> GlossyModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, if ((data.contentCount[positionInGrouping] ?: -1) == 0) 1 else 2, data.brandLogoUrl, listener).apply {
                    this.position = data.contentCount[positionInGrouping] ?: -1
                }

                FrontElementType.TALL -> TallModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, listener).apply {
                    this.position = data.contentCount[positionInGrouping] ?: -1
                }

                // Standard slots follow the grouping's style in order: popular layout first, then
                // a glossy if that slot is promoted to gloss, otherwise a plain standard module.
                FrontElementType.STANDARD -> (if (data.usePopularLayout) {
                    PopularModule(context, storyProperties, adapter.iconStatusUpdateRegistrationListener, null, listener, data.contentCount[positionInGrouping] ?: -1)
                } else if (data.promotedToGloss[positionInGrouping] == true) {
                    GlossyModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, 1, data.brandLogoUrl, listener)
                } else {
                    StandardModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, listener)
                }).apply {
                    this.position = data.contentCount[positionInGrouping] ?: -1
                }

                FrontElementType.POPULAR -> PopularModule(context, storyProperties, adapter.iconStatusUpdateRegistrationListener, null, listener, data.contentCount[positionInGrouping] ?: -1).apply {
                    this.position = data.contentCount[positionInGrouping] ?: -1
                }

                FrontElementType.BRANDED_CONTENT -> {
                    if (data.requestBrandedContent) {
                        // This return leaves getModuleAtPosition at once, so the branded module
                        // does not reach setSectionType below; it registers itself on the adapter
                        // for later tile updates.
                        return BrandedContentModule(context, null, data.content[positionInGrouping]).apply {
                            if (adapter.brandedContentAcquired) {
                                setBrandedContentView(adapter.brandedContentView)
                            }
                            this.position = data.contentCount[positionInGrouping] ?: -1
                            adapter.brandedContentModule = this
                        }
                    }
                    (if (data.usePopularLayout) {
                        PopularModule(context, storyProperties, adapter.iconStatusUpdateRegistrationListener, null, listener, data.contentCount[positionInGrouping]
                                ?: -1)
                    } else if (data.promotedToGloss[positionInGrouping] == true) {
                        GlossyModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, 1, data.brandLogoUrl, listener)
                    } else {
                        StandardModule(context, storyProperties, title, image, adapter.iconStatusUpdateRegistrationListener, listener)
                    }).apply {
                        this.position = data.contentCount[positionInGrouping] ?: -1
                    }
                }

                FrontElementType.WEATHER -> WeatherModule(context, adapter.newsListClickListener).apply {
                    // refreshWeather is called while the module is being set up, and the module is
                    // then stored on the adapter.
                    adapter.refreshWeather()
                    adapter.weatherModule = this
                }

                FrontElementType.SCORES -> ScoresModule(data.scoresLeague, context, adapter.newsListClickListener).apply {
                    adapter.scoresModule = this
                }

                FrontElementType.AD -> FrontAdModule(context, data.adCount,
                        cst = data.cst, ssts = data.ssts?.path, data.sectionUrl, moduleClickListener = listener, isBigStory = isBigStoryOn)
                        .apply {
                            // Ad modules are stored on the adapter by this holder's adapter
                            // position at the time the module is created.
                            adapter.frontAdModules[this@GroupingViewHolder.adapterPosition] = this
                        }
                else -> CollapseModule()
            }
            module.setSectionType(data.sectionType)
            return module
        }
    }

    /**
     * Paramount ads show their header and footer only in PARAMOUNT mode; in any other mode both
     * are GONE, over a standard background color.
     */
    class ParamountViewHolder(parent: ViewGroup) : AdViewHolder(parent) {

        override fun bind(data: SectionNewsListViewModel.SectionNewsListAdItem, adapter: SectionNewsListAdapter) {
            // The base bind runs first, and the background and visibility are then set on the
            // views it has bound.
            super.bind(data, adapter)
            paramountLayout.setBackgroundColor(ContextCompat.getColor(paramountLayout.context, R.color.standard_background_color))
            if (data.paramountMode == ParamountLayout.ParamountMode.PARAMOUNT) {
                header.visibility = View.VISIBLE
                footer.visibility = View.VISIBLE
            } else {
                header.visibility = View.GONE
                footer.visibility = View.GONE
            }
        }
    }

    /**
     * Builds new modules on every bind from the stories of one load more page; nothing is cached,
     * unlike GroupingViewHolder.
     */
    inner class LoadMoreGroupingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frontGroupingLayout: FrontGroupingLayout = itemView as FrontGroupingLayout
        /**
         * An ad follows the fifth story, which fits the groups of 5 that continuousLoadMore builds
         * when ads are shown.
         */
        private val AdPosition = 5
        fun bind(data: TabletSectionNewsListViewModel.LoadMoreNewsListItem, adapter: TabletSectionNewsListAdapter) {
            val moduleList = mutableListOf<Front.FrontModule>()
            val loadMoreGroupingViewModel = data.loadMoreGroupingViewModel

            loadMoreGroupingViewModel.contentList.forEachIndexed { index, story ->

                //Create Module based on Content Type
                when (story.contentType) {
                    // Video, playlist and photo stories use the glossy style, and all other types
                    // use the standard one; no headline or image overrides are passed.
                    Content.ContentType.VIDEO, Content.ContentType.VIDEO_PLAYLIST, Content.ContentType.PHOTOS -> {
                        moduleList.add(GlossyModule(itemView.context, story, null, null, adapter.iconStatusUpdateRegistrationListener, 1, null,
                                adapter.newsListClickListener as NewsListFragment.NewsListClickListener).apply {
                            // Only photo stories carry a position, this holder's adapter position;
                            // video and every other story get -1.
                            this@apply.position = if (story.contentType == Content.ContentType.PHOTOS) {
                                adapterPosition
                            } else -1
                        })
                    }

                    else -> {
                        moduleList.add(StandardModule(itemView.context, story, null, null, adapter.iconStatusUpdateRegistrationListener, adapter.newsListClickListener as NewsListFragment.NewsListClickListener).apply {
                            this.position = -1
                        })
                    }
                }

                //Add ad to grouping at position
                if (!SubscriptionManager.hasFeatureAccess(this@TabletSectionNewsListAdapter.context, "ad_free") && (index + 1) == AdPosition) {
                    moduleList.add(FrontAdModule(itemView.context, data.adCount,
                            cst = model.cst, ssts = model.ssts.toString(), model.navModule.url,
                            moduleClickListener = adapter.newsListClickListener as NewsListFragment.NewsListClickListener, isBigStory = model.isBigStoryOn))
                }
            }
            frontGroupingLayout.setAdapter(ModuleGrouping(moduleList))
        }
    }

    /**
     * Builds the big story grid from the collection: a hero for the first story and up to three
     * standard modules after it.
     */
    inner class BigStoryGroupingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frontGroupingLayout: FrontGroupingLayout = itemView as FrontGroupingLayout
        fun bind(data: TabletSectionNewsListViewModel.BigStoryNewsListItem, adapter: TabletSectionNewsListAdapter) {
            val moduleList = mutableListOf<Front.FrontModule>()

            data.bigStoryCollection.forEachIndexed { index, story ->
                val title = data.frontHeadlines[story.id]
                val image = data.promoImages[story.id]

                when(index){
                    0-> {
                        moduleList.add(
                            BigStoryHeroModule(itemView.context,story, story.shortHeadline, image, adapter.iconStatusUpdateRegistrationListener,
                                adapter.newsListClickListener as NewsListFragment.NewsListClickListener).apply {
                            this@apply.position = index
                        })
                    }
                    in 1..3 ->{
                        //validate the size of the collection
                        if(data.bigStoryCollection.size >= 4) {
                            moduleList.add(
                                    StandardModule(
                                            itemView.context,
                                            story,
                                            title,
                                            image,
                                            adapter.iconStatusUpdateRegistrationListener,
                                            true,
                                            adapter.newsListClickListener as NewsListFragment.NewsListClickListener
                                    ).apply {
                                        this@apply.position = index
                                    })
                        }
                    }
                    else ->{
                        //Nothing happens here
                    }
                }
            }
            // The module list is rebuilt and set again on every bind, so any earlier content of
            // the layout is replaced.
            frontGroupingLayout.setAdapter(ModuleGrouping(moduleList))
        }
    }

}
