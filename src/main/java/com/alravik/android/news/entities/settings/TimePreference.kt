/*
 * A time-of-day setting whose value is a Calendar persisted as epoch milliseconds through
 * PreferencesSynchKeeper under key. load reads the stored long, or falls back to defaultValue
 * parsed with the shared "h:mm a" formatter, or to the current time. Both setValue overloads write
 * the new millis back and refresh summary from the same formatter. Call load before
 * setValue(context, hour, minute), since until then value holds the construction instant and that
 * call would keep its date and seconds.
 */
package com.alravik.android.news.entities.settings

import android.content.Context
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
class TimePreference() : Preference() {

    var defaultValue: String? = null
    var dialogTitle: String? = null

    override val typeId: PrefType
        get() = PrefType.TIME_PREFERENCE
    /**
     * Starts as the instant this object was created, and stays so until load or a setValue
     * replaces it.
     */
    var value = Calendar.getInstance()

    private val DATE_FORMAT = "h:mm a"
    /**
     * Locale.US keeps the AM/PM markers the same for parsing and formatting, whatever the device
     * locale is.
     */
    private val FORMATTER = SimpleDateFormat(DATE_FORMAT, Locale.US)


    /**
     * Convenience constructor.
     */
    constructor(id: String, title: String, key: String) : this() {
        init(id, title, key, null)
    }

    override fun load(context: Context) {
        // The default only takes effect when no long is stored under key yet.
        val defaultTime = getDefaultTime(defaultValue)
        value.timeInMillis = PreferencesSynchKeeper.getLongPreference(context, key, defaultTime)
        setSummaryTime()
    }

    /**
     * Sets the hour and minute of the picked time.
     * @param hour the hour that was set
     * @param minute the minute that was set
     */
    fun setValue(context: Context, hour: Int, minute: Int) {
        // Nothing is written when the time is unchanged. For example, if value shows 2:05 PM, then
        // setValue(ctx, 14, 5) does nothing, while (14, 6) stores and re-summarizes.
        if (value.get(Calendar.HOUR_OF_DAY) != hour || value.get(Calendar.MINUTE) != minute) {
            value.set(Calendar.HOUR_OF_DAY, hour)
            value.set(Calendar.MINUTE, minute)
            PreferencesSynchKeeper.setLongPreference(context, key, value.timeInMillis)
            setSummaryTime()
        }
    }

    /**
     * Sets the picked time.
     * @param date the picked time
     */
    fun setValue(context: Context, date: Date) {
        // This overload replaces the whole instant and always writes, even when the time is the
        // same.
        value.time = date
        PreferencesSynchKeeper.setLongPreference(context, key, value.timeInMillis)
        setSummaryTime()
    }

    private fun getDefaultTime(timeString: String?): Long {
        if (timeString == null) {
            return Calendar.getInstance().timeInMillis
        }

        try {
            // A string such as "7:30 AM" has no date fields, so SimpleDateFormat puts it on 1
            // January 1970 in the default time zone.
            val date = FORMATTER.parse(timeString)
            return date?.time ?: Calendar.getInstance().timeInMillis
        } catch (e: Exception) {
        }
        // Reached when parsing throws, so a malformed default quietly becomes the current time.
        return Calendar.getInstance().timeInMillis
    }

    private fun setSummaryTime() {
        // For example, an hour of 14 and a minute of 5 give "2:05 PM".
        summary = FORMATTER.format(value.time)
    }

}
