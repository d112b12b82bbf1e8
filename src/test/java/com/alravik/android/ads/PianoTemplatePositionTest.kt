/*
 * Robolectric tests of the inline Piano template positions for fronts and content. Each case loads
 * the stub server's app_config.json, swaps in a pianoConfig, and stores it as the remote config.
 * It then asks PianoUtil for both positions, where -1 means no template. The device qualifier
 * chooses between the phone and tablet positions, and the @After step deletes the saved config so
 * cases do not leak into each other.
 */
package com.alravik.android.ads

import android.content.Context
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.piano.PianoUtil
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** Where Piano inline templates go, from the app config's pianoConfig. */
@RunWith(RobolectricTestRunner::class)
class PianoTemplatePositionTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun config(piano: Map<String, Any?>?) {
        // The path is relative to the test's working directory, so the stub content-server module
        // must sit beside this module.
        val served: MutableMap<String, Any?> = ObjectMapper().readValue(
            File("../stubs/content-server/src/main/resources/files/app_config.json"),
            object : TypeReference<MutableMap<String, Any?>>() {})
        // A null value stands for a config with no pianoConfig.
        served["pianoConfig"] = piano
        ApplicationConfiguration.setRemoteConfig(context, served)
    }

    private fun positions(): List<Int> = ApplicationConfiguration.getAppConfig(context).pianoConfig.let {
        // The first entry is the position on fronts, the second the position in content.
        listOf(PianoUtil.getInlinePosition(context, it.fronts), PianoUtil.getInlinePosition(context, it.content))
    }

    /**
     * Fronts are enabled with a phone position of 4 and a tablet position of 6; the article
     * template is disabled.
     */
    private val sections = mapOf(
        "fronts" to mapOf("enabled" to true, "positions" to mapOf("tablet" to 6, "phone" to 4)),
        "article" to mapOf("enabled" to false, "positions" to mapOf("tablet" to 5, "phone" to 3)))

    @After
    fun noConfig() {
        // Removes the stored config file and the in-memory config, so the next test starts with
        // neither.
        File(ApplicationConfiguration.getFileName(context)).delete()
        ApplicationConfiguration.setAppConfig(null)
    }

    @Test
    fun phoneTakesThePhonePositionAndADisabledTemplateHasNone() {
        config(mapOf("enabled" to true) + sections)
        // The default qualifiers are a phone, so fronts get 4; the disabled article template gives
        // -1.
        assertEquals(listOf(4, -1), positions())

        // Piano off as a whole, or no pianoConfig at all: no template anywhere
        config(mapOf("enabled" to false) + sections)
        // With top-level enabled set to false, even the enabled fronts template gives -1.
        assertEquals(listOf(-1, -1), positions())
        config(null)
        assertEquals(listOf(-1, -1), positions())
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletTakesTheTabletPosition() {
        config(mapOf("enabled" to true) + sections)
        // Under the sw600dp qualifier the device counts as a tablet, so fronts take the tablet
        // position of 6.
        assertEquals(listOf(6, -1), positions())
    }
}
