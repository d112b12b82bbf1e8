/*
 * Registered as a child attach listener, it tracks each row as it attaches, and switching
 * isEnabled back on sweeps the rows already visible. Both paths end in track. It maps an adapter
 * row to its slide index and reports each slide index at most once per listener through
 * AnalyticsUtility.
 */
package com.alravik.android.news.ui.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * Counts a page view for each slide of a vertical gallery the first time it scrolls onto the
 * screen, numbered by its place among the slides (title, ads and recommendations not counted).
 * While [isEnabled] is false nothing is counted, and slides seen then count when seen again.
 */
class VerticalGalleryPageViewListener(
    private val recyclerView: RecyclerView,
    private val layoutManager: VerticalGalleryLayoutManager,
    private val adapter: VerticalGalleryAdapter,
    private val assetGallery: AssetGallery,
    private val isFrontGallery: Boolean,
    private val section: String,
    private val isFromInlineGallery: Boolean,
    private val frontPosition: Int,
    private val deeplinkPrefix: String?,
    private val personalizationModulePosition: String?,
    private val publicationName: String?
) : RecyclerView.OnChildAttachStateChangeListener {

    var isEnabled = true
        set(value) {
            field = value
            // Rows that attached while disabled were skipped, so the visible ones are counted now
            // rather than waiting for them to reattach.
            if (value) trackVisibleSlides()
        }

    /**
     * Slide indexes already reported; add returns false on a repeat, so scrolling back to a slide
     * does not count it twice.
     */
    private val trackedSlides = HashSet<Int>()

    override fun onChildViewAttachedToWindow(view: View) {
        val position = recyclerView.getChildAdapterPosition(view)
        // NO_POSITION comes for a view with no adapter position, such as one being removed.
        if (position != RecyclerView.NO_POSITION) track(position)
    }

    override fun onChildViewDetachedFromWindow(view: View) {}

    private fun trackVisibleSlides() {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return
        for (position in first..last) track(position)
    }

    private fun track(adapterPosition: Int) {
        // Rows with no slide and positions past the item count are skipped. The page number
        // reported is the slide index, not the row.
        if (!isEnabled || adapterPosition >= adapter.itemCount || adapter.getSlide(adapterPosition) == null) return
        val page = adapter.getImageIndexFromAdapterPosition(adapterPosition)
        if (trackedSlides.add(page)) {
            AnalyticsUtility.trackGallery(assetGallery, true, isFromInlineGallery, isFrontGallery, section, page,
                frontPosition, deeplinkPrefix, publicationName, recyclerView.context, personalizationModulePosition,
                isFromInlineGallery)
        }
    }
}
