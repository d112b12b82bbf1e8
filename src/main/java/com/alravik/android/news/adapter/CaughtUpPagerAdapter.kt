/*
 * Feeds a ViewPager with one freshly built CaughtUpView per entry of contents, picking
 * user-education, ad or article setup from each entry's viewType. Pages are added to the container
 * on instantiate and removed on destroy, and the page view itself is the object ViewPager matches
 * against views. setPrimaryItem records the shown content page so that updateView can later
 * refresh its bookmark icon. currentView keeps the last content page while intro, end or ad pages
 * are shown.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.alravik.android.news.ui.fragment.CaughtUpFragment
import com.alravik.android.news.ui.view.natives.CaughtUpView

class CaughtUpPagerAdapter(
    val context: Context?,
    val contents: MutableList<CaughtUpFragment.CaughtUpViewModel>,
    val listener: CaughtUpView.CaughtUpViewListener,
    val ad: View?
) : PagerAdapter() {

    var currentView: CaughtUpView? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val caughtUpView = getCaughtUpView(contents[position], position)
        container.addView(caughtUpView)
        return caughtUpView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return contents.size
    }

    fun getCaughtUpView(
        item: CaughtUpFragment.CaughtUpViewModel,
        position: Int
    ): CaughtUpView {
        // context must be non-null here, or this throws NullPointerException.
        val view = CaughtUpView(context!!)
        view.tag = position
        view.setCaughtUpViewListener(listener)
        // 100 and 102 are user education pages, 103 is the ad page
        if (item.viewType == CaughtUpFragment.CAUGHT_UP_INTRO_SCREEN || item.viewType == CaughtUpFragment.CAUGHT_UP_END_SCREEN) {
            view.setUserEd(item.viewType)
        } else if (item.viewType == CaughtUpFragment.CAUGHT_UP_AD) {
            view.setAd(ad)
        } else if (item.content != null) {
            view.setViewData(item.content)
        }
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // only content pages are tracked as the current view
        if (contents[position].viewType == CaughtUpFragment.CAUGHT_UP_CONTENT) {
            currentView = `object` as CaughtUpView
        }
        super.setPrimaryItem(container, position, `object`)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * This acts on currentView, not on the page at position, so position should be the content
     * page last made primary.
     */
    fun updateView(position: Int) {
        val asset = contents[position].content
        if (asset != null) {
            currentView?.updateBookMarkIcon(asset)
        }
    }

    /**
     * Looks the page object up in contents. POSITION_NONE tells ViewPager to destroy and recreate
     * that page on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = contents.indexOf(`object`)
        return if (index == -1) PagerAdapter.POSITION_NONE else index
    }
}
