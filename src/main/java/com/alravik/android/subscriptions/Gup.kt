/*
 * Runs sign-in, account-creation and activation flows in a browser Custom Tab when one is
 * available, or through ActivityGup when none is. It also turns the tab's redirects into
 * GupListener events. initialize must run first: it sets the base URLs, builds URL suffixes that
 * carry the authenticated, success and cancel return addresses, and prepares the tab. A launch
 * stores the keys and the listener in the companion object. A redirect path passed later to
 * handleCustomTabsPath updates the keys and fetches the user, and the result returns through the
 * companion's own GupListener methods. All state sits in one companion object, so only one
 * listener is tracked at a time.
 */
package com.alravik.android.subscriptions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback
import com.alravik.android.content.gup.GupContent
import com.alravik.android.content.gup.entities.GupUser

/**
 * Fallback packages, tried in this order by getCustomTabsPackage when several Custom Tabs
 * providers exist and the default handler is not one of them.
 */
const val STABLE_PACKAGE = "com.android.chrome"
const val BETA_PACKAGE = "com.chrome.beta"
const val DEV_PACKAGE = "com.chrome.dev"
const val LOCAL_PACKAGE = "com.google.android.apps.chrome"

/**
 * These parameter names are shared by outgoing URLs (buildUrl, updateSubscription) and by incoming
 * redirect queries (handleDeepLinkPath).
 */
const val PARAM_KEY_GUP_LONG_LIVED_SESSION_KEY = "lls-key"
const val PARAM_KEY_GUP_SESSION_KEY = "session-key"
const val PARAM_KEY_GUP_ANONYMOUS_ID = "anonymous-id"
const val PARAM_KEY_GUP_CONTINUE_URL = "continue-url"

private const val GUP_USER_DATA_URL_SUFFIX = "user/"

/**
 * Return-address markers. handleCustomTabsPath looks for each one as a substring of the received
 * path.
 */
private const val TAB_SUCCESS_CALLBACK = "login-success/"
private const val TAB_CANCEL_CALLBACK = "login-cancel/"
private const val TAB_AUTHENTICATED_CALLBACK = "login-authenticated/"
/**
 * Searched in array order, so the first marker contained in a path decides the branch.
 */
private val TAB_MESSAGES = arrayOf(TAB_SUCCESS_CALLBACK, TAB_CANCEL_CALLBACK, TAB_AUTHENTICATED_CALLBACK)

class Gup {

