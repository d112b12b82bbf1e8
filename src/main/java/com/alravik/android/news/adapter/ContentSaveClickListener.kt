/*
 * Turns a click on one list item's save control into a save call on the section list's click
 * listener, using the item fixed at construction.
 */
package com.alravik.android.news.adapter

import android.view.View

import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.model.NewsListViewModel

class ContentSaveClickListener(
    private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    private val item: NewsListViewModel.NewsListContentItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Forwards only the item's content, not the item wrapper, plus the clicked view.
        sectionNewsListClickListener.onSaveClicked(item.content, view)
    }
}
