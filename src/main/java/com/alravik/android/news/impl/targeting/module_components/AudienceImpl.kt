package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * The audience component used to determine if the ad should include specific audience segments.
 */
class AudienceImpl : Audience {
    /**
     * With no segments, include() falls back to true, so an audience without segments never
     * excludes an ad.
     */
    var segments: Audience.Segments? = null

    // region Qualifiable Implementation
    override fun include(): Boolean =
        segments?.include() ?: true
    // endregion

    // region transformable impl
    override fun transform(input: Map<String, Any>?): AudienceImpl = this.apply {
        // The segments map is cast unchecked; a value of another type fails inside the transform
        // block.
        TransformUtil.transform({ data ->
            data["segments"]?.let { segments = SegmentsImpl().transform(it as Map<String, Any>) }
        }, input, this::class.java.simpleName)
    }
    // endregion

}
