package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.view.GalleryImageViewTouch
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Utils

/** One photo full screen, zoomable, with its caption and credit; a tap shows or hides them. */
class ActivityEnlargedPhoto : BaseActivity() {

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enlarged_photo)
        val image = intent.getSerializableExtra(IMAGE) as? Image ?: run {
            finish()
            return
        }
        val photo = findViewById<GalleryImageViewTouch>(R.id.enlarged_photo)
        val captionLayout = findViewById<View>(R.id.enlarged_photo_caption_layout)
        findViewById<TextView>(R.id.enlarged_photo_caption).text = Utils.getTextFromHtml(image.caption)
        findViewById<TextView>(R.id.enlarged_photo_credit).text = image.credit
        photo.setImageUrl(image.getCrop("bestCrop") ?: image.url)
        photo.setSingleTapListener {
            captionLayout.visibility = if (captionLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        photo.setZoomStateChangeListener(object : GalleryImageViewTouch.ZoomStateChangeListener {
            override fun onZoomStateChanged(isZoomed: Boolean) {
                captionLayout.visibility = if (isZoomed) View.GONE else View.VISIBLE
            }
        })
        if (savedInstanceState == null) {
            AnalyticsUtility.trackPhoto(image.url, this, image, intent.getStringExtra(SOURCE),
                intent.getStringExtra(GALLERY_TITLE))
        }
    }

    companion object {
        private const val IMAGE = "IMAGE"
        private const val SOURCE = "SOURCE"
        private const val GALLERY_TITLE = "GALLERY_TITLE"

        /** source prefixes the page name tracked (a deep link passes "appindexing"). */
        @JvmStatic
        @JvmOverloads
        fun getExternalIntent(context: Context, image: Image, source: String?, galleryTitle: String? = null): Intent =
            Intent(context, ActivityEnlargedPhoto::class.java)
                .putExtra(IMAGE, image)
                .putExtra(SOURCE, source)
                .putExtra(GALLERY_TITLE, galleryTitle)
    }
}
