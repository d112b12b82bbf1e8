/*
 * Checks two UrlProducer helpers. getModuleId takes a module's id from its URL path, falls back to
 * its name and then to "home". Removing the app-scheme prefix only happens when a web URL follows
 * it.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.Parser
import com.alravik.android.content.nav.impl.NavModuleImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UrlProducerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a nav module from JSON with the app's own mapper, so only the fields given are set.
     */
    private fun module(json: String) = Parser.getObjectMapper().readValue(json, NavModuleImpl::class.java)

    @Test
    fun moduleIdIsTheUrlPathElseTheNameElseHome() {
        // "/news/politics/" loses its leading and trailing slashes and becomes "news/politics".
        assertEquals("news/politics", UrlProducer.getModuleId(context, module("""{"name":"politics","url":"/news/politics/"}""")))
        // An empty URL falls back to the module's name.
        assertEquals("sports", UrlProducer.getModuleId(context, module("""{"name":"sports","url":""}""")))
        // A null module gives "home".
        assertEquals("home", UrlProducer.getModuleId(context, null))
    }

    @Test
    fun appSchemePrefixIsDroppedOnlyFromWebUrls() {
        assertEquals("https://www.news.example/story/1/", UrlProducer.dereferenceAppSchemeUrl("newsapp://https://www.news.example/story/1/"))
        // The prefix stays when what follows is not a web URL.
        assertEquals("newsapp://section/module", UrlProducer.dereferenceAppSchemeUrl("newsapp://section/module"))
        // Producing and then dereferencing an app-scheme URL gives back the web URL unchanged.
        assertEquals("https://www.news.example/", UrlProducer.dereferenceAppSchemeUrl(UrlProducer.produceAppSchemeUrl(context, "https://www.news.example/")))
    }
}
