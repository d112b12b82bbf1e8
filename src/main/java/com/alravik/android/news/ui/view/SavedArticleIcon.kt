package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.alravik.android.news.entities.SavedContent

/**
 * A card's save button: shows the "on" image while the story is among the saved stories and the
 * "off" image otherwise, and says which for accessibility.
 */
class SavedArticleIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var contentId: String? = null
    private var onResource = 0
    private var offResource = 0
    private var title: String? = null

    fun init(contentId: String?, onResource: Int, offResource: Int, title: String?) {
        this.contentId = contentId
        this.onResource = onResource
        this.offResource = offResource
        this.title = title
        updateImage()
    }

    /** Redraws the icon from the story's current saved state. */
    fun updateImage() {
        val saved = SavedContent.containsKey(contentId)
        setImageResource(if (saved) onResource else offResource)
        contentDescription = (if (saved) "Unsave " else "Save ") + (title ?: "")
    }
}
