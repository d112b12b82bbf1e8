/*
 * Provides the save icon used on cards. It caches an article id, two image resources and an
 * optional description set by init. updateImage reads the saved store again each time, so callers
 * refresh it after a save or on return to the screen.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.alravik.android.news.entities.SavedContent

/**
 * A card's save button: shows [onRes] while its article is saved and [offRes] while it is not.
 * Screens that keep cards on screen register it (IconStatusUpdateRegistrationListener) so a save
 * made elsewhere is shown when they come back (SavedContent.refreshIconSet).
 */
class SavedArticleIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    var articleId: String? = null
        private set
    /**
     * Zero means init has not run yet; updateImage checks this.
     */
    private var onRes = 0
    private var offRes = 0
    private var title: String? = null

    fun init(articleId: String?, onRes: Int, offRes: Int, title: String?) {
        this.articleId = articleId
        this.onRes = onRes
        this.offRes = offRes
        this.title = title
        updateImage()
    }

    /** Shows the article's current saved state; does nothing before [init]. */
    fun updateImage() {
        if (onRes == 0 || offRes == 0) {
            return
        }
        val saved = SavedContent.containsKey(articleId)
        setImageResource(if (saved) onRes else offRes)
        // Selected mirrors the saved state, so a selector or accessibility state follows the
        // image.
        isSelected = saved
        // Without a title the existing content description stays.
        title?.let { contentDescription = it }
    }
}
