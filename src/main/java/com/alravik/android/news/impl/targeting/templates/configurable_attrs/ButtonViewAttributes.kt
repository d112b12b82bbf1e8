/*
 * Reads a button's text and optional style from a key/value map.
 */
package com.alravik.android.news.impl.targeting.templates.configurable_attrs

import com.alravik.android.news.impl.targeting.TransformUtil

class ButtonViewAttributes : ConfigurableViewAttributes() {
    lateinit var style: String
    /**
     * Required: if "text" is missing, casting null to String throws.
     */
    lateinit var text: String
    override fun transform(input: Map<String, Any>): ButtonViewAttributes {
        TransformUtil.transform({ buttonViewMap ->
            this.text = buttonViewMap["text"] as String
            // Left uninitialized when absent, so reading style then throws.
            buttonViewMap["style"]?.let { style = it as String }
        }, input, this::class.java.simpleName)
        return this
    }
}
