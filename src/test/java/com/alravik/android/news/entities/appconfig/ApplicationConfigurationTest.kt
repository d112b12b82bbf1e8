/*
 * Checks how ApplicationConfiguration turns the app config the local content server serves into
 * the values start-up reads, and how it restores them from its saved file. Before each test the
 * saved file is deleted and the in-memory config cleared. getAppConfig must then either take a
 * remote config or read a file again. setRemoteConfig takes the parsed map and leaves a saved copy
 * that a later getAppConfig reads once memory is cleared.
 */
package com.alravik.android.news.entities.appconfig

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.FireflyConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ApplicationConfigurationTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** The document the local content server serves as the app config (tests run in app/). */
    private val served: Map<String, Any?> = ObjectMapper().readValue(
        File("../stubs/content-server/src/main/resources/files/app_config.json"),
        object : TypeReference<Map<String, Any?>>() {})

    @Before
    fun noCurrentConfig() {
        // Deleting the file and clearing memory together leaves getAppConfig nothing to return but
        // a config set during the test.
        File(ApplicationConfiguration.getFileName(context)).delete()
        ApplicationConfiguration.setAppConfig(null)
    }

    @Test
    fun servedConfigGivesWhatStartUpReads() {
        ApplicationConfiguration.setRemoteConfig(context, served)
        val config = ApplicationConfiguration.getAppConfig(context)

        // The pattern holds %s in front of graphql?, so an empty prefix gives the plain endpoint
        // and origin-staging- gives the prefixed one.
        assertEquals("http://localhost:8089/graphql?", String.format(config.contentApiUrlPattern, ""))
        assertEquals("http://localhost:8089/origin-staging-graphql?", String.format(config.contentApiUrlPattern, "origin-staging-"))
        assertEquals("INDY", config.siteCode)
        assertEquals(FireflyConfig.PayWallType.METER, config.fireFlyConfig.paywallType)
        assertEquals("appopen", config.adjustTokens["app_open"])
        assertTrue(config.alertTags.first().isOnByDefault)
        assertEquals("daily-briefing", config.newsLetterConfigs.single().prefKey())
        assertEquals("sports", config.suggestedTopicsConfig.suggestedTopics.first().id)
        assertEquals("local-news", config.suggestedTopicsConfig.featuredTopicsConfigs.single().getFeaturedTopics().single().id)
        // Thirty minutes: 30 * 60000 = 1,800,000 ms.
        assertEquals(30 * 60000L, config.getautoNavUserHomeInactivityPeriodInMillis())
        assertEquals(Content.ContentType.TEXT, config.personalizedModuleConfigs.single().contentType)
        assertEquals("breaking", config.segmentPriority.first().segment)
        // A document name the config does not contain gives null.
        assertEquals(null, config.getDocumentUrl("unknown"))
    }

    @Test
    fun restartReadsTheSavedCopyAndDropsAnUnreadableOne() {
        ApplicationConfiguration.setRemoteConfig(context, served)
        // Clearing memory makes the next getAppConfig read the file setRemoteConfig saved.
        ApplicationConfiguration.setAppConfig(null)

        assertEquals("INDY", ApplicationConfiguration.getAppConfig(context).siteCode)
        assertTrue(ApplicationConfiguration.isConfigLoaded())

        val saved = File(ApplicationConfiguration.getFileName(context))
        // Truncated JSON, so reading this file has to fail.
        saved.writeText("{\"siteCode\": ")
        ApplicationConfiguration.setAppConfig(null)

        // An unreadable file is deleted and a default config is returned instead: not marked
        // loaded, with an empty site code, no fireFlyConfig and search turned off.
        val fallback = ApplicationConfiguration.getAppConfig(context)
        assertFalse(ApplicationConfiguration.isConfigLoaded())
        assertFalse(saved.exists())
        assertEquals("", fallback.siteCode)
        assertNull(fallback.fireFlyConfig)
        assertFalse(fallback.searchConfig.searchEnabled())
    }
}
