/*
 * Decides whether the current moment falls inside a start–end window given as ISO-style text, with
 * both bounds settable from a map through transform. The default bounds span a very wide range, so
 * an instance whose map supplies neither key counts as scheduled.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.impl.targeting.TransformUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateRangeTargeting: Schedule.Calendar.DateRange {

    var start: String = "1959-07-09T00:00:00Z"
    var end: String = "4100-07-09T00:00:00Z"

    override fun scheduled(): Boolean {

        var scheduled = false
        try {
            if ( !start.isEmpty() || !end.isEmpty() ) {
                var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                utc.timeZone = TimeZone.getTimeZone("UTC")

                // "T" becomes the date/time separator and "Z" a trailing space, so
                // "2020-01-02T03:04:05Z" parses as UTC; a bound without "Z" is local time.
                val startDate = (if (start.endsWith("Z")) utc else sdf).parse(start.replace("T", " ").replace("Z", " "))
                val endDate = (if (end.endsWith("Z")) utc else sdf).parse(end.replace("T", " ").replace("Z", " "))
                val rightNow = Date()

                // Both comparisons are strict, so a now equal to startDate or endDate to the
                // millisecond is not scheduled; with start "2020-01-01T00:00:00Z" the window opens
                // just after midnight UTC.
                scheduled = rightNow.after(startDate) && (rightNow.before(endDate))
            } else
                scheduled = true
        } catch (e: Exception) {
            // Any parse or other failure inside the try makes the range unscheduled rather than
            // letting the exception escape.
            scheduled = false
        }
        return scheduled
    }

    override fun transform(input: Map<String, Any>?): DateRangeTargeting {
        TransformUtil.transform({
            if (it.containsKey("start"))
                start = it.get("start") as String
            if (it.containsKey("end"))
                end = it.get("end") as String
        }, input, this.javaClass.simpleName)

        return this!!
    }

}
