/*
 * Keeps an in-memory copy of the selected publication codes, read once at construction. The whole
 * list is written back after every change that alters it. Each save also keeps the currently
 * selected publication inside the list and then calls onChangeListener.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.news.utils.PreferencesManager

/**
 * The reader's local publications (site codes) in their chosen order, kept in the preferences
 * on every change; the local front ribbon and pager show them in this order.
 */
class PublicationsViewModel(context: Context) {
    private val appContext = context.applicationContext
    private val codes = PreferencesManager.getSelectedPublicationsList(appContext).toMutableList()

    /** Told after every change, e.g. to refresh the lists showing the selection. */
    var onChangeListener: (() -> Unit)? = null

    fun size(): Int = codes.size

    fun getPropertyCodeAtIndex(index: Int): String = codes[index]

    fun contains(code: String): Boolean = codes.contains(code)

    fun addPropertyCode(code: String) {
        // Adding a code that is already present changes nothing and notifies no one.
        if (!codes.contains(code)) {
            codes.add(code)
            save()
        }
    }

    fun removePropertyCode(code: String) {
        if (codes.remove(code)) {
            save()
        }
    }

    fun moveIdToIndex(code: String, index: Int) {
        if (codes.remove(code)) {
            // The index is clamped against the list after removal. Moving A to 5 in [A, B, C]
            // removes A, clamps 5 to 2 and gives [B, C, A].
            codes.add(index.coerceIn(0, codes.size), code)
            save()
        }
    }

    private fun save() {
        PreferencesManager.setSelectedPublicationsList(appContext, codes)
        // The publication shown on the local front must be one of the selection.
        if (!codes.contains(PreferencesManager.getPublicationSelectedSiteCode(appContext))) {
            PreferencesManager.setPublicationsSelectedSiteCode(appContext, codes.firstOrNull() ?: "")
        }
        onChangeListener?.invoke()
    }
}
