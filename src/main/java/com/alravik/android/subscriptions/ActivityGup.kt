/*
 * Runs a web-based login, create-account or activate-access flow inside a WebView and relays the
 * outcome to a caller-supplied listener. A companion launch method stores the listener in a static
 * field and starts the activity with intent extras. onCreate reads those extras, picks the URL
 * suffix by operation, and loads the built URL with JavaScript enabled. GupWebViewClient receives
 * this activity as its callback target, and the GupListener callbacks forward to the stored
 * listener. Every callback except onAuthenticated ends the activity, either directly or after an
 * error dialog is dismissed.
 */
package com.alravik.android.subscriptions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.gup.entities.GupUser

private const val LLS_KEY = "llsKey"
private const val SESSION_KEY = "sessionKey"
private const val ANONYMOUS_ID = "anonymousId"
private const val OPERATION = "operation"
private const val LOGIN = "login"
private const val CREATE_ACCOUNT = "createAccount"
private const val ACTIVATE = "activateAccess"
private const val QSPS = "qsps"
private const val DIALOG_TAG = "ActivitySam.ErrorDialog"
private const val GUP_SUCCESS_CALLBACK = "app://login-success/"
private const val GUP_CANCEL_CALLBACK = "app://login-cancel/"
private const val GUP_AUTHENTICATED_CALLBACK = "app://login-authenticated/"

// append this to the login URL in order to display the create-account UI
private const val GUP_CREATE_ACCOUNT_URL_SUFFIX = "authenticate/?requested-state=create-account&authenticated-url="+
        GUP_AUTHENTICATED_CALLBACK +
        "&success-url=" + GUP_SUCCESS_CALLBACK +
        "&cancel-url=" + GUP_CANCEL_CALLBACK

// append this to the login URL in order to display the activate-account UI
private const val GUP_ACTIVATE_ACCESS_URL_SUFFIX = "account-lookup/?authenticated-url=" +
        GUP_AUTHENTICATED_CALLBACK +
        "&success-url=" + GUP_SUCCESS_CALLBACK +
        "&cancel-url=" + GUP_CANCEL_CALLBACK

// append this to the login URL in order to display the normal login UI
private const val GUP_LOGIN_URL_SUFFIX = "authenticate/?authenticated-url=" +
        GUP_AUTHENTICATED_CALLBACK +
        "&success-url=" + GUP_SUCCESS_CALLBACK +
        "&cancel-url=" + GUP_CANCEL_CALLBACK


/**
 * Collects the three callback URLs that the suffixes above pass as authenticated-url, success-url
 * and cancel-url.
 */
internal val GUP_MESSAGES = arrayOf(GUP_SUCCESS_CALLBACK, GUP_CANCEL_CALLBACK, GUP_AUTHENTICATED_CALLBACK)

