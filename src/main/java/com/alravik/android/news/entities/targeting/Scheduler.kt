/*
 * Lets one schedule part say whether its module may show now.
 */
package com.alravik.android.news.entities.targeting

/**
 * A part of a targeting module's schedule: whether it lets the module show now.
 */
interface Scheduler {
    fun scheduled(): Boolean
}
