/*
 * Refreshes a saved gloss card in the same way as SavedArticle. It restyles the card's save icon
 * and fades the card to half opacity when the article is no longer saved.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent

/**
 * A gloss (photo/video) card on the saved articles screen; like [SavedArticle], an unsaved card
 * stays, faded, until the screen reloads.
 */
class SavedGlossArticle(context: Context) : FrontGlossArticle(context) {

    fun toggleSavedState(id: String?) {
        val saved = SavedContent.containsKey(id)
        (findViewById<android.view.View>(R.id.icon_1) as? SavedArticleIcon)?.updateImage()
        alpha = if (saved) 1f else 0.5f
    }
}
