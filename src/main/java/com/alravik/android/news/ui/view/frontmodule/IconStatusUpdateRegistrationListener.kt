/*
 * A single callback through which cards hand over each SavedArticleIcon they show, so it can be
 * registered for saved-story updates.
 */
package com.alravik.android.news.ui.view.frontmodule

import com.alravik.android.news.ui.view.SavedArticleIcon

/**
 * Keeps track of the save icons shown on cards, so their saved state can be redrawn when the
 * saved stories change.
 */
interface IconStatusUpdateRegistrationListener {
    fun registerForSavedArticleUpdates(view: SavedArticleIcon)
}
