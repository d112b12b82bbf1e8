/*
 * Builds the flat, ordered list of items a vertical gallery screen shows: a title first, then
 * every slide with ad items slotted in front of chosen slides unless the gallery is ad-free, then
 * an optional recommendation block. All the work happens once in the constructor, so the list
 * reflects the config and flags passed in at that moment. Each item subclass carries a fixed
 * viewType code.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import com.alravik.android.ads.entities.AdConfiguration
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.ui.view.RecommendedContentView
import com.alravik.android.news.utils.TaboolaUtils

class VerticalGalleryViewModel(assetGallery: AssetGallery, val frontAssignment: String, adConfig: AdConfiguration, val contentUrl: String, adFree: Boolean, context: Context) {
    val items = ArrayList<GalleryItem>()
    private val firstAdPosition = adConfig.fullscreenGalleryFirstAdAfterSlideNumber
    private val adFrequency = adConfig.fullscreenGalleryAdFrequency

    init {
        items.add(GalleryTitleItem(assetGallery))

        // counter is the zero-based slide index (the increment comes first, so the first slide is
        // 0); i numbers ads from 0 and becomes each ad's adCount.
        var counter = -1
        var i = 0

        for (slide in assetGallery.slides) {
            counter++

            if (!adFree) {
                // With firstAdPosition 2 and adFrequency 3, ads go before slides 2, 5, 8 and so
                // on, so the first ad follows two slides; adFrequency must be nonzero or the
                // modulo throws ArithmeticException.
                if (counter == firstAdPosition) {
                    items.add(GalleryAdItem(i++, assetGallery.cst, assetGallery.exclusions, adConfig))
                } else {
                    if (counter > firstAdPosition && (counter - firstAdPosition) % adFrequency == 0) {
                        items.add(GalleryAdItem(i++, assetGallery.cst, assetGallery.exclusions, adConfig))
                    }
                }
            }

            // The slide is added after any ad, so an ad always precedes the slide whose index
            // matched.
            items.add(GallerySlideItem(slide, assetGallery.title))
        }

        // The recommendation block is appended only after all slides and ads, and only when the
        // utility approves it for galleries.
        if (TaboolaUtils.insertStandardTaboolaGrouping(context, TaboolaUtils.GALLERY)) {
            items.add(TaboolaHeaderItem())

            // Exactly four recommendation views are created eagerly here, one per item; this
            // loop's i shadows the ad counter.
            for (i in 0 until 4) {
                val taboolaWidget = RecommendedContentView(context, false, null, null, null)
                items.add(TaboolaItem(taboolaWidget))
            }
        }
    }

    // View types: 0 title, 1 slide, 2 ad, 3 Taboola header, 4 Taboola item
    abstract class GalleryItem (val viewType: Int)
    /**
     * viewType values 0 to 4 are fixed per subclass and must match the codes in the comment above.
     */
    class GalleryTitleItem (val assetGallery: AssetGallery): GalleryItem(0)
    class GallerySlideItem (val image: Image, val galleryTitle: String): GalleryItem(1)
    class GalleryAdItem (val adCount: Int, val cst: String?, val categoryExclusions: List<String>?, val adConfig: AdConfiguration): GalleryItem(2)
    class TaboolaHeaderItem : GalleryItem(3)
    class TaboolaItem (val recommendedContentView: RecommendedContentView) : GalleryItem(4)
}
