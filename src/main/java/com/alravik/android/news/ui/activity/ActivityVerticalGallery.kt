/*
 * Shows one news gallery as a vertical list of slides. The factory methods write a gallery id and
 * context flags into intent extras, and onCreate reads them back, sets up the toolbar and the
 * layout's fragment, then requests the gallery by id. The first listener stores the returned
 * AssetGallery and asks populateContent for its slides. The second listener passes the gallery and
 * the launch context to the fragment and may scroll to a starting image. Both listeners hold the
 * activity weakly, so a response that arrives after the activity is gone is dropped.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.fragment.VerticalGalleryFragment
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.SharingUtility
import java.lang.ref.WeakReference

class ActivityVerticalGallery : AdFreeContentActivity() {
    private var assetGallery: AssetGallery? = null
    private var galleryId = ""
    private var startingImageId = ""
    private var isFrontGallery = false
    var isInlineGallery = false
    var frontPosition = -1
    var frontAssignment = ""
    var personalizedModulePosition: String? = null
    /**
     * This default comes from the current navigation module at construction time; readIntentValues
     * replaces it with the SECTION extra and falls back to the same module name when that extra is
     * missing.
     */
    var section = ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: ""
    var contentUrl = ""
    var publication: String? = null

    lateinit var toolbar: Toolbar
    lateinit var galleryFragment: VerticalGalleryFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vertical_gallery_activity)
        // Must run before the load below, because galleryId comes from the extras; the slides
        // listener later reads the other fields set here.
        readIntentValues()
        toolbar = findViewById(R.id.toolbar)
        // Works only after setContentView, because the fragment is declared in the layout; the
        // slides listener uses this lateinit field, so it must be set before any response arrives.
        galleryFragment = supportFragmentManager.findFragmentById(R.id.vertical_gallery_fragment) as VerticalGalleryFragment
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // A missing GALLERY_ID extra leaves galleryId empty, so nothing is requested and
        // getContent stays null.
        if (galleryId.isNotEmpty()) {
            loadContent(ApiEnvironmentManager.isProduction(this), galleryId,
                    caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = GalleryRetrievalListener(this))
        }
    }

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    /**
     * Defaults when an extra is absent: booleans become false, frontPosition becomes -1, and most
     * strings become "", while publication and personalizedModulePosition stay null.
     */
    private fun readIntentValues() {
        isFrontGallery = intent.getBooleanExtra(IS_FRONT_GALLERY, false)
        galleryId = intent.getStringExtra(GALLERY_ID) ?: ""
        startingImageId = intent.getStringExtra(IMAGE_ID) ?: ""
        isInlineGallery = intent.getBooleanExtra(INLINE_GALLERY, false)
        section = intent.getStringExtra(SECTION) ?: ActivityNavigation.getCurrentModule()?.analyticsTrackingName ?: ""
        frontPosition = intent.getIntExtra(FRONT_POSITION, -1)
        frontAssignment = intent.getStringExtra(FRONT_ASSIGNMENT) ?: ""
        publication = intent.getStringExtra(PUBLICATION)
        personalizedModulePosition = intent.getStringExtra(PERSONALIZED_MODULE_ASSET_POSITION)
    }

    /**
     * Returns null until GalleryRetrievalListener stores the response, so sharing before then
     * passes null to SharingUtility.
     */
    override fun getContent(): Content? = assetGallery

    override fun getContentId(): String = galleryId

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_gallery_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        //Tint to dark if the actionbar is white, tint to white if the actionbar is dark.
        menu?.findItem(R.id.buttonShare)?.icon =
                ContextCompat.getDrawable(this, if (isActionBarWhite) R.drawable.ic_share_black else R.drawable.ic_share_white)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.buttonShare -> {
                shareGallery()
            }
        }
        // Share is handled above, but the item still goes to super, so the base class can handle
        // other items such as up navigation.
        return super.onOptionsItemSelected(item)
    }

    private fun shareGallery() {
        // When SharingUtility returns null, nothing is started and the tap does nothing.
        val shareIntent = SharingUtility.createShareContentIntent(
                applicationContext, assetGallery, ActivityShare.ShareFrom.ARTICLE_TOP)
        if (shareIntent != null) {
            startActivity(shareIntent)
        }
    }

    /**
     * Only a response that is an AssetGallery is used; any other Content type and all errors are
     * logged or ignored, so the fragment never receives a gallery.
     */
    private class GalleryRetrievalListener(act: ActivityVerticalGallery) : ContentRetrievalListener<Content> {
        private val ref: WeakReference<ActivityVerticalGallery> = WeakReference(act)
        override fun onResponse(data: Content?) {
            ref.get()?.let {
                if (data is AssetGallery) {
                    it.assetGallery = data
                    // Chains the second request: the slides listener keeps this gallery object and
                    // hands it to the fragment after the slides load.
                    populateContent(ApiEnvironmentManager.isProduction(it), data, data.siteCode, ContentRetriever.CachePolicy.PREFER_FRESH, listener = GallerySlidesRetrievalListener(it, data))
                }
            }
        }

        override fun onError(e: Exception) {
            Log.d("ActivityVerticalGallery", "failed to retrieve gallery", e)
        }
    }

    private class GallerySlidesRetrievalListener(activity: ActivityVerticalGallery, val gallery: AssetGallery) : ContentRetrievalListener<Content> {
        val ref: WeakReference<ActivityVerticalGallery> = WeakReference(activity)
        /**
         * The response value is not read here; the fragment gets the gallery captured when the
         * listener was built.
         */
        override fun onResponse(content: Content) {
            ref.get()?.let { oc ->
                oc.contentUrl?.let {
                    // contentUrl is non-null and starts as "", so this page view call runs on
                    // every response.
                    com.alravik.android.news.utils.ParselyUtility.trackPageView(it)
                }
                oc.galleryFragment.setGallery(gallery, oc.section,
                        oc.isInlineGallery, oc.isFrontGallery, oc.frontPosition, oc.frontAssignment,
                        if (oc.isFromDeepLink()) "appindexing" else null, oc.personalizedModulePosition, oc.publication, oc.contentUrl)
                // Scrolls only when a starting id was given, the gallery has slides, and that id
                // is not the first slide's. For example, IMAGE_ID equal to slide 0's id needs no
                // scroll because the list already starts there. The first slide is cast to Image,
                // so it must be one.
                if (oc.startingImageId.isNotEmpty() && gallery.slides.isNotEmpty() && oc.startingImageId != (gallery.slides.get(0) as Image).id) {
                    oc.galleryFragment.scrollToImageId(oc.startingImageId)
                }
            }
        }

        override fun onError(e: Exception) {
            Log.d("ActivityVerticalGallery", " populateContent onError: ", e)
        }

    }

    /**
     * These keys are shared by the factory methods and readIntentValues; a key written in one
     * place and read in the other must keep the same string.
     */
    companion object {

        private val GALLERY_ID = "GALLERY_ID"
        private val IMAGE_ID = "IMAGE_ID"
        private val IS_FRONT_GALLERY = "IS_FRONT_GALLERY"
        private val INLINE_GALLERY = "INLINE_GALLERY"
        private val SECTION = "SECTION"
        private val FRONT_POSITION = "FRONT_POSITION"
        private val FRONT_ASSIGNMENT = "FRONT_ASSIGNMENT"
        private val PUBLICATION = "PUBLICATION"
        private val PERSONALIZED_MODULE_ASSET_POSITION = "PERSONALIZED_MODULE_ASSET_POSITION"

        @JvmStatic
        fun createIntent(context: Context, assetGallery: AssetGallery): Intent {
            val intent = Intent(context, ActivityVerticalGallery::class.java)
            intent.putExtra(GALLERY_ID, assetGallery.id)
            return intent
        }

        @JvmStatic
        fun createInlineGalleryIntent(context: Context, assetGallery: AssetGallery, frontAssignment: String, startingImageId: String?): Intent {
            val intent = createIntent(context, assetGallery)
            intent.putExtra(INLINE_GALLERY, true)
            intent.putExtra(FRONT_ASSIGNMENT, frontAssignment)
            // With a null startingImageId, IMAGE_ID is not written, startingImageId reads back as
            // "", and the gallery opens at its first slide.
            if(startingImageId != null) intent.putExtra(IMAGE_ID, startingImageId)
            return intent
        }

        @JvmStatic
        fun createInlineGalleryIntent(context: Context, gallery: AssetGallery, frontAssignment: String) = createInlineGalleryIntent(context, gallery, frontAssignment, null)


        @JvmStatic
        fun createFrontAssetGalleryIntent(context: Context, assetGallery: AssetGallery, frontPosition: Int, frontAssignment: String, publication: String?): Intent {
            val intent = createIntent(context, assetGallery)
            intent.putExtra(INLINE_GALLERY, false)
            intent.putExtra(IS_FRONT_GALLERY, true)
            intent.putExtra(FRONT_POSITION, frontPosition)
            intent.putExtra(FRONT_ASSIGNMENT, frontAssignment)
            intent.putExtra(PUBLICATION, publication)
            return intent
        }

        @JvmStatic
        fun createPersonalizedModuleGalleryIntent(context: Context, assetGallery: AssetGallery,
                                                  frontPosition: Int, publication: String?, assetPositionData: String): Intent {
            val intent = createIntent(context, assetGallery)
            intent.putExtra(INLINE_GALLERY, false)
            intent.putExtra(FRONT_POSITION, frontPosition)
            intent.putExtra(PUBLICATION, publication)
            intent.putExtra(PERSONALIZED_MODULE_ASSET_POSITION, assetPositionData)
            return intent
        }

        @JvmStatic
        fun createSavedGalleryIntent(context: Context, assetGallery: AssetGallery): Intent {
            val intent = createIntent(context, assetGallery)
            intent.putExtra(INLINE_GALLERY, false)
            intent.putExtra(SECTION, "saved articles")
            intent.putExtra(FRONT_ASSIGNMENT, "saved articles")
            return intent
        }

        @JvmStatic
        fun createNavModuleIntent(context: Context, navModule: NavModule): Intent {
            val intent = Intent(context, ActivityVerticalGallery::class.java)
            intent.putExtra(GALLERY_ID, navModule.galleryId)
            intent.putExtra(INLINE_GALLERY, true)
            return intent
        }
    }
}
