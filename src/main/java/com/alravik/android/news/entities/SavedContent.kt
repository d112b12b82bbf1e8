package com.alravik.android.news.entities

import com.alravik.android.news.ui.view.SavedArticleIcon
import java.lang.ref.WeakReference
import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesManager

/**
 * The articles the user saved for reading later, oldest first. The ids are kept in the content
 * preferences (read once by onAppStartUp, written on every change); the saved articles screen
 * loads their contents through the content API, whose cache keeps them for offline reading.
 */
object SavedContent {

    /** Below this much free space in the app's files directory nothing more is saved. */
    private const val MIN_FREE_BYTES = 5L * 1024 * 1024

    /** The saved ids in the order they were saved. */
    class SavedArticles internal constructor() {
        val savedArticlesIds: MutableList<String> = ArrayList()

        fun size(): Int = savedArticlesIds.size
    }

    private var appContext: Context? = null

    @JvmStatic
    val savedArticles = SavedArticles()

    /** Reads the stored ids; saving before this keeps ids only until the app ends. */
    @JvmStatic
    fun onAppStartUp(context: Context) {
        val app = context.applicationContext ?: context
        synchronized(this) {
            appContext = app
            val stored = PreferencesManager.getSavedArticleIds(app)
            // ids saved in this run before start-up finished stay, after the stored ones
            val current = savedArticles.savedArticlesIds.filter { it !in stored }
            savedArticles.savedArticlesIds.clear()
            savedArticles.savedArticlesIds.addAll(stored)
            savedArticles.savedArticlesIds.addAll(current)
        }
        store()
    }

    @JvmStatic
    fun isSavedArticlesSpaceAvailable(context: Context): Boolean =
            context.filesDir.usableSpace >= MIN_FREE_BYTES

    /** Saves the id as the newest one; an id saved already stays where it is. */
    @JvmStatic
    fun put(articleId: String) {
        synchronized(this) {
            if (articleId in savedArticles.savedArticlesIds) return
            savedArticles.savedArticlesIds.add(articleId)
        }
        store()
    }

    @JvmStatic
    fun remove(articleId: String) {
        synchronized(this) {
            if (!savedArticles.savedArticlesIds.remove(articleId)) return
        }
        store()
    }

    @JvmStatic
    fun containsKey(articleId: String?): Boolean = synchronized(this) {
        articleId in savedArticles.savedArticlesIds
    }

    @JvmStatic
    fun isFavorite(articleId: String?): Boolean = containsKey(articleId)

    @JvmStatic
    fun size(): Int = synchronized(this) { savedArticles.size() }

    @JvmStatic
    fun clear() {
        synchronized(this) { savedArticles.savedArticlesIds.clear() }
        store()
    }

    /** Redraws the registered save icons still shown, and forgets those gone. */
    @JvmStatic
    fun refreshIconSet(icons: MutableSet<WeakReference<SavedArticleIcon>>) {
        val iterator = icons.iterator()
        while (iterator.hasNext()) {
            val icon = iterator.next().get()
            if (icon == null) iterator.remove() else icon.updateImage()
        }
    }

    private fun store() {
        val context = appContext ?: return
        val ids = synchronized(this) { ArrayList(savedArticles.savedArticlesIds) }
        PreferencesManager.setSavedArticleIds(context, ids)
    }
}
