/*
 * Builds the ordered list of typed rows for one asset's landing page. The rows come either from a
 * Content object with optional related content, or from push-alert text and an optional tagline.
 * The Content constructor calls map, which lays out an augmented-reality page when AR is supported
 * and the content has an AR id; otherwise it lays out a page based on the content type. In both
 * cases ad rows are skipped for users with ad-free access and topic rows depend on the
 * follow-topics setting. Every row carries an integer view type from LandingPageViewTypes, and
 * editDescription and editTagline change rows in place after construction.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.ads.AdParams
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.RecommendedContentView
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.TaboolaUtils
import com.alravik.android.news.utils.UtilNews
import com.alravik.android.news.utils.Utils
import com.alravik.android.news.utils.supports
import com.alravik.android.subscriptions.SubscriptionManager

import java.util.Calendar

/**
 * Holds the row list plus the asset id, URL, section and content type copied from the source
 * content.
 */
class AssetLandingPageViewModel {

    /**
     * Media rows use 1 to 6 and supporting rows use 10 to 19; all values are distinct, so each
     * view type maps back to exactly one item class.
     */
    class LandingPageViewTypes {
        companion object {
            const val GALLERY = 1
            const val VIDEO = 2
            const val VIDEO_PLAYLIST = 3
            const val IMAGE = 4
            const val PROMO = 5
            const val AR = 6
            const val DESCRIPTION = 10
            const val AD = 11
            const val BOTTOM_TIME = 12
            const val TOPICS = 13
            const val FEEDBACK = 14
            const val RECIRC = 15
            const val EMPTY_SPACE = 16
            const val TABOOLA = 17
            const val TABOOLA_CONTENT = 18
            const val TAG_LINE = 19
        }
    }

    /**
     * Rows in display order; they are appended only while a constructor runs, and nothing in this
     * class removes or reorders them.
     */
    val items = mutableListOf<LandingPageItem>()
    /**
     * assetId, assetUrl and section stay empty, and contentType stays null, when the push-alert
     * constructor is used.
     */
    var assetId: String = ""
    var assetUrl: String = ""
    var section: String = ""
    var contentType: Content.ContentType? = null

    /**
     * map reads content directly rather than the contentType property, so setting contentType
     * after the rows are built does not change the layout.
     */
    constructor(context: Context, content: Content, relatedContent: List<Content>?) {
        map(context, content, relatedContent)
        contentType = content.contentType
    }

    /**
     * Push-alert layout is description, optional tagline, space and feedback; for example, a null
     * tagline gives three rows and a non-null one gives four.
     */
    constructor(pushAlertText: String, tagline: String?) {
        items.add(LandingPageDescriptionItem(pushAlertText))

        if (tagline != null) {
            items.add(LandingPageTaglineItem(tagline))
        }

        items.add(LandingPageSpaceItem())
        items.add(LandingPageFeedbackItem())
    }

