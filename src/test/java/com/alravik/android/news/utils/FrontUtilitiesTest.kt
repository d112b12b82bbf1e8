/*
 * Exercises FrontUtilities' front rules on modules and stories built by converting plain maps with
 * the app's Jackson mapper, so no network is involved. The tests cover which fronts count as
 * popular or local, and how a content queue is taken from a feed. They check how the local section
 * moves from NONE to PROMO to LOCAL as local properties and a chosen site code appear. They also
 * check how the served home front config orders its modules and decides which stories become
 * glosses.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.impl.NavModuleImpl
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.ContentImpl
import com.alravik.android.content.Parser
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.utils.FrontUtilities.LocalSectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrontUtilitiesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val mapper = Parser.getObjectMapper()

    /**
     * Builds a NavModule from only a name and a type through Jackson's convertValue.
     */
    private fun module(name: String, type: String): NavModule =
            mapper.convertValue(mapOf("name" to name, "type" to type), NavModuleImpl::class.java)

    /**
     * Only the id and the ssts path are set; the section is given as the path's first segment,
     * e.g. "sponsor-story/x".
     */
    private fun story(id: String, section: String): Content =
            mapper.convertValue(mapOf("id" to id, "ssts" to mapOf("path" to "$section/x")), ContentImpl::class.java)

    @Test
    fun popularAndLocalFrontsAreToldByNameAndType() {
        assertTrue(FrontUtilities.isPopularFront(module("Popular", "headlines")))
        assertFalse(FrontUtilities.isPopularFront(module("home", "headlines")))
        assertTrue(FrontUtilities.isLocalFront(module("local", "local")))
        assertFalse(FrontUtilities.isLocalFront(module("home", "headlines")))
    }

    @Test
    fun contentQueueKeepsFeedOrderUpToTheLengthAndLeavesBrandedStoriesToTheTile() {
        val feed = listOf(story("1", "news"), story("2", "sponsor-story"), story("3", "sports"), story("4", "news"))
        // With a length of 3 and false, the first three stories come back in feed order, the
        // sponsor-story one included: 1, 2, 3.
        assertEquals(listOf("1", "2", "3"), FrontUtilities.createContentQueue(feed, 3, context, false).map { it.id })
        // Passing true drops the sponsor-story item, and with no length given all the rest remain:
        // 1, 3, 4.
        assertEquals(listOf("1", "3", "4"), FrontUtilities.createContentQueue(feed, context, true).map { it.id })
        // A null feed gives an empty queue rather than an exception.
        assertTrue(FrontUtilities.createContentQueue(null, context, true).isEmpty())
    }

    @Test
    fun localSectionInvitesToPickAPublicationThenShowsIt() {
        // An empty localProperties list leaves no publication to offer, so the state is NONE.
        LocalPropertiesConfiguration.setRemoteConfig(context, mapOf("localProperties" to emptyList<Any>()))
        assertEquals(LocalSectionState.NONE, FrontUtilities.getLocalSectionState(context, null))

        LocalPropertiesConfiguration.setRemoteConfig(context,
                mapOf("localProperties" to listOf(mapOf("siteCode" to "ABC"))))
        assertEquals(LocalSectionState.PROMO, FrontUtilities.getLocalSectionState(context, null))

        // Choosing one of the listed site codes moves the state from PROMO to LOCAL.
        PreferencesManager.setPublicationsSelectedSiteCode(context, "ABC")
        assertEquals(LocalSectionState.LOCAL, FrontUtilities.getLocalSectionState(context, null))
    }

    @Test
    fun servedHomeFrontPlacesItsModulesInOrderAndGlossesGalleries() {
        // The app config is read from the content server module by a path relative to the working
        // directory, so the test only finds it when run from this module's directory.
        val served: Map<String, Any?> = mapper.readValue(
                java.io.File("../stubs/content-server/src/main/resources/files/app_config.json"),
                object : com.fasterxml.jackson.core.type.TypeReference<Map<String, Any?>>() {})
        ApplicationConfiguration.setRemoteConfig(context, served)
        val home = ApplicationConfiguration.getAppConfig(context).getFrontConfig("home")!!

        // The modules are reversed first, so the order asserted below comes from sortByPosition
        // and not from the order in the file.
        val modules = home.moduleConfigs.reversed().toMutableList()
        FrontUtilities.sortByPosition(modules)
        // Pairs are (type, position) in ascending position: 1, 3, 8, 9.
        assertEquals(listOf(FrontElementType.WEATHER to 1, FrontElementType.AD to 3,
                FrontElementType.SECTION_CAUGHT_UP to 8, FrontElementType.AD to 9),
                modules.map { it.type to it.position })
        assertEquals(-1, FrontUtilities.getBrandedContentTilePosition(home))
        assertTrue(home.isCaughtUpConfigured)

        val gallery = mapper.convertValue(mapOf("id" to "g", "type" to "gallery"), ContentImpl::class.java)
        val video = mapper.convertValue(mapOf("id" to "v", "type" to "video"), ContentImpl::class.java)
        // On this front a gallery is glossed on its own, but a video only when the last argument
        // is true; once packaged content is disabled, even a gallery is not.
        assertTrue(FrontUtilities.isPromotedToGloss(home, gallery, false))
        assertFalse(FrontUtilities.isPromotedToGloss(home, video, false))
        assertTrue(FrontUtilities.isPromotedToGloss(home, video, true))
        home.isPackagedContentEnabled = false
        assertFalse(FrontUtilities.isPromotedToGloss(home, gallery, true))
    }
}
