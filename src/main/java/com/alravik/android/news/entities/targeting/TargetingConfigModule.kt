package com.alravik.android.news.entities.targeting

import android.content.Context
import com.alravik.android.content.PostProcessable
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * TargetingConfigModule defines windows within which content
 * can be presented to a specific audience.
 */
interface TargetingConfigModule : PostProcessable {

    /**
     * Index of the front at which this module is placed; it is also set through setFrontPosition.
     */
    var frontPos: Int

    /**
     * Context based validation of a target module.
     */
    fun init(context: Context)

    /**
     * Sets the front position.
     */
    fun setFrontPosition(position: Int)

    /**
     * Determines the position in list at which the module should be displayed.
     *
     * @param listItems list of which module needs to be added
     * @param navModule a module
     * @return the position in the list
     */
    fun getPosition(listItems: List<NewsListViewModel.NewsListItem>, navModule: NavModule): Int

    /**
     * Determines if a [NavModule] will display.
     *
     * @param context       the current context
     * @param module the navigation module
     *
     * @return True if module will display.
     */
    fun isDisplayed(context: Context, module: NavModule): Boolean

    /**
     * Prepare a config module for display in a list.
     *
     * @return config module represented with a list info footprint
     */
    fun toNewsListItem(): NewsListViewModel.NewsListItem?

    companion object {
        /**
         * Map keys for a targeting module's top-level sections: audience, behavior, schedule,
         * template, locations and analytics each hold their own nested criteria.
         */
        val ID = "id"
        val DESCRIPTION = "description"
        val ENABLED = "enabled"
        val AUDIENCE = "audience"
        val BEHAVIOR = "behavior"
        val SCHEDULE = "schedule"
        val TEMPLATE = "template"
        val LOCATIONS = "locations"
        val ANALYTICS = "analytics"
    }


}
