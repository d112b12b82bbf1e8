package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.TransitionalItemProvider
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.news.R
import com.alravik.android.news.adapter.FullscreenGalleryPagerAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.view.GalleryImageViewTouch
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.SharingUtility
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager
import java.lang.ref.WeakReference

/**
 * The tablet's fullscreen gallery: the slides side by side to swipe through, zoomable, with
 * transitional ads between them unless the reader has ad-free access. A tap hides or shows the
 * toolbar and the caption.
 */
class ActivityGallery : AdFreeContentActivity() {

    private var assetGallery: AssetGallery? = null
    private var galleryId = ""
    private var adapter: FullscreenGalleryPagerAdapter? = null
    private lateinit var pager: ViewPager
    private lateinit var toolbar: Toolbar
    private lateinit var captionLayout: View
    private lateinit var counter: TextView
    private lateinit var caption: TextView
    private lateinit var credit: TextView
    private var chromeShown = true
    private var lastTrackedPage = -1

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun getContent(): Content? = assetGallery

    override fun getContentId(): String = galleryId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        pager = findViewById(R.id.gallery_pager)
        toolbar = findViewById(R.id.toolbar)
        captionLayout = findViewById(R.id.gallery_caption_layout)
        counter = findViewById(R.id.gallery_counter)
        caption = findViewById(R.id.gallery_caption)
        credit = findViewById(R.id.gallery_credit)
        isActionBarWhite = false
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position)
        })

        galleryId = intent.getStringExtra(GALLERY_ID) ?: ""
        if (galleryId.isNotEmpty()) {
            loadContent(ApiEnvironmentManager.isProduction(this), galleryId,
                caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = GalleryListener(this))
        }
    }

    private fun onGalleryLoaded(gallery: AssetGallery) {
        assetGallery = gallery
        val adConfig = ApplicationConfiguration.getAdConfig(this)
        val adsOn = !SubscriptionManager.hasFeatureAccess(this, "ad_free") && gallery.areAdsEnabled() &&
            AdUtility.isAdConfigured(this, adConfig, AdUtility.PLACEMENT_TRANSITIONAL_GALLERY)
        val provider = TransitionalItemProvider(gallery.slides, 0, adConfig.fullscreenGalleryFirstAdAfterSlideNumber,
            adConfig.fullscreenGalleryAdFrequency, adsOn)
        val galleryAdapter = FullscreenGalleryPagerAdapter(gallery.id, gallery.primaryTag?.name, gallery.url,
            intent.getStringExtra(CST) ?: gallery.cst, gallery.classification, provider,
            object : FullscreenGalleryPagerAdapter.GalleryItemListener {
                override fun onGalleryItemClicked() = showChrome(!chromeShown)

                override fun skipAd() {
                    val next = pager.currentItem + 1
                    if (next < (adapter?.count ?: 0)) pager.currentItem = next
                }
            },
            intent.getStringExtra(FRONT_ASSIGNMENT), gallery.exclusions)
        galleryAdapter.setZoomStateChangeListener(object : GalleryImageViewTouch.ZoomStateChangeListener {
            override fun onZoomStateChanged(isZoomed: Boolean) = showChrome(!isZoomed)
        })
        adapter = galleryAdapter
        pager.adapter = galleryAdapter
        val start = intent.getStringExtra(IMAGE_ID)?.let { id ->
            (0 until provider.getCount()).firstOrNull { provider.getItem(it)?.id == id }
        } ?: 0
        pager.currentItem = start
        showPage(start)
        invalidateOptionsMenu()
    }

    private fun showPage(position: Int) {
        val galleryAdapter = adapter ?: return
        val gallery = assetGallery ?: return
        val image = galleryAdapter.getItemAtPosition(position)
        captionLayout.visibility = if (image != null && chromeShown) View.VISIBLE else View.GONE
        if (image == null) return
        val slideIndex = gallery.slides.indexOf(image)
        counter.text = getString(R.string.gallery_counter, slideIndex + 1, gallery.slides.size)
        caption.text = Utils.getTextFromHtml(image.caption)
        credit.text = image.credit
        if (slideIndex != lastTrackedPage) {
            lastTrackedPage = slideIndex
            AnalyticsUtility.trackGallery(gallery, false, intent.getBooleanExtra(INLINE_GALLERY, false), false,
                intent.getStringExtra(SECTION), slideIndex, intent.getIntExtra(FRONT_POSITION, -1),
                if (isFromDeepLink()) "appindexing" else null, intent.getStringExtra(PUBLICATION), this,
                intent.getStringExtra(PERSONALIZED_MODULE_POSITION), intent.getBooleanExtra(INLINE_GALLERY, false))
        }
    }

    private fun showChrome(show: Boolean) {
        chromeShown = show
        val visibility = if (show) View.VISIBLE else View.GONE
        toolbar.visibility = visibility
        captionLayout.visibility =
            if (show && adapter?.isAdPosition(pager.currentItem) == false) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_gallery_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.buttonShare)?.let {
            it.icon = ContextCompat.getDrawable(this, if (isActionBarWhite) R.drawable.ic_share_black else R.drawable.ic_share_white)
            it.isVisible = assetGallery != null
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.buttonShare) {
            SharingUtility.createShareContentIntent(applicationContext, assetGallery, ActivityShare.ShareFrom.ARTICLE_TOP)
                ?.let { startActivity(it) }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        adapter?.onResume()
    }

    override fun onPause() {
        adapter?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        adapter?.onDestroy()
        super.onDestroy()
    }

    /** Loads the gallery, then its slides; a finished screen drops the answer. */
    private class GalleryListener(activity: ActivityGallery) : ContentRetrievalListener<Content> {
        private val ref = WeakReference(activity)

        override fun onResponse(data: Content?) {
            val activity = ref.get() ?: return
            val gallery = data as? AssetGallery ?: return
            populateContent(ApiEnvironmentManager.isProduction(activity), gallery, gallery.siteCode,
                ContentRetriever.CachePolicy.PREFER_FRESH, listener = object : ContentRetrievalListener<Content> {
                    override fun onResponse(data: Content?) {
                        ref.get()?.onGalleryLoaded(gallery)
                    }

                    override fun onError(e: Exception?) {
                        Log.d(TAG, "gallery slides not loaded", e)
                    }
                })
        }

        override fun onError(e: Exception?) {
            Log.d(TAG, "gallery not loaded", e)
        }
    }

    companion object {
        private const val TAG = "ActivityGallery"
        private const val GALLERY_ID = "GALLERY_ID"
        private const val IMAGE_ID = "IMAGE_ID"
        private const val SECTION = "SECTION"
        private const val FRONT_POSITION = "FRONT_POSITION"
        private const val FRONT_ASSIGNMENT = "FRONT_ASSIGNMENT"
        private const val PUBLICATION = "PUBLICATION"
        private const val CST = "CST"
        private const val INLINE_GALLERY = "INLINE_GALLERY"
        private const val PARENT_ID = "PARENT_ID"
        private const val PERSONALIZED_MODULE_POSITION = "PERSONALIZED_MODULE_POSITION"

        private fun intentFor(context: Context?, galleryId: String?): Intent =
            (if (context != null) Intent(context, ActivityGallery::class.java) else Intent())
                .putExtra(GALLERY_ID, galleryId)

        @JvmStatic
        fun getLaunchIntentForNavModuleGallery(context: Context?, navModule: NavModule): Intent =
            intentFor(context, navModule.galleryId).putExtra(SECTION, navModule.analyticsTrackingName)

        @JvmStatic
        fun getLaunchIntentForFrontAssetGallery(context: Context?, gallery: AssetGallery, frontPosition: Int,
                                                publication: String?, cst: String?): Intent =
            intentFor(context, gallery.id)
                .putExtra(FRONT_POSITION, frontPosition)
                .putExtra(PUBLICATION, publication)
                .putExtra(CST, cst)
                .putExtra(FRONT_ASSIGNMENT, cst)

        @JvmStatic
        fun getLaunchIntentForSavedAssetGallery(context: Context?, gallery: AssetGallery): Intent =
            intentFor(context, gallery.id)
                .putExtra(SECTION, "saved articles")
                .putExtra(FRONT_ASSIGNMENT, "saved articles")

        @JvmStatic
        fun getLaunchIntentForDayGallery(context: Context?, gallery: AssetGallery): Intent =
            intentFor(context, gallery.id)

        @JvmStatic
        fun getLaunchIntentForInlineGallery(context: Context?, gallery: AssetGallery, parentId: String?,
                                            section: String?, startingImageId: String?): Intent =
            intentFor(context, gallery.id)
                .putExtra(INLINE_GALLERY, true)
                .putExtra(PARENT_ID, parentId)
                .putExtra(SECTION, section)
                .putExtra(IMAGE_ID, startingImageId)

        @JvmStatic
        fun getLaunchIntentForPersonalizeModule(context: Context?, gallery: AssetGallery, frontPosition: Int,
                                                publication: String?, assetPositionData: String?): Intent =
            intentFor(context, gallery.id)
                .putExtra(FRONT_POSITION, frontPosition)
                .putExtra(PUBLICATION, publication)
                .putExtra(PERSONALIZED_MODULE_POSITION, assetPositionData)
    }
}