class ActivityGup : AppCompatActivity(), FragmentDialogError.Listener, GupListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        // Missing extras come back as null, so any key the launcher did not pass stays null here.
        longLivedSessionKey = intent?.getStringExtra(LLS_KEY)
        sessionKey = intent?.getStringExtra(SESSION_KEY)
        anonymousId = intent?.getStringExtra(ANONYMOUS_ID)

        val loginWebView = findViewById<WebView>(R.id.login_webview)
        // The client takes the anonymous id read just above and this activity as its callback
        // target, so it must be built after these fields are set.
        loginWebView.webViewClient = GupWebViewClient(loginWebView, anonymousId, this)
        val webSettings = loginWebView.settings
        webSettings.javaScriptEnabled = true
        // Only login passes the session keys to the URL builder; create-account and activate pass
        // null for both. An absent or unrecognised operation falls through to login.
        when (intent?.getStringExtra(OPERATION)) {
            CREATE_ACCOUNT -> {
                val anonymousId = intent?.getStringExtra(ANONYMOUS_ID)
                loginWebView.loadUrl(Gup.buildLoginUrl(GUP_CREATE_ACCOUNT_URL_SUFFIX,null,null, anonymousId, intent?.getStringExtra(QSPS)))
            }
            ACTIVATE -> {
                val anonymousId = intent?.getStringExtra(ANONYMOUS_ID)
                loginWebView.loadUrl(Gup.buildLoginUrl(GUP_ACTIVATE_ACCESS_URL_SUFFIX,null,null, anonymousId, intent?.getStringExtra(QSPS)))
            }
            else -> {
                // kick off a login operation as the default
                val anonymousId = intent?.getStringExtra(ANONYMOUS_ID)
                loginWebView.loadUrl(Gup.buildLoginUrl(GUP_LOGIN_URL_SUFFIX, longLivedSessionKey, sessionKey, anonymousId,intent?.getStringExtra(QSPS)))
            }
        }
    }

    // GUP listener callbacks

    override fun onSuccess(user: GupUser, jsonUser: String) {
        // The listener hears of success before finish clears the static reference.
        listener?.onSuccess(user, jsonUser)
        finish()
    }
    // Unlike the other outcomes, this does not finish the activity.
    override fun onAuthenticated(llSessionKey: String?, sessionKey: String?) {
        listener?.onAuthenticated(llSessionKey, sessionKey)
    }
    override fun onCancel() {
        listener?.onCancel()
        finish()
    }
    override fun onError(failOpen: Boolean, isNetworkError: Boolean) {
        listener?.onError(failOpen, isNetworkError)
        // failOpen takes precedence: with failOpen and isNetworkError both true, the fail-open
        // message is chosen.
        val errorId = when {
            failOpen -> R.string.error_message_fail_open
            isNetworkError -> R.string.error_message_no_network
            else -> R.string.error_message_unknown_error
        }
        // The activity stays open until the dialog reports onDismiss, which finishes it.
        FragmentDialogError.newInstance(errorId)
            .show(supportFragmentManager, DIALOG_TAG)
    }

    // FragmentDialogError.Listener callback

    override fun onDismiss() {
        finish()
    }

    // Activity lifecycle override

    override fun finish() {
        // we only strong-ref the listener as long as we're active
        listener = null
        // With the field cleared, callbacks arriving after finish reach no listener.
        super.finish()
    }

    // member fields

    var longLivedSessionKey: String? = null
    var sessionKey: String? = null
    var anonymousId: String? = null

    // statics

    companion object {

        /**
         * Static and shared across instances: each launch overwrites it, so starting a second flow
         * before the first finishes sends the first flow's callbacks to the new listener. Any
         * finish clears it for both.
         */
        var listener: GupListener? = null

        @JvmStatic
        @JvmOverloads
        fun launchLogin(
            context: Context, gupListener: GupListener?,
            llsKey: String?, sessionKey: String?, anonymousId: String?,
            trackingQsps: String? = null
        ) {
            // Set before startActivity so the listener is in place when onCreate runs.
            listener = gupListener
            context.startActivity(Intent(context, ActivityGup::class.java)
                .putExtra(OPERATION, LOGIN).apply {
                    // Null arguments are left out of the intent rather than stored as null extras.
                    trackingQsps?.let { putExtra(QSPS, trackingQsps) }
                    llsKey?.let { putExtra(LLS_KEY, llsKey) }
                    sessionKey?.let { putExtra(SESSION_KEY, sessionKey) }
                    anonymousId?.let { putExtra(ANONYMOUS_ID, anonymousId) }
                })
        }

        @JvmStatic
        @JvmOverloads
        fun launchCreateAccount(
            context: Context, gupListener: GupListener?,
            anonymousId: String?,
            trackingQsps: String? = null
        ) {
            listener = gupListener
            context.startActivity(Intent(context, ActivityGup::class.java)
                .putExtra(OPERATION, CREATE_ACCOUNT)
                .apply {
                    // Session keys are not forwarded for this operation.
                    anonymousId?.let { putExtra(ANONYMOUS_ID, anonymousId) }
                    trackingQsps?.let { putExtra(QSPS, trackingQsps) }
                })
        }

        @JvmStatic
        @JvmOverloads
        fun launchActivate(
            context: Context, gupListener: GupListener?,
            anonymousId: String?,
            trackingQsps: String? = null
        ) {
            listener = gupListener
            context.startActivity(Intent(context, ActivityGup::class.java)
                .putExtra(OPERATION, ACTIVATE)
                .apply {
                    anonymousId?.let { putExtra(ANONYMOUS_ID, anonymousId) }
                    trackingQsps?.let { putExtra(QSPS, trackingQsps) }
                })
        }
    }
}
