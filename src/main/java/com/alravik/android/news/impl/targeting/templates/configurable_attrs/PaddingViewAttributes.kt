/*
 * Reads a padding height from a key/value map, using the shared height parser.
 */
package com.alravik.android.news.impl.targeting.templates.configurable_attrs

import com.alravik.android.news.impl.targeting.TransformUtil

class PaddingViewAttributes : ConfigurableViewAttributes() {
    /**
     * Stays 0 when "height" is absent. The value must be a String, so "8.5" gives 8.
     */
    var height: Int = 0
    override fun transform(input: Map<String, Any>): PaddingViewAttributes {
        TransformUtil.transform({ paddingViewMap ->
            paddingViewMap["height"]?.let { height = heightParser(it as String) }
        }, input, this::class.java.simpleName)
        return this
    }
}
