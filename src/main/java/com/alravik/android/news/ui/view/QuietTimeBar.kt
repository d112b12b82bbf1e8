/*
 * Shows a quiet-time switch and a from/to time range, reads and writes those settings through the
 * quiet-time helpers, and hides itself when the observed alerts-enabled flag turns false.
 * Construction first reads the optional alert category from XML, then inflates and binds the views
 * and fills them from the stored settings. Tapping the range opens a picker whose result comes
 * back through onTimeSet, where it is stored and shown. Attaching to a window registers the bar as
 * an observer for its category, and detaching unregisters it.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.alravik.android.news.R
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.getQuietTimeFrom
import com.alravik.android.news.utils.getQuietTimeTo
import com.alravik.android.news.utils.isQuietTimeEnabled
import com.alravik.android.news.utils.setQuietTime
import com.alravik.android.news.utils.setQuietTimeEnabled

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * Shared by every bar; "h:mm a" with a US locale renders 22:30 as 10:30 PM.
 */
private val FORMATTER = SimpleDateFormat("h:mm a", Locale.US)
/**
 * One calendar is shared by all instances, and each conversion below overwrites its time, so
 * toMillis keeps the date, seconds and milliseconds from whatever the calendar last held.
 */
private val calendar = Calendar.getInstance()

class QuietTimeBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attrs, defStyleAttrs), OnTimeRangeSetListener, Observer {

    // Stays null when the view is built without XML attributes or the attribute is absent, and is
    // passed as-is when the observer is registered.
    private var alertCategory: String? = null

    private lateinit var quietTimeScheduleTitle: TextView
    private lateinit var quietTimeSchedule: SwitchCompat
    private lateinit var divider: View
    private lateinit var timeRange: View
    private lateinit var fromTimeView: TextView
    private lateinit var toTimeView: TextView

    init {
        getAttributes(attrs)
        init()
    }

    private fun getAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.QuietTimeBar)

            // Index 0 is the first attribute of the QuietTimeBar styleable.
            alertCategory = attributes.getString(0)

            attributes.recycle()
        }
    }

    private fun init() {
        View.inflate(context, R.layout.quiet_time_bar, this)
        quietTimeScheduleTitle = findViewById(R.id.quiet_time_schedule_title)
        quietTimeSchedule = findViewById(R.id.preference_switch)
        divider = findViewById(R.id.quiet_time_settings_divider)
        timeRange = findViewById(R.id.quiet_time_range)
        // The range row can only be tapped while quiet time is enabled, because updateUIState
        // hides it otherwise.
        timeRange.setOnClickListener { manageTimeRange() }
        fromTimeView = findViewById(R.id.quiet_time_from)
        toTimeView = findViewById(R.id.quiet_time_to)
        val enabled = isQuietTimeEnabled(context)
        quietTimeSchedule.isChecked = enabled
        // The click arrives after the switch has flipped, so isChecked already holds the new
        // state.
        quietTimeSchedule.setOnClickListener { v -> toggleQuietTime(v as SwitchCompat) }

        updateUIState(enabled)

        fromTimeView.text = formatTime(getQuietTimeFrom(context))
        toTimeView.text = formatTime(getQuietTimeTo(context))
    }

    private fun toggleQuietTime(qtSwitch: SwitchCompat) {
        val enabled = qtSwitch.isChecked
        setQuietTimeEnabled(context, enabled)
        updateUIState(enabled)
    }

    private fun updateUIState(enabled: Boolean) {
        quietTimeScheduleTitle.setText(
            if (enabled) R.string.quiet_time_schedule_title_on else R.string.quiet_time_schedule_title_off
        )
        divider.visibility = if (enabled) View.VISIBLE else View.GONE
        timeRange.visibility = if (enabled.not()) View.GONE else View.VISIBLE
    }

    private fun manageTimeRange() {
        val from = toClockTime(getQuietTimeFrom(context))
        val to = toClockTime(getQuietTimeTo(context))
        TimeRangePickerDialog(context, this, from, to, false).show()
    }

    // Called by the picker opened in manageTimeRange; only the hour and minute are applied to the
    // shared calendar before the values are stored.
    override fun onTimeSet(fromTime: ClockTime, toTime: ClockTime) {
        val startMillis = toMillis(fromTime)
        val endMillis = toMillis(toTime)
        setQuietTime(context, startMillis, endMillis)
        fromTimeView.text = formatTime(startMillis)
        toTimeView.text = formatTime(endMillis)
    }

    // The ClockTime is built from the shared calendar after it has been set to the stored millis.
    private fun toClockTime(time: Long): ClockTime {
        calendar.timeInMillis = time
        return ClockTime(calendar)
    }

    private fun toMillis(time: ClockTime): Long {
        calendar[Calendar.HOUR_OF_DAY] = time.hour
        calendar[Calendar.MINUTE] = time.minute
        return calendar.timeInMillis
    }

    private fun formatTime(time: Long): String {
        calendar.timeInMillis = time
        return FORMATTER.format(calendar.time)
    }

    // The bar is only shown while alerts are enabled
    override fun update(o: Observable?, arg: Any?) {
        // Arguments that are not Boolean are ignored.
        when (arg) {
            is Boolean -> setVisibility(arg)
        }
    }

    private fun setVisibility(alertsEnabled: Boolean) {
        if (alertsEnabled) {
            visibility = View.VISIBLE
        } else {
            visibility = GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so a detached bar receives no updates.
        AlertsHelper.addAlertsEnabledObserver(context, this, alertCategory)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AlertsHelper.removeAlertsEnabledObserver(this)
    }
}
