/*
 * All three events go through AnalyticsUtility.trackGenericEvent under one event name. Saving
 * sends the bare name, while unsaving and opening are told apart only by a "|unsave" or "|open"
 * suffix; the context, which may be null, is passed on as given.
 */
package com.alravik.android.news.utils

import android.content.Context

/**
 * Analytics of the saved-articles feature: saving, unsaving and opening a saved article.
 */
object SavedArticlesManager {

    @JvmStatic
    fun trackActionSaved(context: Context?) {
        AnalyticsUtility.trackGenericEvent(AnalyticsUtility.LOCALYTICS_EVENT_ARTICLE_SAVE, context)
    }

    @JvmStatic
    fun trackActionUnsaved(context: Context?) {
        AnalyticsUtility.trackGenericEvent(AnalyticsUtility.LOCALYTICS_EVENT_ARTICLE_SAVE + "|unsave", context)
    }

    @JvmStatic
    fun trackActionArticleOpened(context: Context?) {
        AnalyticsUtility.trackGenericEvent(AnalyticsUtility.LOCALYTICS_EVENT_ARTICLE_SAVE + "|open", context)
    }
}
