/*
 * Embeds an AssetGallery in a vertical RecyclerView. setAssetGallery stores the gallery and its
 * analytics context, then starts an asynchronous slide load. When it succeeds, the listener calls
 * back through a weak reference to build the adapter and a page view analytics listener.
 * notifyViewOnScreen may arrive before or after that load. enableAnalyticsAfterDataLoad records an
 * early call so analytics are switched on once the listener exists.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.GalleryClickListener
import com.alravik.android.news.ui.fragment.VerticalGalleryAdapter
import com.alravik.android.news.ui.fragment.VerticalGalleryLayoutManager
import com.alravik.android.news.ui.fragment.VerticalGalleryPageViewListener
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.subscriptions.SubscriptionManager

import java.lang.ref.WeakReference

/**
 * Container that shows an [AssetGallery] in a vertical gallery recycler view so it can be embedded
 * in other layouts. Slides are loaded asynchronously after [setAssetGallery]; page view analytics
 * start once [notifyViewOnScreen] has been called.
 */
class VerticalGalleryContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives its layout manager in init and its adapter only after slides load, so it is empty
     * until then.
     */
    private val recyclerView: RecyclerView
    private var assetGallery: AssetGallery? = null
    var publication: String? = null
    var frontAssignment: String = ""
    var frontPosition: Int = -1
    var section: String = ""
    /**
     * Null until gallerySlidesRetrieved has run. notifyViewOnScreen uses this to tell whether the
     * data has loaded.
     */
    private var analyticsListener: VerticalGalleryPageViewListener? = null
    /**
     * Set when notifyViewOnScreen is called before the analytics listener exists. It is cleared
     * once it has been applied.
     */
    private var enableAnalyticsAfterDataLoad = false

    init {
        // Falls back to an empty string when there is no current module.
        section = ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: ""

        // Will set these params when we set assetgallery
        frontPosition = -1
        frontAssignment = ""
        // Fills the parent in both directions, replacing any layout params built from attrs.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        inflate(context, R.layout.vertical_gallery_fragment, this)

        recyclerView = findViewById(R.id.vertical_gallery_recycler_view)
        val layoutManager = VerticalGalleryLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
    }


    /**
     * frontAssignment has no default and follows parameters that do, so callers that skip earlier
     * arguments must pass it by name.
     */
    fun setAssetGallery(
        assetGallery: AssetGallery,
        section: String = ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: "",
        frontPosition: Int = -1,
        frontAssignment: String,
        publicationName: String? = null
    ) {
        this.assetGallery = assetGallery
        this.section = section
        this.frontPosition = frontPosition
        this.frontAssignment = frontAssignment
        this.publication = publicationName

        // Asynchronously get slides data and set the recycler view
        populateContent(
            ApiEnvironmentManager.isProduction(context),
            assetGallery,
            assetGallery.siteCode,
            ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = GallerySlidesRetrievalListener(this)
        )
    }


    /**
     * If slides have not loaded yet, the request is kept and applied in gallerySlidesRetrieved.
     */
    fun notifyViewOnScreen() {
        analyticsListener?.let {
            it.isEnabled = true
        } ?: run {
            enableAnalyticsAfterDataLoad = true
        }
    }


    /**
     * Runs on a successful slide load. It uses the gallery, section, position and publication
     * stored by the latest setAssetGallery call.
     */
    private fun gallerySlidesRetrieved() {
        assetGallery?.let { assetGallery ->
            val adConfig = ApplicationConfiguration.getAdConfig(context)
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (appConfig.taboolaFrontsConfig.enabled) {
            }
            val assetUrl = UrlProducer.produceAssetUrl(context, assetGallery.id)

            val adapter = VerticalGalleryAdapter(
                assetGallery, false, frontAssignment, adConfig, assetUrl,
                SubscriptionManager.hasFeatureAccess(
                    context,
                    "ad_free"
                ),
                GalleryClickListener(),
                context
            )
            recyclerView.adapter = adapter
            // If no layout manager is set, no analytics listener is created and analyticsListener
            // stays null.
            recyclerView.layoutManager?.let {
                analyticsListener = VerticalGalleryPageViewListener(
                    recyclerView,
                    (it as VerticalGalleryLayoutManager),
                    adapter,
                    assetGallery,
                    false,
                    section,
                    false,
                    frontPosition,
                    null,
                    null,
                    publication
                ).apply {
                    // Starts disabled so page views are not counted before the view is known to be
                    // on screen.
                    isEnabled = false
                    // Registers the listener for child attach and detach events of this recycler
                    // view.
                    this@VerticalGalleryContainerView.recyclerView.addOnChildAttachStateChangeListener(this)
                    // Catches up on a notifyViewOnScreen call made before the data arrived.
                    if (enableAnalyticsAfterDataLoad) {
                        isEnabled = true
                        enableAnalyticsAfterDataLoad = false
                    }
                }
            }
        }
    }

    /**
     * Holds the view weakly so a pending request does not keep it alive. If the view has been
     * collected, the response is dropped.
     */
    private class GallerySlidesRetrievalListener(view: VerticalGalleryContainerView) :
        ContentRetrievalListener<Content> {

        val ref = WeakReference<VerticalGalleryContainerView>(view)

        override fun onResponse(content: Content) {
            ref.get()?.gallerySlidesRetrieved()
        }

        override fun onError(e: Exception) {
        }
    }
}
