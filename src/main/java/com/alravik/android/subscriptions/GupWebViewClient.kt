/*
 * Links a WebView to the user service's login flow. The base client, given GUP_MESSAGES, parses
 * app URLs and passes them to GupMessageHandler. On the authenticated callback the handler stores
 * the session keys, reports them, and then asks Gup for the user once. A cancel callback goes
 * straight to the listener, and page load errors become listener errors.
 */
package com.alravik.android.subscriptions

import android.webkit.WebView

/**
 * Catches the app://login-authenticated|success|cancel/ callbacks of the GUP pages shown in
 * ActivityGup's WebView and reports them to the listener, like Gup does for Custom Tabs.
 */
class GupWebViewClient(webView: WebView, anonymousId: String?, listener: GupListener)
    : AppWebViewClient(GupMessageHandler(anonymousId, listener), GUP_MESSAGES)

private class GupMessageHandler(private val anonymousId: String?, private val listener: GupListener)
    : AppWebViewClient.AppWebViewClientListener {

    private var longLivedSessionKey: String? = null
    private var sessionKey: String? = null
    /**
     * Set once the user request has gone out, so a success callback after the authenticated one
     * does not report or request a second time.
     */
    private var requested = false

    override fun onError(errorCode: Int, message: String, failingUrl: String) {
        listener.onError(false, true)
    }

    override fun onHandleAppUrl(url: String, returnParams: Map<String, String>) {
        when {
            // Keys missing from returnParams are stored as null, so this callback can end in the
            // no-keys error path.
            url.contains("login-authenticated/") -> {
                longLivedSessionKey = returnParams[PARAM_KEY_GUP_LONG_LIVED_SESSION_KEY]
                sessionKey = returnParams[PARAM_KEY_GUP_SESSION_KEY]
                authenticated()
            }
            // Uses whatever keys an earlier authenticated callback stored; if that callback never
            // came, both keys are null and the listener gets an error.
            url.contains("login-success/") -> authenticated()
            url.contains("login-cancel/") -> listener.onCancel()
        }
    }

    // retrieve the user with the session keys, or fail open when the service gave none
    private fun authenticated() {
        // Once requested is true, later callbacks on this handler do nothing, even if they carry
        // new keys.
        if (requested) return
        if (longLivedSessionKey != null || sessionKey != null) {
            requested = true
            listener.onAuthenticated(longLivedSessionKey, sessionKey)
            Gup.requestUserData(longLivedSessionKey, sessionKey, anonymousId, listener)
        } else {
            listener.onError(true, false)
        }
    }
}
