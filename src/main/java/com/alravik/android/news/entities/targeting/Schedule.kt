/*
 * Declares schedule criteria as calendars that hold date ranges. Each level is both a Scheduler
 * and a Transformer from a string-keyed map.
 */
package com.alravik.android.news.entities.targeting

import com.alravik.android.content.Transformer

/**
 * Date/time to show module.
 */
interface Schedule : Scheduler, Transformer<Map<String, Any>?, Schedule> {

    /**
     * Calendar based schedule.
     */
    interface Calendar : Scheduler, Transformer<Map<String, Any>?, Calendar> {

        interface DateRange : Scheduler, Transformer<Map<String, Any>?, DateRange> {
            companion object {
                const val START = "start"
                const val END = "end"}
        }

        companion object {
            const val DATERANGE = "dateRange"
            /**
             * Uses a 24-hour clock with seconds, unlike the "h:mm a" pattern in TimePreference.
             */
            const val DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"
        }
    }




    companion object {
        val CALENDARS = "calendars" }
}
