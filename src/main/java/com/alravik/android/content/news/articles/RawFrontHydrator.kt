package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.impl.contentapi.RawFrontWrapper

object RawFrontHydrator : (Map<*, *>) -> List<String> {
    /**
     * Maps a raw front response to the asset ids it lists.
     */
    override fun invoke(data: Map<*, *>) = RawFrontWrapper(data).extractAssetIds()
}
