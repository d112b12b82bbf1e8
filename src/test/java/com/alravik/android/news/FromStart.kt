/*
 * Helpers that drive the app from its launcher screen under Robolectric. A JUnit rule starts the
 * content server on port 8089 and resets app-wide state around each test. splash and mainScreen
 * start the screens in the order a launch does, and tap and signIn act as the reader would.
 * idleUntil underlies the rest: tap and nextStarted wait through it, so work posted to the main
 * looper runs while real time passes for background threads.
 */
package com.alravik.android.news

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityLoading
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.stubs.contentserver.ContentServer
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Test helper: runs the app from its launcher as a reader would, with the stand-in already started. */
object FromStart {

    /** Each test's stand-in on the port the app's settings name; the night mode and the store as a new install has them. */
    class StartedServer : ExternalResource() {
        lateinit var server: ContentServer

        override fun before() {
            // a night mode set by an earlier test's main screen would keep its configuration
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            // Purchases are emptied both before and after, so no test sees store state another
            // test left.
            BillingClient.setPurchasesForTest(emptyList())
            server = ContentServer.start(8089)
        }

        override fun after() {
            server.stop()
            // Emptied again here so the next test also starts with no purchases.
            BillingClient.setPurchasesForTest(emptyList())
        }
    }

    /** The view and every view below it, depth first. */
    fun views(view: View): Sequence<View> = sequenceOf(view) +
        if (view is ViewGroup) (0 until view.childCount).asSequence().flatMap { views(view.getChildAt(it)) } else emptySequence()

    /** A reader's tap: the view, or the clickable row holding it. */
    fun tap(view: View) {
        var target = view
        // Climbs until it finds a clickable view or reaches the root, whose parent is not a View;
        // if nothing is clickable, the root is clicked.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        // A condition that is never met runs the looper for the full 500 ms, so the work the click
        // posted gets to run.
        idleUntil(500) { false }
    }

    /**
     * The reader submits the sign-in page's form with that account; the address the service sends the
     * page on to is handed to the page's web view client, as its browser does.
     */
    fun signIn(page: WebView, email: String, password: String) {
        val form = URL(shadowOf(page).lastLoadedUrl).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302 and its Location header can be read and passed
        // on.
        form.instanceFollowRedirects = false
        form.doOutput = true
        form.outputStream.use { it.write("email=${URLEncoder.encode(email, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray()) }
        assertEquals(302, form.responseCode)
        // The page's web view client must handle that address itself and return true.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, form.getHeaderField("Location")))
    }

    /** Runs the main looper (its clock moving with the real one) until [done] or the time is up. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            // Advancing the looper 20 ms and then sleeping 20 ms keeps the looper's clock in step
            // with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // done is checked once more, so a condition met on the last pass still counts.
        return done()
    }

    /** The next screen the app started, waiting for it. */
    fun nextStarted(millis: Long = 20_000): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // nextStartedActivity removes what it returns, so the first intent found is kept and not
        // overwritten by later polls.
        idleUntil(millis) { next = next ?: app.nextStartedActivity; next != null }
        assertNotNull("no screen was opened", next)
        return next!!
    }

    /** The splash, then the screen it opens on its own. */
    fun splash(): Intent {
        Robolectric.buildActivity(ActivityLoading::class.java).setup()
        return nextStarted().also { assertTrue(it.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false)) }
    }

    /** The main screen as the splash opens it once onboarding is acknowledged. */
    fun mainScreen(): ActivityController<ActivityNavigation> {
        // The splash's own intent is passed on, so the main screen starts with the initial-launch
        // extra the splash set.
        OnBoardingView.setOnBoardingAcknowledged(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(ActivityNavigation::class.java, splash()).setup()
    }
}
