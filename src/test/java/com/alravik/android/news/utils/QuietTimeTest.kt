/*
 * Checks the quiet-time preference helpers: with nothing stored, quiet time is off and runs from
 * hour 22 to hour 7. After the setters run, the same values come back both from the helpers and
 * from PreferencesManager's own quiet-time getters, so either reader sees one shared range.
 */
package com.alravik.android.news.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class QuietTimeTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theBarsRangeIsStoredWhereTheAirshipStartUpReadsIt() {
        // nothing set: 10 PM to 7 AM, off
        assertFalse(isQuietTimeEnabled(context))
        // The stored value is epoch milliseconds, so it goes through a Calendar to read the hour
        // of day in the default time zone.
        assertEquals(22, Calendar.getInstance().apply { timeInMillis = getQuietTimeFrom(context) }.get(Calendar.HOUR_OF_DAY))
        assertEquals(7, Calendar.getInstance().apply { timeInMillis = getQuietTimeTo(context) }.get(Calendar.HOUR_OF_DAY))

        setQuietTimeEnabled(context, true)
        // The times are raw milliseconds and are stored unchanged, so the Date objects read back
        // below hold exactly 1000 and 2000.
        setQuietTime(context, 1_000L, 2_000L)
        assertTrue(PreferencesManager.getQuietTimePref(context))
        val interval = PreferencesManager.getQuietTimeInterval(context, null)
        assertEquals(1_000L, interval[0]!!.time)
        assertEquals(2_000L, interval[1]!!.time)
        assertEquals(1_000L, getQuietTimeFrom(context))
        assertEquals(2_000L, getQuietTimeTo(context))
    }
}
