/*
 * Adapts a section front's list of items to a RecyclerView on phones. A
 * PhoneSectionNewsListViewModel owns the ordered newsListItems. onCreateViewHolder maps each
 * item's viewType to a holder class, and onBindViewHolder casts the item at a position to the type
 * that holder expects. After construction the list is edited in place by continuous load-more,
 * Taboola recommendation responses, newsletter inserts, local-section refreshes and module
 * removals, and each edit is followed by a notify call so RecyclerView positions match the list.
 * Each adapter keeps one pending Taboola request, all adapters share one Taboola session string,
 * and ad rows added by load-more register new view types in adViewTypes so onCreateViewHolder can
 * recognise them.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.news.articles.impl.AbstractArticle
import com.alravik.android.content.news.articles.impl.BodyElementImpl
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.news.BuildConfig
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.impl.targeting.TargetingConfigModuleImpl
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.newsletter.NewsLetterConfig
import com.alravik.android.news.newsletter.NewsLetterModule
import com.alravik.android.news.newsletter.NewsLetterUseCase
import com.alravik.android.news.piano.PianoUtil
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.WebViewActivity
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ActionViewTemplate
import com.alravik.android.news.ui.view.AdFreeInlineView
import com.alravik.android.news.ui.view.ContinuousLoadMoreView
import com.alravik.android.news.ui.view.EnhancedFeedbackViewModel
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontCaughtUpView
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGallery
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.FrontHeroArticle
import com.alravik.android.news.ui.view.PersonalizeContentView
import com.alravik.android.news.ui.view.SlateView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.PersonalizeModule
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.OpinionLabeling
import com.alravik.android.news.utils.TaboolaUtils
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.GeneralUtilities
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import java.lang.ref.WeakReference

/**
 * All constructor arguments except navModule go straight to SectionNewsListAdapter. The init block
 * then runs its steps in a fixed order: build the model, insert Piano modules, possibly start a
 * Taboola request, append the load-more row, and build the branded tile. Each step reads or
 * extends the list left by the step before it.
 */
