package com.alravik.android.news.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.entities.FrontConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.FrontModuleConfig
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.staticvalues.FrontLayout
import java.util.LinkedList
import java.util.Queue

/**
 * Rules and row views of the section fronts (phone and tablet lists).
 */
object FrontUtilities {

    /** Sign-up of the newsletter row: the presenter sends the request. */
    interface EmailSubmissionListener {
        fun submitEmail(email: String, buCode: String, newsletterListCode: String, signupUrl: String)
    }

    /**
     * What a front's local section shows: NONE nothing, PROMO the invitation to pick a local
     * publication, LOCAL the picked publication's stories, ERROR its header with an error (its
     * feed did not load or is empty).
     */
    enum class LocalSectionState {
        NONE,
        PROMO,
        LOCAL,
        ERROR
    }

    /** The most-popular tab's front. */
    @JvmStatic
    fun isPopularFront(navModule: NavModule?): Boolean = "popular".equals(navModule?.name, ignoreCase = true)

    @JvmStatic
    fun isLocalFront(navModule: NavModule?): Boolean = navModule?.navigationType == NavModule.NavType.LOCAL

    @JvmStatic
    fun getNumberOfFrontColumns(context: Context): Int = context.resources.getInteger(R.integer.numberOfFrontCols)

    /** The feed's layout as this screen can show it: a one-column front knows only its two heroes. */
    @JvmStatic
    fun getTemplateVariationType(context: Context, layout: String?): FrontLayout.FrontLayoutType =
            if (getNumberOfFrontColumns(context) == 1) {
                FrontLayout.FrontLayoutType.getByNameInRemoteConfigForOneColumn(layout)
            } else {
                FrontLayout.FrontLayoutType.getByNameInRemoteConfig(layout)
            }

    /**
     * The local section's state. Without a picked publication it invites to pick one when there
     * are publications to pick. With one, the loader's local feed decides (no loader: LOCAL).
     */
    @JvmStatic
    fun getLocalSectionState(context: Context, loader: NavModuleContentLoader?): LocalSectionState {
        if (Utils.getCurrentlySelectedLocalProperty(context) == null) {
            val properties = LocalPropertiesConfiguration.getLocalPropsConfig(context).localProperties
            return if (properties.isNullOrEmpty()) LocalSectionState.NONE else LocalSectionState.PROMO
        }
        if (loader == null) {
            return LocalSectionState.LOCAL
        }
        val localFeed = loader.getSecondaryFeed(SectionType.LOCAL)
        return if (localFeed?.contents.isNullOrEmpty()) LocalSectionState.ERROR else LocalSectionState.LOCAL
    }

    @JvmStatic
    fun createContentQueue(contents: List<Content>?, context: Context, brandedContentTile: Boolean): Queue<Content> =
            createContentQueue(contents, Int.MAX_VALUE, context, brandedContentTile)

    /**
     * The feed's stories in order, at most length of them. When the front has a branded content
     * tile, branded stories are left to the tile and not repeated in the list.
     */
    @JvmStatic
    fun createContentQueue(contents: List<Content>?, length: Int, context: Context, brandedContentTile: Boolean): Queue<Content> {
        val queue = LinkedList<Content>()
        for (content in contents ?: emptyList()) {
            if (queue.size >= length) break
            if (brandedContentTile && Utils.isBrandedContent(content)) continue
            queue.add(content)
        }
        return queue
    }

    /** Label of the local section's footer button: more from the picked publication. */
    @JvmStatic
    fun getLocalFooterText(context: Context): String {
        val publication = Utils.getCurrentlySelectedPublicationName(context)
        return if (publication.isNullOrEmpty()) context.getString(R.string.more_from_label) else "More from $publication"
    }

    @JvmStatic
    fun getHeaderView(parent: ViewGroup): View = inflate(parent, R.layout.front_section_header)

    @JvmStatic
    fun getBigStoryTitleView(parent: ViewGroup): View = inflate(parent, R.layout.front_big_story_header)

    @JvmStatic
    fun getSectionHeaderLocalView(parent: ViewGroup): View = inflate(parent, R.layout.front_section_header_local)

    @JvmStatic
    fun getLocalErrorView(parent: ViewGroup): View = inflate(parent, R.layout.front_local_error)

    @JvmStatic
    fun getLocalFooterView(context: Context, parent: ViewGroup): View =
            LayoutInflater.from(context).inflate(R.layout.front_local_footer, parent, false)

    /** Position of the front's branded content tile module, or -1 when the front has none. */
    @JvmStatic
    fun getBrandedContentTilePosition(frontConfig: FrontConfig?): Int =
            frontConfig?.moduleConfigs?.firstOrNull { it.type == FrontElementType.BRANDED_CONTENT }?.position ?: -1

    /** Puts the module configs in front order, by position. */
    @JvmStatic
    fun sortByPosition(configs: MutableList<FrontModuleConfig>) {
        configs.sortBy { it.position }
    }

    /** The sections footer closes every front but the local and popular ones. */
    @JvmStatic
    fun isEligibleForFooter(navModule: NavModule?): Boolean = !isLocalFront(navModule) && !isPopularFront(navModule)

    /**
     * Photo galleries get the large gloss card on fronts that show packaged content; on tablets,
     * whose glossy cells also play videos, so do videos.
     */
    @JvmStatic
    fun isPromotedToGloss(frontConfig: FrontConfig?, content: Content?, isTablet: Boolean): Boolean {
        if (frontConfig?.isPackagedContentEnabled != true) return false
        return when (content?.contentType) {
            Content.ContentType.PHOTOS -> true
            Content.ContentType.VIDEO, Content.ContentType.VIDEO_PLAYLIST -> isTablet
            else -> false
        }
    }

    private fun inflate(parent: ViewGroup, layout: Int): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, false)
}
