/*
 * One callback carries both chosen ends as ClockTime values.
 */
package com.alravik.android.news.ui.view

/**
 * Told the range picked in a [TimeRangePickerDialog].
 */
interface OnTimeRangeSetListener {
    fun onTimeSet(fromTime: ClockTime, toTime: ClockTime)
}
