/*
 * Keeps one periodic preload job per placed widget and draws the widget from the front it
 * preloads. onUpdate schedules the job and draws at once, onDeleted cancels the jobs, and the
 * update broadcast redraws a single widget. Drawing runs from showFront to the navigation config,
 * the module id and a stale-allowed front read. It then fills up to three story lines, each with
 * its own click intent, and hands the RemoteViews to AppWidgetManager.
 */
package com.alravik.android.news.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.loadFront
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.UrlProducer

/**
 * Home-screen widget with the first stories of the top-headlines front. Each widget gets a periodic
 * job (NewsWidgetJobService) that preloads the front; when the job reports back through
 * WidgetUtils.notifyWidget the widget is drawn from the preloaded (cached) front. A story's line opens
 * that story, the rest of the widget the app.
 */
class NewsWidgetProvider : AppWidgetProvider() {

    companion object {
        const val SECTION_NAME = "home"
        /**
         * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
         */
        const val UPDATE_MS = 30 * 60 * 1000
        /**
         * The story lines in order; the front's first three contents fill them index for index.
         */
        private val STORY_VIEWS = intArrayOf(R.id.widget_story_1, R.id.widget_story_2, R.id.widget_story_3)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            scheduleWidgetJob(context, NewsWidgetJobService::class.java, it, SECTION_NAME, UPDATE_MS)
            showFront(context, appWidgetManager, it)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { cancelWidgetJob(context, it) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The update action carries the widget id as an extra, and without a valid id nothing is
        // drawn. Every other broadcast goes to AppWidgetProvider, which turns the system's update
        // and delete broadcasts into onUpdate and onDeleted.
        if (intent.action == "WIDGET_ACTION_UPDATE") {
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                showFront(context, AppWidgetManager.getInstance(context), appWidgetId)
            }
        } else {
            super.onReceive(context, intent)
        }
    }

    private fun showFront(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Without a home module or a top-headlines section there is nothing to load, so the widget
        // keeps its last drawing.
        val section = NewsContent.getNavigation(context.applicationContext, R.raw.nav_config, null)
            .getModuleByName(SECTION_NAME)?.topHeadlines ?: return
        val moduleId = UrlProducer.getModuleId(context.applicationContext, section)
        val prod = ApiEnvironmentManager.isProduction(context.applicationContext)
        // Reads what the job preloaded, stale or not; the job keeps it fresh.
        loadFront(prod, moduleId, object : ContentRetrievalListener<ContentFeed> {
            override fun onResponse(data: ContentFeed) {
                val views = RemoteViews(context.packageName, R.layout.widget_news)
                // A front-specific headline for the content id wins over the content's own
                // headline.
                val headlines = data.contents.map { data.contentsFrontHeadlines[it.id] ?: it.headline }
                // A slot past the end of the front gets empty text; for example, a front of two
                // stories blanks the third line. Only a slot that has content gets a click intent.
                STORY_VIEWS.forEachIndexed { i, viewId ->
                    views.setTextViewText(viewId, headlines.getOrNull(i) ?: "")
                    data.contents.getOrNull(i)?.let {
                        val story = ActivityStandaloneNews.getFrontClickLaunchIntent(context, it.id, SECTION_NAME, data.cstOriginatingSection)
                            .putExtra(StringTags.FROM_WIDGET_STORY, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The request code keeps every slot of every widget distinct: widget 7,
                        // second slot (i = 1) gives 7 × 3 + 1 = 22. Pending intents are matched
                        // without their extras, so distinct codes are what keep two stories apart.
                        // FLAG_UPDATE_CURRENT then puts the latest story's extras into the pending
                        // intent of that code.
                        views.setOnClickPendingIntent(viewId, PendingIntent.getActivity(context, appWidgetId * STORY_VIEWS.size + i,
                            story, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                    }
                }
                // A package with no launch intent leaves the widget root without a click action.
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
                    views.setOnClickPendingIntent(R.id.widget_root,
                        PendingIntent.getActivity(context, appWidgetId, it, PendingIntent.FLAG_IMMUTABLE))
                }
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }

            // A failed read leaves the widget as last drawn.
            override fun onError(e: Exception) = Unit
        }, caching = ContentRetriever.CachePolicy.STALE_READ)
    }
}
