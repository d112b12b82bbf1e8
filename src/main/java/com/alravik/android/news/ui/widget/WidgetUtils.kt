/*
 * Sends an explicit broadcast to a widget provider class asking it to update one widget;
 * WidgetJobService calls it after a successful download.
 */
package com.alravik.android.news.ui.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

internal object WidgetUtils {

    const val LOG_TAG = "WidgetUtils"

    @JvmStatic
    fun notifyWidget(appWidgetId: Int, context: Context, widgetProvider: Class<*>) {
        Intent(context, widgetProvider).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            action = "WIDGET_ACTION_UPDATE"
        }.let {
            context.sendBroadcast(it)
        }
    }
}
