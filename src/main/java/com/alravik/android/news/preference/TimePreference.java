/*
 * Lets the user pick a time of day in a dialog and stores it as epoch milliseconds. The starting
 * value comes from storage or from an "h:mm a" default string. The dialog's TimePicker is filled
 * from the held Calendar, and a confirmed pick rebuilds that Calendar, updates the summary and
 * persists the new value.
 */
package com.alravik.android.news.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimePreference extends DialogPreference {

    /**
     * This instance field can use DATE_FORMAT even though that constant is declared below, because
     * it is a compile-time string constant and is inlined.
     */
    public final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    private static final String DATE_FORMAT = "h:mm a";

    protected Calendar time;
    protected TimePicker timePicker;

    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        time = Calendar.getInstance();
    }


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // disable the negative button, i.e. no button is drawn
        builder.setNegativeButton(null, null);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return (timePicker);
    }

    @Override
    protected void onBindDialogView(View v) {
        timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

        super.onBindDialogView(v);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        long timeLong;
        if (restore) {
            // Restoring prefers the stored long and falls back to the parsed default only when
            // nothing is stored.
            timeLong = getPersistedLong(getDefaultTime(defaultValue));
        } else {
            timeLong = getDefaultTime(defaultValue);
        }

        time = Calendar.getInstance();
        time.setTimeInMillis(timeLong);
        setSummaryTime();
    }

    /**
     * @return default time as long value. When can't parse default string returns current time long
     */
    private long getDefaultTime(final Object defaultValue) {
        if (defaultValue == null) {
            return Calendar.getInstance().getTimeInMillis();
        }
        try {
            // The pattern has no date fields, so "7:30 AM" parses to 7:30 on 1 January 1970 in the
            // default time zone; only the hour and minute are used afterwards. A parse failure
            // falls back to the current time.
            return FORMATTER.parse(defaultValue.toString()).getTime();
        } catch (final Exception e) {
            return Calendar.getInstance().getTimeInMillis();
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Starts from now, so the saved millis carry today's date plus the picked hour and
            // minute, with seconds and milliseconds left as they were.
            time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            time.set(Calendar.MINUTE, timePicker.getCurrentMinute());

            setSummaryTime();
            long s = time.getTimeInMillis();
            Log.i("TimePreference1", "" + s);
            // Persists only when the change listener accepts the new value; the summary has
            // already been updated either way.
            if (callChangeListener(s)) {
                persistLong(s);
            }
        }
    }

    private void setSummaryTime() {
        setSummary(FORMATTER.format(time.getTime()));
    }
}
