/*
 * Pages a ViewPager through day-gallery content. instantiateItem builds a fresh FrontGlossArticle
 * for every page and destroyItem removes it, so no page view is reused. Taps on a card, its share
 * button or its save button go to the section list click listener, which does nothing until
 * setSectionNewsListClickListener is called. The icon listener is read only when a page is
 * created, so it must be assigned before pages are built to reach setData.
 */
package com.alravik.android.news.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * The pages of the day-in-pictures module: each day gallery as a gloss card; a tap opens the
 * gallery through the section front's click listener.
 */
class DayGalleryViewAdapterImpl(private val elements: Array<Content>) : PagerAdapter() {

    /**
     * Nullable and read at tap time, so setting or clearing it after pages exist still affects
     * their next tap.
     */
    private var sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener? = null
    /**
     * Passed to setData only when a page is instantiated; pages created before it is set never
     * receive it.
     */
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener? = null

    fun setSectionNewsListClickListener(listener: SectionNewsListFragment.SectionNewsListClickListener?) {
        sectionNewsListClickListener = listener
    }

    override fun getCount(): Int = elements.size

    /**
     * The page key returned by instantiateItem is the view itself, so a view matches only its own
     * object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val content = elements[position]
        val gloss = FrontGlossArticle(container.context)
        gloss.setStyle(2)
        gloss.setCardType(-2)
        // Only AssetGallery elements get data mapped; any other content still gets a card and
        // click listeners, but no data is set on it.
        if (content is AssetGallery) {
            gloss.setData(FrontContentViewModel.Mapper.map(content, null, container.context,
                FrontContentViewModel.Theme.THEME_DARK), iconStatusUpdateRegistrationListener)
        }
        gloss.setContentClickListener(View.OnClickListener {
            // The originating card context is set in the same tap, before the listener callback
            // runs.
            AnalyticsUtility.setOriginatingFrontCardContext(true, true, false)
            sectionNewsListClickListener?.onDayGalleryClicked(content, position)
        })
        gloss.setShareClickListener(View.OnClickListener { view ->
            sectionNewsListClickListener?.onShareClicked(content, view)
        })
        gloss.setSaveClickListener(View.OnClickListener { view ->
            sectionNewsListClickListener?.onSaveClicked(content, view)
        })
        // The pager expects instantiateItem to add the page to the container itself; destroyItem
        // reverses this by removing the returned view.
        container.addView(gloss)
        return gloss
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
