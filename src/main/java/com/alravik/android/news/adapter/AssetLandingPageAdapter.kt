/*
 * Turns the rows of an AssetLandingPageViewModel into RecyclerView holders for an asset landing
 * page. Each row gets its own view type, which is the row's index in a snapshot taken at
 * construction. onCreateViewHolder reads the row's kind constant through that snapshot and picks a
 * layout and holder. Gallery, ad, related-content and feedback rows load their content once, when
 * the holder is created; the other rows are filled in onBindViewHolder from the live
 * viewModel.items. Creating the recommendations header starts a recommendation request, and its
 * listener fills or drops recommendation rows before calling notifyDataSetChanged. The host
 * forwards onResume, onPause and onDestroy so that the last inline gallery adapter and ad
 * retriever follow its lifecycle.
 */
package com.alravik.android.news.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.viewpager.widget.ViewPager
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.TransitionalItemProvider
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.BylineTimestampTextView
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.IconButton
import com.alravik.android.news.ui.view.InlineViewPager
import com.alravik.android.news.ui.view.RelatedContentView
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageAdItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageAugmentedRealityItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageBottomTimeItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageDescriptionItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageGalleryItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageImageItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePlaylistItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPagePromoItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageRecircItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageTaboolaContent
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageTaglineItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageTopicsItem
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel.LandingPageVideoItem
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView
import com.alravik.android.news.ui.view.natives.AssetLandingPage
import com.alravik.android.news.ui.view.natives.RelatedTagsView
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.TaboolaUtils
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.UtilAsset
import com.alravik.android.news.utils.UtilGallery
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.GeneralUtilities
import com.alravik.android.utils.MinimogrifierUtils
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The click listener may be null, and every holder calls it through ?., so a click with no
 * listener does nothing.
 */
