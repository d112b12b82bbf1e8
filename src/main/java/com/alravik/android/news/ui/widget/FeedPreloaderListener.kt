/*
 * Callback pair through which one widget's section preload reports its end. Both methods carry the
 * widget id, the section name and the possibly null JobParameters of the job to finish.
 */
package com.alravik.android.news.ui.widget

import android.app.job.JobParameters

/**
 * Told by FeedPreloader how one widget's section load ended, with the job to finish.
 */
internal interface FeedPreloaderListener {
    fun downloadComplete(widgetId: Int, sectionName: String, jobParameters: JobParameters?)

    fun downloadFailed(widgetId: Int, sectionName: String, jobParameters: JobParameters?, e: Exception?)
}
