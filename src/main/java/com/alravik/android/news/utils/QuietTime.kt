/*
 * Getters read the stored quiet-time switch and interval, and fall back to today's default hours
 * for any bound that is not stored. Setters write the preferences first and then pass the same
 * values on to the push manager.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.urbanairship.UAirship
import java.util.Calendar
import java.util.Date

/*
 * Quiet time of push alerts, as the settings bar edits it: kept in the news preferences (which the
 * Airship start-up reads back and syncs) and handed to Airship's push manager once it is ready.
 */

/** Start and end shown before any range was set: 10 PM to 7 AM. */
private const val DEFAULT_FROM_HOUR = 22
private const val DEFAULT_TO_HOUR = 7

fun isQuietTimeEnabled(context: Context): Boolean = PreferencesManager.getQuietTimePref(context)

fun setQuietTimeEnabled(context: Context, enabled: Boolean) {
    PreferencesManager.setQuietTimePref(context, enabled)
    UAirship.shared { it.pushManager.setQuietTimeEnabled(enabled) }
}

/**
 * Index 0 of the stored interval is the start and index 1 is the end, and either can be null; with
 * no stored start this returns today at 22:00:00.000 local time.
 */
fun getQuietTimeFrom(context: Context): Long =
    PreferencesManager.getQuietTimeInterval(context, null)[0]?.time ?: todayAt(DEFAULT_FROM_HOUR)

fun getQuietTimeTo(context: Context): Long =
    PreferencesManager.getQuietTimeInterval(context, null)[1]?.time ?: todayAt(DEFAULT_TO_HOUR)

fun setQuietTime(context: Context, fromMillis: Long, toMillis: Long) {
    PreferencesManager.setQuietTimeFromPref(context, fromMillis)
    PreferencesManager.setQuietTimeToPref(context, toMillis)
    UAirship.shared { it.pushManager.setQuietTimeInterval(Date(fromMillis), Date(toMillis)) }
}

/**
 * Only the time of day is reset, and today's date in the default time zone is kept, so todayAt(7)
 * is earlier than todayAt(22) on the same date.
 */
private fun todayAt(hour: Int): Long = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis
