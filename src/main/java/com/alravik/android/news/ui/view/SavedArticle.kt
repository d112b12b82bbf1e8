/*
 * Shows a saved-article card. It reads the saved store after a tap and restyles the card's save
 * icon and opacity to match.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent

/**
 * A standard card on the saved articles screen. Unsaving keeps the card in the list until the
 * screen reloads, faded, so a second tap saves it again.
 */
class SavedArticle(context: Context) : FrontArticle(context) {

    /** Shows whether the article is still saved after its save button was tapped. */
    fun toggleSavedState(id: String?) {
        // Reads the store at call time, so it must run after the tap has already saved or unsaved
        // the article.
        setSavedStateAppearance(SavedContent.containsKey(id))
    }

    /** [saved] false: the card is faded and its save button off. */
    fun setSavedStateAppearance(saved: Boolean) {
        save.setImageResource(if (saved) R.drawable.ic_fave_on_blue else R.drawable.ic_fave_off_gray)
        // Fading the card is what keeps an unsaved card visible but set apart until reload.
        alpha = if (saved) 1f else UNSAVED_ALPHA
    }

    private companion object {
        const val UNSAVED_ALPHA = 0.5f
    }
}
