/*
 * Exercises topic following from the main screen with Robolectric. Before each test, the
 * navigation activity's static topic cache is cleared and the main screen is started; the tests
 * use it to build intents and to open the My Topics tab. Tests compare the story ids in a
 * fragment's adapter with the ids expected for the configured site. They check followed topics
 * through PreferencesManager and alert tags on the push SDK's push manager. The manage and
 * suggested-topics screens are built from intents the main screen starts.
 */
package com.alravik.android.news.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SimpleNewsListAdapter
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.fragment.MyTopicsFragment
import com.alravik.android.news.ui.fragment.SingleTopicFragment
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.PreferencesManager
import com.urbanairship.UAirship
import com.urbanairship.UrbanAirshipProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Topics from the main screen: the topic page, following, My Topics, manage and suggested topics. */
@RunWith(RobolectricTestRunner::class)
class TopicsFromStartTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()
    private lateinit var main: ActivityNavigation

    @Before
    fun startMainScreen() {
        // as in a new process: Robolectric keeps the main screen's static My Topics cache between tests
        ActivityNavigation.topics = null
        ActivityNavigation.topicsContentList = ArrayList()
        main = FromStart.mainScreen().get()
    }

    /**
     * Keeps only the content rows of the adapter's model and returns their ids as a set, so order
     * and repeats don't matter. Returns null when there is no adapter or model.
     */
    private fun ids(adapter: SimpleNewsListAdapter?): Set<String>? = adapter?.model?.newsListItems
        ?.filterIsInstance<NewsListViewModel.NewsListContentItem>()?.map { it.content.id }?.toSet()

    private fun myTopics(): MyTopicsFragment {
        // Switches to the alerts tab. The idle below has a condition that never holds, so it waits
        // its whole limit before the fragment is looked up.
        main.navigateToTargetFragment(R.id.alerts_tab)
        FromStart.idleUntil(500) { false }
        val host = main.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        // The cast throws if the primary navigation fragment is not yet MyTopicsFragment, which
        // fails the test.
        return host.childFragmentManager.primaryNavigationFragment as MyTopicsFragment
    }

    /**
     * Collects every view of the given type, depth first. A matching view is returned without
     * searching its children.
     */
    private fun <T : View> all(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun followedIds() = PreferencesManager.getFollowedTopicsList(app).map { it.id }

    // the stories tagged topic-colts on the site the app config names
    private val colts get() = mapOf("USAT" to setOf("1000014"), "INDY" to setOf("1000102", "2000004")).getValue(getDefaultSiteCode())

    @Test
    fun aTopicPageListsItsStoriesAndFollowingItPutsThemInMyTopics() {
        val topic = Robolectric.buildActivity(ActivityTopic::class.java,
            ActivityTopic.getTopicTagIntent(main, "topic-colts", "Indianapolis Colts")).setup().get()
        val host = topic.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val page = host.childFragmentManager.fragments[0] as SingleTopicFragment
        // The result of this wait is not asserted. The id comparison below fails if the adapter
        // never appears.
        FromStart.idleUntil { page.frontAdapter != null }
        assertEquals(colts, ids(page.frontAdapter))

        topic.findViewById<FollowTopicButton>(R.id.follow_topic_button).performClick()
        // Compares the whole list, so exactly one topic must be followed, and nothing from earlier
        // tests may remain.
        assertEquals(listOf("topic-colts"), followedIds())

        val following = myTopics().currentTopicsFragment
        FromStart.idleUntil { following.frontAdapter != null }
        assertEquals(colts, ids(following.frontAdapter))
    }

    @Test
    fun inManageTopicsTheAlertSetsThePushTagAndRemovingDropsTheTopic() {
        // Android starts the manifest's providers (the push SDK's take off) with the process; Robolectric doesn't
        Robolectric.setupContentProvider(UrbanAirshipProvider::class.java)
        // The topic is followed through preferences before My Topics opens, so the manage list
        // shows it as its first row.
        PreferencesManager.addFollowedTopic(app, "topic-space", "Space", 0, 0)
        myTopics()
        shadowOf(main).clickMenuItem(R.id.alerts_manage)
        val manage = Robolectric.buildActivity(ManageFollowTopicsActivity::class.java, FromStart.nextStarted()).setup().get()
        val list = all(manage.window.decorView, RecyclerView::class.java).first()
        // The list is measured and laid out by hand so that it creates its rows. Without this,
        // getChildAt(0) would have nothing to return.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        // The alert tag is read from the topic's own record, so the test follows whatever tag the
        // app assigns.
        val tag = FollowedTopic.findTopicById(app, "topic-space").pushAlertTag
        row.findViewById<Switch>(R.id.alert_switch).performClick()
        // The tag is polled rather than checked once, since it may be set after the click returns.
        assertTrue(FromStart.idleUntil { UAirship.shared().pushManager.tags.contains(tag) })

        row.findViewById<View>(R.id.remove_topic).performClick()
        assertEquals(emptyList<String>(), followedIds())
        // Removing the topic also drops its push tag. This is checked right away, with no wait.
        assertFalse(UAirship.shared().pushManager.tags.contains(tag))
    }

    @Test
    fun aSuggestedTopicIsFollowedWithOneTap() {
        val empty = myTopics().currentTopicsFragment
        // My Topics is empty here because this test has followed nothing, so the suggested link is
        // expected to appear.
        FromStart.idleUntil { empty.suggestedLink.isShown }
        empty.suggestedLink.performClick()
        val suggested = Robolectric.buildActivity(ActivitySuggestedTopics::class.java, FromStart.nextStarted()).setup().get()
        FromStart.idleUntil { all(suggested.window.decorView, FollowTopicButton::class.java).isNotEmpty() }
        val follow = all(suggested.window.decorView, FollowTopicButton::class.java).first()
        follow.performClick()
        // The single tap adds exactly one followed topic, and the button shows it by becoming
        // selected.
        assertEquals(1, followedIds().size)
        assertTrue(follow.isSelected)
    }
}
