/*
 * Tag value whose equality and hash depend only on its display text, lowercased and passed through
 * Utils.removeSpecialCharacters. The URL text, type and site code are ignored. For example,
 * "Breaking News" and "breaking news" compare equal.
 */
package com.alravik.android.news.ui.view.model

import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.utils.Utils

class RelatedTagModel(val displayText: String?,
                      val urlText: String?,
                      val tagType: ActivityTopic.Type,
                      val siteCode: String?) {
    override fun hashCode(): Int {
        // A null display text hashes to -1.
        var returnValue = -1
        displayText?.let {
            returnValue = Utils.removeSpecialCharacters(it.lowercase()).hashCode()
        }
        return returnValue
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RelatedTagModel) {
            return false
        }
        val otherText = other.displayText
        val thisText = displayText

        // If either display text is null, the objects are not equal.
        if (otherText == null || thisText == null) {
            return false
        }

        return Utils.removeSpecialCharacters(otherText.lowercase()) ==
                Utils.removeSpecialCharacters(thisText.lowercase())
    }
}
