/*
 * Abstract RecyclerView adapter for section fronts. It adds to NewsListAdapter the view holders
 * for headers, local promo, error and footer rows, oembed cards, featured topics, the day gallery,
 * ads, the Piano composer and continuous load more, while subclasses supply the layout-specific
 * parts through the abstract members. Modules created while binding (day gallery, weather, scores,
 * and the ad modules in frontAdModules keyed by view type) are stored on the adapter, so recycled
 * holders reuse one instance and only move its view. Continuous load more goes from
 * ContinuousLoadMoreViewHolder.bind to a cursor asset search, then to a listener that sorts the
 * results and posts them to the main thread for continuousLoadMore. getBrandedContentTile builds a
 * native ad whose weakly held listener calls back into setBrandedContentTile and
 * removeBrandedContentTile.
 */
package com.alravik.android.news.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.ads.getFrontPageType
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.ASSET_REVERSE_CRON
import com.alravik.android.content.news.articles.DEFAULT_CONTENT_TYPES
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.entities.Classification
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.loadAssetSearchUsingCursor
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.entities.targeting.TargetingConfiguration
import com.alravik.android.news.impl.targeting.TargetingConfigModuleImpl
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.impl.targeting.module_components.AnalyticsImpl
import com.alravik.android.news.piano.PianoUtil
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ContinuousLoadMoreView
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.ui.view.FeaturedTopicsFrontView
import com.alravik.android.news.ui.view.FrontOembed
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.LocalFrontRibbon
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.ui.view.frontmodule.DayGalleryModule
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ScoresModule
import com.alravik.android.news.ui.view.frontmodule.WeatherModule
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager
import java.lang.ref.WeakReference

/**
 * Base adapter for section fronts. It contains the logic shared by its subclasses.
 */
