/*
 * Supplies NewsWidgetProvider as the provider class the inherited WidgetJobService logic works
 * with.
 */
package com.alravik.android.news.ui.widget

/**
 * The job service the home-screen widget schedules; a finished load redraws NewsWidgetProvider.
 */
internal class NewsWidgetJobService : WidgetJobService() {
    override fun getWidgetProviderClass(): Class<*> = NewsWidgetProvider::class.java
}