    // Extending CustomTabsCallback lets the tab report navigation events here. Implementing
    // GupListener lets the companion pass itself as the sink of its own user request and forward
    // results to the stored listener.
    companion object : CustomTabsCallback(), GupListener {

        /**
         * Set by launchLogin and overwritten by an authenticated redirect. The success branch
         * reads them to fetch the user.
         */
        private var longLivedSessionKey: String? = null
        private var sessionKey: String? = null
        private var anonymousId: String? = null

        /**
         * Cleared after success, cancel or error, so later events for a finished flow are dropped.
         * onAuthenticated keeps it, because a user fetch follows.
         */
        private var listener: GupListener? = null

        /**
         * Assigned only in initialize. Reading either value earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var loginBaseUrl: String
        private lateinit var userBaseUrl: String
        /**
         * When null, every launch method hands the whole flow to ActivityGup.
         */
        private var tab: ChromeCustomTab? = null

        /**
         * Assigned only in the same branch that creates tab. They are read only through tab?.show,
         * so they are never read while unset.
         */
        private lateinit var loginUrlSuffix: String
        private lateinit var createAccountUrlSuffix: String
        private lateinit var activateUrlSuffix: String

        /**
         * True from a success redirect until onSuccess. While true, a TAB_HIDDEN event does not
         * report a cancel, so closing the tab during the user fetch is not treated as abandoning
         * the flow.
         */
        private var retrievingUser = false

        internal fun initialize(context: Context, loginBaseUrl: String, userBaseUrl: String, customScheme: String?,
                       llsKey: String?, session: String?, anonymousId: String?,
                       saveUser: (GupUser, String) -> Unit) {
            this.loginBaseUrl = loginBaseUrl
            this.userBaseUrl = userBaseUrl

            // Must follow the assignment of userBaseUrl, because buildUrl reads it. The response
            // goes to saveUser through GupUserHandler.
            requestUserData(llsKey, session, anonymousId, saveUser)

            // Without a custom scheme there is no return address for the tab, so tab is cleared
            // and launches use ActivityGup.
            if (customScheme != null) {
                val packageName =  getCustomTabsPackage(context)
                if (packageName != null) {
                    //<suffix>?authenticated-url=android-app://<package>/<scheme>/login-authenticated/&success-url=android-app://<package>/<scheme>/login-success/&cancel-url=android-app://<package>/<scheme>/login-cancel/
                    val nonSecureScheme = "android-app://" + context.applicationContext.packageName + "/" + customScheme + "/"
                    loginUrlSuffix = "authenticate/?authenticated-url=" + nonSecureScheme + TAB_AUTHENTICATED_CALLBACK +
                            "&success-url=" + nonSecureScheme + TAB_SUCCESS_CALLBACK + "&cancel-url=" + nonSecureScheme + TAB_CANCEL_CALLBACK

                    // Same return addresses as login, plus requested-state=create-account.
                    createAccountUrlSuffix = "authenticate/?requested-state=create-account&authenticated-url=" +
                            nonSecureScheme + TAB_AUTHENTICATED_CALLBACK + "&success-url=" + nonSecureScheme + TAB_SUCCESS_CALLBACK +
                            "&cancel-url=" + nonSecureScheme + TAB_CANCEL_CALLBACK

                    // Uses the account-lookup path instead of authenticate, with the same return
                    // addresses.
                    activateUrlSuffix = "account-lookup/?authenticated-url=" + nonSecureScheme + TAB_AUTHENTICATED_CALLBACK +
                            "&success-url=" + nonSecureScheme + TAB_SUCCESS_CALLBACK + "&cancel-url=" + nonSecureScheme + TAB_CANCEL_CALLBACK

                    // Passing the companion as callback routes the tab's navigation events to
                    // onNavigationEvent below.
                    tab = ChromeCustomTab(context, packageName, loginBaseUrl, this)
                    tab?.warmup()
                    tab?.mayLaunch()
                }
            } else {
                tab = null
            }
        }

        /**
         * Stores the keys and the listener before showing the tab, because redirect handling and
         * the forwarded events read them. Without a tab, ActivityGup receives the same arguments.
         */
        fun launchLogin(context: Context, longLivedSessionKey: String?, sessionKey: String?, anonymousId: String?,
                        gupListener: GupListener?, qsps: String? = null) {
            this.longLivedSessionKey = longLivedSessionKey
            this.sessionKey = sessionKey
            this.anonymousId = anonymousId
            this.listener = gupListener

            // The ?. call skips building the URL when tab is null. The URL is loginBaseUrl, then
            // the login suffix, then any non-null keys, then qsps.
            tab?.show(buildLoginUrl(loginUrlSuffix, longLivedSessionKey, sessionKey, anonymousId, qsps))

            if (tab == null) {
                ActivityGup.launchLogin(context, gupListener, longLivedSessionKey, sessionKey, anonymousId, qsps)
            }
        }

        /**
         * Passes only anonymousId in the URL. The stored session keys are not changed here.
         */
        fun launchCreateAccount(context: Context, gupListener: GupListener, anonymousId: String?, qsps: String? = null) {
            this.listener = gupListener
            tab?.show(buildLoginUrl(createAccountUrlSuffix, null, null, anonymousId, qsps))

            if (tab == null) {
                ActivityGup.launchCreateAccount(context, gupListener, anonymousId, qsps)
            }
        }

        fun launchActivateAccess(context: Context, gupListener: GupListener, anonymousId: String?, qsps: String? = null) {
            this.listener = gupListener
            tab?.show(buildLoginUrl(activateUrlSuffix, null, null, anonymousId, qsps))

            if (tab == null) {
                ActivityGup.launchActivate(context, gupListener, anonymousId, qsps)
            }
        }

        /**
         * Clears the listener and resets retrievingUser after forwarding, so the next TAB_HIDDEN
         * reports a cancel again.
         */
        override fun onSuccess(user: GupUser, jsonUser: String) {
            listener?.onSuccess(user, jsonUser)
            listener = null
            retrievingUser = false
        }

        /**
         * The listener is kept, because the user fetch that follows still has to end in onSuccess
         * or onError.
         */
        override fun onAuthenticated(llSessionKey: String?, sessionKey: String?) {
            listener?.onAuthenticated(llSessionKey, sessionKey)
        }

        override fun onCancel() {
            listener?.onCancel()
            listener = null
        }

        override fun onError(failOpen: Boolean, isNetworkError: Boolean) {
            listener?.onError(failOpen, isNetworkError)
            listener = null
        }


        /**
         * Takes a redirect path the app received. It puts every query parameter into a map,
         * accepting unregistered names and filtering values to URL-legal characters and spaces. It
         * then handles the first TAB_MESSAGES marker found in the path. Returns true when a marker
         * was found, or false so the caller can treat the path another way. Example: a path ending
         * login-authenticated/?lls-key=A gives the map {lls-key=A} and runs the authenticated
         * branch.
         */
        fun handleCustomTabsPath(path: String): Boolean {
            var returnParams: MutableMap<String, String>? = null
            val sanitizer = UrlQuerySanitizer()
            sanitizer.setAllowUnregisteredParamaters(true)
            sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getUrlAndSpaceLegal())
            sanitizer.parseUrl(path)

            val paramList = sanitizer.parameterList

            // If a name repeats, the last value wins, because later puts overwrite earlier ones.
            returnParams = HashMap<String, String>(paramList.size)
            for (param in paramList) {
                returnParams.put(param.mParameter, param.mValue)
            }
            val message = TAB_MESSAGES.find {
                message ->
                path.contains(message)
            }

            message?.let {
                handleDeepLinkPath(message, returnParams)
                return true
            }

            return false
        }

