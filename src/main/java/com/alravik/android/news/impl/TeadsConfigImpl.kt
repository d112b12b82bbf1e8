/*
 * Holds an on/off flag and an integer placement id for an ad configuration, exposed through
 * explicit getter and setter overrides. It is filled either by Jackson via the JsonProperty names
 * or by transform from a map. transform copies only non-null keys into this instance and returns
 * it, and it does not catch a wrong-typed value, so a ClassCastException reaches the caller.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.Transformer
import com.alravik.android.news.entities.TeadsConfig

class TeadsConfigImpl : TeadsConfig, Transformer<Map<String, *>, TeadsConfig> {
    @JsonProperty("isEnabled")
    private var isEnabled = false

    @JsonProperty("placementId")
    private var placementId = 0
    override fun isEnabled(): Boolean {
        return isEnabled
    }

    override fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
    }

    override fun getPlacementId(): Int {
        return placementId
    }

    override fun setPlacementId(placementId: Int) {
        this.placementId = placementId
    }

    override fun transform(input: Map<String, *>): TeadsConfig {
        if (input["isEnabled"] != null) {
            isEnabled = input["isEnabled"] as Boolean
        }

        if (input["placementId"] != null) {
            // The cast needs a boxed Integer; a Long or Double value throws.
            placementId = input["placementId"] as Int
        }

        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
