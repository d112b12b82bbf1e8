/*
 * Launches ActivityNavigation from the splash's intent with onboarding already acknowledged, and
 * keeps every controller so @After can close them. Helpers read the nav controller's current
 * destination, the nav host's primary fragment, and the first shown view matching a test. The
 * tests cover the bottom bar, the sections list and a section pager with its ribbon, a deep link,
 * and the forced-upgrade gate. In the gate tests, the config's minimumVersionCode is changed
 * between the splash and the main screen's start. The last test checks that a rating answer
 * persists across a restart.
 */
package com.alravik.android.news.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.tap
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.fragment.SectionPagerFragment
import com.alravik.android.news.ui.fragment.SectionsFragment
import com.alravik.android.news.ui.view.SubsectionTabRibbon
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.android.news.utils.NavigationTransformer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The main screen from the app's start: its bottom bar's tabs, the sections tab and a section's pager,
 * a section's link, the forced-upgrade gate (this build's version against the config's minimum), and
 * the rating prompt remembered.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * The application, used for the package manager, onboarding and the app configuration.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()
    /**
     * Every controller opened, so the screens can be closed after each test.
     */
    private val screens = mutableListOf<ActivityController<*>>()
    /**
     * The main screen opened by the current test.
     */
    private lateinit var main: ActivityNavigation

    @After
    fun stop() {
        // closing the main screen empties its static view cache
        screens.forEach { it.pause().stop().destroy() }
        // This undoes any minimum set by mainScreenWithMinimumVersion, which also leaves a missing
        // forceUpdateConfig alone.
        ApplicationConfiguration.getAppConfig(app).forceUpdateConfig?.minimumVersionCode = 0
    }

    /**
     * The controller is recorded before setup, so it is closed even if setup throws.
     */
    private fun open(intent: Intent): ActivityNavigation =
        Robolectric.buildActivity(ActivityNavigation::class.java, intent).also { screens.add(it) }.setup().get()

    private fun mainScreen() {
        // Onboarding is marked acknowledged before the main screen starts.
        OnBoardingView.setOnBoardingAcknowledged(app)
        // The main screen is opened from the intent returned by FromStart.splash().
        main = open(FromStart.splash())
    }

    /**
     * The current destination id of the nav controller in R.id.my_nav_host_fragment; the !! fails
     * if there is none.
     */
    private fun destination() = Navigation.findNavController(main, R.id.my_nav_host_fragment).currentDestination!!.id

    /**
     * The nav host's primary navigation fragment is the destination fragment on screen.
     */
    private fun shownFragment(): Fragment =
        main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Depth-first search that returns the first shown view passing match. A hidden parent hides
     * its children too, so nothing under it is returned.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        view.isShown && match(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /**
     * Texts are compared ignoring case, so "Yes" or "Update" match whatever capitalisation is on
     * screen.
     */
    private fun withText(view: View, text: String) = find(view) { it is TextView && it.text.toString().equals(text, ignoreCase = true) }

    @Test
    fun bottomBarSwitchesBetweenItsTabs() {
        mainScreen()
        val bar = main.findViewById<BottomNavigationView>(R.id.navigation_bar)
        // The screen starts on the top-stories tab.
        assertEquals(R.id.top_stories_tab, destination())
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it).itemId }
        // With tabs [A, B, C], the order is B, C, A, so every tap changes the tab and the last
        // returns to the start.
        for (tab in tabs.drop(1) + tabs.first()) {
            tap(bar.findViewById(tab))
            assertEquals(tab, destination())
            assertEquals(tab, bar.selectedItemId)
        }
        // After the loop, the sections tab must show SectionsFragment.
        tap(bar.findViewById(R.id.sections_tab))
        assertTrue(shownFragment() is SectionsFragment)
    }

    @Test
    fun sectionsTabListsTheNavConfigsSectionsAndASectionPagesThroughItsSubsections() {
        mainScreen()
        tap(main.findViewById(R.id.sections_tab))
        val list = shownFragment().requireView()
        // The section modules, read from the nav config through NavigationTransformer, set the
        // expected count.
        val sections = NewsContent.getNavigation(main, R.raw.nav_config, NavigationTransformer()).modules
        // The list view's first child is the RecyclerView, and its item count must equal the
        // number of modules.
        assertEquals(sections.size, (list as ViewGroup).let { (it.getChildAt(0) as RecyclerView).adapter!!.itemCount })

        // a subsection of a section opens that section's pager on it
        tap(withText(list, "Politics")!!)
        // Tapping a subsection moves to the section-front destination.
        assertEquals(R.id.section_front, destination())
        val pager = shownFragment().let { assertTrue(it is SectionPagerFragment); it.requireView() as ViewPager }
        // The pager holds the section's own page and its subsection, and starts on the tapped
        // subsection at index 1.
        assertEquals(listOf("News", "Politics"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(1, pager.currentItem)

        // the subsection ribbon pages to the tab tapped, and follows a swipe
        val ribbon = find(main.window.decorView) { it is SubsectionTabRibbon }!!
        // Tapping "News" on the ribbon moves the pager to page 0.
        tap(withText(ribbon, "News")!!)
        assertEquals(0, pager.currentItem)
        // Setting currentItem stands for a swipe; after the wait, the app's current module must
        // follow it to "politics".
        pager.currentItem = 1
        FromStart.idleUntil(500) { false }
        assertEquals("politics", ActivityNavigation.getCurrentModule().name)
    }

    @Test
    fun aSectionsLinkOpensTheMainScreenOnThatSectionsFront() {
        OnBoardingView.setOnBoardingAcknowledged(app)
        // The splash runs first, and its intent is not used here.
        FromStart.splash()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("alraviknews://politics"))
        // single() fails unless exactly one activity handles the link.
        val handler = app.packageManager.queryIntentActivities(link, 0).single().activityInfo.name
        assertEquals(ActivityDeepLink::class.java.name, handler)

        // The link is sent to the handler found above, which then starts the main screen.
        Robolectric.buildActivity(ActivityDeepLink::class.java, link.setClassName(app, handler)).setup()
        main = open(FromStart.nextStarted())
        // Waits up to 2000 ms for the section front, and the next line fails if it never appears.
        FromStart.idleUntil(2000) { destination() == R.id.section_front }
        assertEquals(R.id.section_front, destination())
        assertEquals("politics", ActivityNavigation.getCurrentModule().name)
        val pager = shownFragment().requireView() as ViewPager
        // The pager's current page must be the linked section.
        assertEquals("Politics", pager.adapter!!.getPageTitle(pager.currentItem))
    }

    /** The main screen as the splash opens it, with the config's minimum version code at [minimum]. */
    private fun mainScreenWithMinimumVersion(minimum: Int) {
        OnBoardingView.setOnBoardingAcknowledged(app)
        val launch = FromStart.splash()
        // Set after the splash and before the main screen starts, so the main screen's start sees
        // this minimum; the !! requires the config to have a forceUpdateConfig.
        ApplicationConfiguration.getAppConfig(app).forceUpdateConfig!!.minimumVersionCode = minimum
        open(launch)
    }

    @Test
    fun anExpiredVersionOpensTheForcedUpgradeScreen() {
        // this build's version code (2025040640) is below the config's minimum
        mainScreenWithMinimumVersion(2025040641)
        // The main screen's first started activity must be the upgrade screen.
        val upgrade = FromStart.nextStarted()
        assertEquals(ActivityForcedUpgrade::class.java.name, upgrade.component!!.className)
        val screen = Robolectric.buildActivity(ActivityForcedUpgrade::class.java, upgrade).setup().get()
        // The upgrade screen must show an "Update" text.
        assertTrue(withText(screen.window.decorView, "Update") != null)
    }

    @Test
    fun aMinimumOlderThanThisBuildOpensNoForcedUpgradeScreen() {
        // A minimum below the build's version code given in the test above.
        mainScreenWithMinimumVersion(2025040000)
        FromStart.idleUntil(1000) { false }
        // Every started intent is drained, since generateSequence stops at the first null, so an
        // upgrade screen started at any point is caught.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.toString(), ActivityForcedUpgrade::class.java.name in started)
    }

    @Test
    fun aReaderWhoRatedTheAppIsNotAskedAgainOnTheNextStart() {
        mainScreen()
        val prompt = main.findViewById<View>(R.id.front_snackbar_container)
        // "Yes" and then "Rate now" in the front's prompt start a link with the market scheme.
        tap(withText(prompt, "Yes")!!)
        tap(withText(prompt, "Rate now")!!)
        assertEquals("market", FromStart.nextStarted().data!!.scheme)
        // These are closed and cleared here, so @After does not destroy them a second time.
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()

        mainScreen()
        // The wait gives the new screen time to show the prompt before it is checked to be GONE.
        FromStart.idleUntil(1000) { false }
        assertEquals(View.GONE, main.findViewById<View>(R.id.front_snackbar_container).visibility)
    }
}
