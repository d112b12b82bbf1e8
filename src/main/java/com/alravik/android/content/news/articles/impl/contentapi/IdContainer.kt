/*
 * Serializable Jackson record tying an id to optional overrides, a front headline and a promo
 * image, each null when absent.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.news.articles.entities.Image
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class IdContainer(
    var id: String? = null,

    var overrides: Overrides? = null,

    var frontHeadline: String? = null,

    var promoImageAsset: Image? = null
) : Serializable {
    companion object {
        /**
         * Kept at 1; Java serialization rejects streams written with a different value.
         */
        private const val serialVersionUID = 1L
    }
}
