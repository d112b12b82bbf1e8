/*
 * Holds a list of calendars built from a map and reports the schedule active when any calendar is,
 * or when there are none.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.impl.targeting.TransformUtil

class ScheduleImpl : Schedule {

    var calendars: MutableList<Schedule.Calendar> = ArrayList<Schedule.Calendar>()

    override fun scheduled(): Boolean {
        return calendars.isEmpty()  ||  calendars.any{ it.scheduled()}
    }

    override fun transform(input: Map<String, Any>?): ScheduleImpl {

        TransformUtil.transform({
            if (it.containsKey(Schedule.CALENDARS)) {
                val calendarsInput = it.get(Schedule.CALENDARS) as List<*>
                // Each entry becomes a new CalendarImpl appended to calendars, so a second
                // transform adds to the existing list instead of replacing it.
                for (calendarInput in calendarsInput) {
                    val calendarTargeting = CalendarImpl()
                    @Suppress("UNCHECKED_CAST")
                    calendars.add(calendarTargeting.transform(calendarInput as Map<String, Any>))
                }
            }
        }, input, this.javaClass.simpleName)

        return this!!
    }
}
