/*
 * Keeps a Custom Tabs connection to Chrome, binding it as soon as the object is built. Calls to
 * warmup and mayLaunch made before the service connects only set flags, and
 * onCustomTabsServiceConnected replays them. One session is created lazily from the connected
 * client and shared by mayLaunch and show. The owner calls unbindCustomTabsService to release the
 * binding; since binding happens only in init, the instance cannot reconnect afterwards.
 */
package com.alravik.android.subscriptions

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class ChromeCustomTab(private val context: Context, private val packageName: String, private val warmupUrl: String, private val callback: CustomTabsCallback) {
    /**
     * Null until the service connects and again after a disconnect or unbind, which is what makes
     * requests wait.
     */
    private var client: CustomTabsClient? = null
    private var customTabsSession: CustomTabsSession? = null
    private var connection: CustomTabsServiceConnection? = null
    /**
     * Pending-request flags, cleared once the request has actually reached the service.
     */
    private var warmupWhenReady = false
    private var mayLaunchWhenReady = false

    init {
        bindCustomTabsService()
    }

    fun warmup() {
        // The flag is set first so a call made before connection is remembered, then cleared if a
        // client already exists.
        warmupWhenReady = true
        client?.let {
            warmupWhenReady = false
            it.warmup(0L)
        }
    }

    fun mayLaunch() {
        // Fetched before the check because getSession returns null while no client exists.
        val session = this.getSession()
        mayLaunchWhenReady = true
        if (client != null && session != null) {
            session.mayLaunchUrl(Uri.parse(warmupUrl), null, null)
            mayLaunchWhenReady = false
        }
    }

    fun show(url: String) {
        // The session may still be null here if the service has not connected yet.
        val intentBuilder = CustomTabsIntent.Builder(this.getSession())
        val customIntent = intentBuilder.enableUrlBarHiding().setShowTitle(true)
                .build()

        customIntent.intent.putExtra(Intent.EXTRA_REFERRER, (Uri.parse("android-app:" + "//" + context.packageName)))
        // Sends the tab to the given browser package, which may differ from the Chrome package
        // used for binding.
        customIntent.intent.`package` = packageName
        // Needed when context is not an activity.
        customIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        customIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_HISTORY)

        customIntent.launchUrl(context, Uri.parse(url))
    }

    private fun getSession(): CustomTabsSession? {
        // Cached so every caller shares one session; unbinding resets it to null.
        if (customTabsSession == null) {
            customTabsSession = client?.newSession(callback)
        }
        return customTabsSession
    }

    private fun bindCustomTabsService() {
        if (client != null) {
            return
        }

        connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, customTabsClient: CustomTabsClient) {
                client = customTabsClient
                if (warmupWhenReady) {
                    warmup()
                }

                if (mayLaunchWhenReady) {
                    mayLaunch()
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                client = null
            }
        }

        // On failure the connection is dropped so unbindCustomTabsService does not try to unbind a
        // service that was never bound.
        val result = CustomTabsClient.bindCustomTabsService(context, CUSTOM_TAB_PACKAGE_NAME, connection!!)
        if (!result) {
            connection = null
        }

    }

    fun unbindCustomTabsService() {
        connection?.let {
            context.unbindService(it)
            client = null
            customTabsSession = null
        }
    }

    companion object {
        const val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
    }
}
