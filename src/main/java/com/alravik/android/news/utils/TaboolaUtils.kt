/*
 * Decides where Taboola recommendation blocks go in news lists, and tracks the Taboola session
 * value kept in preferences. Placement reads the Taboola fronts config from the app configuration
 * and looks up two groupings by id, a standard one and an extra one. isConfigIncluded is the
 * shared gate, and the two builders turn grouping positions into SinglePositionTaboolaConfig
 * entries. The session side works from a "latest:previous" activity pair written by
 * setLastActivePair. getCurrentSession reads that pair with the stored session and start time, and
 * computeSessionValue decides whether to keep the session or restart with TABOOLA_SESSION_INIT.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.utils.prefs.PreferencesManager
import com.alravik.android.news.R
import com.alravik.android.news.entities.TaboolaFrontsConfig
import com.alravik.android.news.entities.TaboolaItemConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.Network

object TaboolaUtils {
    /**
     * Ids matched against TaboolaItemConfig.id to pick the extra and the standard grouping out of
     * the configured groupings.
     */
    private const val EXTRA_TABOOLA_GROUP_ID = "GDPAMUSAT-4125"
    private const val STANDARD_GROUP_ID = "GDPAMUSAT-3812"

    /**
     * Decides whether we show the standard taboola grouping on a given position.
     * When [isLoadMoreEnabled] is set, the position must also be one of the grouping's configured positions.
     *
     * @param context   current context
     * @param position  list position to be checked
     * @param front     front to be checked
     * @param isLoadMoreEnabled enables the check against the grouping's configured positions
     *
     * @return  a boolean denoting if this current position, on this front, shows or doesn't a taboola block
     */
    fun insertStandardTaboolaGrouping(context: Context, position: Int, front: String, isLoadMoreEnabled: Boolean = true): Boolean {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        val taboolaFrontsConfig: TaboolaFrontsConfig =
            appConfig.taboolaFrontsConfig
        val taboolaStandardGrouping: TaboolaItemConfig? =
            taboolaFrontsConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == STANDARD_GROUP_ID }
        var isIncludedInFront = isConfigIncluded(taboolaFrontsConfig, context, taboolaStandardGrouping, front)

        // With load more enabled, the block shows only at the grouping's listed positions. Without
        // it, the position is ignored and only the front rules count.
        if(isLoadMoreEnabled) {
            isIncludedInFront =
                (isIncludedInFront && (taboolaStandardGrouping?.positions?.contains(position) == true))
        }

        return isIncludedInFront
    }

    /**
     * Decides whether we show the standard taboola grouping for a given item type.
     *
     * @param context   current context
     * @param type      the item type that we are checking
     *
     * @return  a boolean denoting if this item type shows or doesn't a taboola block
     */
    fun insertStandardTaboolaGrouping(context: Context, type: String): Boolean {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        val taboolaFrontsConfig: TaboolaFrontsConfig = appConfig.taboolaFrontsConfig
        val taboolaStandardGrouping: TaboolaItemConfig? =
            taboolaFrontsConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == STANDARD_GROUP_ID }
        val hasAdFreeAccess: Boolean = SubscriptionManager.hasFeatureAccess(context, "ad_free")

        // Unlike the front-based overload, this checks the item type against the grouping's pages
        // and rules out tablets via R.bool.isTablet. It does not apply the include/exclude front
        // rules.
        val isIncludedInFront = !hasAdFreeAccess && taboolaFrontsConfig.enabled &&
            taboolaStandardGrouping != null &&
            taboolaStandardGrouping.enabled &&
            !context.resources.getBoolean(R.bool.isTablet) &&
            Network.isNetworkAvailable(context) &&
            (taboolaStandardGrouping?.pages?.contains(type) == true)

        return isIncludedInFront
    }

    /**
     * Returns the session to use now without saving it; updateSession is what writes the session
     * preference. A result of TABOOLA_SESSION_INIT resets the start time to now, so the six-hour
     * window restarts.
     */
    @JvmStatic
    fun getCurrentSession(context: Context): String {
        var activeSession = PreferencesManager.getTaboolaSession(context)

        val pair = PreferencesManager.getUserLastActivePair(context)
        val lastTaboolaSessionTime: Long? = PreferencesManager.getLastTaboolaSessionStartTime(context)
        val now = System.currentTimeMillis()

        if (pair.isNullOrEmpty()) {
            PreferencesManager.setLastTaboolaSessionStartTime(context, System.currentTimeMillis())
            return TABOOLA_SESSION_INIT
        }

        val timestamps = pair.split(":")

        var sessionTime = lastTaboolaSessionTime
        // A stored start time of -1 is replaced by now and saved, so the window counts from this
        // call.
        if(lastTaboolaSessionTime != null && lastTaboolaSessionTime == -1L) {
            sessionTime = now
            PreferencesManager.setLastTaboolaSessionStartTime(context, now)
        }

        // The pair is "latest:previous" as written by setLastActivePair, so index 0 holds the
        // newest activity time.
        activeSession = computeSessionValue(
            activeSession,
            timestamps[0].toLong(),
            timestamps[1].toLong(),
            sessionTime!!,
            System.currentTimeMillis()
        )

        if(activeSession == TABOOLA_SESSION_INIT) {
            PreferencesManager.setLastTaboolaSessionStartTime(context, System.currentTimeMillis())
        }

        return activeSession
    }

    /**
     * Restarts with TABOOLA_SESSION_INIT when more than six hours have passed since the start,
     * when the last two activity times are more than an hour apart, or when there is no session.
     * Otherwise it returns the given session. Example: start 0, now 5 h, latest 4.5 h, previous 3
     * h gives a 1.5 h gap, so the result is init; with previous at 4 h the session is kept.
     */
    fun computeSessionValue(session: String?, latestActiveTime: Long, previousActiveTime: Long, lastTaboolaStart: Long, nowInMillis: Long): String? {
        val isSessionEmpty = session.isNullOrEmpty()

        val taboolaTimeoutLength = 21600000 // 6 hours in milliseconds
        val taboolaTimeoutInactivity = 3600000 // 1-hour in milliseconds

        if((nowInMillis - lastTaboolaStart) <= taboolaTimeoutLength) {
            if((latestActiveTime - previousActiveTime) > taboolaTimeoutInactivity) {
                return TABOOLA_SESSION_INIT
            } else if(isSessionEmpty) {
                return TABOOLA_SESSION_INIT
            }
        } else {
            return TABOOLA_SESSION_INIT
        }

        return session
    }

    /**
     * Shifts the pair so the old latest time becomes previous and now becomes latest, e.g.
     * "1000:0" turns into "<now>:1000". The first write uses 0 as previous, so the next gap check
     * sees far more than an hour and returns init.
     */
    fun setLastActivePair(context: Context) {
        val pair = PreferencesManager.getUserLastActivePair(context)

        val newPair = if(pair.isNullOrEmpty()) {
            "${System.currentTimeMillis()}:0"
        } else {
            val tokens = pair.split(":")
            val currentTimestamp = tokens[0]
            "${System.currentTimeMillis()}:$currentTimestamp"
        }

        PreferencesManager.setUserLastActivePair(context, newPair)
    }

    /**
     * Stores the session only when a context is given, and returns it either way.
     */
    @JvmStatic
    fun updateSession(newSession: String, context: Context?): String {
        context?.let {
            PreferencesManager.setTaboolaSession(it, newSession)
        }

        return newSession
    }

    const val LANDING_PAGE = "asset_landing"
    const val GALLERY = "vertical_gallery"

    const val TABOOLA_SESSION_INIT = "init"

    /**
     * One block to insert: the grouping config, the list index it goes at, whether it is the
     * end-of-list block placed before load more, and whether it comes from the standard grouping.
     */
    data class SinglePositionTaboolaConfig(val config: TaboolaItemConfig, val adjustedPosition: Int, val isPreLoadMore: Boolean, val isStandardTaboolaGroup: Boolean)

    /**
     * Builds blocks for loaded items whose index falls in startSize..endSize, both ends inclusive.
     */
    fun createPostLoadMoreNewsListItems(context: Context, front: String, startSize: Int, endSize: Int, loadMoreHeaderIndex: Int): List<SinglePositionTaboolaConfig> {
        val list = mutableListOf<SinglePositionTaboolaConfig>()

        val taboolaConfig = ApplicationConfiguration.getAppConfig(context).taboolaFrontsConfig
        val taboolaStandardGrouping = taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == STANDARD_GROUP_ID }

        taboolaStandardGrouping?.positions?.forEach { position ->
            if(position > 0) {
                val adjustedPosition = position + loadMoreHeaderIndex + 1
                val isIncludedInFront = isConfigIncluded(taboolaConfig, context, taboolaStandardGrouping, front)

                if (startSize <= adjustedPosition && endSize >= adjustedPosition && isIncludedInFront) {
                    list.add(SinglePositionTaboolaConfig(taboolaStandardGrouping, adjustedPosition, false, true))
                }
            }
        }

        val taboolaExtraGrouping = taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == EXTRA_TABOOLA_GROUP_ID }
        /**
         * Extra grouping positions are absolute list indices and are not shifted by the header.
         */
        taboolaExtraGrouping?.positions?.forEach { position ->
            val adjustedPosition = position
            val isIncludedInFront = isConfigIncluded(taboolaConfig, context, taboolaExtraGrouping, front)

            if (startSize <= adjustedPosition && endSize >= adjustedPosition && isIncludedInFront) {
                list.add(SinglePositionTaboolaConfig(taboolaExtraGrouping, adjustedPosition, false, false))
            }
        }

        return list
    }

    /**
     * An "include" grouping shows on its listed fronts, or on all fronts when the list is empty.
     * An "exclude" grouping shows on every front it does not list, and any other type never shows.
     * A null grouping, disabled config, ad-free access or no network returns false.
     */
    private fun isConfigIncluded(taboolaConfig: TaboolaFrontsConfig, context: Context, taboolaConfigItem: TaboolaItemConfig?, front: String): Boolean {
        val hasAdFreeAccess: Boolean = SubscriptionManager.hasFeatureAccess(context, "ad_free")

        return taboolaConfig.enabled && !hasAdFreeAccess &&
            Network.isNetworkAvailable(context) &&
            taboolaConfigItem != null &&
            (taboolaConfigItem.enabled &&
                (
                    (taboolaConfigItem.fronts.contains(front) && taboolaConfigItem.type == "include") ||
                    (taboolaConfigItem.fronts.isEmpty() && taboolaConfigItem.type == "include") ||
                    (!taboolaConfigItem.fronts.contains(front) && taboolaConfigItem.type == "exclude")
                )
            )
    }

    /**
     * Builds blocks for the first page: extra grouping positions up to newsListItemSize, then one
     * standard block at index newsListItemSize, marked as pre-load-more.
     */
    fun createPreLoadMoreNewsListItems(context: Context, front: String, continuousLoadMoreEnabled: Boolean, newsListItemSize: Int): List<SinglePositionTaboolaConfig> {
        val list = mutableListOf<SinglePositionTaboolaConfig>()
        val taboolaConfig = ApplicationConfiguration.getAppConfig(context).taboolaFrontsConfig

        if(isConfigIncluded(taboolaConfig, context, taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == EXTRA_TABOOLA_GROUP_ID }, front)) {
            // Positions above the item count are dropped, e.g. with 8 items position 10 is skipped
            // and position 8 kept.
            taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == EXTRA_TABOOLA_GROUP_ID }?.positions?.forEach { position ->
                taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == EXTRA_TABOOLA_GROUP_ID }?.let { groupingItem ->
                    if (newsListItemSize >= position) {
                        list.add(SinglePositionTaboolaConfig(groupingItem, position, false, false))
                    }
                }
            }
        }

        // With continuousLoadMoreEnabled on, the standard grouping must list position 0 for the
        // end block to appear. With it off, only the front rules decide.
        if(insertStandardTaboolaGrouping(context, 0, front, continuousLoadMoreEnabled)) {
            taboolaConfig.groupings.find { taboolaItemConfig -> taboolaItemConfig.id == STANDARD_GROUP_ID }?.let {
                list.add(SinglePositionTaboolaConfig(it, newsListItemSize, true, true))
            }

            return list
        }

        return list
    }
}
