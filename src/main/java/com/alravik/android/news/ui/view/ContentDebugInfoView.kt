package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alravik.android.content.news.articles.entities.Content
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Debug overlay (content debug info setting) naming the content just tapped: id, type, site,
 * tracking code, URL and last change. A tap hides it.
 */
class ContentDebugInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.argb(0xCC, 0, 0, 0))
        setTextColor(Color.WHITE)
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { visibility = GONE }
    }

    fun displayDebugInfo(content: Content) {
        val modified = content.dateModified?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).format(it.time)
        }
        text = listOf(
            "id: ${content.id}",
            "type: ${content.contentType}",
            "site: ${content.siteCode}",
            "cst: ${content.cst}",
            "url: ${content.url}",
            "modified: $modified"
        ).joinToString("\n")
    }
}
