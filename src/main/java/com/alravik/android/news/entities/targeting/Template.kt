/*
 * Defines the string keys and values used to read templates from maps, and the abilities a
 * template part offers. Each part builds itself from a map through Transformer, and configurable
 * views can also create and bind an Android View. Template maps hold TYPE and ATTRIBUTES.
 * Attributes maps hold keys such as HTML_URL or RATIO. ConfigurableView maps hold keys such as
 * SUBVIEWS and TAP_ACTION, plus value words such as CENTER or CONFIRM.
 */
package com.alravik.android.news.entities.targeting

import android.content.Context
import android.view.View

import com.alravik.android.content.PostProcessable
import com.alravik.android.content.Transformer

interface Template : Builder, Transformer<Map<String, *>, Template?>, PostProcessable {
    /**
     * The two names listed here for template kinds.
     */
    interface Types {
        companion object {
            const val WEBVIEW: String = "webview"
            const val CONFIGURABLE: String = "configurable"
        }
    }

    interface Attributes : Builder, Transformer<Map<String, Any>, Attributes?>, PostProcessable {

        companion object {
            const val HTML_URL: String = "htmlUrl"
            const val TAP_URL: String = "tapURL"
            const val TAP_DEEPLINK: String = "tapDeeplink"
            const val ASSETID: String = "assetID"
            const val RATIO: String = "ratio"
            const val HEIGHT: String = "height"
        }
    }

    /**
     * makeView creates the view from a Context; onBind takes a nullable View, so implementations
     * have to cope with null.
     */
    interface ConfigurableView : Attributes {
        fun onBind(itemView: View?)

        fun makeView(context: Context): View

        companion object {
            const val TYPE: String = "type"
            const val SUBVIEWS: String = "subviews"
            const val IMAGE: String = "image"
            const val IMAGE_URL: String = "imageURL"
            const val BUTTON: String = "button"
            const val TAP_ACTION: String = "tapAction"
            const val TEXT: String = "text"
            const val PLAIN: String = "plain"
            const val TITLE: String = "title"
            const val TAP_ANALYTICS: String = "tapAnalytics"
            const val ADDITIONAL_INFO: String = "additionalInfo"
            const val BACKGROUND_COLOR: String = "backgroundColor"
            const val ALIGNMENT: String = "alignment"
            const val CENTER: String = "center"
            const val LEFT: String = "left"
            const val RIGHT: String = "right"
            const val PADDING: String = "padding"
            const val ASPECT_RATIO: String = "aspectRatio"
            /**
             * Same "height" text as Attributes.HEIGHT, kept separately in this companion.
             */
            const val HEIGHT: String = "height"
            const val STYLE: String = "style"
            const val ACTION_TEXT: String = "actionText"
            const val REGULAR: String = "regular"
            const val CONFIRM: String = "confirm"
        }
    }

    companion object {
        const val TYPE: String = "type"
        const val ATTRIBUTES: String = "attributes"
    }
}
