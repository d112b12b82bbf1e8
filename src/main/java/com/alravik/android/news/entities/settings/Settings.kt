/*
 * Turns preference JSON from a stream into objects with Parser's shared object mapper, either as a
 * whole PreferenceScreen or as one element of any registered type.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.alravik.android.content.Parser

import java.io.IOException
import java.io.InputStream

object Settings {

    @JvmStatic
    @Throws(IOException::class, JsonParseException::class, JsonMappingException::class)
    fun parsePreferenceStructure(stream: InputStream): PreferenceScreen {

        val om = Parser.getObjectMapper()

        return om.readValue(stream, PreferenceScreen::class.java)
    }

    @JvmStatic
    @Throws(IOException::class, JsonParseException::class, JsonMappingException::class)
    fun parsePreferenceElement(stream: InputStream): PreferenceElement {

        val om = Parser.getObjectMapper()

        // This reads into the abstract base, so the JSON type property decides which registered
        // subclass is built.
        return om.readValue(stream, PreferenceElement::class.java)
    }

}
