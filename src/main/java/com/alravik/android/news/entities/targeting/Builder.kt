/*
 * Turns a targeting template into a front list item, returning null when there is nothing to show.
 */
package com.alravik.android.news.entities.targeting

import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * Builds the front list item a targeting template shows, or null when it has none.
 */
interface Builder {
    fun build(): NewsListViewModel.NewsListItem?
}
