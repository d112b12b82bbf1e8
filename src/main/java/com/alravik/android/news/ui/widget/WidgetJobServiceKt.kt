/*
 * Schedules, cancels and lists the JobScheduler jobs that drive widget refreshes. The widget id is
 * used as the job id, so scheduling again for the same widget replaces its job, and cancelling
 * needs only the id. The extras carry the widget id and section name that
 * WidgetJobService.onStartJob reads back.
 */
@file:JvmName("WidgetJobServiceKt")

package com.alravik.android.news.ui.widget

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log

internal fun scheduleWidgetJob(context: Context, widgetJobServiceClass: Class<*>, appWidgetId: Int, sectionName: String, updateMS: Int) {
    // If the scheduler service is unavailable, nothing is scheduled and no error is raised.
    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    val builder = JobInfo.Builder(appWidgetId, ComponentName(context.applicationContext, widgetJobServiceClass))
    val extras = PersistableBundle().apply {
        putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // This key must match the one read in WidgetJobService.onStartJob.
        putString("WIDGET_SECTION_NAME_PARAMETER", sectionName)
    }
    val job = builder
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(updateMS.toLong())
            .setExtras(extras)
            .build()
    jobScheduler?.schedule(job)
    Log.d("WidgetJobService", "Scheduled job " + appWidgetId + " for section " + sectionName)
}

fun cancelWidgetJob(context: Context, appWidgetId: Int) {
    (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?)?.cancel(appWidgetId)
}

/**
 * Returns every pending job of the app, not only widget jobs, or null when there is no scheduler.
 */
internal fun getScheduledWidgetJobs(context: Context): MutableList<JobInfo>? {
    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    return jobScheduler?.allPendingJobs
}
