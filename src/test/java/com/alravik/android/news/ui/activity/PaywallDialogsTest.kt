/*
 * Checks the subscription prompts the app raises by itself. The meter test spends free views
 * through PreferencesManager until two are left, then reads two stories so that only the second
 * one reaches zero. The session tests reset FrontUtils' per-process startup-modal fields by
 * reflection, so each main screen picks its startup modal again. They also set preference flags
 * beforehand to steer which modal is expected.
 */
package com.alravik.android.news.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.AdFreeDialogView
import com.alravik.android.news.ui.view.LocalTrialModalView
import com.alravik.android.news.ui.view.PaywallMeterDialogView
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The subscription dialogs the app shows on its own: the meter modal on the article page, the startup modals of the main screen. */
@RunWith(RobolectricTestRunner::class)
class PaywallDialogsTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    /** FrontUtils' startup modal of this app session, kept until the process ends. */
    private val sessionChoice = listOf("modalSessionCode", "modalSessionChosen").map { FrontUtils::class.java.getDeclaredField(it).apply { isAccessible = true } }

    /** The main screen of a new app session (the startup modal is chosen afresh); the earlier session's choice is restored after. */
    private fun mainScreenOfANewSession(): ActivityNavigation {
        // Both fields are read before anything changes, so the finally block can restore them even
        // when starting the screen throws. Only the chosen flag is then cleared; the code field is
        // left as it was.
        val kept = sessionChoice.map { it.get(null) }
        sessionChoice[1].set(null, false)
        try {
            return FromStart.mainScreen().get()
        } finally {
            sessionChoice.forEachIndexed { i, field -> field.set(null, kept[i]) }
        }
    }

    /**
     * Returns the first view of type T anywhere under the window's decor view, or null when there
     * is none. The reified T lets filterIsInstance check the runtime type.
     */
    private inline fun <reified T : View> Activity.shown(): T? = views(window.decorView).filterIsInstance<T>().firstOrNull()

    /** A story page as a card tap opens it, once the story is shown. */
    private fun readStory(id: String): ActivityArticle {
        val page = Robolectric.buildActivity(ActivityArticle::class.java,
                ActivityArticle.getLaunchIntent(app, id, "home", null, null, null)).setup().get()
        // Waits until the story has been counted against the meter, so remaining-view counts read
        // afterwards include it. If the wait gives up, assertTrue fails.
        assertTrue(FromStart.idleUntil { PreferencesManager.isCountedMeteredContent(app, id) })
        return page
    }

    @Test
    fun theStoryThatUsesTheLastFreeViewShowsTheMeterModalAndItsSubscribeOpensTheSubscriptionScreen() {
        FromStart.mainScreen()
        val loggedIn = SubscriptionManager.isLoggedIn(app)
        // Leaves exactly two free views. For example, with 10 remaining, eight increments bring it
        // to 2, the first story brings it to 1 and the second to 0. A remaining count below 2
        // makes repeat run zero times.
        repeat(PreferencesManager.getRemainingMeteredContentViews(app, loggedIn) - 2) {
            PreferencesManager.incrementUsedMeteredContentViews(app)
        }
        // a free view is left after this one: no modal
        assertEquals(null, readStory("1000018").shown<PaywallMeterDialogView>())

        // This read spends the last free view. The zero-remaining assertion below confirms that it
        // was this story that raised the modal.
        val page = readStory("1000019")
        val modal = page.shown<PaywallMeterDialogView>()!!
        val firefly = ApplicationConfiguration.getAppConfig(app).fireFlyConfig
        assertEquals(firefly.paywallMeterModalTitle, modal.findViewById<TextView>(R.id.paywall_modal_header).text.toString())
        assertEquals(0, PreferencesManager.getRemainingMeteredContentViews(app, loggedIn))

        // Subscribe only starts the subscription selection screen. Access stays off, and the modal
        // is expected to leave the page afterwards.
        modal.positiveButton.performClick()
        assertEquals(ActivitySubscriptionSelection::class.java.name, FromStart.nextStarted().component!!.className)
        // the meter stays in force: no access came with the modal
        assertFalse(SubscriptionManager.hasAccess(app))
        assertTrue(FromStart.idleUntil { page.shown<PaywallMeterDialogView>() == null })
    }

    @Test
    fun aNewSessionOffersAdFreeOnceAsADialogAndNoThanksClosesIt() {
        // ad-free prompts are on in the app config, billing offers the ad_free SKU, the offer was never seen
        mainScreenOfANewSession()
        // A lambda, not a value, so each call re-reads ShadowDialog's shown dialogs and keeps
        // those whose window holds an AdFreeDialogView.
        val offers = { ShadowDialog.getShownDialogs().filter { views(it.window!!.decorView).any { view -> view is AdFreeDialogView } } }
        val dialog = offers().single()
        assertTrue(dialog.isShowing)
        val offer = views(dialog.window!!.decorView).filterIsInstance<AdFreeDialogView>().single()
        // The flag is already off while the dialog is still up, so it is showing the offer, not
        // dismissing it, that marks it seen.
        assertFalse(PreferencesManager.shouldDisplayAdFreeModal(app))
        views(offer).filterIsInstance<TextView>().first { it.text.toString() == "No thanks" }.performClick()
        assertFalse(dialog.isShowing)
        // seen: the next session does not offer it again
        mainScreenOfANewSession()
        // ShadowDialog's shown list still holds the first session's dialog, so a size of 1 means
        // the second session showed no new offer.
        assertEquals(1, offers().size)
    }

    @Test
    fun theLocalTrialModalCoversTheMainScreenAndItsStartOpensTheSubscriptionScreen() {
        // the reader saw the ad-free offer, was asked about location and saw the caught-up modal in earlier sessions
        PreferencesManager.setAdFreeModalSeen(app, true)
        PreferencesManager.setOnBoardingLocationPermissionRequested(app, true)
        PreferencesManager.setCaughtUpModalSeen(app, true)
        val modal = mainScreenOfANewSession().shown<LocalTrialModalView>()!!
        val firefly = ApplicationConfiguration.getAppConfig(app).fireFlyConfig
        // The button label is compared with the app config's fireFly text rather than a fixed
        // string.
        assertEquals(firefly.modalPositiveButton, modal.positiveButton.text.toString())

        modal.positiveButton.performClick()
        assertEquals(ActivitySubscriptionSelection::class.java.name, FromStart.nextStarted().component!!.className)
        assertFalse(SubscriptionManager.hasAccess(app))
    }
}
