package com.alravik.android.subscriptions

import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.webkit.WebView
import android.webkit.WebViewClient

open class AppWebViewClient(private val listener: AppWebViewClientListener?, private val appMessages: Array<out String>, val allowMailTo: Boolean = false) : WebViewClient() {
    interface AppWebViewClientListener {
        fun onError(errorCode: Int, message: String, failingUrl: String)
        fun onHandleAppUrl(url: String, returnParams: Map<String, String>)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        this.listener?.onError(errorCode, description, failingUrl)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true in both branches keeps the WebView from loading a mailto link, so with
        // allowMailTo false the link does nothing.
        if (MailTo.isMailTo(url)) {
            if (allowMailTo) {
                view.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            }
            return true
        }
        // app:// links carry a message for the app plus its query parameters
        if (url.contains("app://")) {
            val sanitizer = UrlQuerySanitizer()
            sanitizer.setAllowUnregisteredParamaters(true)
            sanitizer.unregisteredParameterValueSanitizer = UrlQuerySanitizer.getUrlAndSpaceLegal()
            sanitizer.parseUrl(url)

            val params = sanitizer.parameterList
            // A parameter name that appears twice keeps only its last value.
            val aMap = HashMap<String, String>(params.size)
            for (parameter in params) {
                aMap[parameter.mParameter] = parameter.mValue
            }

            // Matching is by substring anywhere in the URL, and the first match in array order
            // wins. If nothing matches, the URL is still consumed but the listener is not called.
            val actionTaken = appMessages.firstOrNull {
                url.contains(it)
            }
            actionTaken?.let {
                this.listener?.onHandleAppUrl(actionTaken, aMap)
            }
            return true
        }

        // True for tel: stops the WebView loading it; false lets any other URL load.
        val telContains = url.contains("tel:")
        return telContains
    }

}