        /**
         * The authenticated branch replaces both stored keys with the redirect's values, even with
         * null, and then reuses the success branch. A redirect with neither key gives
         * onError(true, false). The success branch needs at least one stored key. It marks
         * retrievingUser, sends onAuthenticated, and requests the user with this companion as
         * listener.
         */
        private fun handleDeepLinkPath(url: String, returnParams: Map<String, String>?): Unit {
            when (url) {
                TAB_AUTHENTICATED_CALLBACK -> {
                    longLivedSessionKey = returnParams?.get(PARAM_KEY_GUP_LONG_LIVED_SESSION_KEY)
                    sessionKey = returnParams?.get(PARAM_KEY_GUP_SESSION_KEY)

                    if (longLivedSessionKey != null || sessionKey != null) {
                        handleDeepLinkPath(TAB_SUCCESS_CALLBACK, returnParams)
                    } else {
                        onError(true, false)
                    }
                }

                TAB_SUCCESS_CALLBACK -> {
                    //retrieve User from longLivedSession Key and SessionKey
                    if (longLivedSessionKey != null || sessionKey != null) {
                        retrievingUser = true
                        onAuthenticated(longLivedSessionKey, sessionKey)
                        // Passing this selects the GupListener overload, so GupUserListener calls
                        // back into onSuccess or onError above.
                        requestUserData(longLivedSessionKey, sessionKey, anonymousId, this)
                    } else {
                        onError(true, false)
                    }
                }

                TAB_CANCEL_CALLBACK -> {
                    onCancel()
                }
            }
        }

        /**
         * Every event is logged by name. A failed navigation becomes onError(false, true), and a
         * hidden tab becomes onCancel unless a user fetch is running. Other events are only
         * logged.
         */
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            super.onNavigationEvent(navigationEvent, extras)

            val eventString = when (navigationEvent) {
                NAVIGATION_STARTED -> "NAVIGATION_STARTED"
                NAVIGATION_FINISHED -> "NAVIGATION_FINISHED"
                NAVIGATION_FAILED -> "NAVIGATION_FAILED"
                NAVIGATION_ABORTED -> "NAVIGATION_ABORTED"
                TAB_SHOWN -> "TAB_SHOWN"
                TAB_HIDDEN -> "TAB_HIDDEN"
                else -> "other"
            }
            Log.w("CustomTabs", "onNavigationEvent: Code = $eventString")

