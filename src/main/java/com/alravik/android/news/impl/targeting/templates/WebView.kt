/*
 * Reads a web view targeting template from a key/value map, resolves "{key}" placeholders in its
 * tap URL from the app configuration's template values, and turns the result into a news list
 * item. transform fills the fields, postProcess rewrites url from originalUrl, and build reads the
 * final url, so calls must come in that order. postProcess's result tells whether the template is
 * usable.
 */
package com.alravik.android.news.impl.targeting.templates

import android.content.Context

import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.ui.view.model.NewsListViewModel

class WebView(val context: Context?) : Template.Attributes {
    /**
     * build multiplies this by ratio to get the item height; for example, 300.0 × 0.5 gives 150.
     */
    var height = 0.0

    var assetID = ""

    var ratio = 1.0

    var url = ""

    var tapDeeplink = ""

    /**
     * Keeps the raw tapURL so postProcess always substitutes from the unresolved text, even if it
     * is called more than once.
     */
    var originalUrl = ""

    var htmlUrl = ""

    override fun transform(input: Map<String, Any>): Template.Attributes {
        TransformUtil.transform({ webViewMap ->

            webViewMap["height"]?.let { height = tryConvertNumber(it) }
            webViewMap["assetID"]?.let { assetID = it as String }
            webViewMap["tapURL"]?.let { url = it as String }
            webViewMap["htmlUrl"]?.let { htmlUrl = it as String }
            webViewMap["tapDeeplink"]?.let { tapDeeplink = it as String }
            webViewMap["ratio"]?.let { ratio = tryConvertNumber(it) }
            // Runs after the map is read, so if tapURL is absent it copies url's current value,
            // which starts as "".
            originalUrl = url

        }, input, this::class.java.simpleName)
        return this
    }

    override fun postProcess(): Boolean {
        return try {
            // Returns false if getAppConfig throws IllegalStateException. With no context, url
            // stays unresolved, and the check below fails only when originalUrl still holds a
            // brace pair such as "{region}".
            context?.let {
                val targetingTemplates = ApplicationConfiguration.getAppConfig(it).targetingTemplates
                url = replaceUrl(originalUrl, targetingTemplates)
            }
            // Without a context the template placeholders cannot be resolved
            return !(context == null && Regex("\\{.*?\\}").containsMatchIn(originalUrl))
        } catch (ex: IllegalStateException) {
            false
        }
    }

    override fun build(): NewsListViewModel.NewsListItem {
        // A non-empty tapDeeplink wins over the resolved url.
        val finalUrl = if(tapDeeplink.isNotEmpty()) "newsapp://*.news.example/$tapDeeplink" else url
        // toInt truncates toward zero, so 100.0 × 1.5 gives 150 and 99.9 gives 99.
        return SectionNewsListViewModel.NewsListOembedItem(23, assetID, finalUrl, (height * ratio).toInt(), htmlUrl)
    }

    /**
     * Accepts a Double or an Int. Any other type makes the Int cast throw ClassCastException.
     */
    private fun tryConvertNumber(number: Any): Double {
        return try {
            number as Double
        } catch (e: Exception) {
            (number as Int).toDouble()
        }
    }

    // Replaces every "{key}" placeholder in the url with its template value
    fun replaceUrl(url : String, templateMap: Map<String, String>): String {
        var result = url
        // Keys are tried in map order, so a value that itself contains "{otherKey}" is replaced
        // only if that key comes later.
        for ((k, v) in templateMap) {
            if (result.contains("{$k}")) {
                result = result.replace("{$k}", v)
            }
        }
        return result
    }
}
