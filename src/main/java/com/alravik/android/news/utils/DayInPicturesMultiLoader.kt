/*
 * Fetches several pieces of content by id in parallel through MultiLoader and keeps those that
 * turn out to be galleries, in id order. The builder reads the production flag once and copies the
 * ids, and the constructor adds one part per id. Each part writes into its own slot of a shared
 * array. load clears that array, runs the parts, and on success or failure alike hands the
 * listener whatever slots were filled.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent

/**
 * Loads the day-in-pictures galleries of a media front at once and hands them over in the order
 * of their ids; ids that did not load as galleries are left out (none loaded: null).
 */
class DayInPicturesMultiLoader private constructor(private val isProd: Boolean, private val ids: List<String>) : MultiLoader() {

    interface GalleriesLoaderListener {
        fun getGalleries(assetGalleries: List<AssetGallery>?)
    }

    class GalleryBuilder(context: Context?) {
        /**
         * A null context fails here with IllegalArgumentException, before any loader is built.
         */
        private val context: Context = requireNotNull(context) { "no context" }
        private var ids: List<String> = emptyList()

        /**
         * Copies the list, so later changes to the caller's list do not reach the loader.
         */
        fun withIds(ids: List<String>): GalleryBuilder = apply { this.ids = ArrayList(ids) }

        fun build(): DayInPicturesMultiLoader =
                DayInPicturesMultiLoader(ApiEnvironmentManager.isProduction(context), ids)
    }

    /**
     * One slot per id, indexed like ids; null means not loaded or not a gallery.
     */
    private val galleries = arrayOfNulls<AssetGallery>(ids.size)

    init {
        ids.forEachIndexed { index, id -> addPart(GalleryPart(index, id)) }
    }

    fun load(listener: GalleriesLoaderListener) {
        // Clears the slots of a previous load so its galleries are not reported again.
        galleries.fill(null)
        super.load(object : MultiLoaderListener {
            override fun onResponse(loader: MultiLoader) = listener.getGalleries(loaded())

            // A failed part still yields the galleries that did load: ids [a, b, c] with b failing
            // gives [A, C], reported once every part has answered.
            override fun onError(loader: MultiLoader, e: Exception) = listener.getGalleries(loaded())
        })
    }

    private fun loaded(): List<AssetGallery>? = galleries.filterNotNull().ifEmpty { null }

    private inner class GalleryPart(private val index: Int, private val id: String) : Part {
        override fun start(callback: PartCallback): CancelableRequest =
                loadContent(isProd, id, caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                        listener = object : ContentRetrievalListener<Content> {
                            override fun onResponse(data: Content?) {
                                // Content of another type counts as a success but leaves its slot
                                // null.
                                galleries[index] = data as? AssetGallery
                                callback.onSuccess()
                            }

                            override fun onError(e: Exception?) {
                                callback.onFailure(e)
                            }
                        })
    }
}