class AssetLandingPageAdapter(
    val viewModel: AssetLandingPageViewModel,
    private val landingPageClickListener: AssetLandingPage.AssetLandingPageClickListener?
): RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * The recommendation request in flight. requestTaboolaRecommendations cancels it before
     * starting another.
     */
    private var request: CancelableRequest? = null
    /**
     * Set by each AdViewHolder.onCreate that has adParams, so the lifecycle methods act only on
     * the retriever from the most recently created ad row.
     */
    var adRetriever: DfpAdRetriever? = null
    /**
     * Set by GalleryViewHolder.setData once slides load. Like adRetriever, it holds only the
     * latest gallery's adapter.
     */
    var galleryAdapter: AdapterInlineGallery? = null
    /**
     * Read from TaboolaUtils before each request, and replaced with the session returned in each
     * successful response.
     */
    private var taboolaSession: String? = null
    /**
     * Passed through to AdapterInlineGallery. It stays empty unless the three-argument constructor
     * is used.
     */
    private var frontAssignment: String = ""

    val RECOMMENDED_IMAGE_HEIGHT_DP = 136

    /**
     * The advertising identifier sent with recommendation requests. It keeps its initial value
     * when neither the device targeting id nor the advertising-id lookup gives one.
     */
    var adId = ""

    /**
     * The rows as the view model first laid them out. A row's view type is its index here, so a
     * row keeps its own holder when rows before it are removed.
     */
    private val rows = viewModel.items.toList()

    /**
     * Same as the primary constructor, with a front assignment that is later handed to any inline
     * gallery adapter this adapter builds.
     */
    constructor(
        viewModel: AssetLandingPageViewModel,
        landingPageClickListener: AssetLandingPage.AssetLandingPageClickListener?,
        frontAssignment: String
    ) : this(viewModel, landingPageClickListener) {
        this.frontAssignment = frontAssignment
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // The fallback holder wraps a blank View. A row whose kind matches no branch below gets it
        // and shows nothing. Below, the local named position holds the row's kind constant (for
        // example PHOTO_VIEW_TYPE), not an adapter position, while viewType still indexes rows.
        var viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder = DefaultViewHolder(parent.context)
        val inflater = LayoutInflater.from(parent.context)

        // getItemViewType returns the row's index in rows, so viewType is an index into the rows
        val position = getViewTypeForPosition(viewType)

        // getItemViewType returns the row's first index, so every row has its own view type and
        // viewType doubles as an index into rows. A holder is never reused for another row, which
        // is why the one-shot onCreate calls below can load content once.
        when (position) {
            // Gallery, ad and recirc rows return early. They skip setLayoutParams, so they get no
            // tablet side margins.
            PHOTO_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.gallery_landing_page_view, parent, false)
                viewHolder = GalleryViewHolder(view)
                // The gallery row starts its slide download here, not in onBindViewHolder, so the
                // download happens once per holder.
                viewHolder.onCreate(rows[viewType] as LandingPageGalleryItem)
                return viewHolder
            }
            // The article, tagline and description kinds share one text layout.
            // TextViewHolder.onBind then picks its overload from the item's class, not from this
            // kind.
            ARTICLE_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.landing_page_text_view, parent, false)
                viewHolder = TextViewHolder(view)
            }
            TAGLINE_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.landing_page_text_view, parent, false)
                viewHolder = TextViewHolder(view)
            }
            DESCRIPTION_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.landing_page_text_view, parent, false)
                viewHolder = TextViewHolder(view)
            }
            IMAGE_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.image_landing_page_view, parent, false)
                viewHolder = ImageViewHolder(view)
            }
            VIDEO_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.video_landing_page_view, parent, false)
                viewHolder = VideoViewHolder(view)
            }
            // Playlist rows reuse the video layout and holder. VideoViewHolder.onBind has an
            // overload for LandingPagePlaylistItem.
            PLAYLIST_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.video_landing_page_view, parent, false)
                viewHolder = VideoViewHolder(view)
            }
            AD_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.nativearticle_ad, parent, false)
                viewHolder = AdViewHolder(view)
                viewHolder.onCreate(rows[viewType] as LandingPageAdItem)
                return viewHolder
            }
            RECIRC_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.landing_page_related_content_layout, parent, false)
                viewHolder = RelatedContentViewHolder(view)
                viewHolder.onCreate(rows[viewType] as LandingPageRecircItem)
                return viewHolder
            }
            AR_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.ar_landing_page_view, parent, false)
                viewHolder = AugmentedRealityViewHolder(view)
            }
            // Feedback sets its text and click handler at creation and then falls through to
            // setLayoutParams, unlike the early-return branches.
            FEEDBACK_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.feedback_text, parent, false)
                viewHolder = FeedbackViewHolder(view)
                viewHolder.onCreate()
            }
            TIMESTAMP_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.landing_page_bottom_timestamp, parent, false)
                viewHolder = TimestampViewHolder(view)
            }
            TOPICS_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.topics_landing_page_view, parent, false)
                viewHolder = TopicsViewHolder(view)
            }
            VERTICAL_SPACING_VIEW_TYPE -> {
                val view = inflater.inflate(R.layout.vertical_spacer, parent, false)
                viewHolder = EmptyViewHolder(view)
            }
            RECOMMENDATIONS_HEADER_VIEW_TYPE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recommended_articles_header_view, parent, false)
                // The header is an anonymous holder with no onBind. Its only behaviour is the link
                // click, which opens the URL in an ACTION_VIEW intent.
                viewHolder = object: ViewHolder(view) {}
                viewHolder.itemView.findViewById<View>(R.id.sponsoredLinksByTaboola).setOnClickListener { v ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://popup.taboola.com/"))
                    v.context.startActivity(intent)
                }
                // Creating the header row is what starts the recommendation request. This holder
                // is tied to one row, so this normally runs once per adapter.
                requestTaboolaRecommendations(parent.context)
            }
            RECOMMENDED_CONTENT_VIEW_TYPE -> {
                val data = rows[viewType] as LandingPageTaboolaContent
                // The recommendation view belongs to the row item and is filled later by
                // setRecommendedContentData. A row without one gets a blank View.
                val layout = data.recommendedContentView ?: View(parent.context)
                viewHolder = object: ViewHolder(layout) {}
            }
        }

        // Recommendation header and content rows keep their own layout params. Every other kind
        // that reaches this point gets the tablet side margins.
        if (!listOf(RECOMMENDATIONS_HEADER_VIEW_TYPE, RECOMMENDED_CONTENT_VIEW_TYPE).contains(position)) {
            setLayoutParams(parent, viewHolder.itemView)
        }

        return viewHolder
    }

    /**
     * Starts a recommendation request only when the view model has an asset URL and a non-empty
     * asset id; otherwise nothing is requested and the recommendation rows stay as they are.
     */
    private fun requestTaboolaRecommendations(context: Context) {
        request?.cancel()

        val mAssetId = viewModel.assetId
        taboolaSession = TaboolaUtils.getCurrentSession(context)

        if (!GeneralUtilities.isNull(viewModel.assetUrl) && mAssetId.isNotEmpty()) {
            // A cached device targeting id lets the request go out at once. Otherwise the
            // advertising id is looked up first and the request is sent from its callback, so
            // request is assigned only after that lookup returns.
            if (AdUtility.getDeviceTargetingId() != null) {
                adId = AdUtility.getDeviceTargetingId()
                makeTaboolaRequest(context)
            } else {
                GeneralUtilities.getAdvertisingId(context, object : GeneralUtilities.AdIdRetrievalListener {
                    override fun onAdIdRetrieved(adId: String?) {
                        // A null id from the lookup leaves adId unchanged, and the request still
                        // goes out.
                        if (adId != null) this@AssetLandingPageAdapter.adId = adId
                        makeTaboolaRequest(context)
                    }
                })
            }
        }
    }

    /**
     * The request URL depends on the content type. Photo assets use the gallery URL and video
     * assets use the video landing URL. Any other type sends nothing and leaves request unchanged.
     */
    private fun makeTaboolaRequest(context: Context) {
        val listener = TaboolaRecommendationRetrievalListener(this, context)
        when (viewModel.contentType) {
            Content.ContentType.PHOTOS -> {
                val photoUrl = UrlProducer.produceTaboolaGalleryRequestUrl(
                    context,
                    viewModel.assetUrl,
                    taboolaSession,
                    adId
                )
                request = NewsContent.loadTaboolaRecommendation(photoUrl, listener)
            }
            Content.ContentType.VIDEO -> {
                val videoUrl = UrlProducer.produceTaboolaVideoLandingRequestUrl(
                    context,
                    viewModel.assetUrl,
                    taboolaSession,
                    adId
                )
                request = NewsContent.loadTaboolaRecommendation(videoUrl, listener)
            }
            else -> {}
        }
    }

    /**
     * Counts the live items, which can shrink after recommendation rows are removed. rows keeps
     * its original length.
     */
    override fun getItemCount(): Int {
        return viewModel.items.size
    }

    /**
     * Only image, topics, video/playlist, text, AR and timestamp holders are bound here, and each
     * reads the live viewModel.items[position]. The other holders were filled in
     * onCreateViewHolder and ignore rebinds.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (viewHolder is ImageViewHolder) {
            viewHolder.onBind(viewModel.items[position] as LandingPageImageItem)
        } else if (viewHolder is TopicsViewHolder) {
            viewHolder.onBind(viewModel.items[position] as LandingPageTopicsItem)
        } else if (viewHolder is VideoViewHolder) {
            // Video and playlist rows share VideoViewHolder, so the item's class chooses the
            // overload. An item of neither class leaves the holder untouched.
            val item = viewModel.items[position]
            if (item is LandingPageVideoItem) viewHolder.onBind(item)
            if (item is LandingPagePlaylistItem) viewHolder.onBind(item)
        } else if (viewHolder is TextViewHolder) {
            // A text holder may carry a promo, description or tagline item, and only the matching
            // overload runs.
            val item = viewModel.items[position]
            if (item is LandingPagePromoItem) viewHolder.onBind(item)
            if (item is LandingPageDescriptionItem) viewHolder.onBind(item)
            if (item is LandingPageTaglineItem) viewHolder.onBind(item)
        } else if (viewHolder is AugmentedRealityViewHolder) {
            val item = viewModel.items[position]
            if (item is LandingPageAugmentedRealityItem) viewHolder.onBind(item)
        } else if (viewHolder is TimestampViewHolder) {
            viewHolder.onBind(viewModel.items[position] as AssetLandingPageViewModel.LandingPageBottomTimeItem)
        }
    }

    /**
     * Holds only as long as every entry in rows is a LandingPageItem. The cast throws
     * otherwise.
     */
    private fun getViewTypeForPosition(position: Int): Int {
        // position here is an index into rows, as produced by getItemViewType, not an adapter
        // position. The result is the row's kind constant that onCreateViewHolder switches on.
        val itemType = rows[position]
        return itemType.viewType
    }

    /**
     * These three forward the host's lifecycle to the latest gallery adapter and ad retriever, and
     * do nothing for whichever was never created.
     */
    fun onResume() {
        galleryAdapter?.onResume()
        adRetriever?.resume()
    }


    fun onPause() {
        galleryAdapter?.onPause()
        adRetriever?.pause()
    }

    /**
     * Cancels the pending ad request and tears down the gallery adapter. It does not cancel the
     * recommendation request.
     */
    fun onDestroy() {
        galleryAdapter?.onDestroy()
        adRetriever?.cancelAdRequest()
    }

    /**
     * One view type per row (see onCreateViewHolder). This turns off recycling across rows and
     * keeps viewType usable as an index.
     */
    override fun getItemViewType(position: Int): Int {
        // Matches by identity (===), so equal but distinct items are never confused. Example: rows
        // = [A, B, C, D] and B is removed, leaving items = [A, C, D]; position 1 is C, so this
        // returns 2 and C keeps view type 2. Every live item must be one of the objects captured
        // in rows, because indexOfFirst gives -1 for anything else.
        return rows.indexOfFirst { it === viewModel.items[position] }
    }

    /**
     * Applies the same left and right margin, from UtilAsset.getMarginForTabletArticle, to the
     * row. A view whose layoutParams are null is left as it is.
     */
    private fun setLayoutParams(parent: ViewGroup?, view: View) {
        val padBy = UtilAsset.getMarginForTabletArticle(parent?.context)
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams?
        if (layoutParams != null) {
            layoutParams.leftMargin = padBy
            layoutParams.rightMargin = padBy
            view.layoutParams = layoutParams
        }
    }

    /**
     * Called when the recommendation response fails or is null. It drops only the first header row
     * from viewModel.items; LandingPageTaboolaContent rows are not removed here. Then all rows are
     * refreshed.
     */
    private fun removeRecommendedContent() {
        val recommendationsHeader = viewModel.items.firstOrNull { it.viewType == RECOMMENDATIONS_HEADER_VIEW_TYPE }
        if (recommendationsHeader != null) viewModel.items.remove(recommendationsHeader)
        notifyDataSetChanged()
    }

    /**
     * Recommendation slots are filled in list order from data.assets. For example, with 4 slots
     * and 2 assets, slots 1–2 get the assets and slots 3–4 are removed from viewModel.items.
     */
    private fun setRecommendedContentData(data: TaboolaRecommendation) {
        // filterIsInstance builds a separate list, so removing from viewModel.items inside the
        // loop does not disturb this iteration.
        val items = viewModel.items.filterIsInstance<LandingPageTaboolaContent>()
        val recommendations = data.assets
        var taboolaIndex = 0
        for (item in items) {
            // getOrNull returns null once the assets run out, which sends every later slot down
            // the removal branch.
            val recommendation = recommendations.getOrNull(taboolaIndex)
            taboolaIndex++
            if (recommendation == null) {
                viewModel.items.remove(item)
                continue
            }
            val promo = NewsContent.createPromo(recommendation.url, recommendation.name, recommendation.assetId)
            item.recommendedContentView?.setRecommendedArticle(promo, recommendation)
        }
        notifyDataSetChanged()
    }

    /**
     * rows[i].viewType is compared against these constants in onCreateViewHolder. A value that
     * matches none gets a blank DefaultViewHolder.
     */
    companion object {
        private const val PHOTO_VIEW_TYPE = 1
        private const val VIDEO_VIEW_TYPE = 2
        private const val PLAYLIST_VIEW_TYPE = 3
        private const val IMAGE_VIEW_TYPE = 4
        private const val ARTICLE_VIEW_TYPE = 5
        private const val AR_VIEW_TYPE = 6
        private const val TAGLINE_VIEW_TYPE = 10
        private const val AD_VIEW_TYPE = 11
        private const val TIMESTAMP_VIEW_TYPE = 12
        private const val TOPICS_VIEW_TYPE = 13
        private const val FEEDBACK_VIEW_TYPE = 14
        private const val RECIRC_VIEW_TYPE = 15
        private const val VERTICAL_SPACING_VIEW_TYPE = 16
        private const val RECOMMENDATIONS_HEADER_VIEW_TYPE = 17
        private const val RECOMMENDED_CONTENT_VIEW_TYPE = 18
        private const val DESCRIPTION_VIEW_TYPE = 19
    }

    /**
     * Takes a Context, despite the parameter name, and wraps an empty View built from it.
     */
    private class DefaultViewHolder(itemView: Context): ViewHolder(View(itemView))

    /**
     * Shows the bottom byline timestamp by passing the item's two string parts to
     * BylineTimestampTextView.
     */
    private inner class TimestampViewHolder(itemView: View): ViewHolder(itemView) {
        val textView: BylineTimestampTextView = itemView.findViewById(R.id.landing_page_timestamp)

        fun onBind(bottomTime: LandingPageBottomTimeItem) {
            textView.setStrings(bottomTime.firstPart, bottomTime.secondPart)
        }
    }

    /**
     * Loads the row's image and reports clicks on it, with that same image, to the page click
     * listener.
     */
    inner class ImageViewHolder(itemView: View): ViewHolder(itemView) {
        val imageView: FlexGlideImageView = itemView.findViewById(R.id.image_container)
        fun onBind(imageItem: LandingPageImageItem) {
            imageView.setImage(imageItem.image)
            imageView.setOnClickListener { landingPageClickListener?.onLandingPageImageClicked(imageItem.image) }
        }
    }

    inner class VideoViewHolder(itemView: View): ViewHolder(itemView) {
        val videoThumbnail: FlexGlideImageView = itemView.findViewById(R.id.video_thumbnail)
        val videoInfoContainer: IconButton = itemView.findViewById(R.id.aux_info_container)

        fun onBind(videoItem: LandingPageVideoItem) {
            // The label is "Play | " followed by the video's length as the item provides it.
            videoInfoContainer.setData(R.drawable.ic_video_white, "Play | " + videoItem.video.length)
            videoThumbnail.setImageUrl(videoItem.video.videostill)
            videoThumbnail.setOnClickListener {
                landingPageClickListener?.onLandingPageVideoClicked(videoItem.video)
            }
        }

        /**
         * The playlist thumbnail is requested through the image resizer at 800 by 450. The label
         * counts the playlist's videos; for example, 3 assetVideos gives "3 Videos".
         */
        fun onBind(playlistItem: LandingPagePlaylistItem) {
            val videoUrl = MinimogrifierUtils.produceImageResizerUrl(playlistItem.playlist.imageUrl, 800, 450)
            videoThumbnail.setImageUrl(videoUrl)

            val videoCount = String.format("%s Videos", playlistItem.playlist.assetVideos.size)
            videoInfoContainer.setData(R.drawable.ic_video_white, videoCount)

            videoThumbnail.setOnClickListener {
                landingPageClickListener?.onLandingPageVideoPlaylistClicked(playlistItem.playlist)
            }
        }
    }

    /**
     * Created once per gallery row. onCreate starts an async load of the gallery, and setData
     * builds the inline pager and its adapter once slides arrive. Hiding the row is the only thing
     * that happens on error.
     */
    inner class GalleryViewHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val pager: InlineViewPager
        lateinit var adapter: AdapterInlineGallery
        lateinit var gallery: AssetGallery

        init {
            pager = itemView.findViewById(R.id.inlineGallery)
        }

        /**
         * The gallery field must be set before setData runs, because setData reads this.gallery to
         * decide whether transitional ads are allowed.
         */
        fun onCreate(item: LandingPageGalleryItem) {
            gallery = item.assetGallery
            // PREFER_FRESH is passed as the cache policy. The production flag comes from
            // ApiEnvironmentManager for this context.
            populateContent(
                ApiEnvironmentManager.isProduction(itemView.context),
                gallery as Content,
                gallery.siteCode,
                ContentRetriever.CachePolicy.PREFER_FRESH,
                listener = GallerySlidesRetriever(this)
            )
        }

        /**
         * A null or non-gallery response leaves the pager without an adapter. Inside this method,
         * gallery is the loaded parameter and shadows the field, except where this.gallery is
         * written.
         */
        fun setData(gallery: AssetGallery?) {
            if (gallery == null) return
            UtilGallery.setGalleryPeekWidth(pager)

            val context = itemView.context.applicationContext
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val adConfig = appConfig.adConfiguration
            val adConfigured = AdUtility.isAdConfigured(
                itemView.context,
                adConfig,
                AdUtility.PLACEMENT_TRANSITIONAL_GALLERY
            )

            // Transitional ads stay off for users with the "ad_free" feature. Otherwise the
            // gallery loaded in onCreate decides.
            var areTransitionalAdsEnabled = false
            if (!SubscriptionManager.hasFeatureAccess(
                    itemView.context,
                    "ad_free"
                )
            ) {
                areTransitionalAdsEnabled = this.gallery.areAdsEnabled()
            }
            val items = gallery.slides

            val firstAdPosition = adConfig.inlineGalleryFirstAdAfterSlideNumber
            // A frequency of 0 is passed when the transitional gallery placement is not
            // configured. The first-ad slide number is taken from the config either way.
            val baseAdFrequency = if (adConfigured) adConfig.inlineGalleryAdFrequency else 0

            val provider = TransitionalItemProvider(
                items = items,
                isBreakinGallery = 0,
                firstAdPosition = firstAdPosition,
                baseAdFrequency = baseAdFrequency,
                transitionalAdEnabled = areTransitionalAdsEnabled
            )

            adapter = AdapterInlineGallery(
                itemView.context,
                object : AdapterInlineGallery.InlineGalleryListener {
                    override fun onInlineGalleryClick(item: AssetGallery?, assetId: String) {
                        landingPageClickListener?.onLandingPageGalleryClicked(item, assetId)
                    }

                    // On an ad page, the pager first moves to nextPos and then the ad at the old
                    // position is skipped. On a slide, the next upcoming ad is skipped instead,
                    // and -1 means there is none.
                    override fun skipAdPage() {
                        if (adapter.isAdPosition(adapter.currentPosition)) {
                            val adPosition = adapter.currentPosition
                            pager.currentItem = adapter.nextPos
                            adapter.skipAdAt(adPosition)
                        } else {
                            val nextAdPos = adapter.nextAdPosition
                            if (nextAdPos != -1) {
                                adapter.skipAdAt(nextAdPos)
                            }
                        }
                    }
                },
                this@GalleryViewHolder.gallery,
                provider,
                null,
                false,
                -1,
                null,
                frontAssignment
            )

            // The pager only gets an adapter after slides load, so setData must finish before the
            // pager shows anything.
            pager.adapter = adapter

            // gallery.tag holds the id of the last selected slide, written by onPageSelected
            // below. When it is a String, the pager jumps back to that slide. The jump happens
            // before the page listener is added, so it fires no analytics.
            if (gallery.tag != null) {
                val tagId = gallery.tag as? String
                if (tagId != null) {
                    val pos = adapter.getPositionFromId(tagId)
                    pager.currentItem = pos
                }
            }

            // The first time the pager is visible, the first slide is tracked once, at index 0.
            pager.setScreenEventListener(object : InlineViewPager.ScreenEventListener {
                override fun onFirstTimeVisible() {
                    adapter.trackLandingPageGalleryAnalytics(0, itemView.context)
                }
            })

            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                internal var hasBeenSwiped: Boolean = false

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Page 0 is not tracked until the user has reached a later page. Example: the
                // initial selection of 0 sends nothing, selecting 1 sends 1, and going back to 0
                // then sends 0. Ad pages are never tracked, but every selected page still updates
                // gallery.tag.
                override fun onPageSelected(position: Int) {
                    if (position > 0) hasBeenSwiped = true

                    // Make sure we do not send an Analytics call for ads
                    if (!adapter.isAdPosition(position)) {
                        // Only want to fire an analytics call if the page has been swiped
                        if (hasBeenSwiped) {
                            adapter.trackLandingPageGalleryAnalytics(position, itemView.context)
                        }
                    }
                    val item = adapter.getItem(position) as Content?
                    item?.also { gallery.tag = it.getId() }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })

            // Publishes this adapter so the lifecycle methods reach it. A later gallery row would
            // replace it.
            galleryAdapter = adapter
        }

        private inner class GallerySlidesRetriever(val viewHolder: GalleryViewHolder) : ContentRetrievalListener<Content> {
            override fun onResponse(data: Content?) {
                viewHolder.setData(data as? AssetGallery)
            }

            /**
             * A failed load hides the whole gallery row, leaving its pager without an adapter.
             */
            override fun onError(e: Exception) {
                viewHolder.itemView.visibility = View.GONE
            }
        }
    }

    private class TopicsViewHolder(itemView: View): ViewHolder(itemView) {
        val relatedTagsView: RelatedTagsView = itemView.findViewById(R.id.related_tags_view)

        fun onBind(topicsItem: LandingPageTopicsItem) {
            // An empty tag list hides the row. Visibility is set on both branches, so a row that
            // gets tags again shows up again.
            if (topicsItem.tagModelList.isEmpty()) itemView.visibility = View.GONE
            else { itemView.visibility = View.VISIBLE; relatedTagsView.setTags(topicsItem.tagModelList) }
        }
    }

    private inner class RelatedContentViewHolder(itemView: View): ViewHolder(itemView) {
        val layout: ViewGroup = itemView.findViewById(R.id.related_content)

        /**
         * Appends the header and one RelatedContentView per item to the container. Calling it a
         * second time would add them again, which is why it runs only at holder creation.
         */
        fun onCreate(recircItem: LandingPageRecircItem) {
            val inflator = LayoutInflater.from(itemView.context)
            val headerView = inflator.inflate(R.layout.related_articles_header_view, layout, false)
            val titleText: TextView = headerView.findViewById(R.id.heading_title)
            // The heading fills the format string with the configured publication name,
            // upper-cased in the default locale.
            val heading = itemView.context.getString(
                R.string.article_recirc_module_heading_format,
                ApplicationConfiguration.getAppConfig(itemView.context).publicationName.uppercase(Locale.getDefault())
            )
            titleText.text = heading
            layout.addView(headerView)

            for (i in recircItem.content.indices) {
                val content = recircItem.content[i]
                val relatedContentView = RelatedContentView(layout.context)
                // TEXT content is cast to Article and every other type to Asset. The rank passed
                // is 1-based, so the first item gets 1.
                if (content.contentType === Content.ContentType.TEXT) relatedContentView.setArticle(content as Article, (i + 1))
                else relatedContentView.setAsset(content as Asset, (i + 1))
                relatedContentView.currentSection = viewModel.section
                layout.addView(relatedContentView)
            }
        }
    }

    /**
     * Shows the AR thumbnail with a fixed label and sends clicks, with the row's content, to the
     * page click listener.
     */
    inner class AugmentedRealityViewHolder(itemView: View): ViewHolder(itemView) {
        val arThumbnail: FlexGlideImageView = itemView.findViewById(R.id.ar_thumbnail)
        val arInfoContainer: IconButton = itemView.findViewById(R.id.aux_info_container)

        fun onBind(arItem: LandingPageAugmentedRealityItem) {
            val auxInfo: String = arInfoContainer.context.getString(R.string.play_ar_experience_label)
            arInfoContainer.setData(R.drawable.ic_content_ar, auxInfo)

            // With no promo image, setImage is not called and the thumbnail keeps whatever it
            // already had.
            arItem.content.promoImage?.also { arThumbnail.setImage(it) }
            arThumbnail.setOnClickListener {
                landingPageClickListener?.onLandingPageAugmentedRealityClicked(arItem.content) }
        }
    }

    inner class TextViewHolder(itemView: View): ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.landing_page_text)

        /**
         * The tagline row is hidden for null or empty text. Otherwise the text is shown with its
         * HTML rendered.
         */
        fun onBind(taglineItem: LandingPageTaglineItem) {
            if (taglineItem.text == null || taglineItem.text.isNullOrEmpty()) itemView.visibility = View.GONE
            else {
                itemView.visibility = View.VISIBLE
                textView.text = Utils.getTextFromHtml(taglineItem.text)
            }
        }

        fun onBind(promoItem: LandingPagePromoItem) {
            // The link has an empty href and the click is handled by the listener on the whole
            // text view. The landing_page_text view must be an ArticleBodyParagraphView, because
            // the cast throws otherwise.
            val promoLink = "${"<p><a href=\"\">"}Read Full Article${"</a></p>"}"
            (textView as ArticleBodyParagraphView).setTextFromHtml(promoLink)
            textView.setOnClickListener {
                landingPageClickListener?.onLandingPagePromoClicked(promoItem.promo)
            }

        }

        /**
         * Hides the row when the description is empty, and renders its HTML otherwise.
         */
        fun onBind(descriptionItem: LandingPageDescriptionItem) {
            if (descriptionItem.text.isEmpty()) itemView.visibility = View.GONE
            else {
                itemView.visibility = View.VISIBLE
                textView.text = Utils.getTextFromHtml(descriptionItem.text)
            }
        }
    }

    inner class AdViewHolder(adView: View) : ViewHolder(adView) {
        val adFrame: LinearLayout = adView.findViewById(R.id.ad_frame)
        /**
         * Only initialized when the ad item has adParams. Without them it stays unset.
         */
        lateinit var interactionListener: AdUtility.AdInteractionListener

        fun onCreate(adItem: LandingPageAdItem) {
            // With no adParams no retriever is created and the frame stays empty, but the hide-ad
            // dialog is still configured below.
            if (adItem.adParams != null) {
                val appConfig = ApplicationConfiguration.getAppConfig(itemView.context)
                val adConfig = appConfig.adConfiguration
                interactionListener = object : AdUtility.AdInteractionListener() {
                    override fun onBrandedContentAdClicked(branded: Boolean, contentId: String, url: String) {
                        Utils.launchBrandedContent(itemView.context, branded, contentId, url)
                    }

                    // Collapsing the ad hides the whole row. The position argument is not used.
                    override fun collapseAd(position: Int) {
                        itemView.visibility = View.GONE
                    }
                }
                // The holder's context must be an Activity, because the cast throws for any other
                // context.
                val activity: Activity = itemView.context as Activity
                // This replaces the adapter-level adRetriever, so pause, resume and cancel reach
                // only this latest ad. The retriever's view, when there is one, replaces whatever
                // the frame held.
                adRetriever = DfpAdRetriever(
                    activity,
                    adConfig,
                    AssetLandingPage.AD_POSITION_TOP,
                    adItem.cst,
                    adItem.adParams,
                    null,
                    interactionListener,
                    "Article",
                    ApplicationConfiguration.getAppConfig(itemView.context).criteoConfig
                )
                adRetriever?.setCategoryExclusions(adItem.contentApiExclusions)
                val adView: View? = adRetriever?.ad

                if (adView != null) {
                    adFrame.removeAllViews()
                    adFrame.addView(adView)
                }
            }

            HideAdDialogView.configure(itemView, "assetLandingPage", false)
        }
    }

    /**
     * Two-step feedback row. The first tap opens the feedback screen and later swaps in a
     * thank-you text. After that swap, a tap opens settings instead.
     */
    inner class FeedbackViewHolder(itemView: View): ViewHolder(itemView) {
        val feedbackText: TextView = itemView.findViewById(R.id.share_feedback_text)
        fun onCreate() {
            feedbackText.text = FrontUtils.getFeedbackSpannable(itemView.context, R.string.feedback_text)
            feedbackText.setOnClickListener {
                onFeedbackClick()
            }
        }
        fun onFeedbackClick() {
            // The thank-you swap is posted to run 1000 ms after the tap and is scheduled before
            // the feedback activity starts.
            feedbackText.postDelayed({ setThankYouText() }, 1000)
            val feedbackIntent = Utils.getFeedbackIntent(itemView.context, viewModel.assetId)
            itemView.context.startActivity(feedbackIntent)
        }
        /**
         * Replacing the click listener here means the feedback intent can be sent only once per
         * holder.
         */
        fun setThankYouText() {
            feedbackText.text = FrontUtils.getFeedbackSpannable(itemView.context, R.string.feedback_text_thank_you_text)
            feedbackText.setOnClickListener {
                onSettingsClicked()
            }
        }
        fun onSettingsClicked() {
            FrontUtils.launchSettingsFromAssetFeedback(itemView.context)
        }
    }

    private inner class EmptyViewHolder(itemView: View) : ViewHolder(itemView)

    /**
     * Receives the recommendation response for this adapter. A null response is handled like an
     * error, so the page either fills its recommendation slots or drops the header.
     */
    inner class TaboolaRecommendationRetrievalListener(
        adapter: AssetLandingPageAdapter,
        context: Context
    ): ContentRetrievalListener<TaboolaRecommendation> {
        /**
         * The adapter and context are held weakly. If the adapter has been collected, the response
         * is ignored.
         */
        private val ref: WeakReference<AssetLandingPageAdapter> = WeakReference(adapter)
        private val ctxRef: WeakReference<Context> = WeakReference(context)

        override fun onResponse(data: TaboolaRecommendation?) {
            if (data == null) {
                onError(null)
                return
            }
            // The session returned in the response is saved before the slots are filled, so a
            // later request reuses it.
            ref.get()?.also { adAdapter ->
                taboolaSession = TaboolaUtils.updateSession(data.session, ctxRef.get())
                adAdapter.setRecommendedContentData(data)
            }
        }

        /**
         * Called for network errors and for null data, in which case e is null. Either way only
         * the header row is removed.
         */
        override fun onError(e: Exception?) {
            ref.get()?.also { adAdapter ->
                adAdapter.removeRecommendedContent()
            }
        }
    }

}
