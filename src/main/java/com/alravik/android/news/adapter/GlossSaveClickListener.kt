/*
 * Routes a click on one list item to the section list listener's save callback, using the item
 * captured when this listener was built.
 */
package com.alravik.android.news.adapter

import android.view.View

import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.model.NewsListViewModel

class GlossSaveClickListener(
    private val sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener,
    private val item: NewsListViewModel.NewsListContentItem
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Forwards only the item's content and the clicked view.
        sectionNewsListClickListener.onSaveClicked(item.content, view)
    }
}
