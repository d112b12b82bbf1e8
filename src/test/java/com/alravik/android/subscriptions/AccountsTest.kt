/*
 * Drives the app through FromStart from its main screen to the settings' Account screen, with a
 * server started for each test by the rule. Sign-in goes through the login web view in
 * ActivityGup. Cancelling is done by handing the page's cancel URL to the web view's client.
 * Subscribing goes through ActivitySubscriptionSelection and the BillingClient's test purchases.
 * Results are read from SubscriptionManager, the settings titles and the front's newsletter
 * module.
 */
package com.alravik.android.subscriptions

import android.net.Uri
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.newsletter.NewsLetterModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.activity.ActivitySubscriptionSelection
import com.alravik.android.news.ui.fragment.SettingsTab
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signing in and subscribing from the settings' account screen, with the stand-ins of the user service and the store. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * As a JUnit rule it wraps each test, so each one gets its own started server.
     */
    @get:Rule val started = FromStart.StartedServer()

    /**
     * Every test starts from a fresh main screen with the Account entry already clicked.
     */
    private fun accountScreen() = SettingsTab(FromStart.mainScreen().get()).also { it.click("Account") }

    /** The sign-in page the app opened, in its web view. */
    private fun signInPage(settings: SettingsTab): WebView {
        settings.click("Sign in")
        // Clicking "Sign in" starts ActivityGup. The started intent is reused to build it, so the
        // activity gets the same extras.
        val gup = Robolectric.buildActivity(ActivityGup::class.java, FromStart.nextStarted()).setup().get()
        return gup.findViewById(R.id.login_webview)
    }

    /** What the page's browser does next: the address the page sends it to is handed to the web view's client. */
    private fun follow(page: WebView, url: String) {
        // A true return means the client handled the URL itself rather than letting the web view
        // load it, and the test fails otherwise.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, url))
    }

    /** The e-mail the newsletter sign-up on the top-stories front offers, the app started again. */
    private fun newsletterEmail(): String {
        val list = FromStart.mainScreen().get().findViewById<RecyclerView>(com.alravik.android.news.R.id.list)
        // at stays -1 until the adapter's model holds a newsletter item, and then holds that
        // item's position.
        var at = -1
        // Polls for up to 30 s, since the front's list is filled asynchronously.
        assertTrue(FromStart.idleUntil(30_000) {
            at = (list.adapter as? SectionNewsListAdapter)?.model?.newsListItems?.indexOfFirst { it is NewsListViewModel.NewsListNewsLetterItem } ?: -1
            at >= 0
        })
        // The layout manager only has views for bound positions, so the list is scrolled there and
        // the test waits until the view at that position is a NewsLetterModule.
        list.scrollToPosition(at)
        assertTrue(FromStart.idleUntil { list.layoutManager!!.findViewByPosition(at) is NewsLetterModule })
        return list.layoutManager!!.findViewByPosition(at)!!.findViewById<EditText>(com.alravik.android.news.R.id.newsletter_email).text.toString()
    }

    @Test
    fun signingInShowsTheReaderSignedInWithTheAccountsNameAndSigningOutClearsIt() {
        val settings = accountScreen()
        val page = signInPage(settings)
        FromStart.signIn(page, "reader@example.com", "reader-pass")

        // The test waits for the signed-in user, fetched asynchronously, to carry the account's
        // full name.
        assertTrue(FromStart.idleUntil { SubscriptionManager.getGupUser(app)?.fullName == "Ada Reader" })
        assertTrue(SubscriptionManager.isLoggedIn(app))
        assertTrue(settings.titles().contains("Sign out"))
        assertFalse(settings.titles().contains("Sign in"))
        // the front's newsletter sign-up offers the account's e-mail
        assertEquals("reader@example.com", newsletterEmail())
        // the account has no access of its own
        assertFalse(SubscriptionManager.hasAccess(app))

        // Signing out takes effect at once: the checks below run with no waiting.
        settings.click("Sign out")
        assertFalse(SubscriptionManager.isLoggedIn(app))
        assertNull(SubscriptionManager.getGupUser(app))
        assertTrue(settings.titles().contains("Sign in"))
    }

    @Test
    fun cancellingTheSignInPageLeavesTheReaderSignedOut() {
        val settings = accountScreen()
        val page = signInPage(settings)
        // The cancel URL is read from the "cancel-url" query parameter of the page's last loaded
        // address and followed as if the page had sent the browser there.
        follow(page, Uri.parse(shadowOf(page).lastLoadedUrl).getQueryParameter("cancel-url")!!)
        // An always-false condition just idles for 500 ms so the cancel can take effect.
        FromStart.idleUntil(500) { false }

        assertFalse(SubscriptionManager.isLoggedIn(app))
        assertTrue((page.context as ActivityGup).isFinishing)
        assertTrue(settings.titles().contains("Sign in"))
    }

    @Test
    fun subscribingWithTheStoreUnpaidLeavesAccessOffAndAPurchaseGrantsIt() {
        val settings = accountScreen()
        settings.click("Subscribe")
        val screen = Robolectric.buildActivity(ActivitySubscriptionSelection::class.java, FromStart.nextStarted()).setup()
        screen.get().findViewById<android.view.View>(com.alravik.android.news.R.id.subs_select_primary_subscription_button).performClick()
        // The button asks the store to buy, but no purchase exists yet, so after 500 ms there is
        // still no access and the screen stays open.
        FromStart.idleUntil(500) { false }
        assertFalse(SubscriptionManager.hasAccess(app))
        assertFalse(screen.get().isFinishing)

        val sku = SubscriptionManager.getCurrentSku(app)
        // The purchase's productId is the SKU the manager currently offers, so the store reports
        // the very product the screen asked for.
        BillingClient.setPurchasesForTest(listOf(Purchase("""{"productId":"$sku","orderId":"o-1","purchaseTime":1}""", "")))
        assertTrue(FromStart.idleUntil { SubscriptionManager.hasAccess(app) })
        // the screen closes once access is granted, and the account screen offers no subscription
        assertTrue(FromStart.idleUntil { screen.get().isFinishing })
        // With access granted, the Account screen no longer offers "Subscribe".
        assertFalse(settings.titles().contains("Subscribe"))
    }
}
