/*
 * Packs one piece of content into an explicit intent for ActivityShare and gives it back unstarted
 * for the caller to start. The share origin, the asset id and the content's text fields go in as
 * extras, and typeText turns the content type into the category name stored under the text type
 * key.
 */
package com.alravik.android.news.utils

import android.content.Context
import android.content.Intent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityShare

/**
 * Builds the intent that opens the share picker (ActivityShare) for one story, gallery or video.
 */
object SharingUtility {

    /**
     * Null without a context or content. The extras are the ones ActivityShare reads.
     */
    @JvmStatic
    fun createShareContentIntent(context: Context?, content: Content?, shareFrom: ActivityShare.ShareFrom): Intent? {
        if (context == null || content == null) return null
        // A content without a short headline shares its full headline instead, and if both are
        // null that extra is null.
        return Intent(context, ActivityShare::class.java)
            .putExtra(StringTags.SHARE_FROM, shareFrom)
            .putExtra(StringTags.ASSET_ID, content.id)
            .putExtra("android.intent.extra.TEXT_TYPE", typeText(content.contentType))
            .putExtra("SHARE_PUBLICATION_NAME", content.publicationName)
            .putExtra("SHARE_SHORT_HEADLINE", content.shortHeadline ?: content.headline)
            .putExtra("SHARE_DESCRIPTION", content.description)
            .putExtra("SHARE_SHORT_URL", content.url)
    }

    /**
     * A null type, like any type not listed, falls to the article category.
     */
    private fun typeText(type: Content.ContentType?): String = when (type) {
        Content.ContentType.PHOTOS -> OmnitureCategory.PHOTOS
        Content.ContentType.VIDEO -> OmnitureCategory.VIDEO
        Content.ContentType.VRVIDEO -> OmnitureCategory.VIDEO360
        Content.ContentType.VIDEO_PLAYLIST -> OmnitureCategory.VIDEOPLAYLIST
        else -> OmnitureCategory.ARTICLE
    }.canonicalName
}
