/*
 * Builds an ad placement config for fronts from a loosely typed map: a global enabled flag plus a
 * list of grouping entries, each read into an instance of the inner item class. In every entry a
 * missing key keeps the item default, and list-valued keys keep only elements of the expected
 * type. The whole body sits in a try, so any failure stops parsing and still returns this
 * instance.
 */
package com.alravik.android.news.impl

import com.alravik.android.content.Transformer
import com.alravik.android.news.entities.TaboolaFrontsConfig
import com.alravik.android.news.entities.TaboolaItemConfig

class TaboolaFrontsConfigImpl : TaboolaFrontsConfig, Transformer<Map<String, *>, TaboolaFrontsConfig> {
    override var enabled: Boolean = false
    override var groupings: List<TaboolaItemConfig> = emptyList()

    /**
     * Being inner, each item keeps a reference to the outer config and can only be created through
     * an outer instance.
     */
    open inner class TaboolaItemConfigImpl : TaboolaItemConfig {
        override var id: String = ""
        override var enabled: Boolean = false
        override var includeHeader: Boolean = true
        // Defaults used when a grouping omits a key: 4 ads, header shown, type "include".
        override var adCount: Int = 4
        override var fronts: List<String> = emptyList()
        override var pages: List<String> = emptyList()
        override var positions: List<Int> = emptyList()
        override var positioning: String = ""
        override var type: String = "include"
    }

    override fun transform(input: Map<String, *>): TaboolaFrontsConfig {
        try {
            if (input["enabled"] != null) {
                enabled = input["enabled"] as Boolean
            }
            if (input["groupings"] != null) {
                // Items gather in tmp and replace groupings only after the loop ends, so a failure
                // partway through leaves the earlier groupings list in place, while enabled may
                // already be updated.
                val tmp = ArrayList<TaboolaItemConfig>()
                // The cast to a list of maps is unchecked; an element that is not a map only fails
                // once it is read, which throws ClassCastException.
                for (r in input["groupings"] as List<Map<String, *>>) {
                    val item = TaboolaItemConfigImpl()
                    if (null != r["id"]) {
                        item.id = r["id"] as String
                    }
                    if (null != r["type"]) {
                        item.type = r["type"] as String
                    }
                    if (null != r["enabled"]) {
                        item.enabled = r["enabled"] as Boolean
                    }
                    // The is-check skips a non-list value, keeping the empty default, and
                    // filterIsInstance drops non-String elements, so ["home", 3] becomes ["home"].
                    if (null != r["fronts"] && r["fronts"] is List<*>) {
                        item.fronts = (r["fronts"] as List<*>?)?.filterIsInstance<String>().orEmpty()
                    }
                    if (null != r["pages"] && r["pages"] is List<*>) {
                        item.pages = (r["pages"] as List<*>?)?.filterIsInstance<String>().orEmpty()
                    }
                    if (null != r["positions"] && r["positions"] is List<*>) {
                        // Only boxed Integer elements survive, so [1, 2.0, "3"] becomes [1].
                        item.positions = (r["positions"] as List<*>?)?.filterIsInstance<Int>().orEmpty()
                    }
                    // These keys are snake_case (ad_count, include_header) and differ from the
                    // property names.
                    if (null != r["ad_count"]) {
                        item.adCount = r["ad_count"] as Int
                    }
                    if (null != r["include_header"]) {
                        item.includeHeader = r["include_header"] as Boolean
                    }
                    if (null != r["positioning"]) {
                        item.positioning = r["positioning"] as String
                    }
                    tmp.add(item)
                }
                groupings = tmp
            }
        } catch (e: ClassCastException) {
            // malformed config: keep whatever was parsed so far
        } catch (t: Throwable) {
            // any other failure is ignored the same way
        }
        // Reached both after success and after a caught failure, so callers cannot tell a partial
        // parse from a full one.
        return this
    }
}
