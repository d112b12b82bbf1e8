/*
 * Feeds a RecyclerView with a vertical image gallery whose rows come from
 * VerticalGalleryViewModel.items: a title, image slides, banner ads, and a block of
 * recommended-content rows under a header. Each item's own viewType selects which holder to
 * create. The adapter reports the position itself as the RecyclerView view type, so holders are
 * never shared between positions and their one-time flags stay tied to one item. Creating the
 * recommendations header starts a network request, and its listener later either fills the
 * recommendation rows or removes the whole block from items. Each ad holder requests its ad once
 * and resizes its frame when no 250-high creative arrives.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.RecommendedContentView
import com.alravik.android.news.ui.view.natives.ArticleHeadlineView
import com.alravik.android.news.ui.view.natives.AssetCaptionTextView
import com.alravik.android.news.utils.TaboolaUtils
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.Utils
import com.alravik.android.utils.GeneralUtilities
import com.google.android.gms.ads.doubleclick.PublisherAdView

import java.lang.ref.WeakReference

/**
 * Constructor values other than the declared properties go straight into the view model, which
 * builds the item list; galleryClickListener receives image taps from slides.
 */
class VerticalGalleryAdapter(val assetGallery: AssetGallery,
                             val isFrontGallery: Boolean,
                             val frontAssignment: String,
                             adConfig: AdConfiguration,
                             contentUrl: String,
                             isAdFree: Boolean,
                             var galleryClickListener: GalleryClickListener,
                             context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the latest in-flight recommendations request so that a new request can cancel the
     * previous one.
     */
    private var request : CancelableRequest? = null

    val model: VerticalGalleryViewModel = VerticalGalleryViewModel(assetGallery, frontAssignment, adConfig, contentUrl, isAdFree, context)
    /**
     * Holds the session value from TaboolaUtils, which is sent in the request URL and replaced
     * with the session returned in each response.
     */
    private var taboolaSession: String? = null

    companion object {
        private const val TOP_AD_ID = "gallery_banner_top"
        private const val BOTTOM_AD_ID = "gallery_banner_bottom"
    }

    /**
     * Here viewType is an adapter position (see getItemViewType), so it is mapped back to the
     * item's own viewType before a holder is chosen.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (getItemViewTypeFromPosition(viewType)) {
            0 -> {
                val articleHeadlineView = ArticleHeadlineView(parent.context)
                TitleViewHolder(articleHeadlineView)
            }
            1 -> {
                val v = inflater.inflate(R.layout.vertical_gallery_slide, parent, false)
                SlideViewHolder(v)
            }
            2 -> {
                val v = inflater.inflate(R.layout.vertical_gallery_ad, parent, false)
                return AdViewHolder(v)
            }
            3 -> {
                // Building the header holder is what starts the recommendations request, so the
                // request runs each time such a holder is created.
                requestTaboolaRecommendations(parent.context)
                val v = inflater.inflate(R.layout.recommended_articles_header_view, parent, false)
                return TaboolaHeaderViewHolder(v)
            }
            4 -> {
                // Indexing items by viewType works only because viewType equals the position. The
                // holder wraps the view that the item already owns, and setRecommendedContentData
                // later fills that view.
                val taboolaItemView = model.items[viewType] as VerticalGalleryViewModel.TaboolaItem
                return object: RecyclerView.ViewHolder(taboolaItemView.recommendedContentView) {
                    val recommendedContentView: RecommendedContentView = taboolaItemView.recommendedContentView
                }
            }
            else -> {

                // Any unknown item type gets an empty placeholder view, which onBindViewHolder
                // leaves alone.
                object: RecyclerView.ViewHolder(View(parent.context)){
                    val parentGroup: ViewGroup = parent
                }
            }
        }
    }

    private fun requestTaboolaRecommendations(context: Context) {
        var deviceId = ""
        // The stored targeting id is used when present; otherwise the advertising id is looked up
        // through a callback that writes into deviceId.
        if (AdUtility.getDeviceTargetingId() != null) {
            deviceId = AdUtility.getDeviceTargetingId()
        } else {
            GeneralUtilities.getAdvertisingId(context, object : GeneralUtilities.AdIdRetrievalListener {
                override fun onAdIdRetrieved(adId: String?) {
                    if (adId != null) {
                        deviceId = adId
                    }

                }
            })
        }
        // A new request replaces any earlier one, so only the latest response reaches the
        // listener.
        if (request != null) {
            request!!.cancel()
        }

        var taboolaUrl: String? = assetGallery.url
        taboolaSession = TaboolaUtils.getCurrentSession(context)
        val listener: ContentRetrievalListener<TaboolaRecommendation> = TaboolaRecommendationRetrievalListener(this, context)

        // With no gallery URL nothing is requested, and the header and recommendation rows stay as
        // they are.
        if (GeneralUtilities.isNull(taboolaUrl)) {
            //object has no url. don't request taboola content.
            return
        }

        request = NewsContent.loadTaboolaRecommendation(
                UrlProducer.produceTaboolaGalleryRequestUrl(
                        context, taboolaUrl, taboolaSession, deviceId), listener
        )
    }

    /**
     * Holders are matched by class. Recommendation rows and placeholders have no case here,
     * because their content is set outside binding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.items[position]
        when (holder) {
            is TitleViewHolder -> {
                holder.bind(item as VerticalGalleryViewModel.GalleryTitleItem)
            }
            is SlideViewHolder -> {
                holder.bind(item as VerticalGalleryViewModel.GallerySlideItem)
            }
            is AdViewHolder -> {
                holder.bind(item as VerticalGalleryViewModel.GalleryAdItem)
            }
            is TaboolaHeaderViewHolder -> {
                holder.bind()
            }

        }
    }

    override fun getItemCount(): Int {
        return model.items.size
    }

    /**
     * Returning the position makes every row a distinct view type, so RecyclerView reuses a holder
     * only for the same position. This is what lets imageLoaded and adRequested skip repeated
     * work.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Takes a position, not a view type, and returns the item's own type code: 0 title, 1 slide, 2
     * ad, 3 recommendations header, 4 recommendation row, as used by onCreateViewHolder.
     */
    fun getItemViewTypeFromPosition(position: Int): Int {
        val item = model.items[position]
        return item.viewType
    }

    private inner class TitleViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val headlineView = view as ArticleHeadlineView

        fun bind(data: VerticalGalleryViewModel.GalleryTitleItem) {
            headlineView.setAssetInfo(
                data.assetGallery.headline,
                data.assetGallery.dateCreated,
                data.assetGallery.dateModified,
                data.assetGallery
            )
        }
    }

    inner class SlideViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val imageView: FlexGlideImageView = view.findViewById(R.id.slide_image_view)
        val caption: AssetCaptionTextView = view.findViewById(R.id.slide_caption_view)
        val credit: TextView = view.findViewById(R.id.slide_credit_view)
        /**
         * Set after the first bind so the image loads once per holder; the caption, credit and
         * click listener are still rebound every time.
         */
        var imageLoaded = false

        fun bind(data: VerticalGalleryViewModel.GallerySlideItem) {
            if (!imageLoaded) {
                setImageDimensions(data.image)
                // The crop string matches the ratio set by setImageDimensions: vertical images get
                // 3_4, and all others get 4_3.
                imageView.setImage(data.image, true, if (data.image.orientation == Image.Orientation.VERTICAL)
                    "3_4" else "4_3")
                imageLoaded = true
            }
            imageView.setOnClickListener {
                galleryClickListener.onImageClicked(it, data.image, data.galleryTitle)
            }
            caption.setRichCaption(
                Utils.getTextFromHtml(data.image.caption)
            )
            credit.text = data.image.credit
            itemView.requestLayout()
        }

        /**
         * Fixes the view's width-to-height ratio before the image loads. Only VERTICAL gets 3:4;
         * every other orientation, including null, gets 4:3.
         */
        fun setImageDimensions(image: Image) {
            when (image.orientation) {
                Image.Orientation.VERTICAL -> {
                    imageView.widthRatio = 3
                    imageView.heightRatio = 4
                }
                else -> {
                    imageView.widthRatio = 4
                    imageView.heightRatio = 3
                }
            }
        }
    }

    /**
     * Reacts to the ad result for one holder by letting the frame shrink to its content and asking
     * the adapter to rebind that row.
     */
    private inner class AdRequestListener(val adViewHolder: AdViewHolder) : AdUtility.AdRequestListener{
        override fun onAdNotRetrieved(adId: String?) {
            adViewHolder.adFrame.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            notifyItemChanged(adViewHolder.adapterPosition)
        }

        override fun onAdRetrieved(adId: String?) {
            val adFrame: ViewGroup = adViewHolder.itemView.findViewById(R.id.adViewContainer)
            // Expects the retrieved ad to be the first child of the adViewContainer view.
            val dfpAd = adFrame.getChildAt(0) as PublisherAdView
            val adSize = dfpAd.adSize
            // Only a 250-high creative keeps the frame's layout height; any other size, or a
            // failed request, switches the height to WRAP_CONTENT.
            if (adSize.height != 250) {
                adViewHolder.adFrame.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                notifyItemChanged(adViewHolder.adapterPosition)
            }
        }
    }

    private inner class AdViewHolder(view: View): RecyclerView.ViewHolder(view) {
        /**
         * Set once getAd has run, so later binds of this holder neither request nor add a second
         * ad.
         */
        var adRequested = false
        val adFrame: FrameLayout = itemView.findViewById(R.id.ad_frame)

        fun bind(data: VerticalGalleryViewModel.GalleryAdItem) {
            if (!adRequested) {
                getAd(data.adCount, data.cst, data.categoryExclusions, data.adConfig)
            }
        }

        private fun getAd(adCount: Int, cst: String?, categoryExclusions: List<String>?, adConfig: AdConfiguration?) {
            val listener: AdUtility.AdRequestListener = AdRequestListener(this)
            // The Activity cast requires the holder's view to be inflated in an Activity context.
            // A missing cst is sent as no_cst.
            val adRetriever = DfpAdRetriever(
                (itemView.context as Activity), adConfig,
                getAdId(adCount),
                cst ?: "no_cst",
                getAdParams(adCount),
                listener,
                null,
                "Vertical Gallery",
                ApplicationConfiguration.getAppConfig(adFrame.context).criteoConfig
            )
            adRetriever.setCategoryExclusions(categoryExclusions)
            val ad = adRetriever.ad

            adRequested = true
            // The ad view is added to the frame right away, and the listener adjusts the frame's
            // height once the result is known.
            adFrame.addView(ad)
        }

        /**
         * Targeting data mixes the gallery's own fields with the front assignment and content URL
         * stored on the model.
         */
        private fun getAdParams(adCount: Int): AdParams {
            return AdParams.MutableBuilder(itemView.context)
                .setContentId(assetGallery.id)
                .setAdCount(adCount)
                .setPageType(AdUtility.PageType.GALLERY_VERTICAL)
                .setTopic(
                    assetGallery.primaryTag?.name
                )
                .setContentUrl(model.contentUrl)
                .setCst(assetGallery.cst)
                .setSsts(assetGallery.classification)
                .setFrontAssignment(model.frontAssignment)
                .build()

        }

        /**
         * Ad count 0 maps to the top banner id; every other count, including negatives, maps to
         * the bottom one.
         */
        private fun getAdId(adCount: Int): String {
            return if (adCount == 0) {
                return TOP_AD_ID
            } else {
                return BOTTOM_AD_ID
            }
        }

    }

    private inner class TaboolaRecommendationRetrievalListener(adapter: VerticalGalleryAdapter, context: Context):
        ContentRetrievalListener<TaboolaRecommendation> {
        /**
         * Weak references keep the pending request from holding the adapter or context alive. If
         * the adapter is gone, the response is ignored.
         */
        private val ref: WeakReference<VerticalGalleryAdapter> = WeakReference(adapter)
        private val ctxRef: WeakReference<Context> = WeakReference(context)

        override fun onResponse(data: TaboolaRecommendation?) {
            // A null body is treated as an error, which removes the recommendations block.
            if (data == null) {
                onError(null)
                return
            }
            val weakAdapterRef = ref.get()
            weakAdapterRef?.apply {
                taboolaSession = TaboolaUtils.updateSession(data.session, ctxRef.get())
                setRecommendedContentData(data)
            }

        }

        override fun onError(exception: Exception?) {
            val weakAdapterRef = ref.get()
            weakAdapterRef?.apply {
                //something went wrong, hide recommended content slots
                removeRecommendedContent()
            }
        }

    }

    private fun removeRecommendedContent() {
        // Finds the header (type 3) and removes it together with the four rows after it. For
        // example, if items 12 to 16 form the block, five calls to removeAt(12) drop them all,
        // because each removal shifts the rest down. The header must be followed by at least four
        // items.
        val taboolaStartPos = model.items.indexOfFirst { galleryItem -> galleryItem.viewType == 3 }
        if (taboolaStartPos != -1) {
            for (i in 0..4) {
                model.items.removeAt(taboolaStartPos)
            }
            // One range notification covers all five removed rows.
            notifyItemRangeRemoved(taboolaStartPos, 5)
        }
    }

    private fun setRecommendedContentData(data: TaboolaRecommendation) {
        // Starting at the first recommendation row, each of up to four assets is written into
        // consecutive rows, which must all be TaboolaItems. With two assets, only the first two
        // rows are filled and the rest keep their current content. No notify call follows, since
        // the rows' views are updated directly.
        var taboolaStartPos = model.items.indexOfFirst { galleryItem -> galleryItem.viewType == 4 }
        if (taboolaStartPos != -1) {
            var taboolaAssetPos = 0
            while (taboolaAssetPos < data.assets.size && taboolaAssetPos < 4) {
                val asset = data.assets[taboolaAssetPos] as TaboolaRecommendation.TaboolaAsset
                val promo = NewsContent.createPromo(asset.url, asset.name, asset.assetId)
                val taboolaItem = model.items[taboolaStartPos] as VerticalGalleryViewModel.TaboolaItem
                taboolaItem.recommendedContentView.setRecommendedArticle(promo, asset)
                taboolaAssetPos++
                taboolaStartPos++
            }
        }
    }

    /**
     * Returns null for any position that is not a slide.
     */
    fun getSlide(position: Int): Image? {
        val item = (model.items[position] as? VerticalGalleryViewModel.GallerySlideItem)
        return item?.image
    }

    /**
     * Estimates a slide's rendered height from the screen width: vertical images use 4/3 of it and
     * others 3/4, so a 1080-pixel-wide screen gives 1440 or 810. Positions that are not slides
     * return 0.
     */
    fun getImageHeightAtPosition(context: Context, position: Int): Int {
        val item = (model.items[position] as? VerticalGalleryViewModel.GallerySlideItem)
        return if (item != null) {
            val ratio: Float = when(item.image.orientation) {
                Image.Orientation.VERTICAL -> 1.3333334f
                else -> 0.75f
            }
            val height = Utils.getScreenWidth(context) * ratio
            height.toInt()
        } else {
            0
        }
    }

    /**
     * Counts the slides before the position, turning an adapter position into a zero-based image
     * index. For items title, slide, ad, slide, position 3 gives 1.
     */
    fun getImageIndexFromAdapterPosition(adapterPosition: Int): Int {
        var imageIndex = 0
        for (i in 0 until adapterPosition) {
            val item = model.items[i]
            if (item is VerticalGalleryViewModel.GallerySlideItem) {
                imageIndex++
            }
        }
        return imageIndex
    }

    inner class TaboolaHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind() {
            // Tapping the sponsored-links label opens a fixed page through an ACTION_VIEW intent.
            itemView.findViewById<TextView>(R.id.sponsoredLinksByTaboola).setOnClickListener { _ ->
                itemView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://popup.taboola.com/")))
            }
        }
    }
}
