package com.alravik.android.news.tracking.models

import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * A log entry that represents a user visiting a particular content item.
 */
@RealmClass
open class PageView : RealmModel {

    /** A unique ID for this pageview.  */
    var id: String = ""

    /**
     * The name of the page visited, if it is not available from the topic chain.
     *
     * @see .topic
     */
    var name: String? = ""

    /** The time when the page was visited.  */
    var time: Long = 0

    /** The ID of the session to which it belongs. */
    var session: Long = 0

    /**
     * Level 1 of the topic chain - i.e. the top level category.
     *
     * This is allowed to be empty and null
     *
     * @see .getSubtopic
     * @see .getSubsection
     * @see .getSection
     *
     * @return Field 1 of the topic chain
     */
    var topic: String? = ""

    /**
     * Level 2 of the topic chain.
     *
     * This is allowed to be empty and null
     *
     * @see .getTopic
     * @see .getSubsection
     * @see .getSection
     *
     * @return Field 2 of the topic chain
     */
    var subtopic: String? = ""

    /**
     * Level 3 of the topic chain.

     * This is allowed to be empty and null
     *
     * @see .getTopic
     * @see .getSubtopic
     *
     * @return Field 3 of the topic chain
     */
    var subsection: String? = ""

    /** The content ID.  */
    var contentId: String? = ""

    /**
     * The content type. It is free text.
     **/
    var contentType: String? = ""

    /** Originating site section for the visited page  */
    var originatingSection: String? = ""

    /** Primary Tag Id for the tag associated with the story.  */
    var primaryTagId: String? = ""

    /** Primary Tag Name for the tag associated with the story.  */
    var primaryTagName: String? = ""

    /**
     * A {@code boolean} flag that denotes whether this entry has been consumed.
     */
    var consumed: Boolean = false

    /** The section of the content.  */
    var section: String? = ""
}
