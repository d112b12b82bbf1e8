/*
 * Maps a template type string to a Template.Attributes: "webview" builds a WebView with the given
 * context, "configurable" builds a ConfigurableViewImpl, and any other string throws
 * IllegalStateException.
 */
package com.alravik.android.news.impl.targeting

import android.content.Context

import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.templates.ConfigurableViewImpl
import com.alravik.android.news.impl.targeting.templates.WebView

class AttributesFactory {

  companion object {

    fun create(type: String, context: Context?): Template.Attributes {
      return when (type) {
        "webview" -> WebView(context)
        "configurable" -> ConfigurableViewImpl()
        else -> throw IllegalStateException("type: $type not supported")
      }
    }

  }

}