    /**
     * Chooses one layout branch and appends its rows; related content becomes a recirc row only in
     * the photo, video, VR video and playlist branches.
     */
    private fun map(context: Context, content: Content, relatedContent: List<Content>?) {
        assetId = content.id
        assetUrl = content.url
        // section keeps its empty default when the content has no classification.
        if (content.classification != null) {
            content.classification?.let { classification ->
                section = classification.section
            }
        }

        // Read once so that every branch that would add an ad row checks the same "ad_free"
        // answer.
        val hasAdFreeAccess = SubscriptionManager.hasFeatureAccess(context, "ad_free")
        val relatedAndFollowedTagsList = UtilNews.getRelatedAndFollowedTags(content, PreferencesManager.getFollowedTopicsList(context))

        val isFollowTopicsEnabled = Utils.isFollowTopicsEnabled(context)

        // The AR layout takes priority over content type, so AR content never gets a media player
        // row, an ad, Taboola or recirc rows, whatever its type.
        if (supports("AR") && content.augmentedRealityId != null) {

            items.add(LandingPageAugmentedRealityItem(content))

            // A timestamp row is added only when both the created and the modified dates are
            // present.
            val bottomTimeStamp = getBottomTimeStamp(content.dateCreated, content.dateModified)
            if (bottomTimeStamp != null) {
                items.add(LandingPageBottomTimeItem(bottomTimeStamp[0], bottomTimeStamp[1]))
            }

            // Content types that getAssetDescription does not handle yield null, and then no
            // description row is added.
            val description = getAssetDescription(content)
            description?.let {
                items.add(LandingPageDescriptionItem(it))
            }

            if (isFollowTopicsEnabled) {
                items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
            }

            items.add(LandingPageFeedbackItem())
        } else {

            // A null content type, or a type not listed below, leaves the list empty.
            content.contentType?.let { type ->
                when (type) {
                    ContentType.PHOTOS -> {
                        // The cast requires PHOTOS content to be an AssetGallery; any other class
                        // throws ClassCastException here.
                        items.add(LandingPageGalleryItem(content as AssetGallery))

                        if (!hasAdFreeAccess) {
                            items.add(LandingPageAdItem(content.cst, Utils.buildAdParamsForGallery(context, content), content.exclusions))
                        }

                        val bottomTimeStamp = getBottomTimeStamp(content.dateCreated, content.dateModified)
                        if (bottomTimeStamp != null) {
                            items.add(LandingPageBottomTimeItem(bottomTimeStamp[0], bottomTimeStamp[1]))
                        }

                        if (isFollowTopicsEnabled) {
                            items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
                        }

                        items.add(LandingPageFeedbackItem())

                        // Taboola rows go after the feedback row and before the recirc row.
                        includeTaboola(items, context)

                        relatedContent?.let {
                            items.add(LandingPageRecircItem(it))
                        }
                    }
                    ContentType.VIDEO -> {
                        items.add(LandingPageVideoItem(content as Video))
                        items.add(LandingPageDescriptionItem(content.shortDescription))

                        if (!hasAdFreeAccess) {
                            items.add(LandingPageAdItem(content.cst, Utils.buildAdParamsForVideo(context, content), content.exclusions))
                        }

                        val bottomTimeStamp = getBottomTimeStamp(content.dateCreated, content.dateModified)
                        if (bottomTimeStamp != null) {
                            items.add(LandingPageBottomTimeItem(bottomTimeStamp[0], bottomTimeStamp[1]))
                        }

                        if (isFollowTopicsEnabled) {
                            items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
                        }

                        items.add(LandingPageFeedbackItem())

                        includeTaboola(items, context)

                        relatedContent?.let {
                            items.add(LandingPageRecircItem(it))
                        }
                    }
                    // Same as VIDEO except that no Taboola rows are added; the content must still
                    // be castable to Video.
                    ContentType.VRVIDEO -> {
                        items.add(LandingPageVideoItem(content as Video))
                        items.add(LandingPageDescriptionItem(content.shortDescription))

                        if (!hasAdFreeAccess) {
                            items.add(LandingPageAdItem(content.cst, Utils.buildAdParamsForVideo(context, content), content.exclusions))
                        }

                        val bottomTimeStamp = getBottomTimeStamp(content.dateCreated, content.dateModified)
                        if (bottomTimeStamp != null) {
                            items.add(LandingPageBottomTimeItem(bottomTimeStamp[0], bottomTimeStamp[1]))
                        }

                        if (isFollowTopicsEnabled) {
                            items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
                        }

                        items.add(LandingPageFeedbackItem())

                        relatedContent?.let {
                            items.add(LandingPageRecircItem(it))
                        }
                    }
                    // The playlist layout has no timestamp row and no Taboola rows.
                    ContentType.VIDEO_PLAYLIST -> {
                        items.add(LandingPagePlaylistItem(content as VideoPlaylist))
                        items.add(LandingPageDescriptionItem(content.description))

                        if (!hasAdFreeAccess) {
                            // The ad's cst comes from the playlist's first video, so this line
                            // needs a non-empty assetVideos whose first entry is a Video.
                            items.add(LandingPageAdItem((content.assetVideos[0] as Video).cst, Utils.buildAdParamsForVideoPlaylist(context, content), content.exclusions))
                        }

                        if (isFollowTopicsEnabled) {
                            items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
                        }

                        items.add(LandingPageFeedbackItem())

                        relatedContent?.let {
                            items.add(LandingPageRecircItem(it))
                        }
                    }
                    // The image layout has no ad, timestamp, Taboola or recirc rows, only media,
                    // caption, optional topics and feedback.
                    ContentType.IMAGE -> {
                        items.add(LandingPageImageItem(content as Image))
                        items.add(LandingPageDescriptionItem(content.caption))

                        if (isFollowTopicsEnabled) {
                            items.add(LandingPageTopicsItem(relatedAndFollowedTagsList))
                        }
                        items.add(LandingPageFeedbackItem())
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Adds nothing unless TaboolaUtils allows the standard grouping on the landing page. When it
     * does, the header is followed by one content row on tablets or four on phones, so a phone
     * gets five rows in total.
     */
    private fun includeTaboola(items: MutableList<LandingPageItem>, context: Context) {
        if (TaboolaUtils.insertStandardTaboolaGrouping(context, TaboolaUtils.LANDING_PAGE)) {

            val recircItemCount = if (context.resources.getBoolean(R.bool.isTablet)) {
                1  // tablet
            } else {
                4  // phone
            }

            items.add(LandingPageTaboolaHeader())

            // Each content row builds its own RecommendedContentView, so the count sets how many
            // views are created.
            for (i in 0 until recircItemCount) {
                items.add(LandingPageTaboolaContent(context))
            }
        }
    }

    /**
     * Returns null when either date is missing. Callers read indexes 0 and 1, so they rely on the
     * array from Utils having at least two entries.
     */
    private fun getBottomTimeStamp(timeCreated: Calendar?, timeModified: Calendar?): Array<String>? {
        if (timeCreated != null && timeModified != null) {
            return Utils.getArticleTimestampBottom(timeCreated, timeModified)
        }
        return null
    }

    /**
     * Overwrites the text of every description row in place, not only the first; a model with no
     * description row is left unchanged.
     */
    fun editDescription(newDescription: String) {
        items.forEach {
            (it as? LandingPageDescriptionItem)?.let { item ->
                item.text = newDescription
            }
        }
    }

    /**
     * Only the push-alert constructor adds tagline rows, so this does nothing on a model built
     * from Content.
     */
    fun editTagline(newTagline: String) {
        items.forEach {
            (it as? LandingPageTaglineItem)?.let { item ->
                item.text = newTagline
            }
        }
    }

    /**
     * VrVideo is matched before Video, and both return shortDescription. A gallery uses its first
     * slide's caption.
     */
    fun getAssetDescription(content: Content): String? {
        return when (content) {
            is Image -> content.caption
            is VrVideo -> content.shortDescription
            is Video -> content.shortDescription
            is AssetGallery -> content.firstSlideCaption
            else -> null
        }
    }

    /**
     * Open base type; viewType is fixed by each subclass's constructor and never changes.
     */
    open class LandingPageItem(val viewType: Int)
    data class LandingPageGalleryItem(val assetGallery: AssetGallery) :
        LandingPageItem(LandingPageViewTypes.GALLERY)

    data class LandingPageVideoItem(val video: Video) :
        LandingPageItem(LandingPageViewTypes.VIDEO)

    data class LandingPagePlaylistItem(val playlist: VideoPlaylist) :
        LandingPageItem(LandingPageViewTypes.VIDEO_PLAYLIST)

    data class LandingPageImageItem(val image: Image) :
        LandingPageItem(LandingPageViewTypes.IMAGE)

    data class LandingPagePromoItem(val promo: Article) :
        LandingPageItem(LandingPageViewTypes.PROMO)

    data class LandingPageAugmentedRealityItem(val content: Content) :
        LandingPageItem(LandingPageViewTypes.AR)

    /**
     * text is a var so that editDescription can change it without replacing the row.
     */
    data class LandingPageDescriptionItem(var text: String) :
        LandingPageItem(LandingPageViewTypes.DESCRIPTION)

    /**
     * Nullable, although the push-alert constructor adds this row only for a non-null tagline.
     */
    data class LandingPageTaglineItem(var text: String?) :
        LandingPageItem(LandingPageViewTypes.TAG_LINE)

    data class LandingPageAdItem(val cst: String, val adParams: AdParams?, val contentApiExclusions: List<String>?) :
        LandingPageItem(LandingPageViewTypes.AD)

    data class LandingPageBottomTimeItem(val firstPart: String, val secondPart: String) :
        LandingPageItem(LandingPageViewTypes.BOTTOM_TIME)

    data class LandingPageTopicsItem(val tagModelList: List<RelatedTagModel>) :
        LandingPageItem(LandingPageViewTypes.TOPICS)

    /**
     * A plain class rather than a data class, so two feedback rows compare equal only if they are
     * the same instance.
     */
    class LandingPageFeedbackItem : LandingPageItem(LandingPageViewTypes.FEEDBACK)

    class LandingPageSpaceItem : LandingPageItem(LandingPageViewTypes.EMPTY_SPACE)

    data class LandingPageRecircItem(val content: List<Content>) : LandingPageItem(LandingPageViewTypes.RECIRC)

    class LandingPageTaboolaHeader : LandingPageItem(LandingPageViewTypes.TABOOLA)

    /**
     * Keeps the Context it was given and creates its RecommendedContentView as soon as the row is
     * constructed.
     */
    class LandingPageTaboolaContent(val context: Context) : LandingPageItem(LandingPageViewTypes.TABOOLA_CONTENT) {
        var recommendedContentView: RecommendedContentView? = RecommendedContentView(context, false, null, null, null)
    }
}
