/*
 * Reuses the fullscreen gallery pager for a gallery shown inline, passing the superclass the
 * gallery's id, tag name, URL and classification, plus the parent's exclusions. Its pages come
 * from the shared item provider, which mixes slides with transitional ads. It replaces the
 * superclass's tap listener so that a tap reports the current slide's id to the host. It also
 * switches off pinch and double-tap zoom on each page's image view. The analytics calls turn page
 * positions into slide numbers that skip ads.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.ViewGroup
import com.alravik.android.ads.TransitionalItemProvider
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.GalleryImageViewTouch
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * A gallery shown inside an article, a front or a landing page: the fullscreen gallery's pages
 * (slides and transitional ads) without zooming; a tap on a slide asks for the full gallery,
 * opened at that slide.
 */
class AdapterInlineGallery(
    context: Context,
    private val inlineGalleryListener: InlineGalleryListener,
    private val assetGallery: AssetGallery,
    itemProvider: TransitionalItemProvider,
    private val originatingSection: String?,
    private val isInlineFront: Boolean,
    private val frontPosition: Int,
    parent: Content?,
    frontAssignment: String?
) : FullscreenGalleryPagerAdapter(
    assetGallery.id,
    assetGallery.primaryTag?.name,
    assetGallery.url,
    assetGallery.cst,
    assetGallery.classification,
    itemProvider,
    null,
    frontAssignment,
    parent?.exclusions
) {

    /**
     * Implemented by the host screen: it opens the full gallery, or moves past an ad page.
     */
    interface InlineGalleryListener {
        fun onInlineGalleryClick(item: AssetGallery?, assetId: String)

        fun skipAdPage()
    }

    init {
        // Set in init, so it is in place before any page is created. A tap on a page whose item is
        // not Content, such as an ad, sends an empty id.
        galleryItemListener = object : GalleryItemListener {
            override fun onGalleryItemClicked() {
                val slide = getItem(currentPosition) as? Content
                inlineGalleryListener.onInlineGalleryClick(assetGallery, slide?.id ?: "")
            }

            override fun skipAd() {
                inlineGalleryListener.skipAdPage()
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass builds the page. Zoom is then disabled on its gallery image view if the
        // page has one, and a page without that view is returned untouched.
        val page = super.instantiateItem(container, position)
        (page as? ViewGroup)?.findViewById<GalleryImageViewTouch>(R.id.fullscreen_gallery_image)?.apply {
            setScaleEnabled(false)
            setDoubleTapEnabled(false)
        }
        return page
    }

    /** The slide or ad at a page; null for an ad or a page out of range. */
    fun getItem(position: Int): Any? =
        if (position < 0 || position >= count) null else itemProvider.getItem(position)

    /** The page of the slide with this id, the first page when it is not in the gallery. */
    fun getPositionFromId(id: String): Int {
        // Scans every page, ads included. An unknown id, or a gallery with no pages, gives 0, the
        // first page.
        for (position in 0 until count) {
            if ((itemProvider.getItem(position))?.id == id) return position
        }
        return 0
    }

    fun trackGalleryAnalytics(position: Int, context: Context) {
        // For example, if page 1 is an ad, page 3 becomes slide 2, because only pages 0 and 2 are
        // counted.
        val slide = slideIndex(position)
        // Inline fronts and inline article galleries report to different trackers, but both
        // receive the front position.
        if (isInlineFront) {
            AnalyticsUtility.trackInlineGalleryFront(assetGallery, originatingSection, slide, frontPosition, context)
        } else {
            AnalyticsUtility.trackInlineGallery(assetGallery, originatingSection, slide, frontPosition, context)
        }
    }

    fun trackLandingPageGalleryAnalytics(position: Int, context: Context) {
        // Landing pages carry no front position, so only the gallery, the section and the slide
        // number are reported.
        AnalyticsUtility.trackLandingPageGallery(assetGallery, originatingSection, slideIndex(position), context)
    }

    /** Pages count ads too; analytics number the slides alone. */
    private fun slideIndex(position: Int): Int = (0 until position).count { !itemProvider.isAdPosition(it) }
}
