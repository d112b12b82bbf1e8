/*
 * Holds an analytics type and value filled from a string-keyed map by transform, which mutates and
 * returns this same instance.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Analytics
import com.alravik.android.news.impl.targeting.TransformUtil

class AnalyticsImpl: Analytics {
    var type: String? = null
    var value: String? = null

    // region transformable impl
    override fun transform(input: Map<String, Any>?): Analytics = this.apply {
        // Absent keys leave a field unchanged, and a value that is not a String fails the cast.
        TransformUtil.transform({ data ->
            data["type"]?.let { type = it as String }
            data["value"]?.let { value = it as String }
        }, input, this::class.java.simpleName)
    }
    // endregion
}
