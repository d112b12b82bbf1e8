/*
 * Jackson fills this promo header through the setter methods below, which take the raw JSON
 * strings. Header, subheader and body pass through Html.fromHtml before being stored. Setting
 * imageName also looks up drawable and color resources for known names. imageId and colorId have
 * no JSON mapping of their own and change only as a side effect of setImage.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.news.R
import com.alravik.android.news.entities.PromoHeader
import com.alravik.android.news.utils.Html

/**
 * Holder object for "promoHeader" + subHeading info. Header, subheader and body arrive as
 * HTML and are stored as formatted text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PromoHeaderImpl : PromoHeader {

    @JsonProperty("header")
    override var header: CharSequence? = null

    @JsonProperty("subheader")
    override var subheader: CharSequence? = null

    @JsonProperty("body")
    override var body: CharSequence? = null

    /**
     * Android resource ids; null until setImage recognises an image name.
     */
    override var imageId: Int? = null
    override var colorId: Int? = null

    @JsonProperty("imageName")
    override var imageName: String? = null

    @JsonProperty("header")
    fun setRawHeader(value: String) {
        header = Html.fromHtml(value, 63)
    }

    @JsonProperty("subheader")
    fun setRawSubHeader(value: String) {
        subheader = Html.fromHtml(value, 63)
    }

    @JsonProperty("body")
    fun setRawBody(value: String) {
        body = Html.fromHtml(value, 63)
    }

    @JsonProperty("imageName")
    fun setImage(value: String) {
        imageName = value
        // Only the exact value "devices" maps to resources; any other name leaves imageId and
        // colorId at their previous values, null on a fresh instance.
        if (imageName == "devices") {
            imageId = R.drawable.ic_subscription_devices
            colorId = R.color.subscription_devices
        }
    }
}
