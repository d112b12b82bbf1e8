/*
 * Checks the home-screen widget against a local ContentServer on port 8089. The first test sets up
 * the content stack by hand and creates a widget through the AppWidgetManager shadow. It then
 * checks that JobScheduler holds a job keyed by the widget id, and polls the widget's views until
 * the first story line is filled. The second test lets FromStart.splash do the setup, waits for
 * the second line, taps it and follows the started intent into ActivityStandaloneNews. Both tests
 * stop the server in finally, so the port is free again whatever the outcome.
 */
package com.alravik.android.news.ui.widget

import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.initContentApiService
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.stubs.contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.appwidget.AppWidgetManager

/**
 * A widget placed on the home screen gets its periodic preload job and shows the first stories of
 * the top-headlines front from the content stand-in; a story's line opens that story.
 */
@RunWith(RobolectricTestRunner::class)
class NewsWidgetTest {

    @Test
    fun placedWidgetSchedulesItsJobAndShowsTheFirstStories() {
        val server = ContentServer.start(8089)
        try {
            val context = RuntimeEnvironment.getApplication()
            // Set only when absent, so a value an earlier test already put in place is kept.
            if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
            // The content layer is set up before the widget is created, so whatever the widget
            // triggers talks to this server; the %s stays in the URL template for the API layer to
            // fill.
            NewsContent.init()
            ContentRetriever.initRetrofit(context)
            initContentApiService(context, server.baseUrl() + "%sgraphql?", "test-key", "USAT")

            val widgets = shadowOf(AppWidgetManager.getInstance(context))
            val widgetId = widgets.createWidget(NewsWidgetProvider::class.java, R.layout.widget_news)

            // The pending job is looked up by the widget id, so the provider must schedule it
            // under that id; !! fails the test if no job was scheduled.
            val job = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(widgetId)!!
            assertEquals(NewsWidgetJobService::class.java.name, job.service.className)
            assertEquals("home", job.extras.getString("WIDGET_SECTION_NAME_PARAMETER"))

            // Polls for up to 15 seconds; each pass runs the main looper's queued work and rereads
            // the first story line, and the short sleep gives background threads time between
            // passes.
            val end = System.currentTimeMillis() + 15_000
            var first = ""
            while (first.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                first = widgets.getViewFor(widgetId).findViewById<TextView>(R.id.widget_story_1).text.toString()
                Thread.sleep(5)
            }
            assertEquals("Election security bill passes the Senate", first)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aStoryLineOpensThatStory() {
        val server = ContentServer.start(8089)
        try {
            FromStart.splash()
            val widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
            val widgetId = widgets.createWidget(NewsWidgetProvider::class.java, R.layout.widget_news)
            // A lambda rather than a value, so each read fetches the widget's current view instead
            // of one taken before the update.
            val line = { widgets.getViewFor(widgetId).findViewById<TextView>(R.id.widget_story_2) }
            FromStart.idleUntil(15_000) { line().text.isNotEmpty() }
            val headline = line().text.toString()

            line().performClick()
            val story = FromStart.nextStarted()
            assertEquals(ActivityStandaloneNews::class.java.name, story.component!!.className)
            // The extra marks the started story as opened from the widget.
            assertTrue(story.getBooleanExtra(StringTags.FROM_WIDGET_STORY, false))
            val page = Robolectric.buildActivity(ActivityStandaloneNews::class.java, story).setup().get()
            // The headline doubles as the failure message; the page must show it in a visible
            // TextView.
            assertTrue(headline, FromStart.idleUntil { FromStart.views(page.window.decorView).any { it is TextView && it.isShown && it.text.toString() == headline } })
        } finally {
            server.stop()
        }
    }
}
