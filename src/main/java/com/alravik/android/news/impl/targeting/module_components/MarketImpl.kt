/*
 * Decides whether the fixed market value passes an include or exclude list read from a map.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.impl.targeting.TransformUtil

class MarketImpl : Audience.Segments.Market {
    var list: List<String> = ArrayList()
    var type: String = "include"
    var market: String = "austin_tx"

    override fun include(): Boolean {
        // Example: list ["austin_tx"] passes under "include" and is rejected under "exclude"; an
        // empty include list lets every market through, and any type other than these two throws.
        when (type) {
            "exclude" -> return !list.contains(market)
            "include" -> return list.isEmpty() || list.contains(market)
            else -> throw IllegalStateException("wrong type:[ $type ]")
        }
    }

    override fun transform(input: Map<String, Any>?): Audience.Segments.Market {

        TransformUtil.transform({
            if (it["list"] != null) {
                list = it.get("list") as List<String>
            }
            list = emptyJsonArray(it["list"], list as MutableList<String>)
            if (it["type"] != null) {
                type = it["type"] as String
            }
        }, input, this.javaClass.simpleName)

        return this
    }

}
