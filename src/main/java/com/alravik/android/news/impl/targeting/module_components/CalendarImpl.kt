package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.entities.targeting.Scheduler
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * The calendar component used to determine if an ad should be delivered at a specific time.
 */
class CalendarImpl : Schedule.Calendar {
    /**
     * An empty list means always scheduled; otherwise any single scheduler being active is enough.
     */
    var schedulers: MutableList<Scheduler> = mutableListOf()

    // region Schedulable Impl
    override fun scheduled(): Boolean =
            schedulers.isEmpty() || schedulers.any { it.scheduled() }
    // endregion

    // region transformable impl
    override fun transform(input: Map<String, Any>?): CalendarImpl {
        TransformUtil.transform({ data ->
            data["dateRange"]?.let {
                // A second transform call adds another date range, widening the schedule instead
                // of replacing it.
                schedulers.add(DateRangeTargeting().transform(it as Map<String, Any>))
            }
        }, input, javaClass.simpleName)

        return this
    }
    // endregion
}
