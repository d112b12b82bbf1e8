package navigation

import android.app.Activity
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import com.alravik.android.commonfrontend.R
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The section-list fragment in an example host: the app's nav config's sections, a folder's
 * modules, the module picked handed to the host.
 */
@RunWith(RobolectricTestRunner::class)
class FragmentNavigationTest {

    /** Example host: shows the nav config with News > Politics as the reader's place. */
    class SectionListHost : Activity(), FragmentNavigation.NavigationDialogFragmentListener {
        var picked: NavModule? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val nav = NewsContent.getNavigation(this, com.alravik.android.news.R.raw.nav_config)
            val news = nav.getModuleByName("news-folder")
            if (savedInstanceState == null) fragmentManager.beginTransaction()
                .add(android.R.id.content, FragmentNavigation.newInstance(nav, news, news.getModuleByName("politics"), true))
                .commitNow()
        }

        override fun onNavigationResult(navModule: NavModule) { picked = navModule }
        override fun onNavigationFragmentDetached() = Unit
    }

    private fun labels(list: ListView, id: Int) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id).text.toString() }

    @Test
    fun listsTheSectionsAndTheFolderModulesAndHandsOnThePick() {
        val host = Robolectric.buildActivity(SectionListHost::class.java).setup()
        val sections = host.get().findViewById<ListView>(R.id.viewGroupSections)
        // AR stories only where the device supports AR
        assertEquals(listOf("Top Stories", "News", "Sports", "Local", "Videos", "Photos"),
            labels(sections, R.id.gcfe__textViewNavSection))
        val modules = host.get().findViewById<ListView>(R.id.listViewModule)
        assertEquals(2, modules.adapter.count)

        // the selection survives a restart (saved by name)
        host.recreate()
        val again = host.get().findViewById<ListView>(R.id.listViewModule)
        again.performItemClick(again, 1, 1)
        assertEquals("politics", host.get().picked!!.name)
    }
}
