/*
 * Follows three routes into the augmented-reality screen: a deep link, a card on the AR stories
 * front, and a thumbnail on a landing page. Each must start ActivityAugmentedReality with the
 * right experience id. Robolectric does not chain activities on its own, so each step reads the
 * intent that was just started from FromStart.nextStarted and builds that activity by hand. The
 * link test goes one step further, into ConfigurableUnityPlayerActivity, and checks the message
 * that reaches UnityPlayer. It runs under ArCoreDeviceApplication, so the app finds the AR package
 * installed from its first onCreate.
 */
package com.alravik.android.news.ui.media

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.tap
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityAugmentedReality
import com.alravik.android.news.ui.activity.ActivityDeepLink
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.TestMyApplication
import com.alravik.native_ar.ConfigurableUnityPlayerActivity
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A device with ARCore installed before the app starts, so the app finds AR supported. */
class ArCoreDeviceApplication : TestMyApplication() {
    /**
     * The package is registered before super.onCreate, so any AR check the app makes while
     * starting already sees it. A versionCode of Int.MAX_VALUE is at least as large as any minimum
     * version the app could compare against.
     */
    override fun onCreate() {
        @Suppress("DEPRECATION")
        shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = "com.google.ar.core"; versionCode = Int.MAX_VALUE })
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ArCoreDeviceApplication::class)
class AugmentedRealityTest {

    /**
     * The rule starts the content server for each test, and FromStart reads from it.
     */
    @get:Rule val started = FromStart.StartedServer()

    @Test
    fun arExperienceLinkReachesTheUnityPlayerWithTheExperienceId() {
        // the app's scheme: the link's section ("ar_experience", not a valid host name) is its authority
        FromStart.mainScreen()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("alraviknews://ar_experience/?experienceID=exp-7"))
        Robolectric.buildActivity(ActivityDeepLink::class.java, link).setup()
        // nextStarted returns the intent the previous activity passed to startActivity. Its
        // component shows where the link was routed.
        val ar = FromStart.nextStarted()
        assertEquals(ActivityAugmentedReality::class.java.name, ar.component!!.className)

        Robolectric.buildActivity(ActivityAugmentedReality::class.java, ar).setup()
        val unity = FromStart.nextStarted()
        assertEquals(ConfigurableUnityPlayerActivity::class.java.name, unity.component!!.className)
        // The count is taken before the Unity activity is set up, so the wait below succeeds only
        // on a message this activity sends. Messages left by earlier steps cannot satisfy it.
        val before = UnityPlayer.getSentMessages().size
        Robolectric.buildActivity(ConfigurableUnityPlayerActivity::class.java, unity).setup()
        // idleUntil runs the looper until the condition holds and returns false on timeout, so
        // assertTrue turns a missing message into a failure.
        assertTrue(FromStart.idleUntil { UnityPlayer.getSentMessages().size > before })
        // The parts of the last message, joined with "/", must end with the id from the link's
        // query, exp-7.
        assertEquals("MasterList/DesignateExperience/exp-7", UnityPlayer.getSentMessages().last().joinToString("/"))

        // a link that ends with the field's name still opens the AR screen, with no experience
        val bare = Intent(Intent.ACTION_VIEW, Uri.parse("alraviknews://ar_experience/?experienceID"))
        Robolectric.buildActivity(ActivityDeepLink::class.java, bare).setup()
        val arWithout = FromStart.nextStarted()
        assertEquals(ActivityAugmentedReality::class.java.name, arWithout.component!!.className)
        // With no value after the field's name, no AR_EXPERIENCE_ID extra is put at all. The AR
        // screen still starts.
        assertNull(arWithout.getStringExtra(ActivityAugmentedReality.AR_EXPERIENCE_ID))
    }

    /**
     * Returns the first shown TextView under root whose text matches, ignoring case, or null if
     * none does.
     */
    private fun shownText(root: View, text: String) =
        views(root).firstOrNull { it is TextView && it.isShown && it.text.toString().equals(text, ignoreCase = true) }

    @Test
    fun eachArStorysCardOnTheArStoriesFrontOpensItsExperience() {
        val main = FromStart.mainScreen().get()
        tap(main.findViewById(R.id.sections_tab))
        // The sections list is taken to be the first shown RecyclerView in the window after the
        // tab tap.
        val sections = views(main.window.decorView).first { it is RecyclerView && it.isShown } as RecyclerView
        // Scrolling to the last position makes the end of the list get bound, so the "AR Stories"
        // row becomes a laid-out view that can be tapped.
        sections.scrollToPosition(sections.adapter!!.itemCount - 1)
        // A condition that is always false makes idleUntil run the looper for the full 500 ms,
        // which lets the scroll settle.
        FromStart.idleUntil(500) { false }
        tap(shownText(sections, "AR Stories")!!)

        // the lead, then each story after it as a card: the second AR story's card opens its own experience
        assertTrue(FromStart.idleUntil { shownText(main.window.decorView, "The lunar lander in AR") != null })
        var card: View? = null
        // The card is assigned inside the lambda so the view found on the successful poll is still
        // held after the wait. Matching uses contains, not equality.
        assertTrue(FromStart.idleUntil { card = views(main.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.contains("Mars rover") }; card != null })
        tap(card!!)
        // The wait is longer here because the card's tap can take more looper time before it
        // starts the AR screen.
        val ar = FromStart.nextStarted(5_000)
        assertEquals(ActivityAugmentedReality::class.java.name, ar.component!!.className)
        assertEquals("exp-rover", ar.getStringExtra(ActivityAugmentedReality.AR_EXPERIENCE_ID))
    }

    @Test
    fun anArStorysLandingPageOpensItsExperience() {
        val main = FromStart.mainScreen().get()
        val page = Robolectric.buildActivity(ActivityStandaloneNews::class.java,
            ActivityStandaloneNews.getBreakingNewsIntent(main, "1000020", "breaking news")).setup().get()
        var thumbnail: View? = null
        // Polls the landing page until a shown view with the ar_thumbnail id exists. The matching
        // view is kept for the click.
        assertTrue(FromStart.idleUntil { thumbnail = views(page.window.decorView).firstOrNull { it.id == R.id.ar_thumbnail && it.isShown }; thumbnail != null })
        thumbnail!!.performClick()
        val ar = FromStart.nextStarted()
        assertEquals(ActivityAugmentedReality::class.java.name, ar.component!!.className)
        assertEquals("exp-lander", ar.getStringExtra(ActivityAugmentedReality.AR_EXPERIENCE_ID))
    }
}
