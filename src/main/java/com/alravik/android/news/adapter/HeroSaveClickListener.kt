/*
 * Sends a click on a hero item's save control to the section list listener's save callback, with
 * that item's content.
 */
package com.alravik.android.news.adapter

import android.view.View

import com.alravik.android.news.ui.fragment.SectionNewsListFragment

class HeroSaveClickListener(
    private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    private val item: SectionNewsListViewModel.NewsListHeroContentItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Forwards the content and the clicked view.
        sectionNewsListClickListener.onSaveClicked(item.content, view)
    }
}
