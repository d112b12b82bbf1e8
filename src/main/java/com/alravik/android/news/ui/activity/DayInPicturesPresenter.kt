package com.alravik.android.news.ui.activity

import com.alravik.android.content.news.articles.entities.Content

/**
 * The day-in-pictures front: its feed names the day's galleries, which the view then loads whole
 * (slides and all) before showing them.
 */
class DayInPicturesPresenter : MediaPresenter() {

    override fun onFeedLoaded(contents: List<Content>, frontHeadlines: Map<String, String>?) {
        view?.makeGalleryCalls(contents.toTypedArray())
    }
}
