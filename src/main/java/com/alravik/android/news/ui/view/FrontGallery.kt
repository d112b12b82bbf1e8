package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.alravik.android.ads.TransitionalItemProvider
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R
import com.alravik.android.news.adapter.AdapterInlineGallery
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * A photo gallery shown inline on a phone front: its label and title over a pager of its slides,
 * with the front's transitional ads between slides unless the reader has ad-free access. A tap on
 * a slide opens the full gallery there.
 */
class FrontGallery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    var data: AssetGallery? = null
        private set

    lateinit var adapter: AdapterInlineGallery
        private set

    val title: TextView

    private val pager: ViewPager

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            id = R.id.top_info
            visibility = View.GONE
            setPadding(padding, padding / 2, padding, 0)
        })
        title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        addView(title)
        pager = ViewPager(context).apply { id = View.generateViewId() }
        addView(LinearLayout(context).apply {
            id = R.id.bottom_section
            visibility = View.GONE
            addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.widthPixels * 3) / 4))
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the gallery's slides; position is the gallery's place on the front. */
    fun setData(gallery: AssetGallery, position: Int, context: Context, listener: SectionNewsListFragment.SectionNewsListClickListener) {
        data = gallery
        val adConfig = ApplicationConfiguration.getAdConfig(context)
        val canServeAds = !SubscriptionManager.hasFeatureAccess(context, "ad_free") && gallery.areAdsEnabled()
        val itemProvider = TransitionalItemProvider(gallery.slides, 0,
            adConfig.inlineGalleryFirstAdAfterSlideNumber, adConfig.inlineGalleryAdFrequency, canServeAds)
        val galleryAdapter = AdapterInlineGallery(context, object : AdapterInlineGallery.InlineGalleryListener {
            override fun onInlineGalleryClick(item: AssetGallery?, assetId: String) {
                listener.onInineGalleryClicked(item ?: gallery, assetId)
            }

            override fun skipAdPage() {
                pager.currentItem = pager.currentItem + 1
            }
        }, gallery, itemProvider, gallery.classification?.section, true, position, null, null)
        adapter = galleryAdapter
        pager.adapter = galleryAdapter
    }
}