            when (navigationEvent) {
                NAVIGATION_FAILED -> {
                    onError(false, true)
                }
                TAB_HIDDEN -> {
                    if (!retrievingUser) {
                        onCancel()
                    }
                }
            }
        }

        fun gupLogout() {
            GupContent.gupLogout2(userBaseUrl)
        }

        /**
         * Overload used by initialize. GupUserHandler hands the result to saveUser, and failures
         * are only logged.
         */
        fun requestUserData(longLivedSessionKey: String?, sessionKey: String?, anonymousId: String?,
                            saveUser: (GupUser, String) -> Unit) {
            val handler = GupUserHandler(saveUser)
            GupContent.requestUserDataRaw(buildUrl(userBaseUrl, GUP_USER_DATA_URL_SUFFIX, longLivedSessionKey, sessionKey, anonymousId), handler)
        }

        /**
         * Overload used by the login flow. GupUserListener turns the response into onSuccess or
         * onError on the given listener.
         */
        fun requestUserData(longLivedSessionKey: String?, sessionKey: String?, anonymousId: String?, listener: GupListener?) {
            val gupListener = GupUserListener(listener)
            GupContent.requestUserDataRaw(buildUrl(userBaseUrl, GUP_USER_DATA_URL_SUFFIX, longLivedSessionKey, sessionKey, anonymousId), gupListener)
        }

        fun buildLoginUrl(suffix: String, llSessionKey: String?, sessionKey: String?, anonymousId: String?, qsps: String? = null): String {
            return buildUrl(loginBaseUrl, suffix, llSessionKey, sessionKey, anonymousId, qsps)
        }

        /**
         * Base and suffix are joined as plain strings, so baseUrl needs its own trailing slash.
         * Uri.Builder appends each non-null key as an encoded query parameter. qsps is appended
         * raw after '&'. The login suffixes already contain a query, so the '&' joins qsps to it.
         * Example: suffix user/ with session key S gives baseUrl + user/?session-key=S.
         */
        fun buildUrl(baseUrl: String, suffix: String, llSessionKey: String?, sessionKey: String?, anonymousId: String? = null, qsps: String? = null): String {

            val baseUri = Uri.parse(baseUrl + suffix)
            val uriBuilder = baseUri.buildUpon()

            if (llSessionKey != null) {
                uriBuilder.appendQueryParameter(PARAM_KEY_GUP_LONG_LIVED_SESSION_KEY, llSessionKey)
            }
            if (sessionKey != null) {
                uriBuilder.appendQueryParameter(PARAM_KEY_GUP_SESSION_KEY, sessionKey)
            }
            if (anonymousId != null) {
                uriBuilder.appendQueryParameter(PARAM_KEY_GUP_ANONYMOUS_ID, anonymousId)
            }

            if (qsps != null) {
                return uriBuilder.build().toString() + "&" + qsps
            } else {
                return uriBuilder.build().toString()
            }
        }

        /**
         * Only the non-null keys go into the map. The order ID and receipt go in SubscriptionData,
         * and both are sent to GupContent against userBaseUrl.
         */
        fun updateSubscription(llSessionKey: String?, sessionKey: String?, orderId: String, receipt: String) {
            val map  = mutableMapOf<String, String>()

            if (llSessionKey != null) {
                map.put(PARAM_KEY_GUP_LONG_LIVED_SESSION_KEY, llSessionKey)
            }
            if (sessionKey != null) {
                map.put(PARAM_KEY_GUP_SESSION_KEY, sessionKey)
            }

            GupContent.updateSubscription(userBaseUrl, map, SubscriptionData(
                    SubscriptionRequestData(orderId, receipt)))

        }

        /**
         * Like the next method, it posts against userBaseUrl, so initialize must have run.
         */
        fun postSubscribeEvent(guid: String) {
            GupContent.postSubscribeEvent(userBaseUrl, guid)
        }

        fun postAccountCreatedEvent(guid: String) {
            GupContent.postAccountCreatedEvent(userBaseUrl, guid)
        }
    }
}

/**
 * Picks a browser package that supports Custom Tabs: the only one if there is a single one,
 * else the default view handler if it supports them, else a known Chrome build.
 */
fun getCustomTabsPackage(context: Context): String? {
    var packageNameToUse: String? = null
    val pm: PackageManager = context.packageManager
    // Resolving a generic web view intent finds both the default browser and every browser
    // candidate.
    val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
    val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
    var defaultViewHandlerPackageName: String? = null
    if (defaultViewHandlerInfo != null) {
        defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName
    }

    // Keeps only the browsers that also resolve the Custom Tabs service action, so each candidate
    // can host a tab.
    val resolvedActivityList: List<ResolveInfo> = pm.queryIntentActivities(activityIntent, 0)
    val packagesSupportingCustomTabs = ArrayList<String>()
    for (info in resolvedActivityList) {
        val serviceIntent = Intent()
        serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
        serviceIntent.setPackage(info.activityInfo.packageName)
        if (pm.resolveService(serviceIntent, 0) != null) {
            packagesSupportingCustomTabs.add(info.activityInfo.packageName)
        }
    }

    // Stays null when no browser supports Custom Tabs. It also stays null when several do but none
    // is the default handler or a listed fallback.
    if (packagesSupportingCustomTabs.isNotEmpty()) {
        if (packagesSupportingCustomTabs.size == 1) {
            packageNameToUse = packagesSupportingCustomTabs[0]
        } else if (!defaultViewHandlerPackageName.isNullOrBlank() && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            packageNameToUse = defaultViewHandlerPackageName
        } else if (packagesSupportingCustomTabs.contains(STABLE_PACKAGE)) {
            packageNameToUse = STABLE_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(BETA_PACKAGE)) {
            packageNameToUse = BETA_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(DEV_PACKAGE)) {
            packageNameToUse = DEV_PACKAGE
        } else if (packagesSupportingCustomTabs.contains(LOCAL_PACKAGE)) {
            packageNameToUse = LOCAL_PACKAGE
        }
    }
    return packageNameToUse
}
