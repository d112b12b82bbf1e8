/*
 * Decides whether a news targeting rule applies to this device by checking device type, market,
 * app version range, capabilities and platform, after filling those criteria from a parsed map.
 * transform sets the fields from input, init supplies the Context and works out phone or tablet,
 * and include then runs each check in turn. The version bounds are compared part by part with the
 * installed app's version name. The companion's equal, greater and less codes serve both as
 * comparison outcomes and as the choice of which bound to check.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context

import com.alravik.android.news.R
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.utils.Utils

class SegmentsImpl : Audience.Segments {
    var context: Context? = null
    var device: String = "phone"
    var devices: List<String> = mutableListOf()
    var markets: Audience.Segments.Market = MarketImpl()
    var requiredMinAppVersion: String? = null               // App version (e.g. "6.3.0")
    var requiredMaxAppVersion: String? = null               // App version (e.g. "6.4.2")
    var capabilities: List<Audience.Segments.Capability> = mutableListOf()
    var platforms: Audience.Segments.Platform = PlatformsImpl()

    constructor()

    /**
     * Sets the market on the default MarketImpl, so the cast only holds while markets is still
     * that default object.
     */
    constructor(device: String, market: String) {
        this.device = device
        (markets as MarketImpl).market = market
    }

    /**
     * Call this before include so that the version and capability checks get a Context. Without
     * it, the app version falls back to "6.4.2" and device keeps its set value.
     */
    fun init(context: Context) {
        this.context = context
        this.device = if(context.resources.getBoolean(R.bool.isTablet)) "tablet" else "phone"
    }

    /**
     * Returns true for a null or empty bound. Pass less to check a minimum and greater to check a
     * maximum. The first part that differs decides the result, and fully equal versions pass, so
     * both bounds are inclusive. Example: minimum "6.4.0" with app "6.3.9": 6 equals 6, then 3 is
     * less than 4, so the result is false.
     */
    private fun includeVersion(version: String?, lessOrGreater: Int): Boolean {
        version?.let {
            var include: Boolean? = null
            val unReducedList = mutableListOf<Int>()

            if(version.isNotEmpty()) {
                val versions = version.split(".")

                val appVersions = (context?.let { Utils.getApplicationVersionName(it) } ?: "6.4.2").split(".").toMutableList()

                //ensure the number of digits in both version parts are the same, e.g. 1.2 == 1.2.0
                while(appVersions.size < versions.size){
                    appVersions.add("0")
                }

                //compare each version digit from the installed app (e.g. 6.x.x) with the required version (e.g. 6.x.x)
                versions.forEachIndexed { index, s -> run {
                    // A part that fails to parse on either side adds no entry, so it neither
                    // passes nor fails the bound.
                    try {
                        val appVersion = appVersions[index].toInt()
                        val versionNumber = (s).toInt()
                        if (appVersion == versionNumber) {
                            //6.4.2 vs 6.4.2
                            unReducedList.add(equal)
                        } else if (appVersion > versionNumber) {
                            //6.5.2 vs 6.4.2
                            unReducedList.add(greater)
                        } else {
                            //6.3.2 vs 6.4.2
                            unReducedList.add(less)
                        }
                    }catch (e: NumberFormatException){
                        //non-numeric version parts are skipped
                    }
                }
                }
            }

            // include is set only while it is still null, so only the first greater or less entry
            // counts and any later entries are ignored.
            unReducedList.forEach {
                if(it == greater && lessOrGreater == less && include == null){
                    include = true
                }
                if(it == less && lessOrGreater == greater && include == null){
                    include = true
                }
                if(it == greater && lessOrGreater == greater && include == null){
                    include = false
                }
                if(it == less && lessOrGreater == less && include == null){
                    include = false
                }
            }
            // All-equal or unparseable versions leave include null, which counts as within the
            // bound.
            return include?: true
        }?:return true
    }

    override fun include(): Boolean {
        // Each check is a lambda, so all() stops at the first false one and later checks, such as
        // the capabilities that use the Context, are not run. An empty devices or capabilities
        // list matches any device.
        val individualTargetingResponse = listOf<() -> Boolean>(
            { devices.isEmpty() || devices.contains(device) },
            { markets.include() },
            { includeVersion(this.requiredMinAppVersion, less) && includeVersion(this.requiredMaxAppVersion, greater) },
            { capabilities.isEmpty() || capabilities.all { it.canPerform(this.context) } },
            { platforms.included() }
        )

        return individualTargetingResponse.all { it() }
    }

    /**
     * Only keys present in input overwrite fields. markets is transformed from its current object,
     * while platforms is rebuilt from a new PlatformsImpl. Returns this so the call can be
     * chained.
     */
    override fun transform(input: Map<String, *>): SegmentsImpl {
        TransformUtil.transform({
            it["devices"]?.let {list -> devices = list as MutableList<String> }
            devices = emptyJsonArray(it["devices"], devices)

            it["markets"]?.let { rawMarkets -> markets = markets.transform(rawMarkets as Map<String, Any>) as Audience.Segments.Market }

            it["minAppVersion"]?.let { requiredMinAppVersion = it as String }

            it["maxAppVersion"]?.let { requiredMaxAppVersion = it as String }

            it["capabilities"]?.let { capabilities = CapabilityImpl.transformList(it as MutableList<Any>) }

            it["platforms"]?.let { platforms = PlatformsImpl().transform(it as Map<String, Any>) }

        }, input, javaClass.simpleName)
        return this
    }

    companion object {
        /**
         * Outcome codes for comparing one version part. less and greater also tell includeVersion
         * which bound it is checking.
         */
        var equal = 1
            private set

        var greater = 2
            private set

        var less = 3
            private set

    }
}
