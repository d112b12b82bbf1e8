/*
 * Displays an asset gallery as a vertical list. onCreateView creates the list with a
 * VerticalGalleryLayoutManager. setGallery then builds the adapter from the gallery, the ad
 * configuration and the subscriber state, and attaches a listener that receives the tracking
 * context. setGallery must run after onCreateView, because it uses recyclerView, and it does
 * nothing while the fragment has no context. scrollToImageId then finds a slide by image id and
 * centers it on screen.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager

class VerticalGalleryFragment : Fragment() {

    /**
     * A single click listener instance is handed to every adapter that setGallery builds.
     */
    private var galleryClickListener: GalleryClickListener = GalleryClickListener()

    private var isFrontGallery: Boolean = false

    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.vertical_gallery_fragment, container, false)

        recyclerView = view.findViewById(R.id.vertical_gallery_recycler_view) as RecyclerView
        recyclerView.layoutManager = VerticalGalleryLayoutManager(recyclerView.context)

        return view
    }

    fun setGallery(
        assetGallery: AssetGallery,
        section: String = ActivityNavigation.getCurrentModule().analyticsTrackingName,
        isFromInlineGallery: Boolean = false,
        isFrontGallery: Boolean,
        frontPosition: Int = -1,
        frontAssignment: String,
        deeplinkPrefix: String? = null,
        personalizationModulePosition: String? = null,
        publicationName: String? = null,
        contentUrl: String? = null
    ) {
        this.isFrontGallery = isFrontGallery

        context?.run {
            // An explicit contentUrl takes priority; otherwise the URL is built from the gallery
            // id.
            val url = contentUrl ?: UrlProducer.produceAssetUrl(this, assetGallery.id)

            val adConfig: AdConfiguration = ApplicationConfiguration.getAdConfig(this)

            // The subscriber flag is passed into the adapter.
            val isSubscriber: Boolean = SubscriptionManager.hasFeatureAccess(context, "ad_free")

            val adapter = VerticalGalleryAdapter(assetGallery, isFrontGallery, frontAssignment, adConfig, url, isSubscriber, galleryClickListener, this)

            // The listener is attached only when a layout manager exists, and the cast assumes it
            // is the VerticalGalleryLayoutManager set in onCreateView.
            recyclerView.layoutManager?.run {
                recyclerView.addOnChildAttachStateChangeListener(
                    VerticalGalleryPageViewListener(recyclerView, this as VerticalGalleryLayoutManager, adapter, assetGallery, isFrontGallery, section, isFromInlineGallery, frontPosition, deeplinkPrefix, personalizationModulePosition, publicationName)
                )
            }

            recyclerView.adapter = adapter
        }
    }

    fun scrollToImageId(id: String) {
        val adapter = recyclerView.adapter
        val galleryAdapter = adapter as? VerticalGalleryAdapter
        galleryAdapter?.let {
            val layoutManager = recyclerView.layoutManager as VerticalGalleryLayoutManager
            // Only slide items are matched against the image id, and indexOfFirst gives -1 when no
            // slide has that id, which skips the scroll.
            val galleryItemIndex = galleryAdapter.model.items.indexOfFirst { item -> ((item is VerticalGalleryViewModel.GallerySlideItem) && (item.image.id == id)) }
            if (galleryItemIndex > -1) {
                // Center the image vertically on screen
                val offsetY = (Utils.getScreenHeight(recyclerView.context)/2) - (it.getImageHeightAtPosition(recyclerView.context, galleryItemIndex)/2)
                layoutManager.scrollToPositionWithOffset(galleryItemIndex, offsetY)
            }
        }
    }
}
