/*
 * Reads an image's URL and optional aspect ratio from a key/value map.
 */
package com.alravik.android.news.impl.targeting.templates.configurable_attrs

import com.alravik.android.news.impl.targeting.TransformUtil

class ImageViewAttributes: ConfigurableViewAttributes() {
    lateinit var imageURL: String
    /**
     * Stays uninitialized when "aspectRatio" is absent, and reading it then throws.
     */
    lateinit var aspectRatio: String

    override fun transform(input: Map<String, Any>): ImageViewAttributes {
        TransformUtil.transform({ imageViewMap ->
            this.imageURL = imageViewMap["imageURL"] as String
            imageViewMap["aspectRatio"]?.let { this.aspectRatio = it as String }
        }, input, this::class.java.simpleName)
        return this
    }
}