class PhoneSectionNewsListAdapter(
    context: Context,
    contentFeed: ContentFeed,
    private val navModule: NavModule,
    navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    adInteractionListener: AdUtility.AdInteractionListener,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    emailSubmissionListener: FrontUtilities.EmailSubmissionListener
) : SectionNewsListAdapter(
    context,
    navModuleContentLoader,
    sectionNewsListClickListener,
    paramountAdRequestListener,
    adInteractionListener,
    iconStatusUpdateRegistrationListener,
    emailSubmissionListener
) {
    // pending Taboola recommendation request
    private var request: CancelableRequest? = null

    /**
     * Holds newsListItems, the list that every adapter position in this class indexes. The methods
     * below that change it follow the change with a notify call so RecyclerView does not bind
     * stale positions.
     */
    override val model: PhoneSectionNewsListViewModel
    /**
     * Built once in init and then reused. onCreateViewHolder hands this same view instance to
     * every BrandedContentViewHolder, so it can only sit in one parent at a time, and
     * setBrandedContentTile detaches it before it is shown again.
     */
    override var brandedContentView: ViewGroup
    /**
     * View types that onCreateViewHolder turns into an AdViewHolder. The list starts with the
     * fixed ad types and grows as continuousLoadMore appends ads with newly numbered types. A type
     * missing from this list falls through to CollapseViewHolder instead. Nothing in this class
     * removes entries.
     */
    private var adViewTypes: MutableList<Int> = mutableListOf(ViewTypes.VIEW_TYPE_AD_0, ViewTypes.VIEW_TYPE_AD_1, ViewTypes.VIEW_TYPE_AD_2, ViewTypes.VIEW_TYPE_AD_3, ViewTypes.VIEW_TYPE_AD_4, ViewTypes.VIEW_TYPE_AD_LOCAL)

    init {
        // The model has to exist before anything else in init, because every later step reads or
        // appends to model.newsListItems.
        model = PhoneSectionNewsListViewModel(context, contentFeed, navModule, navModuleContentLoader)
        // Piano inline modules go in first, so the item count passed to the Taboola pre-load-more
        // computation below already includes them.
        PianoUtil.addInlineModuleFronts(context, model.newsListItems, ViewTypes.VIEW_TYPE_PIANO)

        // Taboola slot configs are computed from the list size before the load-more row is
        // appended, so that row is not counted. For example, 20 items after the Piano inserts are
        // passed as 20, not 21.
        val preRequestTaboolaConfigs =
            TaboolaUtils.createPreLoadMoreNewsListItems(context, model.navModule.name,
                isContinuousLoadMoreEnabled(context, model.navModule), model.newsListItems.size)
        // An empty config list means this front has no Taboola slots before load-more, and no
        // network request is made.
        if (preRequestTaboolaConfigs.isNotEmpty()) {
            requestTaboolaRecommendations(navModule, preRequestTaboolaConfigs)
        }

        // When enabled, the load-more row is appended as the last item. continuousLoadMore later
        // removes the final row with removeAt(size - 1), and setRecommendedContentData inserts
        // pre-load-more promos just before the final row so this row stays at the end.
        if (isContinuousLoadMoreEnabled(context, model.navModule)) {
            model.newsListItems.add(
                NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE)
            )
        }

        // The tile is built from the front's URL, the ad configuration and the model's cst and
        // ssts values, all of which already exist once the model is constructed.
        brandedContentView = getBrandedContentTile(context, model.navModule.url, ApplicationConfiguration.getAdConfig(context), model.cst, model.ssts)
    }

    fun getNavModule(): NavModule {
        return navModule
    }

    /**
     * Several header view types share SectionHeaderViewHolder and differ only in the data bound to
     * them later. Holders for galleries, weather, scores, day gallery, personalization and topics
     * receive the adapter itself, so they can reach its shared modules and its click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewTypes.VIEW_TYPE_BIG_STORY -> SectionHeaderViewHolder(
                FrontUtilities.getBigStoryTitleView(parent)
            )
            ViewTypes.VIEW_TYPE_HEADER_EDITORS_PICKS -> SectionHeaderViewHolder(
                FrontUtilities.getHeaderView(parent)
            )
            ViewTypes.VIEW_TYPE_HEADER_MORE_STORIES -> SectionHeaderViewHolder(
                FrontUtilities.getHeaderView(parent)
            )
            ViewTypes.VIEW_TYPE_HEADER_TOP_STORIES -> SectionHeaderViewHolder(
                FrontUtilities.getHeaderView(parent)
            )
            ViewTypes.VIEW_TYPE_HEADER_LOCAL -> SectionHeaderLocalViewHolder(
                FrontUtilities.getSectionHeaderLocalView(parent)
            )
            // isBigStoryOn is copied into the holder when it is created. A holder already built
            // keeps the value it had at that moment.
            ViewTypes.VIEW_TYPE_CONTENT_HERO -> HeroContentViewHolder(
                FrontHeroArticle(parent.context),
                model.isBigStoryOn
            )
            ViewTypes.VIEW_TYPE_CONTENT -> ContentViewHolder(
                FrontArticle(parent.context),
                model.isBigStoryOn,
                model.isBigStoryHeaderVisible
            )
            // Popular items use the same holder class with a different layout resource.
            // onBindViewHolder chooses the popular bind overload by checking the item's class.
            ViewTypes.VIEW_TYPE_CONTENT_POPULAR -> ContentViewHolder(
                FrontArticle(parent.context, R.layout.front_article_popular),
                model.isBigStoryOn,
                model.isBigStoryHeaderVisible
            )
            ViewTypes.VIEW_TYPE_CONTENT_GLOSS -> GlossContentViewHolder(
                FrontGlossArticle(parent.context)
            )
            ViewTypes.VIEW_TYPE_CONTENT_GLOSS_PROMOTED -> GlossContentViewHolder(
                FrontGlossArticle(parent.context)
            )
            ViewTypes.VIEW_TYPE_INLINE_GALLERY -> GalleryViewHolder(
                FrontGallery(parent.context),
                this
            )
            // Always the single brandedContentView instance, never a newly inflated view.
            ViewTypes.VIEW_TYPE_BRANDED_CONTENT -> BrandedContentViewHolder(
                brandedContentView
            )
            // The first WeatherViewHolder creates weatherModule on the adapter; later holders
            // reuse it.
            ViewTypes.VIEW_TYPE_WEATHER -> WeatherViewHolder(
                parent.context,
                this
            )
            ViewTypes.VIEW_TYPE_SCORES -> ScoresViewHolder(
                parent.context,
                this
            )
            ViewTypes.VIEW_TYPE_PERSONALIZATION -> PersonalizedViewHolder(
                PersonalizeContentView(parent.context),
                this
            )
            ViewTypes.VIEW_TYPE_NEWSLETTER -> NewsListAdapter.SimpleViewHolder(
                FrontUtilities.getNewsLetterView(parent.context, emailSubmissionListener)
            )
            ViewTypes.VIEW_TYPE_DAY_GALLERY -> DayGalleryViewHolder(
                parent.context,
                this
            )
            ViewTypes.VIEW_TYPE_LOCAL_PROMO -> LocalPromoViewHolder(
                FrontUtilities.getLocalPromoView(parent.context)
            )
            ViewTypes.VIEW_TYPE_LOCAL_ERROR -> LocalErrorViewHolder(
                FrontUtilities.getLocalErrorView(parent)
            )
            ViewTypes.VIEW_TYPE_LOCAL_FOOTER -> LocalFooterViewHolder(
                FrontUtilities.getLocalFooterView(parent.context, parent)
            )
            ViewTypes.VIEW_TYPE_FOOTER -> NewsListAdapter.SimpleViewHolder(
                FrontUtilities.getFooterView(parent.context)
            )
            ViewTypes.VIEW_TYPE_OEMBED -> FrontOembedViewHolder(
                FrontUtilities.getOembedView(parent.context)
            )
            ViewTypes.VIEW_TYPE_AD_FREE_INLINE -> SectionNewsViewHolder(
                AdFreeInlineView(context)
            )
            ViewTypes.VIEW_TYPE_ENHANCED_FEEDBACK_INLINE -> SectionNewsViewHolder(
                ActionViewTemplate<EnhancedFeedbackViewModel>(parent.context).also {
                    // Every enhanced-feedback row gets the same enhancedViewModel, reached through
                    // ActionViewTemplate.
                    it.viewModel = ActionViewTemplate.enhancedViewModel
                }
            )
            ViewTypes.VIEW_TYPE_CAUGHT_UP -> CaughtUpViewHolder(
                FrontCaughtUpView(parent.context)
            )
            ViewTypes.VIEW_TYPE_CONFIGURABLE -> ConfigurableViewHolder(SlateView(context))
            // The phone feed URL suffix and the excluded asset ids are read once, when the holder
            // is created, and not re-read on each bind.
            ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE -> ContinuousLoadMoreViewHolder(
                ContinuousLoadMoreView(context),
                navModule.attributes.feedUrlSuffixPhone,
                getExcludedAssetIds(context)
            )
            ViewTypes.VIEW_TYPE_TOPICS -> FeaturedTopicsViewHolder(
                FeaturedTopicsFrontView(context),
                this
            )
            ViewTypes.VIEW_TYPE_HEADER_TABOOLA -> TaboolaHeaderViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.recommended_front_header_view,
                    parent,
                    false
                )
            )
            ViewTypes.VIEW_TYPE_PIANO -> PianoComposerHolder(
                LayoutInflater.from(context).inflate(R.layout.front_piano_webview, parent, false)
            )
            ViewTypes.VIEW_TYPE_NEWSLETTER_MODULE -> NewsLetterViewHolder(
                NewsLetterModule(context)
            )
            else -> {
                // Any type not matched above is checked against adViewTypes, which covers both the
                // fixed ad types and those added by load-more. Everything else gets a
                // CollapseViewHolder, so an unmapped type still produces a holder instead of
                // throwing.
                if (adViewTypes.contains(viewType)) {
                    return AdViewHolder(
                        parent
                    )
                }
                return NewsListAdapter.CollapseViewHolder(parent.context)
            }
        }
    }

    /**
     * Asks for all configs in one request, sized by the sum of their adCount. For example, configs
     * with counts 2 and 3 request 5 recommendations. setRecommendedContentData later slices the
     * returned assets in the same config order. Any pending request on this adapter is cancelled
     * first, so only the newest one stays in request.
     */
    fun requestTaboolaRecommendations(
        navModule: NavModule,
        configs: List<TaboolaUtils.SinglePositionTaboolaConfig>
    ) {
        request?.cancel()
        val retrievalListener =
            TaboolaRecommendationRetrievalListener(this, context, configs)

        var count = 0
        val itemConfigs = configs.map { it.config }
        for (itemConfig in itemConfigs) {
            count += itemConfig.adCount
        }

        // The current session is read from TaboolaUtils and stored in the companion field. The
        // request URL and the response handler therefore use one value shared by all adapters.
        taboolaSession = TaboolaUtils.getCurrentSession(context)

        // With no cached targeting id, the advertising id is fetched asynchronously and the
        // request is sent from its callback, where a null id becomes an empty string in the URL.
        // With a cached id, the request is sent immediately.
        if (AdUtility.getDeviceTargetingId() == null) {
            GeneralUtilities.getAdvertisingId(
                context,
                object : GeneralUtilities.AdIdRetrievalListener {
                    override fun onAdIdRetrieved(adId: String?) {
                        var advertisementIdentifier = adId ?: ""
                        request = NewsContent.loadTaboolaRecommendation(UrlProducer.produceTaboolaSectionRequestUrl(context, navModule, taboolaSession, advertisementIdentifier, count.toString()), retrievalListener)
                    }
                }
            )
        } else {
            val advertisementIdentifier = AdUtility.getDeviceTargetingId()
            request = NewsContent.loadTaboolaRecommendation(UrlProducer.produceTaboolaSectionRequestUrl(context, navModule, taboolaSession, advertisementIdentifier, count.toString()), retrievalListener)
        }

    }

    /**
     * The item is cast according to the holder class, so an item's viewType must match the holder
     * that onCreateViewHolder built for it, or the cast throws ClassCastException. Holder types
     * not listed are left unbound. After binding, the method sets holder.itemView.tag to either
     * Front.NO_DECORATION_TAG or null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.newsListItems[position]
        when (holder) {
            is SectionHeaderViewHolder -> holder.bind(item as SectionNewsListViewModel.NewsListHeaderItem)
            is SectionHeaderLocalViewHolder -> holder.bind(
                item as SectionNewsListViewModel.NewsListHeaderItem,
                newsListClickListener
            )
            is HeroContentViewHolder -> holder.bind(
                item as SectionNewsListViewModel.NewsListHeroContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            )
            is ContentViewHolder -> {
                // Popular items are tested first because NewsListPopularContentItem is also a
                // NewsListContentItem: setClickListeners accepts it as one. Testing the general
                // type first would send popular rows to the wrong overload. Items of neither type
                // are left unbound.
                if (item is SectionNewsListViewModel.NewsListPopularContentItem) {
                    holder.bind(item, iconStatusUpdateRegistrationListener, newsListClickListener)
                } else if (item is NewsListViewModel.NewsListContentItem) {
                    holder.bind(item, iconStatusUpdateRegistrationListener, newsListClickListener)
                }
            }
            is GlossContentViewHolder -> holder.bind(
                item as NewsListViewModel.NewsListContentItem,
                iconStatusUpdateRegistrationListener,
                newsListClickListener
            )
            is GalleryViewHolder -> holder.bind(item as NewsListViewModel.NewsListContentItem)
            is BrandedContentViewHolder -> holder.bind()
            is AdViewHolder -> holder.bind(item as SectionNewsListViewModel.SectionNewsListAdItem, this)
            is WeatherViewHolder -> holder.bind()
            is PersonalizedViewHolder -> holder.bind(item as NewsListViewModel.NewsListPersonalizedContentItem)
            is DayGalleryViewHolder -> holder.bind(newsListClickListener)
            is LocalPromoViewHolder -> holder.bind(newsListClickListener)
            is LocalFooterViewHolder -> holder.bind(newsListClickListener)
            is LocalErrorViewHolder -> holder.bind(newsListClickListener)
            is FrontOembedViewHolder -> holder.bind(
                item as SectionNewsListViewModel.NewsListOembedItem,
                newsListClickListener,
                isPositionTargetedContent(position),
                position
            )
            is SectionNewsViewHolder -> holder.bind(
                isPositionTargetedContent(position),
                position
            )
            is ConfigurableViewHolder -> holder.bind(item as SectionNewsListViewModel.ConfigurableViewItem)
            is CaughtUpViewHolder -> holder.bind(
                item as SectionNewsListViewModel.CaughtUpItem,
                newsListClickListener
            )
            is ContinuousLoadMoreViewHolder -> holder.bind()
            is FeaturedTopicsViewHolder -> holder.bind(item as SectionNewsListViewModel.NewsListTopicsItem)
            is TaboolaHeaderViewHolder -> holder.bind()
            is PianoComposerHolder -> holder.bind()
            is NewsLetterViewHolder ->
                holder.bind((item as NewsListViewModel.NewsListNewsLetterItem).config)
        }

        // Tagging rule: local header and footer rows, ads in COLLAPSE mode, and the last row get
        // NO_DECORATION_TAG, and every other row gets null. For example, in a list of 10 items,
        // plain content at position 3 is cleared and position 9 is tagged.
        if (item.viewType != ViewTypes.VIEW_TYPE_HEADER_LOCAL &&
            item.viewType != ViewTypes.VIEW_TYPE_FOOTER
        ) {
            if (model.isAd(item.viewType)) {
                val sectionNewsListAdItem = item as SectionNewsListViewModel.SectionNewsListAdItem
                if (sectionNewsListAdItem.paramountMode == ParamountLayout.ParamountMode.COLLAPSE) {
                    holder.itemView.tag = Front.NO_DECORATION_TAG
                    return
                }
            }
            // The tag is cleared explicitly because holders are recycled. A tag left over from the
            // holder's earlier position would otherwise stay on the view.
            if (position != itemCount - 1) {
                holder.itemView.tag = null
                return
            }
        }

        holder.itemView.tag = Front.NO_DECORATION_TAG
    }

    /**
     * Returns true only when a targeting response has loaded and lists this exact adapter
     * position. Before the response arrives, every position counts as untargeted.
     */
    private fun isPositionTargetedContent(pos: Int): Boolean {
        model.targetingConfigResponse?.let {
            return it.positions.contains(pos)
        }
        return false
    }

    /**
     * Recomputes the count in the model, then redraws only the caught-up row. indexOfFirst returns
     * -1 when the list has no such row, and then nothing is notified.
     */
    fun updateCaughtUpCount() {
        model.updateCaughtUpCount()
        val position = model.newsListItems.indexOfFirst { it.viewType == ViewTypes.VIEW_TYPE_CAUGHT_UP }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    /**
     * A View can have only one parent, so the shared branded view is removed from wherever it was
     * attached before a holder shows it again.
     */
    override fun setBrandedContentTile() {
        if (brandedContentView.parent != null) {
            (brandedContentView.parent as ViewGroup).removeView(brandedContentView)
        }
        val adContainer = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
        // A width of -1 is AdSize.FULL_WIDTH in the Google ads library. The height is 128 dp. The
        // container's first child must be a PublisherAdView, or the cast throws.
        if (adContainer != null) {
            (adContainer.getChildAt(0) as PublisherAdView).setAdSizes(AdSize(-1, 128))
        }
        // Redraws just the tile row when the model reports its position; when the model returns
        // -1, the whole list is refreshed instead.
        model.getBrandedContentTilePosition().takeUnless { it == -1 }?.let { notifyItemChanged(it) } ?: notifyDataSetChanged()
    }

    override fun removeBrandedContentTile() {
       // The row is removed only when the model reports a position; a result of -1 leaves the list
       // unchanged.
       val brandedPosition = model.getBrandedContentTilePosition()
       brandedPosition.takeUnless { it== -1 }?.let {
           model.newsListItems.removeAt(it)
           notifyItemRemoved(it)
       }
    }

    override fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {

        // The model converts adCount into the list position of the matching ad item. The stored
        // mode is read on the next bind by onBindViewHolder's COLLAPSE check.
        val decrementAdItem = model.getPositionFromAdCount(adCount)
        if (decrementAdItem != -1) {
            val item = model.newsListItems[decrementAdItem] as SectionNewsListViewModel.SectionNewsListAdItem
            item.paramountMode = paramountMode
        }
        notifyItemChanged(decrementAdItem)
    }

    override fun getElementTypePosition(type: FrontElementType): Int {
        return model.getPositionFromFrontEmelentType(type)
    }

    /**
     * Together these two values describe the local section as the range from the first position up
     * to, but not including, first + length. fadeLocalItems and updateLocalItems walk exactly that
     * range.
     */
    override fun getLocalSectionFirstItemAdapterPosition(): Int = model.firstLocalSectionContentPosition
    override fun getLocalSectionLength(): Int = model.localSectionLength


    /**
     * Expects the promo to sit at firstLocalSectionContentPosition. After removing it, every row
     * from that index to the end is rebound, because each one has shifted up by one. For example,
     * with first = 5 and 20 items left after removal, positions 5 to 19 are rebound.
     */
    override fun removeLocalPromo() {
        val index = model.firstLocalSectionContentPosition
        model.newsListItems.removeAt(index)
        notifyItemRemoved(index)
        notifyItemRangeChanged(index, model.itemCount - index)
    }

    /**
     * Expects model.enhancedFeedbackPosition to index the feedback row. As with removeLocalPromo,
     * every row after it is rebound because each one has shifted up by one.
     */
    override fun removeEnhancedFeedback() {
        val pos = model.enhancedFeedbackPosition
        // update model, notify
        model.newsListItems.removeAt(pos)
        notifyItemRemoved(pos)
        notifyItemRangeChanged(pos, model.itemCount - pos)
    }

    /**
     * Hides local content items without removing them. ContentViewHolder then shows them
     * INVISIBLE, so they keep their space. Indices past the end of the list are skipped. The
     * notified range is length + 1 rows: with first 5 and length 3, items 5 to 7 are hidden and
     * rows 5 to 8 are rebound.
     */
    fun fadeLocalItems() {
        val firstPosition = model.firstLocalSectionContentPosition
        val lastPosition = firstPosition + model.localSectionLength
        for (i in firstPosition until lastPosition) {
            if (i < model.newsListItems.size) {
                val item = model.newsListItems[i]
                if (item is SectionNewsListViewModel.NewsListLocalContentItem) {
                    item.visible = false
                }
            }
        }
        notifyItemRangeChanged(firstPosition, model.localSectionLength + 1)
    }

    /**
     * Refills the local rows in order from the secondary local feed: the item at first + k gets
     * feed content k. If the feed is missing or shorter than the section, an item keeps its old
     * content but is still made visible and has its view type recomputed.
     */
    override fun updateLocalItems() {
        // Get local section content from loader
        val secondaryFeed = navModuleContentLoader.getSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType())
        val localSectionContent = secondaryFeed?.contents

        // Go through promo items to update with new content
        val firstPosition = model.firstLocalSectionContentPosition
        val lastPosition = firstPosition + model.localSectionLength
        var contentIndex: Int
        for (i in firstPosition until lastPosition) {
            contentIndex = i - firstPosition
            val item = model.newsListItems[i]
            if (item is SectionNewsListViewModel.NewsListLocalContentItem) {
                item.visible = true
                if (localSectionContent != null && localSectionContent.size > contentIndex) {
                    item.content = localSectionContent[contentIndex]
                    // Non-null here, because localSectionContent was read from this feed. Both
                    // maps are keyed by content id, and a missing key yields null.
                    item.promoImage = secondaryFeed!!.contentsPromoImages[item.content.id]
                    item.frontHeadline = secondaryFeed.contentsFrontHeadlines[item.content.id]
                }
                // The view type is recomputed from frontConfig and the item's content. When it
                // changes, the rebind below creates a different holder through onCreateViewHolder.
                val viewType = model.getContentItemViewType(model.frontConfig, item.content)
                item.viewType = viewType
            }
        }
        notifyItemRangeChanged(firstPosition, model.localSectionLength + 1)
    }

    /**
     * Appends one page of load-more results. It removes the final row, may add a More Stories
     * header, appends content items with an ad after every fourth one, re-adds the load-more row
     * while searches remain, and then requests Taboola slots for after the new items. On a null or
     * empty page, only the final row is removed, which ends loading.
     */
    override fun continuousLoadMore(contentList: Array<Content>?, searchCount: Int) {

        if (contentList != null && contentList.isNotEmpty()) {
            // When the excludeAssetIds feature is on, the page is used unchanged. Otherwise, items
            // duplicating content already in the list are dropped locally by
            // filterLoadMoreContent.
            val filteredData = if (ApplicationConfiguration.getAppConfig(context).contentApiFeatures.excludeAssetIds) contentList.toList() else filterLoadMoreContent(contentList)

            AnalyticsUtility.trackContinuousLoadMore(context, filteredData.size)

            // New ads continue the paramount index after the ads already in the list. For example,
            // with 6 ad items present, the first new ad gets index 6.
            var newParamountIndex = model.newsListItems.filterIsInstance<SectionNewsListViewModel.SectionNewsListAdItem>().size
            // each ad appended here gets its own view type, offset by the search count
            var nextAdViewType = searchCount + 209

            // Removes the final row, which is expected to be the load-more row, so the new rows
            // follow the last real item.
            model.newsListItems.removeAt(model.newsListItems.size - 1)

            // The size after that removal serves as the starting position for load-more tracking
            // and as the pre-append size passed to the Taboola post-load-more computation.
            val originalRemoveItemCount = model.newsListItems.size
            val startLoadIndex = model.newsListItems.size
            var numItemInserted = startLoadIndex

            // The header is added only on the search whose count equals searchInterval, not on
            // every page.
            if (searchCount == ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig.searchInterval) {
                this.model.newsListItems.add(SectionNewsListViewModel.NewsListHeaderItem(ViewTypes.VIEW_TYPE_HEADER_MORE_STORIES, context.getString(R.string.more_stories_header)))
            }

            filteredData.forEachIndexed { index, element ->
                val tracker = element
                // The tracked position starts at the size before the optional header and increases
                // by one for each content item only. For example, with a start of 30, the content
                // items are recorded as 30, 31, 32 and so on.
                AnalyticsUtility.setLoadMorePosition(tracker.id, numItemInserted)
                numItemInserted++
                model.newsListItems.add(
                    NewsListViewModel.LoadMoreNewsListContentItem(
                        ViewTypes.VIEW_TYPE_CONTENT,
                        element
                    )
                )
                // An ad follows the 4th, 8th, 12th and so on item of this page (index 3, 7, 11),
                // unless the user has ad_free feature access.
                if (index > 0 && ((index + 1) % 4 == 0) && !SubscriptionManager.hasFeatureAccess(
                        context,
                        "ad_free"
                    )
                ) {
                    // Each appended ad gets a new view type and the next paramount index. Its mode
                    // comes from the tracker's most recent state for that index, or the
                    // single-column default when there is none.
                    this.model.newsListItems.add(
                        SectionNewsListViewModel.SectionNewsListAdItem(
                            nextAdViewType,
                            newParamountIndex,
                            this.model.cst,
                            this.model.navModule.url,
                            this.model.ssts.toString(),
                            this.model.isBigStoryOn,
                            SectionNewsListPresenter.ParamountTracker.getMostRecentParamountState(
                                newParamountIndex
                            ) ?: ParamountLayout.DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN
                        )
                    )
                    // Registering the new type here is what lets onCreateViewHolder create an
                    // AdViewHolder for it.
                    adViewTypes.add(nextAdViewType)
                    newParamountIndex++
                    nextAdViewType++
                }
            }
            // The load-more row comes back only while searchCount is below the configured search
            // count, so after the final search the list ends without it.
            if (searchCount < ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig.searchCount) model.newsListItems.add(NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE))

            // find returns null when there is no More Stories header, and indexOf(null) then
            // yields -1, which is the value passed on in that case.
            val headerPopularIndex =  model.newsListItems.indexOf(model.newsListItems.find { it.viewType == ViewTypes.VIEW_TYPE_HEADER_MORE_STORIES })
            val postPreLoadConfigs = TaboolaUtils.createPostLoadMoreNewsListItems(context, model.navModule.name, originalRemoveItemCount, model.newsListItems.size, headerPopularIndex)
            if (postPreLoadConfigs.isNotEmpty()) {
                requestTaboolaRecommendations(model.navModule, postPreLoadConfigs)
            }

        } else {
            // No new content arrived: only the trailing row is dropped, and no load-more row is
            // re-added.
            model.newsListItems.removeAt(model.newsListItems.size - 1)
        }
        // Runs on both branches: the trailing load-more item was removed and, in the success path,
        // rows were appended after the old end of the list.
        notifyDataSetChanged()
    }

    /**
     * Drops incoming content whose id or description matches any content item already in the list;
     * non-content items and null descriptions never match.
     */
    private fun filterLoadMoreContent(data: Array<Content>): List<Content> {
        val filteredData = mutableListOf<Content>()
        for (content in data) {
            // Each incoming item is checked against every list item, so the cost grows with page
            // size times list size. For example, incoming content with id 42 is dropped if any
            // content item already has id 42, even when the descriptions differ.
            if (!model.newsListItems.any {
                    val item = it as? NewsListViewModel.NewsListContentItem
                    item != null && (item.content?.id == content.id ||
                        (content.description != null && content.description == item.content?.description))
                }) {
                filteredData.add(content)
            }
        }
        return filteredData
    }

    /**
     * Removes only the first Taboola header row; promo rows inserted after it stay. The retrieval
     * listener calls this on errors and on null responses. Without a header row, nothing changes
     * and nothing is notified.
     */
    private fun removeRecommendedContent() {
        model.newsListItems.find {
            it.viewType == ViewTypes.VIEW_TYPE_HEADER_TABOOLA
        }?.also { item ->
            model.newsListItems.remove(item)
            notifyDataSetChanged()
        }
    }

    /**
     * Walks the configs in the order their counts were summed, giving each config the next adCount
     * assets. For example, counts 2 and 3 take assets 0–1 and then 2–4. A short response leaves
     * later configs with fewer assets or none. Each config may put a header row before its promos.
     * When configs is null, only the refresh runs.
     */
    private fun setRecommendedContentData(data: TaboolaRecommendation, configs: List<TaboolaUtils.SinglePositionTaboolaConfig>?) {
        configs?.let {
            var offset = 0
            for (config in configs) {
                val itemConfig = config.config
                val assets = data.assets.drop(offset).take(itemConfig.adCount)
                if (itemConfig.includeHeader) {
                    if (config.isPreLoadMore && config.isStandardTaboolaGroup) {
                        // For pre-load-more standard groups, the header goes at size - 1 and the
                        // promos right after it. This pushes the final row, normally the load-more
                        // row, down so it stays last.
                        val index = model.newsListItems.size - 1
                        model.newsListItems.add(index, NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_HEADER_TABOOLA))
                        model.newsListItems.addAll(index + 1, assets.map {
                            val taboolaPromo = TaboolaPromo(it)
                            NewsListViewModel.NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT, taboolaPromo, taboolaPromo.frontHeadline)
                        })
                    } else {
                        // adjustedPosition must lie within 0..size, or add throws
                        // IndexOutOfBoundsException. Configs are applied one after another, so
                        // each insert shifts every item after it.
                        model.newsListItems.add(config.adjustedPosition, NewsListViewModel.NewsListItem(ViewTypes.VIEW_TYPE_HEADER_TABOOLA))
                        model.newsListItems.addAll(config.adjustedPosition + 1, assets.map {
                            val taboolaPromo = TaboolaPromo(it)
                            NewsListViewModel.NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT, taboolaPromo, taboolaPromo.frontHeadline)
                        })
                    }
                } else {
                    if (config.isPreLoadMore && config.isStandardTaboolaGroup) {
                        // Without a header, standard pre-load-more promos are inserted just before
                        // the final row, for the same reason as above.
                        model.newsListItems.addAll(model.newsListItems.size - 1, assets.map {
                            val taboolaPromo = TaboolaPromo(it)
                            NewsListViewModel.NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT, taboolaPromo, taboolaPromo.frontHeadline)
                        })
                    } else {
                        model.newsListItems.addAll(config.adjustedPosition, assets.map {
                            val taboolaPromo = TaboolaPromo(it)
                            NewsListViewModel.NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT, taboolaPromo, taboolaPromo.frontHeadline)
                        })
                    }
                }
                offset += itemConfig.adCount
            }
        }
        // The whole list is refreshed because the inserts can be scattered across several
        // positions.
        notifyDataSetChanged()
    }

    /**
     * Holds the adapter and context through weak references, so a pending request does not keep
     * them reachable. Once the adapter has been collected, responses and errors do nothing.
     */
    private class TaboolaRecommendationRetrievalListener(adapter: PhoneSectionNewsListAdapter, context: Context, val configs: List<TaboolaUtils.SinglePositionTaboolaConfig>? = null): ContentRetrievalListener<TaboolaRecommendation> {
        private val ref = WeakReference(adapter)
        private val ctxRef = WeakReference(context)

        override fun onResponse(data: TaboolaRecommendation?) {
            // A null payload is handled as an error, which removes the Taboola header row. The
            // check below then skips the update.
            data ?: onError(null)
            val pa = ref.get()
            val ctx = ctxRef.get()
            if (data != null && pa != null) {
                // The session returned in the response replaces the shared companion value, so the
                // next request URL carries it.
                taboolaSession = TaboolaUtils.updateSession(data.session, ctx)
                pa.setRecommendedContentData(data, configs)
            }
        }

        override fun onError(e: Exception?) {
            val pa = ref.get()
            pa?.removeRecommendedContent()
        }
    }

    /**
     * Wraps one Taboola asset as an article so the normal content rows can show it: it has an
     * empty body, TEXT type, and isPromo returns true. ContentViewHolder recognises it by type to
     * hide the icons and show the description in time2, and its click handler reports position -1
     * for it.
     */
    class TaboolaPromo() : AbstractArticle() {

        var frontHeadline: String = ""
        var thumbnailUrl: String = ""

        constructor(article: TaboolaRecommendation.TaboolaAsset) : this() {
            authoringTypeCode = "promo"
            frontHeadline = article.name
            // Only the first thumbnail is used. With none, thumbnailUrl stays empty.
            if (article.thumbnails != null && article.thumbnails.isNotEmpty()) {
                thumbnailUrl = article.thumbnails[0].url
            }
            id = ""
            url = article.url
            // This fixed description is the text ContentViewHolder shows in time2 for promos.
            description = "Ad Content"
        }

        override fun getBodyElements(): List<BodyElement> {
            return ArrayList()
        }

        override fun getInternalBodyElements(): List<BodyElementImpl> {
            return ArrayList()
        }

        override fun setBodyElements(bodyElements: List<BodyElementImpl>) {
            // no-op
        }

        override fun isPromo(): Boolean {
            return true
        }

        override fun getContentType(): Content.ContentType {
            return Content.ContentType.TEXT
        }
    }

    /**
     * Inserts each newsletter config at its position when that position is within 0..size and does
     * not already hold a newsletter item. Configs are applied in the order returned, so earlier
     * inserts shift later ones. Only the smallest inserted position is passed to
     * notifyItemInserted. For example, inserts at 3 and 7 notify position 3.
     */
    fun newsLetterConfigsLoaded() {
        var coerced = -1
        NewsLetterUseCase.insert(context, model.navModule.name)?.forEach {
            // size >= position allows an append at the end. The second clause checks for an
            // existing newsletter item only when the position indexes a real item.
            if (model.newsListItems.size >= it.position &&
                !(model.newsListItems.size > it.position &&
                    model.newsListItems[it.position] is NewsListViewModel.NewsListNewsLetterItem)) {
                coerced = if (coerced == -1) {
                    it.position
                } else {
                    coerced.coerceAtMost(it.position)
                }
                model.newsListItems.add(it.position, NewsListViewModel.NewsListNewsLetterItem(it))
            }
        }

        if (coerced != -1) {
            notifyItemInserted(coerced)
        }
    }


    /**
     * isBigStoryOn is fixed when the holder is created. It only gates big-story analytics when a
     * video hero is clicked.
     */
    class HeroContentViewHolder(itemView: View, val isBigStoryOn: Boolean) : RecyclerView.ViewHolder(itemView) {
        var frontArticle: FrontHeroArticle  = itemView as FrontHeroArticle

        fun bind(data: SectionNewsListViewModel.NewsListHeroContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            frontArticle.setHeroSpikesEnabled(data.heroSpikesEnabled)
            if (data.isBigStoryArticle) {
                frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.bigstory_background_color))
            } else {
                frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.standard_background_color))
            }
            // Card type 2 is used for tall heroes and 1 otherwise, but only for single-column
            // items. Other items keep whatever card type the view already has.
            if (data.isSingleColumn) {
                if (data.isTallHero) {
                    frontArticle.setCardType(2)
                } else {
                    frontArticle.setCardType(1)
                }

            }
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, data.promoImage, frontArticle.context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME)
            val viewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(model, iconStatusUpdateRegistrationListener, sectionNewsListClickListener, viewed)
            frontArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Big-story analytics fire only for video or playlist content while big story
                    // is on, and a hero always reports index 0.
                    if (isBigStoryOn && (data.content.contentType == Content.ContentType.VIDEO
                                || data.content.contentType == Content.ContentType.VIDEO_PLAYLIST)) {
                        AnalyticsUtility.trackBigStoryArticle(frontArticle.context, 0)
                    }
                    if (data.isSingleColumn) {
                        AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, true, false)
                    }
                    // layoutPosition is read at click time, not when the row was bound, so it
                    // reflects any later inserts or removals.
                    sectionNewsListClickListener.onContentClicked(
                        data.content, v,
                        layoutPosition, data.sectionType
                    )
                }
            })
            frontArticle.setShareClickListener { v -> sectionNewsListClickListener.onShareClicked(data.content, v) }
            frontArticle.setSaveClickListener { updatedState -> sectionNewsListClickListener.onSaveClicked(data.content, updatedState) }
            frontArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, v, layoutPosition)
                    return true
                }
            })
        }
    }

    class ContentViewHolder(itemView: View, private val isBigStoryOn: Boolean, val isBigStoryHeaderVisible: Boolean) : RecyclerView.ViewHolder(itemView) {
        val frontArticle: FrontArticle = itemView as FrontArticle

        fun bind(data: NewsListViewModel.NewsListContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // Layout params and background are set on every bind, so a recycled view does not keep
            // values from its previous item.
            frontArticle.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (data.isBigStoryArticle) {
                frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.bigstory_background_color))
            } else {
                frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.standard_background_color))
            }
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, data.promoImage, frontArticle.context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "1_1")
            val viewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(model, iconStatusUpdateRegistrationListener, viewed, "1_1")
            setClickListeners(data, sectionNewsListClickListener, false, false)
            // Promos hide both icons and show their fixed description in time2.
            if (data.content is TaboolaPromo) {
                frontArticle.findViewById<ImageView>(R.id.icon_1).visibility = View.GONE
                frontArticle.findViewById<ImageView>(R.id.icon_2).visibility = View.GONE
                frontArticle.findViewById<TextView>(R.id.time2).visibility = View.VISIBLE
                (frontArticle.findViewById<TextView>(R.id.time2)).text = data.content.description
            }
            // Faded local items use INVISIBLE so they keep their height. Every other item is set
            // VISIBLE, which undoes a fade left on a recycled view.
            if (data is SectionNewsListViewModel.NewsListLocalContentItem) {
                frontArticle.visibility = if (data.visible) View.VISIBLE else View.INVISIBLE
            } else {
                frontArticle.visibility = View.VISIBLE
            }
        }
        /**
         * Popular rows use a white background and pass data.position to the mapper instead of a
         * front type. There is no promo or local-visibility handling here.
         */
        fun bind(data: SectionNewsListViewModel.NewsListPopularContentItem, iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            frontArticle.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            frontArticle.setBackgroundColor(ContextCompat.getColor(frontArticle.context, R.color.white))
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, data.promoImage, frontArticle.context, FrontContentViewModel.Theme.THEME_LIGHT, data.position)
            val viewed = RealmDb.isViewed(data.content.id)
            frontArticle.setData(
                model,
                iconStatusUpdateRegistrationListener,
                viewed
            )
            setClickListeners(data, sectionNewsListClickListener, false, false)
        }

        /**
         * isLarge and isBoosted only feed the originating-card analytics; both calls in this class
         * pass false.
         */
        private fun setClickListeners(data: NewsListViewModel.NewsListContentItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener, isLarge: Boolean, isBoosted: Boolean) {
            frontArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // adapterPosition is read at click time. It is then replaced by -1 for items
                    // that are not fixed front positions.
                    var position = adapterPosition
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, isLarge, isBoosted)
                    // Load-more items and Taboola promos (not in the front's feed) report position -1
                    // so they are not tracked as fixed front positions and open on their own.
                    if (data is NewsListViewModel.LoadMoreNewsListContentItem || data.content is TaboolaPromo) {
                         position = -1
                    }

                    // Big-story tracking applies only to video items at position 4 or lower. When
                    // the big-story header row is visible, the index drops by one, so adapter
                    // position 3 is reported as 2.
                    if (isBigStoryOn && (data.content.contentType == Content.ContentType.VIDEO
                                || data.content.contentType == Content.ContentType.VIDEO_PLAYLIST) && position <= 4) {
                        if (isBigStoryHeaderVisible) {
                            position--
                        }
                        AnalyticsUtility.trackBigStoryArticle(frontArticle.context, position)
                    }
                    sectionNewsListClickListener.onContentClicked(
                        data.content, frontArticle, position,
                        data.sectionType
                    )
                }
            })
            frontArticle.setSaveClickListener { updatedState -> sectionNewsListClickListener.onSaveClicked(data.content, updatedState) }
            frontArticle.setShareClickListener { v -> sectionNewsListClickListener.onShareClicked(data.content, v) }
            frontArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, v, layoutPosition)
                    return true
                }
            })
        }
    }

    class GlossContentViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val frontGlossArticle: FrontGlossArticle = itemView as FrontGlossArticle

        fun bind(data: NewsListViewModel.NewsListContentItem,
                 iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
                 sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // Style 0 is set on every bind, so a recycled view starts from the same style.
            frontGlossArticle.setStyle(0)
            val model = FrontContentViewModel.Mapper.map(data.content, data.frontHeadline, data.promoImage, frontGlossArticle.context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME)
            frontGlossArticle.setData(model, iconStatusUpdateRegistrationListener)
            setClickListeners(data, sectionNewsListClickListener)
        }
        private fun setClickListeners(data: NewsListViewModel.NewsListContentItem, sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            frontGlossArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Gloss cards always report isLarge as true; isBoosted is true only for the
                    // promoted gloss view type.
                    AnalyticsUtility.setOriginatingFrontCardContext(data.content.contentType != Content.ContentType.TEXT, true, data.viewType == ViewTypes.VIEW_TYPE_CONTENT_GLOSS_PROMOTED)
                    sectionNewsListClickListener.onContentClicked(data.content, frontGlossArticle, adapterPosition, data.sectionType)
                }
            })
            frontGlossArticle.setSaveClickListener { updatedState -> sectionNewsListClickListener.onSaveClicked(data.content, updatedState) }
            frontGlossArticle.setShareClickListener { v -> sectionNewsListClickListener.onShareClicked(data.content, v) }
            frontGlossArticle.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    sectionNewsListClickListener.onLongClicked(data.content, v, layoutPosition)
                    return true
                }
            })
        }
    }

    class GalleryViewHolder(itemView: View, private val phoneSectionNewsListAdapter: PhoneSectionNewsListAdapter) : RecyclerView.ViewHolder(itemView) {
        private val frontGallery: FrontGallery = itemView as FrontGallery

        fun bind(data: NewsListViewModel.NewsListContentItem) {
            // Everything here is skipped when frontGallery.data is already set, so a gallery view
            // is filled only once.
            if (frontGallery.data == null) {
                val model = FrontContentViewModel()
                val topInfo = FrontContentViewModel.Mapper.getTopInfo(data.content, model, Utils.usePremiumLabel(itemView.context, data.content))
                val topInfoView = frontGallery.findViewById<TextView>(
                    R.id.top_info
                )
                if (topInfo != null && topInfoView != null) {
                    topInfoView.text = topInfo
                    val opinionLabelingEnabled = ApplicationConfiguration.getAppConfig(frontGallery.context).isOpinionLabelingEnabled
                    // The opinion background is used when OpinionLabeling matches the top info
                    // text; otherwise the background is cleared to transparent, so a reused view
                    // does not keep it.
                    if (OpinionLabeling.show(frontGallery.context, topInfo.toString(), opinionLabelingEnabled))
                    {
                        topInfoView.setBackgroundColor(ContextCompat.getColor(frontGallery.context, R.color.opinion_background))
                    }
                    else
                    {
                        topInfoView.setBackgroundColor(Color.TRANSPARENT)
                    }
                    topInfoView.setTextColor(FrontContentViewModel.Mapper.getAccentColor(model.accentColor, model.topInfo, frontGallery.context))
                    topInfoView.visibility = View.VISIBLE
                }

                // The front headline is used when present, with the short headline as the
                // fallback.
                frontGallery.title.text = data.frontHeadline ?: data.content.shortHeadline
                // The grey colour is applied only when the content has been viewed and the
                // identify-viewed feature is enabled.
                if (RealmDb.isViewed(data.content.id) && RealmDb.identifyViewedContentEnabled) {
                    frontGallery.title.setTextColor(ContextCompat.getColor(frontGallery.context, R.color.viewed_content_grey))
                } else {
                    frontGallery.title.setTextColor(ContextCompat.getColor(frontGallery.context, R.color.standard_prominent_text_color))
                }
                val view = frontGallery.findViewById<View>(R.id.bottom_section)
                view.visibility = View.VISIBLE
                val production = ApiEnvironmentManager.isProduction(frontGallery.context)
                // Fetches the gallery's slides with PREFER_FRESH caching, and
                // GallerySlidesRetriever applies the result. data.content must be an AssetGallery,
                // or the cast throws. layoutPosition is captured now, not when the response
                // arrives.
                populateContent(production, data.content, caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = GallerySlidesRetriever(data.content as AssetGallery, frontGallery, layoutPosition, phoneSectionNewsListAdapter))
            }
        }

        /**
         * On a response, sets the slides on the view and records the view's adapter in the outer
         * adapter's inlineGalleryAdapters. Errors are ignored, so the view keeps only the title
         * and top info filled in by bind.
         */
        private class GallerySlidesRetriever(val assetGallery: AssetGallery, val frontGalleryView: FrontGallery, val pos: Int, phoneSectionNewsListAdapter: PhoneSectionNewsListAdapter): ContentRetrievalListener<Content> {
            val ref = WeakReference(phoneSectionNewsListAdapter)
            override fun onResponse(data: Content?) {
                ref.get()?.run {
                    frontGalleryView.setData(assetGallery, pos, frontGalleryView.context, newsListClickListener)
                    inlineGalleryAdapters.add(frontGalleryView.adapter)
                }
            }

            override fun onError(e: Exception?) {}
        }
    }



    class BrandedContentViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val brandedContentView: ViewGroup = itemView as ViewGroup

        fun bind() {
            AnalyticsUtility.gaModuleImpression(itemView.context, "brandedContentModule")
            // The row height is fixed at 129 dp through FrameLayout params.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                FrontUtils.dpToPx(brandedContentView.context, 129)
            )
            brandedContentView.layoutParams = params
            brandedContentView.setBackgroundColor(ContextCompat.getColor(brandedContentView.context, R.color.standard_background_color))
            // The ad size matches the one set in setBrandedContentTile. The container's first
            // child must be a PublisherAdView, or the cast throws.
            val adContainer = brandedContentView.findViewById<ViewGroup>(R.id.adViewContainer)
            if (adContainer != null) {
                (adContainer.getChildAt(0) as PublisherAdView).setAdSizes(AdSize(-1, 128))
            }
        }
    }

    /**
     * The weather module is created once and stored on the adapter. Every weather holder adds the
     * view returned by that module's getView into its own frame.
     */
    class WeatherViewHolder (context: Context, adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(FrameLayout(context)) {
        private val weatherFrame: FrameLayout = itemView as FrameLayout

        init {
            if (adapter.weatherModule == null) {
                adapter.weatherModule = WeatherModule(weatherFrame.context, adapter.newsListClickListener)
            }
            weatherFrame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            weatherFrame.addView(adapter.weatherModule?.getView(weatherFrame))
        }

        fun bind() {
            AnalyticsUtility.gaModuleImpression(itemView.context, "weatherModule")
        }
    }

    class ScoresViewHolder (context: Context, adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(FrameLayout(context)) {
        private val scoresFrame: FrameLayout = itemView as FrameLayout

        init {
            if (adapter.scoresModule == null) {
                // scoresLeague is read from frontConfig, which may be null; the module is then
                // created without a league.
                adapter.scoresModule = ScoresModule(adapter.model.frontConfig?.scoresLeague, scoresFrame.context, adapter.newsListClickListener)
            }
            scoresFrame.addView(adapter.scoresModule?.getView(scoresFrame))
        }

        fun bind() {
            AnalyticsUtility.gaModuleImpression(itemView.context, "scoresModule")
        }
    }

    class PersonalizedViewHolder (itemView: View, val adapter: SectionNewsListAdapter) : RecyclerView.ViewHolder(itemView) {
        val personalizeContentView: PersonalizeContentView = itemView as PersonalizeContentView

        fun bind(data: NewsListViewModel.NewsListPersonalizedContentItem) {
            // A new PersonalizeModule is built on every bind and attached to this view.
            val  module = PersonalizeModule(personalizeContentView.context, data.personalizeModuleConfig, data.visibleContentIds, false, adapter.newsListClickListener)
            module.view = personalizeContentView
            AnalyticsUtility.gaModuleImpression(itemView.context, "personalizedModule" + module.analyticsTag)
            personalizeContentView.closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtility.gaModuleDismiss(itemView.context, "personalizedModule" + module.analyticsTag)
                    AnalyticsUtility.trackGenericEvent("module|" + module.analyticsTag + "|x", personalizeContentView.context)
                    // On close, the item is removed from the model, the view is hidden, and the
                    // removal is notified. Then every personalized module config whose title
                    // matches the title shown here is marked disabled.
                    adapter.model.newsListItems.removeAt(adapterPosition)
                    personalizeContentView.visibility = View.GONE
                    adapter.notifyItemRemoved(adapterPosition)
                    for (moduleConfig in ApplicationConfiguration.getAppConfig(itemView.context).personalizedModuleConfigs) {
                        if (moduleConfig.title == personalizeContentView.title.text.toString()) {
                            moduleConfig.enabled = false
                        }
                    }
                }
            })
        }
    }

    class CaughtUpViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        val caughtUpView: FrontCaughtUpView = itemView as FrontCaughtUpView

        fun bind(data: SectionNewsListViewModel.CaughtUpItem,
                 sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // A count of -1 hides the card. For any other count, the in-view event fires once per
            // item, because data.viewed is set on the first visible bind: "unread" for a non-zero
            // count, "readagain" for zero.
            if (data.caughtUpCount == -1) {
                caughtUpView.visibility = View.GONE
            } else {
                caughtUpView.visibility = View.VISIBLE
                AnalyticsUtility.gaModuleImpression(itemView.context, "caughtUpModule")
                caughtUpView.updateCatchUpCount(data.caughtUpCount)

                if (!data.viewed) {
                    data.viewed = true

                    if (data.caughtUpCount != 0) {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|inview|unread", caughtUpView.context)
                    } else {
                        AnalyticsUtility.trackGenericEvent("module|caughtup|inview|readagain", caughtUpView.context)
                    }
                }
            }

            caughtUpView.setListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AnalyticsUtility.gaCatchUpModule(itemView.context)

                    // No tap event fires for a count of -1. Otherwise, a positive count logs
                    // "unread" and anything else logs "readagain". The click listener is notified
                    // in every case.
                    if (data.caughtUpCount != -1) {
                        if (data.caughtUpCount > 0) {
                            AnalyticsUtility.trackGenericEvent("module|caughtup|tap|unread", caughtUpView.context)
                        } else {
                            AnalyticsUtility.trackGenericEvent("module|caughtup|tap|readagain", caughtUpView.context)
                        }
                    }

                    sectionNewsListClickListener.onCaughtUpViewClicked()
                }
            })
        }
    }

    class ConfigurableViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(data: SectionNewsListViewModel.ConfigurableViewItem) {
            data.template.onBind(itemView)
            // The targeting module is looked up by this row's adapter position. The cast throws if
            // targetingConfiguration is not a TargetingConfigurationImpl.
            val module = (TargetingConfiguration.targetingConfiguration as TargetingConfigurationImpl).getModuleByFrontPosition(adapterPosition)
            if (module is TargetingConfigModuleImpl) {
                var campaign = ""
                // The last "view" analytics entry with a non-null value supplies the campaign.
                // With none, the campaign stays empty.
                module.analytics.forEach {
                    val analytics = it as AnalyticsImpl
                    if (analytics.type.equals("view")) {
                        if (analytics.value != null) {
                            campaign = analytics.value!!
                        }
                    }
                }

                val navModule = ActivityNavigation.getCurrentModule()
                // For example, campaign c on module news at position 4 gives
                // "module|c|inview|news|4". The same string is sent both as a generic event and as
                // a module impression.
                val trackingString =
                    "module|" + campaign + "|inview|" + navModule.name + "|" + adapterPosition
                AnalyticsUtility.trackGenericEvent(trackingString, itemView.context)
                AnalyticsUtility.gaModuleImpression(itemView.context, trackingString)
            }
        }
    }

    class TaboolaHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {
            AnalyticsUtility.gaModuleImpression(itemView.context, "taboolaModule")
            itemView.setBackgroundColor(ContextCompat.getColor(
                itemView.context,
                R.color.standard_background_color
            ))
            // The sponsored-links label opens the production or stage program URL from BuildConfig
            // in WebViewActivity, depending on the current API environment.
            itemView.findViewById<TextView>(R.id.sponsoredLinksByTaboola).setOnClickListener { v ->
                val url = if (ApiEnvironmentManager.isProduction(v.context)) {
                    BuildConfig.TABOOLA_AD_PROGRAM_URL
                } else {
                    BuildConfig.TABOOLA_AD_PROGRAM_URL_STAGE
                }
                val intent = WebViewActivity.getWebIntent(v.context, null, url)
                v.context.startActivity(intent)
            }
        }
    }

    class NewsLetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * itemView must be a NewsLetterModule, which onCreateViewHolder guarantees for this
         * holder.
         */
        fun bind(config: NewsLetterConfig) {
            (itemView as NewsLetterModule).bind(config)
        }
    }

    companion object {
        /**
         * Shared by every adapter instance and by the retrieval listeners.
         * requestTaboolaRecommendations writes it from TaboolaUtils, and each successful response
         * overwrites it with the session returned.
         */
        private var taboolaSession: String? = null
    }
}