abstract class SectionNewsListAdapter(
    context: Context,
    var navModuleContentLoader: NavModuleContentLoader,
    sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    val paramountAdRequestListener: AdUtility.ParamountAdRequestListener,
    val adInteractionListener: AdUtility.AdInteractionListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    val emailSubmissionListener: FrontUtilities.EmailSubmissionListener
) : NewsListAdapter(context) {

    /**
     * Nullable, so any code that reads it must handle the case where no RecyclerView has been
     * stored.
     */
    protected var recyclerView: RecyclerView? = null

    /**
     * Gallery adapters that follow the adapter's ad lifecycle: resumeAds and pauseAds forward to
     * each entry.
     */
    internal var inlineGalleryAdapters = mutableListOf<AdapterInlineGallery>()

    /**
     * Narrowed to the section listener type so the view holders below can call section-only
     * callbacks such as onLocalFooterClicked.
     */
    override var newsListClickListener = sectionNewsListClickListener

    private var loadMoreCancelableRequest: CancelableRequest? = null

    /**
     * Handle of the latest continuous-load-more search; each ContinuousLoadMoreViewHolder.bind
     * overwrites it with the new request.
     */
    private var continuousLoadMoreCancelableRequest: CancelableRequest? = null

    /**
     * Replaced on every getBrandedContentTile call, so the adapter keeps a reference only to the
     * listener of the most recent tile.
     */
    private var brandedContentTileInteractionListener: BrandedContentTileInteractionListener? = null

    /**
     * Running total of items requested by continuous load more. Each bind adds searchInterval, so
     * with an interval of 10 it reads 10, 20, 30 after three binds.
     */
    private var continuousLoadMoreSearchCount = 0

    /**
     * Subclasses provide the concrete section model; newsListItems, frontConfig and
     * secondaryFeedPositionsMap are all read from it.
     */
    abstract override val model: SectionNewsListViewModel

    /**
     * Adapter position of the first item in the local section, paired with getLocalSectionLength
     * to bound that range.
     */
    abstract fun getLocalSectionFirstItemAdapterPosition(): Int

    abstract fun getLocalSectionLength(): Int

    var scoresModule: ScoresModule? = null
    var dayGalleryModule: DayGalleryModule? = null
    var weatherModule: WeatherModule? = null

    abstract var brandedContentView: ViewGroup

    /**
     * Read from the model on every access, so it always reflects the model's current map.
     */
    val secondaryFeedPositionsMap: Map<FrontElementType, Int?>
        get() = model.secondaryFeedPositionsMap

    /**
     * Called when the branded tile ad fails to load or collapses; subclasses drop the tile row.
     */
    abstract fun removeBrandedContentTile()

    /**
     * Called once the branded content ad has loaded, so the subclass can insert or show the tile.
     */
    abstract fun setBrandedContentTile()

    /**
     * Receives the search results sorted newest first, or null after an error, together with the
     * running request count; it is always invoked on the main thread.
     */
    abstract fun continuousLoadMore(contentList: Array<Content>?, continuousLoadMoreSearchCount: Int)

    abstract fun updateLocalItems()

    abstract fun updateParamountAd(paramountMode: ParamountLayout.ParamountMode, adPosition: Int)

    abstract fun getElementTypePosition(elementType: FrontElementType): Int

    abstract fun removeEnhancedFeedback()

    abstract fun removeLocalPromo()

    /**
     * Does nothing until the weather module has been created by a bind.
     */
    fun refreshWeather() {
        weatherModule?.updateWeather()
    }

    /**
     * The base adapter's ads resume first, then each inline gallery.
     */
    override fun resumeAds() {
        super.resumeAds()
        inlineGalleryAdapters.forEach { it.onResume() }
    }

    override fun pauseAds() {
        super.pauseAds()
        inlineGalleryAdapters.forEach { it.onPause() }
    }

    /**
     * The context must be an Activity, because it is cast before the ad retriever is built; any
     * other context throws ClassCastException.
     */
    protected fun getBrandedContentTile(
        context: Context,
        sectionUrl: String?,
        adConfig: AdConfiguration,
        sectionCst: String?,
        sectionSsts: Classification
    ): ViewGroup {
        // Ad targeting parameters come from the section's classification and URL, and night mode
        // is read from preferences at call time.
        val params = AdParams.MutableBuilder(context)
            .setPageType(sectionSsts.getFrontPageType())
            .setContentUrl(sectionUrl)
            .setCst(sectionCst)
            .setSsts(sectionSsts)
            .setIsNightMode(PreferencesManager.getNightModeEnabled(context))
            .build()
        // Each tile gets a fresh listener holding only weak references to this adapter and the
        // context.
        brandedContentTileInteractionListener = BrandedContentTileInteractionListener(this, context)

        val ad = DfpAdRetriever(
            context as Activity,
            adConfig,
            "native-front_tile",
            sectionCst,
            params,
            object : AdUtility.AdRequestListener {
                override fun onAdRetrieved(adPosition: String) {
                    // no operation
                }

                // Only a PhoneSectionNewsListAdapter removes the tile on failure; for any other
                // subclass the safe cast yields null and the failure is ignored.
                override fun onAdNotRetrieved(adPosition: String) {
                    // remove it here
                    (this@SectionNewsListAdapter as? PhoneSectionNewsListAdapter)?.removeBrandedContentTile()
                }
            },
            brandedContentTileInteractionListener,
            "Front",
            ApplicationConfiguration.getAppConfig(context).criteoConfig
        )
            .ad
        // The retrieved ad view is cast to ViewGroup, so the retriever's ad is expected to be a
        // ViewGroup.
        return ad as ViewGroup
    }

    /**
     * Returns false early when the feed suffix for the current device class (chosen by
     * R.bool.isTablet) is null or empty. Otherwise it needs the config flag on, the module named
     * "home" or first child of some navigation module, and a non-empty phone suffix. Example: on a
     * phone, a "sports" module that is the first child of a parent, with the flag on and phone
     * suffix "x", returns true.
     */
    protected fun isContinuousLoadMoreEnabled(context: Context, navModule: NavModule): Boolean {
        val continuousLoadMoreConfig = ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig
        if (context.resources.getBoolean(R.bool.isTablet)) {
            if (navModule.attributes.feedUrlSuffixTablet == null || navModule.attributes.feedUrlSuffixTablet.isEmpty()) {
                return false
            }
        } else {
            if (navModule.attributes.feedUrlSuffixPhone == null || navModule.attributes.feedUrlSuffixPhone.isEmpty()) {
                return false
            }
        }
        // The navigation tree is loaded from the raw nav_config resource on every call.
        val navConfig = NewsContent.getNavigation(context, R.raw.nav_config)
        // true when the module is the first child of one of the navigation modules
        val isFirstChildModule = navConfig.allModules.any { it.children?.firstOrNull()?.name == navModule.name }
        return continuousLoadMoreConfig.enabled &&
                (isFirstChildModule || navModule.name == "home") &&
                !navModule.attributes.feedUrlSuffixPhone.isNullOrEmpty()
    }

    /**
     * Only modules already in frontAdModules get the presenter; modules created by a later
     * AdViewHolder.bind are not updated by this call.
     */
    fun updateAdModules(presenter: SectionNewsListPresenter) {
        for (entry in frontAdModules.entries) {
            entry.value.setAdRequestListener(presenter)
        }
    }

    /**
     * When the content API exclusion feature is on, this returns the ids of every content item
     * currently in the model, in list order; header, ad and other non-content items are skipped.
     * When the feature is off, it returns an empty list.
     */
    fun getExcludedAssetIds(context: Context): List<String> {
        return if (ApplicationConfiguration.getAppConfig(context).contentApiFeatures.excludeAssetIds) {
            model.newsListItems
                .filterIsInstance<NewsListViewModel.NewsListContentItem>()
                .map { it.content.id }
        } else {
            emptyList()
        }
    }

    /**
     * Weak references keep ad callbacks from holding the adapter or Activity alive; each callback
     * silently does nothing once its referent has been collected.
     */
    protected class BrandedContentTileInteractionListener(
        adapter: SectionNewsListAdapter,
        context: Context
    ) : AdUtility.AdInteractionListener() {
        private val adapterRef: WeakReference<SectionNewsListAdapter> = WeakReference(adapter)
        private val contextRef: WeakReference<Context> = WeakReference(context)

        /**
         * A collapse removes the whole tile, whatever pixelHeight is.
         */
        public override fun collapseAd(pixelHeight: Int) {
            val baseFrontAdapter = adapterRef.get() ?: return
            baseFrontAdapter.removeBrandedContentTile()
        }

        /**
         * Both references must still be alive, although only the adapter is used.
         */
        override fun onBrandedContentAdLoaded() {
            val baseFrontAdapter = adapterRef.get()
            val context = contextRef.get()
            if (baseFrontAdapter != null && context != null) {
                baseFrontAdapter.setBrandedContentTile()
            }
        }

        /**
         * If the context has been collected, the click is dropped.
         */
        override fun onBrandedContentAdClicked(useNative: Boolean, contentId: String, url: String) {
            val context = contextRef.get() ?: return
            Utils.launchBrandedContent(context, useNative, contentId, url)
        }
    }

    internal class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sectionHeaderTitle: TextView

        init {
            sectionHeaderTitle = itemView.findViewById(R.id.header_section_title)
        }

        fun bind(data: SectionNewsListViewModel.NewsListHeaderItem) {
            sectionHeaderTitle.text = data.label
        }
    }

    /**
     * Binds the sticky local header ribbon; both ribbon callbacks are forwarded to the section
     * listener, and the selected LocalProperty is not passed on.
     */
    internal class SectionHeaderLocalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var localFrontRibbon: LocalFrontRibbon

        init {
            localFrontRibbon = itemView.findViewById(R.id.sticky_header_local)
        }

        fun bind(
            data: SectionNewsListViewModel.NewsListHeaderItem,
            sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener
        ) {
            // Logged on every bind, so scrolling the header back into view logs again.
            AnalyticsUtility.gaModuleImpression(itemView.context, "localnews")
            localFrontRibbon.setClickListener(object : LocalFrontRibbon.ClickListener {
                override fun onChangePublicationClicked() {
                    sectionNewsListClickListener.onNestedFrontEditPublicationsClicked()
                }

                override fun onLocationSelected(localProperty: LocalProperty) {
                    sectionNewsListClickListener.onNestedFrontPublicationSelected()
                }
            })
        }
    }

    internal class LocalPromoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item view must itself be a LocalPromoView, or the cast throws.
         */
        val localPromoView: LocalPromoView = itemView as LocalPromoView
        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            AnalyticsUtility.gaModuleImpression(itemView.context, "localnews")
            localPromoView.setLocalPromoViewClickListener(object : LocalPromoView.LocalPromoViewClickListener {
                override fun onCloseButtonClicked(v: View) {
                    // Closing logs a dismiss before the listener handles removing the promo.
                    AnalyticsUtility.gaModuleDismiss(itemView.context, "localnews")
                    sectionNewsListClickListener.onCloseLocalPromoClicked()
                }

                override fun onChoosePublicationsClicked(v: View) {
                    sectionNewsListClickListener.onNestedFrontEditPublicationsClicked()
                }
            })
        }
    }

    internal class LocalErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val errorView: ErrorHandlingView
        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            // The retry button asks the fragment to refresh the whole front.
            errorView.setButtonClickListener { sectionNewsListClickListener.onFrontRefreshRequested() }
        }

        init {
            errorView = itemView.findViewById(R.id.error_view)
        }
    }

    /**
     * The holder builds its own FrameLayout as item view; the gallery module lives on the adapter,
     * so its single view is moved between frames.
     */
    internal class DayGalleryViewHolder(context: Context, val adapter: SectionNewsListAdapter) :
        RecyclerView.ViewHolder(FrameLayout(context)) {
        val galleryFrame: FrameLayout = itemView as FrameLayout

        fun bind(newsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            val config = adapter.model.frontConfig

            // With no front config, the frame stays empty and no impression is logged.
            if (config != null) {
                // Created on first bind only; later binds just swap in the current click listener.
                if (adapter.dayGalleryModule == null) {
                    adapter.dayGalleryModule = DayGalleryModule(
                        galleryFrame.context,
                        config.dayGalleryTags,
                        config.dayGalleryDays,
                        adapter.iconStatusUpdateRegistrationListener,
                        newsListClickListener
                    )
                } else {
                    adapter.dayGalleryModule?.setNewsListClickListener(
                        newsListClickListener as NewsListFragment.NewsListClickListener?
                    )
                }
                val view = adapter.dayGalleryModule?.getView(galleryFrame)
                // The module view may still sit in a previous frame. A View can have only one
                // parent, so it is detached from the old parent first, or addView would throw
                // IllegalStateException.
                if (view?.parent != galleryFrame) {
                    view?.parent?.let { (it as ViewGroup).removeView(view) }
                    galleryFrame.addView(adapter.dayGalleryModule?.getView(galleryFrame))
                }
                AnalyticsUtility.gaModuleImpression(itemView.context, "dayGalleryModule")
            }
        }
    }

    internal class LocalFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerText = itemView.findViewById<Button>(R.id.grouping_footer_text)

        fun bind(sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener) {
            footerText.text = FrontUtilities.getLocalFooterText(itemView.context)
            footerText.setOnClickListener { sectionNewsListClickListener.onLocalFooterClicked() }
        }
    }

    /**
     * Binds an oembed card on the front.
     */
    internal class FrontOembedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item view must be a FrontOembed. The two analytics strings are rebuilt on every bind
         * and read later by the click listener.
         */
        val frontOembed = itemView as FrontOembed
        var analyticsTapString = ""
        var analyticsViewString = ""
        fun bind(
            data: SectionNewsListViewModel.NewsListOembedItem,
            sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
            targetedContent: Boolean,
            position: Int
        ) {
            // Example: contentId "abc", position 4 and deeplink "d" give
            // "webviewcard|tap|abc|4|d"; with no contentId the result is "webviewcard|tap|4|d". A
            // null deeplink is concatenated as "null".
            analyticsTapString = if (data.contentId != null) {
                "webviewcard|tap|" + data.contentId + "|" + position + "|" + data.deeplinkUrl
            } else {
                "webviewcard|tap|" + position + "|" + data.deeplinkUrl
            }
            analyticsViewString = if (data.contentId != null) {
                "webviewcard|view|" + data.contentId + "|" + position + "|" + data.deeplinkUrl
            } else {
                "webviewcard|view|" + position + "|" + data.deeplinkUrl
            }

            // For targeted content, the strings switch to the module format, using the current
            // navigation module, the position and the targeting module id.
            if (targetedContent) {
                val cfg = TargetingConfiguration.targetingConfiguration as TargetingConfigurationImpl
                val module = cfg.getModuleByFrontPosition(position)
                if (module is TargetingConfigModuleImpl) {
                    // build analytics strings
                    var targetingValue = ""
                    // targetingValue ends up as the value of the last analytics entry of type view
                    // or tap that has a non-null value, or as empty if there is none.
                    for (a in module.analytics) {
                        a as AnalyticsImpl
                        if (a.type == "view" && a.value != null) {
                            targetingValue = a.value!!
                        }
                        if (a.type == "tap" && a.value != null) {
                            targetingValue = a.value!!
                        }
                    }
                    analyticsViewString = "module|view|" +
                            ActivityNavigation.getCurrentModule().name + "|" +
                            position + "|" +
                            module.id + "|" +
                            targetingValue
                    analyticsTapString = "module|tap|" +
                            ActivityNavigation.getCurrentModule().name + "|" +
                            position + "|" +
                            module.id + "|"
                }
            }
            // The viewed flag lives on the model item, so the impression fires once per item even
            // when the holder is rebound.
            if (!data.viewed) {
                AnalyticsUtility.gaModuleImpression(itemView.context, analyticsViewString)
                AnalyticsUtility.trackGenericEvent(analyticsViewString, itemView.context)
                data.viewed = true
                // Deeplinks to the ad-free dialog also log a promotion impression with the current
                // ad_free SKU.
                if (data.deeplinkUrl != null
                    && data.deeplinkUrl!!.contains("ad_free_dialog")
                ) {
                    val adFreeSku = SubscriptionManager.getCurrentSku(itemView.context, "ad_free")
                    AnalyticsUtility.gaPromotionImpression(
                        itemView.context,
                        adFreeSku.toString(),
                        "adfree",
                        "front oembed"
                    )
                }
            }
            // The click uses adapterPosition at click time rather than the bind position, and it
            // is ignored once the holder no longer has a position.
            frontOembed.setFrontOembedClickListener { oembed, uri ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    sectionNewsListClickListener.onFrontOembedClicked(oembed, uri, adapterPosition)
                    AnalyticsUtility.trackGenericEvent(analyticsTapString, itemView.context)
                    if (data.deeplinkUrl != null
                        && data.deeplinkUrl!!.contains("ad_free_dialog")
                    ) {
                        val adFreeSku = SubscriptionManager.getCurrentSku(
                            itemView.context,
                            "ad_free"
                        )
                        AnalyticsUtility.gaPromotionClick(
                            itemView.context,
                            adFreeSku.toString(),
                            "adfree",
                            "front oembed"
                        )
                    }
                }
            }
            frontOembed.setDeepLinkUrl(data.deeplinkUrl)
            val height = data.oembedHeight
            if (height != null) {
                height.toInt()
                frontOembed.setOembedHeight(data.oembedHeight)
            }
            // A non-empty contentId takes precedence over htmlUrl; when both are null or empty,
            // nothing is loaded.
            if ((data.contentId != null) && data.contentId!!.isNotEmpty()) {
                frontOembed.loadAssetId(data.contentId!!)
            } else if ((data.htmlUrl != null) && data.htmlUrl!!.isNotEmpty()) {
                frontOembed.loadHtml(data.htmlUrl!!)
            }
        }
    }

    /**
     * Binds a featured topics module. Closing it removes the item from the model and the adapter,
     * drops the matching TOPICS config so the module is not rebuilt, and logs dismiss and tap
     * events.
     */
    internal class FeaturedTopicsViewHolder(itemView: View, val adapter: SectionNewsListAdapter) :
        RecyclerView.ViewHolder(itemView) {
        val featuredTopicsView = itemView as FeaturedTopicsFrontView
        fun bind(data: SectionNewsListViewModel.NewsListTopicsItem) {
            AnalyticsUtility.gaModuleImpression(itemView.context, "module|" + data.featuredTopicsTag)
            featuredTopicsView.close.setOnClickListener { v ->
                close()
                // close reads adapterPosition before the notify, so both refer to the same
                // position.
                adapter.notifyItemRemoved(adapterPosition)
                val config = adapter.model.frontConfig
                var featuredTopicsModule: FrontModuleConfig? = null
                if (config == null) {
                    AnalyticsUtility.gaModuleDismiss(itemView.context, "module|" + data.featuredTopicsTag)
                } else {
                    val moduleConfigs = config.moduleConfigs
                    if (moduleConfigs == null) {
                        AnalyticsUtility.gaModuleDismiss(itemView.context, "module|" + data.featuredTopicsTag)
                    } else {
                        // The first TOPICS config whose featuredTopicsTag equals the item's tag is
                        // chosen; if none matches, null is passed to remove.
                        for (moduleConfig in moduleConfigs) {
                            if (moduleConfig.type == FrontElementType.TOPICS) {
                                if (data.featuredTopicsTag.equals(moduleConfig.featuredTopicsTag)) {
                                    featuredTopicsModule = moduleConfig
                                    break
                                }
                            }
                        }
                        (moduleConfigs as MutableCollection<FrontModuleConfig?>).remove(featuredTopicsModule)
                        AnalyticsUtility.gaModuleDismiss(itemView.context, "module|" + data.featuredTopicsTag)
                    }
                }
                AnalyticsUtility.trackGenericEvent("module|" + data.featuredTopicsTag + "|x", v.context)
            }
            featuredTopicsView.setData(data)
            // A module with no topics removes itself from the model and the adapter once it is bound.
            if (featuredTopicsView.topicList.size == 0) {
                // Posted so that the model and adapter change happens after the current bind pass,
                // since RecyclerView rejects structural notifications during layout. The position
                // is checked again because the holder may have been detached before the post runs.
                itemView.post {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        val position = adapterPosition
                        close()
                        adapter.notifyItemRemoved(position)
                    }
                }
            }
        }

        /**
         * Removes the model item at the holder's current position and hides the view; the caller
         * must then notify removal at that same position. A holder without a position (-1) would
         * make removeAt throw.
         */
        fun close() {
            adapter.model.newsListItems.removeAt(adapterPosition)
            itemView.setVisibility(View.GONE)
        }
    }

    /**
     * Ad slot holder. Each view type owns one lazily created FrontAdModule on the adapter, whose
     * view is moved into whichever holder binds that type.
     */
    open class AdViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_wrapper, parent, false)) {
        var paramountLayout: ParamountLayout = itemView.findViewById(R.id.ad_view_parent)
        val header: View = itemView.findViewById(R.id.paramount_header_layout)
        val footer: View = itemView.findViewById(R.id.paramount_footer_layout)

        open fun bind(data: SectionNewsListViewModel.SectionNewsListAdItem, adapter: SectionNewsListAdapter) {
            if (adapter.frontAdModules[data.viewType] == null) {
                adapter.frontAdModules[data.viewType] = FrontAdModule(
                    itemView.context,
                    data.adCount,
                    data.cst,
                    data.ssts,
                    data.adUrl,
                    null,
                    adapter.newsListClickListener as NewsListFragment.NewsListClickListener?,
                    adapter.paramountAdRequestListener,
                    data.isBigStoryOn,
                    adapter.adInteractionListener
                )
            }
            // Clears the previous module view before the one for this item's view type is added.
            if (paramountLayout.childCount > 0) {
                paramountLayout.removeAllViews()
            }
            paramountLayout.addView(adapter.frontAdModules[data.viewType]?.getView(paramountLayout))

            // The mode is set only when it differs, which avoids needless layout work.
            if (paramountLayout.getParamountMode() !== data.paramountMode) {
                paramountLayout.setParamountMode(data.paramountMode)
            }
            // The footer is shown only in paramount mode, and each mode uses its own hide-ad
            // dialog setup.
            val isParamount = paramountLayout.getParamountMode() === ParamountLayout.ParamountMode.PARAMOUNT
            footer.visibility = if (isParamount) View.VISIBLE else View.GONE
            if (isParamount) {
                HideAdDialogView.configureParamount(itemView, "front")
            } else {
                HideAdDialogView.configure(itemView, "front", false, true)
            }
        }
    }

    /**
     * The item view must be both a View and a ViewBinder; binding is delegated to the view itself.
     */
    internal class SectionNewsViewHolder(itemView: ViewBinder) :
        RecyclerView.ViewHolder(itemView as View) {
        fun bind(targetedContent: Boolean = false, position: Int) {
            (itemView as ViewBinder).onBind(targetedContent, position)
        }
    }

    interface ViewBinder {
        fun onBind(targetedContent: Boolean = false, position: Int)
    }

    class PianoComposerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The item view's context must be an Activity.
            PianoUtil.bindInlineModuleFront(itemView.context as Activity)
        }
    }

    // Continuous loading in RecyclerView
    inner class ContinuousLoadMoreViewHolder(
        view: View,
        private val frontName: String,
        private val excludedAssetIds: List<String>
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Inner class, so it reads the adapter's context and updates the adapter's counter and
         * request field.
         */
        private val contentView = itemView as ContinuousLoadMoreView

        /**
         * Every bind adds searchInterval to the running count and starts a new search for that
         * many items from this front, limited to the last seven days and skipping
         * excludedAssetIds.
         */
        fun bind() {
            val config = ApplicationConfiguration.getAppConfig(context).continuousLoadMoreConfig
            continuousLoadMoreSearchCount += config.searchInterval
            contentView.visibility = View.VISIBLE

            val parameters = SearchParameters(
                size = config.searchInterval,
                siteCode = getDefaultSiteCode(),
                contentTypes = DEFAULT_CONTENT_TYPES,
                frontNames = listOf(frontName),
                noOlderThan = "7d",
                excludedAssetIds = excludedAssetIds
            )
            // Uses the reverse-chronological template and prefers fresh data over cache; the
            // handle is stored on the adapter.
            this@SectionNewsListAdapter.continuousLoadMoreCancelableRequest = loadAssetSearchUsingCursor(
                isProd = ApiEnvironmentManager.isProduction(context),
                template = ASSET_REVERSE_CRON,
                parameters = parameters,
                caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                listener = ExtraContentRetrievalListener()
            )
        }

        inner class ExtraContentRetrievalListener : ContentRetrievalListener<Array<Content>> {

            override fun onResponse(data: Array<Content>?) {
                handleContinuousLoadMore(data, continuousLoadMoreSearchCount)
            }

            /**
             * An error is reported to the subclass as a null list, with the same running count.
             */
            override fun onError(e: Exception) {
                handleContinuousLoadMore(null, continuousLoadMoreSearchCount)
            }

            /**
             * The count passed on is the adapter field read when the callback fires, not its value
             * at request time. Example: with interval 10, two binds before the first response mean
             * both callbacks pass 20.
             */
            fun handleContinuousLoadMore(contentList: Array<Content>?, continuousLoadMoreSearchCount: Int) {
                // Sorts in place, newest dateCreated first; a null list is left as is.
                contentList?.sortWith { content1, content2 -> content2.dateCreated.compareTo(content1.dateCreated) }
                // Posted to the main looper so that adapter and view changes in continuousLoadMore
                // happen on the main thread, whatever thread delivers the response.
                Handler(Looper.getMainLooper()).post {
                    continuousLoadMore(contentList, continuousLoadMoreSearchCount)
                }
            }
        }
    }
}
