package com.alravik.android.news.entities.targeting

import com.alravik.android.content.Transformer
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * Specifies relative position of the module.
 */
interface Position : Transformer<Map<String, Any>?, Position> {

    /**
     * Tests if request originated from the specified front position prior to showing the module.
     *
     * @param navModule the navigation module
     *
     * @return True if request originated from the specified front.
     */
    fun matches(navModule: NavModule): Boolean

    /**
     * Returns position of module in the list being dished out.
     *
     * @return the position of the module
     */
    fun arrangeIn(listItems: List<NewsListViewModel.NewsListItem>): Int


    /**
     * Words used in position expressions, which are joined with DELIMITER, such as "after.ad" or
     * "top".
     */
    interface Language {
        companion object {
            const val AFTER = "after"
            const val INLINE = "inline"
            const val BOTTOM = "bottom"
            const val BEFORE = "before"
            const val TOP = "top"
            const val ASSET = "asset"
            const val AD = "ad"
            /**
             * Splits a position expression into its parts.
             */
            const val DELIMITER = "."
        }
    }

    companion object {
        /**
         * Map keys read from a position entry.
         */
        const val POSITION = "position"
        const val FRONT_TAG = "frontTag"
        const val TYPE = "type"
    }
}
