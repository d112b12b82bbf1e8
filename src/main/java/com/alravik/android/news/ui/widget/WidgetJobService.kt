/*
 * An abstract JobService that refreshes one widget section each time its scheduled job runs.
 * onStartJob reads the widget id and section name from the job extras and builds a FeedPreloader
 * with this service as listener. While the preloader loads, it is tracked in jobs by its
 * JobParameters. Both callbacks finish the job and drop the entry; only success broadcasts an
 * update to the subclass's widget provider.
 */
package com.alravik.android.news.ui.widget

import android.app.job.JobParameters
import android.app.job.JobService
import android.appwidget.AppWidgetManager
import android.util.Log

internal abstract class WidgetJobService : JobService(), FeedPreloaderListener {
    /**
     * Maps running jobs to their preloaders, so that onStopJob can cancel the matching load.
     */
    val jobs: MutableMap<JobParameters, FeedPreloader> = mutableMapOf()

    override fun onStartJob(params: JobParameters): Boolean {
        // The cast to Int throws if the extra is missing; scheduleWidgetJob always sets it.
        val appWidgetId = params.extras.get(AppWidgetManager.EXTRA_APPWIDGET_ID) as Int
        val sectionName = params.extras.get("WIDGET_SECTION_NAME_PARAMETER") as String?
        Log.d("WidgetJobService", "job started, id=" + appWidgetId
                + ", sectionName=" + sectionName)
        if (sectionName != null) {
            val feedPreloader = FeedPreloader(this, appWidgetId, sectionName, params, this)
            if (feedPreloader.isValid()) {
                feedPreloader.start()
                jobs.put(params, feedPreloader)
                // Returning true tells the system that work continues in the background until
                // jobFinished is called.
                return true
            }
        }
        // A missing section name or an unknown section ends the job at once, with no callback.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // cancel returns Unit, which is non-null, so the entry is removed whenever a preloader was
        // tracked. Returning true asks the system to reschedule.
        jobs[params]?.cancel()?.also { jobs.remove(params) }
        return true
    }

    override fun downloadComplete(widgetId: Int, sectionName: String, jobParameters: JobParameters?) {
        Log.d("WidgetJobService", "job finished, id=" + widgetId
                + ", sectionName=" + sectionName)
        jobFinished(jobParameters, false)
        jobs.remove(jobParameters)
        val context = applicationContext
        WidgetUtils.notifyWidget(widgetId, context, getWidgetProviderClass())
    }

    override fun downloadFailed(widgetId: Int, sectionName: String, jobParameters: JobParameters?, e: Exception?) {
        Log.d("WidgetJobService", "job failed, id=" + widgetId
                + ", sectionName=" + sectionName)
        // Passing true requests a reschedule after a failed or too-small download.
        jobFinished(jobParameters, true)
        jobs.remove(jobParameters)
    }

    protected abstract fun getWidgetProviderClass(): Class<*>
}
