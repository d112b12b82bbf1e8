package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.alravik.android.news.adapter.DayGalleryViewAdapterImpl
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.UtilGallery

/**
 * The day-in-pictures module of a section front: one page per day gallery. With several
 * galleries (one per tag) the next one peeks in at the edge.
 */
class DayGalleryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    fun setAdapter(
        adapter: DayGalleryViewAdapterImpl,
        iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
        isMultiGallery: Boolean
    ) {
        adapter.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener
        if (isMultiGallery && adapter.count > 1) {
            UtilGallery.setGalleryPeekWidth(this)
        }
        setAdapter(adapter)
    }
}
