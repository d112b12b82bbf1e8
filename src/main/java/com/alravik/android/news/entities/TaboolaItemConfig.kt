/*
 * Declares one grouping's settings as mutable properties: lists of front names, page names and
 * integer positions, plus string fields for its positioning and type.
 */
package com.alravik.android.news.entities

/**
 * One Taboola grouping: adCount units (with a header or not) at the given positions of the
 * fronts and pages listed; type "include" limits it to them.
 */
interface TaboolaItemConfig {
    var id: String
    var enabled: Boolean
    var includeHeader: Boolean
    var adCount: Int
    var fronts: List<String>
    var pages: List<String>
    var positions: List<Int>
    var positioning: String
    var type: String
}
