package com.alravik.android.news.utils

import android.content.Context
import com.urbanairship.UAirship
import java.util.Calendar
import java.util.Date

/*
 * Quiet time of push alerts: stored in the preferences and handed to the push service.
 */

private const val DEFAULT_FROM_HOUR = 22
private const val DEFAULT_TO_HOUR = 7

fun isQuietTimeEnabled(context: Context): Boolean = PreferencesManager.getQuietTimePref(context)

fun setQuietTimeEnabled(context: Context, enabled: Boolean) {
    PreferencesManager.setQuietTimePref(context, enabled)
    UAirship.shared { airship -> airship.pushManager.setQuietTimeEnabled(enabled) }
}

/** The stored start of quiet time, or today at 10 PM if none was set. */
fun getQuietTimeFrom(context: Context): Long =
    PreferencesManager.getQuietTimeInterval(context, null)[0]?.time ?: todayAt(DEFAULT_FROM_HOUR)

/** The stored end of quiet time, or today at 7 AM if none was set. */
fun getQuietTimeTo(context: Context): Long =
    PreferencesManager.getQuietTimeInterval(context, null)[1]?.time ?: todayAt(DEFAULT_TO_HOUR)

fun setQuietTime(context: Context, from: Long, to: Long) {
    PreferencesManager.setQuietTimeFromPref(context, from)
    PreferencesManager.setQuietTimeToPref(context, to)
    UAirship.shared { airship -> airship.pushManager.setQuietTimeInterval(Date(from), Date(to)) }
}

private fun todayAt(hour: Int): Long = Calendar.getInstance().apply {
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}.timeInMillis
