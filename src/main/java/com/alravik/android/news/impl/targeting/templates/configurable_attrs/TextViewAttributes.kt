/*
 * Reads a text block's content, plus its optional style and alignment, from a key/value map.
 */
package com.alravik.android.news.impl.targeting.templates.configurable_attrs

import com.alravik.android.news.impl.targeting.TransformUtil

class TextViewAttributes : ConfigurableViewAttributes() {
    lateinit var text: String
    lateinit var style: String
    /**
     * style and alignment stay uninitialized when their keys are absent, and reading them then
     * throws.
     */
    lateinit var alignment: String

    override fun transform(input: Map<String, Any>): TextViewAttributes {
        TransformUtil.transform({ textViewMap ->
            this.text = textViewMap["text"] as String
            textViewMap["style"]?.let { this.style = it as String }
            textViewMap["alignment"]?.let { this.alignment = it as String }
        }, input, this::class.java.simpleName)
        return this
    }
}
