/*
 * Holds a 24-hour time of day; the second constructor reads it from a Calendar.
 */
package com.alravik.android.news.ui.view

import java.util.Calendar

data class ClockTime(val hour: Int, val minute: Int) {

	constructor(calendar: Calendar) : this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
}
