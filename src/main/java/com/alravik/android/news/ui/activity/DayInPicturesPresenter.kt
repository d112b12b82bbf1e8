/*
 * When the front feed loads, any shown error is cleared and the feed's contents go to the view's
 * makeGalleryCalls as an array; with no view, nothing happens.
 */
package com.alravik.android.news.ui.activity

import com.alravik.android.content.news.articles.entities.ContentFeed

/**
 * The day-in-pictures front (a tag gallery index): its front lists the day galleries, which the
 * view then loads whole before showing them; the progress stays up until they arrive.
 */
class DayInPicturesPresenter : MediaPresenter() {

    override fun onFeedLoaded(feed: ContentFeed) {
        view?.apply {
            hideError()
            makeGalleryCalls(feed.contents.toTypedArray())
        }
    }
}
