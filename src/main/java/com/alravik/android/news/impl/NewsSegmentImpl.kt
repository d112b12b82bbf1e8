/*
 * Holds one news segment's display text, segment key, notification channel and flag, and converts
 * loosely typed input into a list of them. transform writes whatever object it gets to JSON with
 * the mapper from Parser.getObjectMapper, then reads that JSON back as NewsSegmentImpl items, so
 * the input is expected to serialize to a JSON array of objects with matching keys.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.alravik.android.content.Parser
import com.alravik.android.news.entities.NewsSegment
import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class NewsSegmentImpl() : NewsSegment {
    override var display: String = ""
    override var segment: String = ""
    override var notification_channel: String = ""
    override var notification_hat_enabled: Boolean = false

    /**
     * The no-arg primary constructor lets Jackson create instances before setting the vars; this
     * one builds a fully set instance directly.
     */
    constructor(display: String, segment: String, notification_channel: String, notification_hat_enabled: Boolean) : this() {
        this.display = display
        this.segment = segment
        this.notification_channel = notification_channel
        this.notification_hat_enabled = notification_hat_enabled
    }

    companion object {
        @JvmStatic
        fun transform(input: Any?): List<NewsSegment> {

            // A null input yields a new empty list instead of reaching the mapper.
            if (null == input) {
                return ArrayList<NewsSegment>()
            }

            val objectMapper: ObjectMapper = Parser.getObjectMapper()
            val inputJson = objectMapper.writeValueAsString(input)
            val type = objectMapper.typeFactory.constructCollectionType(MutableList::class.java, NewsSegmentImpl::class.java)

            // re-reads the raw input as a list of NewsSegmentImpl, returned as List<NewsSegment>
            return objectMapper.readValue(inputJson, type)
        }
    }
}
