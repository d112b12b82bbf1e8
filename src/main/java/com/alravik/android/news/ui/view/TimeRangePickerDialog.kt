/*
 * Shows a dialog with two tabs, each holding a TimePicker, for choosing the start and end of a
 * time range. The constructor builds both pickers from the given times, hands them to a private
 * PagerAdapter that serves those same two instances, and links the tabs to the pager. On OK the
 * dialog reads both pickers into ClockTime values and passes them to the listener, while Cancel
 * only cancels. Index 0 is the "from" picker and index 1 the "to" picker in every method,
 * including state save and restore.
 */
package com.alravik.android.news.ui.view

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alravik.android.news.R
import com.google.android.material.tabs.TabLayout

class TimeRangePickerDialog// sets the TimePicker Views using the given time
/**
 * The listener may be null, and then OK only closes the dialog.
 */
constructor(
    context: Context,
    private val mTimeRangeSetListener: OnTimeRangeSetListener?,
    fromTime: ClockTime,
    toTime: ClockTime,
    is24HourView: Boolean
) : AlertDialog(context), DialogInterface.OnClickListener {

    // Holds exactly two pickers, built in init, and the adapter below shares the same array.
    private val timePickers: Array<TimePicker>
    private val titles = arrayOf(context.getString(R.string.quiet_time_from_title), context.getString(R.string.quiet_time_to_title))

    init {
        // Inflated with no parent because setView attaches it to the dialog.
        val view = LayoutInflater.from(this.context).inflate(R.layout.time_range_picker, null)
        setView(view)
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        val pager = view.findViewById<ViewPager>(R.id.viewpager)

        // This local list shadows the field until it is copied into the array.
        val timePickers = arrayListOf<TimePicker>()

        timePickers.add(TimePicker(context))
        timePickers[0].setIs24HourView(is24HourView)
        timePickers[0].currentHour = fromTime.hour
        timePickers[0].currentMinute = fromTime.minute

        timePickers.add(TimePicker(context))
        timePickers[1].setIs24HourView(is24HourView)
        timePickers[1].currentHour = toTime.hour
        timePickers[1].currentMinute = toTime.minute

        this.timePickers = timePickers.toTypedArray()
        val adapter = TimePickerPagerAdapter(titles, this.timePickers)
        pager.adapter = adapter
        // With two pages this is 1, so the pager keeps both pickers attached and neither one is
        // rebuilt when the user switches tabs.
        pager.offscreenPageLimit = adapter.count - 1
        tabs.setupWithViewPager(pager)

        // Both buttons go to this dialog's onClick, and show() replaces the positive handler
        // again.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.okay_button), this)
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel_button_label), this)
    }

    override fun show() {
        super.show()

        // This is set after super.show() because the button exists only once the dialog is shown.
        // It calls onClick before dismiss, so the listener reads the pickers while the dialog is
        // still open.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            onClick(this, DialogInterface.BUTTON_POSITIVE)
            timePickers[0].clearFocus()
            timePickers[1].clearFocus()

            dismiss()
        }
    }

    // The positive button reports "from" and "to" as ClockTime values. The negative button
    // cancels, and any other button does nothing.
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> if (null != mTimeRangeSetListener) {
                mTimeRangeSetListener
                    .onTimeSet(ClockTime(timePickers[0].currentHour, timePickers[0].currentMinute),
                               ClockTime(timePickers[1].currentHour, timePickers[1].currentMinute))
            }

            DialogInterface.BUTTON_NEGATIVE -> cancel()
        }
    }

    // Changes the shown time without calling the listener. updateToTime does the same for the "to"
    // picker.
    fun updateFromTime(clockTime: ClockTime) {
        timePickers[0].currentHour = clockTime.hour
        timePickers[0].currentMinute = clockTime.minute
    }

    fun updateToTime(clockTime: ClockTime) {
        timePickers[1].currentHour = clockTime.hour
        timePickers[1].currentMinute = clockTime.minute
    }

    // Saves both times and a single 24-hour flag taken from the "from" picker, since the
    // constructor gives both pickers the same setting.
    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        bundle.putInt("from_hour", timePickers[0].currentHour)
        bundle.putInt("from_minute", timePickers[0].currentMinute)
        bundle.putInt("to_hour", timePickers[1].currentHour)
        bundle.putInt("to_minute", timePickers[1].currentMinute)
        bundle.putBoolean("is24hour", timePickers[0].`is24HourView`)
        return bundle
    }

    // Reads back the keys written by onSaveInstanceState and applies the one saved flag to both
    // pickers before setting their times.
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        timePickers[0].`setIs24HourView`(savedInstanceState.getBoolean("is24hour"))
        timePickers[0].currentHour = savedInstanceState.getInt("from_hour")
        timePickers[0].currentMinute = savedInstanceState.getInt("from_minute")
        timePickers[1].`setIs24HourView`(savedInstanceState.getBoolean("is24hour"))
        timePickers[1].currentHour = savedInstanceState.getInt("to_hour")
        timePickers[1].currentMinute = savedInstanceState.getInt("to_minute")
    }

    // Serves the dialog's existing TimePickers rather than creating views. Each page's key object
    // is the picker itself, which isViewFromObject compares by identity.
    private class TimePickerPagerAdapter(
        private val titles: Array<String>,
        private val timePickers: Array<TimePicker>
    ) : PagerAdapter() {

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val tp = timePickers[position]
            container.addView(tp)
            return tp
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        /**
         * Removes nothing, and the offscreen limit keeps both pages alive, so the pickers stay
         * attached to the pager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {

        }

        /**
         * Fixed at two, matching the sizes of the titles and timePickers arrays.
         */
        override fun getCount(): Int {
            return 2
        }
    }

}
