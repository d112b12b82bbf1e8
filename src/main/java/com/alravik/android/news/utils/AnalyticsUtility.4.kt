package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.usertracking.RealmDb
import java.util.Locale

@Suppress("KDocUnresolvedReference")
class AnalyticsUtility {
    companion object {
        private var publicationName: String? = null

        @JvmStatic
        fun trackFront(
            module: NavModule,
            prefix: String?,
            isVideoPresent: Boolean,
            context: Context?,
            cst: String?
        ) {
            // A sub-section front reports its parent's tracking name as the section and its own as
            // the sub-section; a top-level module reports its own name as both.
            val canonicalSection =
                if (module.parent != null) module.parent.analyticsTrackingName else module.analyticsTrackingName
            val canonicalSubSection = module.analyticsTrackingName
            val omnitureCategory = OmnitureCategory.FRONT

            //Outgoing page name take the form Section|SubSection|Format (Format is hard coded to 'index')
            var appGridPageName =
                OmnitureTracker.pipeDelimit(canonicalSection, canonicalSubSection, "index")
            // The prefix goes in front of the whole Section|SubSection|index name, so a prefix "p"
            // gives "p|Section|SubSection|index".
            if (prefix != null) appGridPageName = OmnitureTracker.pipeDelimit(prefix, appGridPageName)

            //Custom Data for the omniture calls
            val contextDataMap: MutableMap<String, Any?> = OmnitureTracker
                .buildFrontContextData(omnitureCategory.getCanonicalName(), canonicalSection, canonicalSubSection)
            // App-wide keys are merged after the front data, so any key both maps share takes the
            // app-specific value.
            contextDataMap.putAll(buildAppSpecificContextData(context, true, isVideoPresent))

            //Set the publication
            if (module.navigationType === NavModule.NavType.LOCAL) {
                val selectedLocalProperty = Utils.getCurrentlySelectedLocalProperty(context)
                if (selectedLocalProperty != null) {
                    contextDataMap["gnt.Publication"] = selectedLocalProperty.publicationName.lowercase(Locale.getDefault())
                }
            } else {
                contextDataMap["gnt.Publication"] = publicationName
            }
            kruxPageView(appGridPageName, contextDataMap, context, null, null, "front")

            // The empty string takes the slot that trackArticle fills with the article id; fronts
            // have no asset id.
            RealmDb.trackPageView(
                appGridPageName,
                null,
                null,
                "",
                null,
                canonicalSection
            )

            //GA_EVENT - content_type - Front
            if (context != null) {
                // GA content type follows the module: the module named "home" is "home front", a
                // module with no parent is "section front", anything else is "sub-section front".
                // Nothing goes to GA when context is null, but the Krux and Realm calls above
                // still run.
                gaScreenView(
                    context,
                    null,
                    null,
                    null,
                    null,
                    if (module.getName() == "home") "home front" else if (module.parent == null) "section front" else "sub-section front",
                    cst,
                    null
                )
            }
        }


        @JvmStatic
        fun trackArticle(
            article: Article,
            prefix: String?,
            publication: String?,
            originatingSection: String?,
            position: Int,
            assetPosition: String?,
            context: Context
        ) {
            // Passes a null status and the article category, so these overloads always report
            // content type "article", which maps to "story pages" in GA.
            trackArticle(
                article,
                prefix,
                publication,
                originatingSection,
                position,
                assetPosition,
                null,
                OmnitureCategory.ARTICLE.canonicalName,
                context
            )
        }

        @JvmStatic
        fun trackArticle(
            article: Article,
            prefix: String?,
            publication: String?,
            originatingSection: String?,
            position: Int,
            context: Context
        ) {
            // Delegates with a null asset position, so no gnt.PositionNumber key is written.
            trackArticle(
                article,
                prefix,
                publication,
                originatingSection,
                position,
                null,
                context
            )
        }

        /**
         * Keys are merged in order, so a later putAll or assignment overwrites any earlier value
         * under the same key. For example, gnt.PositionNumber from assetPosition replaces whatever
         * addStandardAssetContextData wrote.
         */
        @JvmStatic
        fun trackArticle(
            article: Article,
            prefix: String?,
            publication: String?,
            originatingSection: String?,
            position: Int,
            assetPosition: String?,
            status: String?,
            contentType: String,
            context: Context
        ) {
            //Custom Data for the omniture calls
            var contextDataMap = buildAppSpecificContextData(context, true, article.hasVideo())
            // The originating data is added before the content data, so content keys win on any
            // clash.
            contextDataMap = addOriginatingContextData(contextDataMap)
            val articleContextData = OmnitureTracker.buildContentContextData(
                article.id,
                contentType,
                article.classification,
                null,
                null,
                article.title,
                article.canonicalUrl
            )
            contextDataMap.putAll(articleContextData)
            contextDataMap.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            contextDataMap.putAll(buildPaywallStatusData(context, article, "gnt.apparticlepaywallstatus"))
            contextDataMap.putAll(buildSmartEmbedContextData(article))
            // Byline is always written, even when the author is null; the optional keys below are
            // only set when their values are non-null.
            contextDataMap["gnt.Byline"] = article.author

            if (article.prestoTagNames != null) {
                contextDataMap["gnt.PrestoTags"] = article.prestoTagNames
            }

            contextDataMap = addStandardAssetContextData(
                position,
                publication,
                originatingSection,
                contextDataMap
            )
            if (assetPosition != null) {
                contextDataMap["gnt.PositionNumber"] = assetPosition
            }

            if (status != null) {
                contextDataMap["gnt.status"] =
                    status
            }

            // Date and time come from the same dateCreated value and are written together or not
            // at all.
            if (article.dateCreated != null) {
                contextDataMap["gnt.pubdate"] =
                    Utils.formatDate(article.dateCreated)
                contextDataMap["gnt.pubtime"] =
                    Utils.formatTime(article.dateCreated)
            }

            if(article.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = article.contentProtectionState
            }
            // The prefix is concatenated without a pipe, and a null prefix becomes the literal
            // text "null" through string templating. The video trackers use pipeDelimit and skip a
            // null prefix instead.
            kruxPageView(
                "$prefix${article.title}",
                contextDataMap,
                context,
                article.cst,
                article.url,
                "text"
            )

            RealmDb.trackPageView(
                "$prefix${article.title}",
                article.primaryTag,
                article.classification,
                article.id,
                article.contentType.canonicalName,
                originatingSection
            )

            //If originatingSection is 'caughtup' we'll need to override the screen name
            if (originatingSection.equals("caughtup")) {
                setScreenName("caughtup")
            }

            //GA_EVENT - content_type - Article
            gaScreenView(
                context,
                article,
                originatingSection,
                null,
                null,
                if (contentType == "article") "story pages" else contentType,
                article.cst,
                null
            )
        }

        /**
         * Context may be null here; the paywall builders are passed that possibly null context and
         * a null asset.
         */
        @JvmStatic
        fun trackDevelopingBreakingNews(alertMessage: String?, context: Context?) {
            val contextDataMap = buildAppSpecificContextData(context, true, false)
            val omnitureCategoryString = getLandingPageOmnitureCategory(OmnitureCategory.DEVELOPINGBREAKINGNEWS)
            val articleContextData = OmnitureTracker.buildContentContextData(
                null,
                omnitureCategoryString,
                null,
                null,
                null,
                alertMessage,
                null
            )
            contextDataMap.putAll(articleContextData)
            contextDataMap.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            contextDataMap.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))
            kruxPageView(
                alertMessage,
                contextDataMap,
                context,
                null,
                null,
                omnitureCategoryString
            )

            // The alert message serves as the page name, with an empty id, as in trackFront.
            RealmDb.trackPageView(
                alertMessage,
                null,
                null,
                "",
                omnitureCategoryString,
                null
            )
        }

        @JvmStatic
        fun trackPhoto(
            url: String?,
            context: Context,
            image: Image,
            prefix: String?,
            galleryTitle: String?
        ) {
            val contextDataMap = buildAppSpecificContextData(context, true, false)
            val appGridPageName =
                OmnitureTracker.pipeDelimit(OmnitureCategory.ENLARGEPHOTO.canonicalName, url)
            // A prefix goes in front of ENLARGEPHOTO|url; a null url is handed to pipeDelimit as
            // is.
            val title = if (prefix != null) OmnitureTracker.pipeDelimit(prefix, appGridPageName) else appGridPageName
            kruxPageView(
                title,
                contextDataMap,
                context,
                null,
                image.url,
                "gallery"
            )

            RealmDb.trackPageView(
                title,
                image.primaryTag,
                image.classification,
                image.id,
                image.contentType.canonicalName,
                null
            )
            // The screen name is set before gaScreenView, as in the other asset trackers, so the
            // GA hit should carry the overridden name.
            setScreenName("image")

            //GA_EVENT - content_type - Gallery
            gaScreenView(context, null, null, null, null, "gallery", null, galleryTitle)
        }

        @JvmStatic
        fun trackVideo(
            video: Video,
            alternativeCategory: OmnitureCategory?,
            frontPosition: Int,
            prefix: String?,
            originatingSection: String?,
            publication: String?,
            context: Context,
            personalizeModuleAssetPosition: String?
        ) {
            // The video trackers pass false where articles and fronts pass true as the second
            // flag.
            var contextDataMap = buildAppSpecificContextData(context, false, true)
            // A null alternativeCategory falls back to VIDEO, and that category goes only into the
            // content data; the page name always starts with "video".
            val category = alternativeCategory ?: OmnitureCategory.VIDEO
            val videoContextData = OmnitureTracker.buildContentContextData(
                video.id, category.canonicalName,
                video.classification, null,null, video.title, video.canonicalUrl
            )
            contextDataMap.putAll(videoContextData)
            contextDataMap = addOriginatingContextData(contextDataMap)
            contextDataMap = addStandardAssetContextData(
                frontPosition,
                publication,
                originatingSection,
                contextDataMap
            )
            contextDataMap.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            // Video keys are written after the standard asset data, so gnt.OriginatingSection from
            // here wins when originatingSection is non-null.
            contextDataMap = addVideoContextData(video, originatingSection, contextDataMap)

            if (video.prestoTagNames != null) {
                contextDataMap["gnt.PrestoTags"] = video.prestoTagNames
            }

            if(video.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            // Written last among the map keys, so the personalized position overrides the position
            // set by addStandardAssetContextData.
            if (personalizeModuleAssetPosition != null) {
                contextDataMap["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }

            val appGridPageName =
                OmnitureTracker.pipeDelimit("video", video.title)
            var pageName = appGridPageName

            if (prefix != null)
                pageName = OmnitureTracker.pipeDelimit(prefix, pageName)
            kruxPageView(
                pageName,
                contextDataMap,
                context,
                video.cst,
                video.url,
                "video"
            )

            RealmDb.trackPageView(
                pageName,
                video.primaryTag,
                video.classification,
                video.id,
                video.contentType.canonicalName,
                originatingSection
            )
            setScreenName("video")

            //GA_EVENT - content_type - Video
            gaScreenView(context, video, originatingSection, null, null, "video", video.cst, null)
        }

        /**
         * Landing pages pass -1 as the position and no publication or prefix, and they use the
         * landing-page variant of the category.
         */
        @JvmStatic
        fun trackLandingPageVideo(
            video: Video,
            originatingSection: String?,
            context: Context
        ) {
            var contextDataMap = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO

            contextDataMap = addOriginatingContextData(contextDataMap)

            val videoContextData = OmnitureTracker.buildContentContextData(
                video.id,
                    getLandingPageOmnitureCategory(omnitureCategory),
                video.classification, null, null, video.title,
                video.canonicalUrl
            )
            contextDataMap.putAll(videoContextData)

            // -1 stands for a video that has no front position.
            contextDataMap = addStandardAssetContextData(-1, null, originatingSection, contextDataMap)
            contextDataMap.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            contextDataMap = addVideoContextData(video, originatingSection, contextDataMap)

            if(video.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            if (video.prestoTagNames != null) {
                contextDataMap["gnt.PrestoTags"] = video.prestoTagNames
            }

            val pageName = OmnitureTracker.pipeDelimit("video", video.title)

            kruxPageView(
                pageName,
                contextDataMap,
                context,
                video.cst,
                video.url,
                "video"
            )

            RealmDb.trackPageView(
                pageName,
                video.primaryTag,
                video.classification,
                video.id,
                video.contentType.canonicalName,
                originatingSection
            )

            setScreenName("videolandingpage")

            //GA_EVENT - content_type - Landing page
            gaScreenView(context, video, originatingSection, null, null, "landing page", video.cst, null)
        }

        /**
         * Mirrors trackVideo with the fixed VIDEO360 category and the "360video" page-name head.
         * The GA content type is null here, unlike the "video" used for flat video.
         */
        @JvmStatic
        fun track360Video(
            video: Video,
            frontPosition: Int,
            prefix: String?,
            originatingSection: String?,
            publication: String?,
            context: Context
        ) {
            var contextDataMap = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360

            val videoContextData = OmnitureTracker.buildContentContextData(
                video.id,
                omnitureCategory.canonicalName,
                video.classification,
                null,
                null,
                video.title,
                video.canonicalUrl
            )
            contextDataMap.putAll(videoContextData)
            contextDataMap = addOriginatingContextData(contextDataMap)
            contextDataMap = addStandardAssetContextData(
                frontPosition,
                publication,
                originatingSection,
                contextDataMap
            )
            contextDataMap.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            if(video.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = video.contentProtectionState
            }
            // Called after contentProtectionState is set; the two write different keys, so the
            // order does not change the result.
            contextDataMap = addVideoContextData(video, originatingSection, contextDataMap)

            val appGridPageName = OmnitureTracker.pipeDelimit(
                "360video",
                video.title
            )
            var pageName = appGridPageName

            if (prefix != null)
                pageName = OmnitureTracker.pipeDelimit(prefix, pageName)
            kruxPageView(
                pageName,
                contextDataMap,
                context,
                video.cst,
                video.url,
                "video"
            )

            RealmDb.trackPageView(
                pageName,
                video.primaryTag,
                video.classification,
                video.id,
                video.contentType.canonicalName,
                originatingSection
            )
            setScreenName("vrvideo")

            gaScreenView(context, video, originatingSection, null, null, null, video.cst, null)
        }

        @JvmStatic
        fun trackLandingPage360Video(
            video: Video,
            originatingSection: String?,
            context: Context
        ) {
            var contextDataMap = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.VIDEO360

            contextDataMap = addOriginatingContextData(contextDataMap)

            val videoContextData = OmnitureTracker.buildContentContextData(
                video.id,
                    getLandingPageOmnitureCategory(omnitureCategory),
                video.classification, null, null, video.title,
                video.canonicalUrl
            )
            contextDataMap.putAll(videoContextData)

            contextDataMap = addStandardAssetContextData(-1, null, originatingSection, contextDataMap)
            contextDataMap.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))
            contextDataMap = addVideoContextData(video, originatingSection, contextDataMap)

            val pageName = OmnitureTracker.pipeDelimit("360video", video.title)

            kruxPageView(
                pageName,
                contextDataMap,
                context,
                video.cst,
                video.url,
                "video"
            )

            RealmDb.trackPageView(
                pageName,
                video.primaryTag,
                video.classification,
                video.id,
                video.contentType.canonicalName,
                originatingSection
            )

            setScreenName("vrvideolandingpage")

            //GA_EVENT - content_type - Landing page
            gaScreenView(context, video, originatingSection, null, null, "landing page", video.cst, null)
        }

        /**
         * Mutates the map it is given and returns that same instance; callers reassign the result
         * only for style. Duration, tags and provider are written even when null.
         */
        private fun addVideoContextData(
            video: Video,
            originatingSection: String?,
            contextDataMap: MutableMap<String, Any?>
        ): MutableMap<String, Any?> {
            contextDataMap["gnt.videoDuration"] = video.length
            contextDataMap["gnt.Tags"] = video.tags
            contextDataMap["gnt.Provider"] = video.source
            if (originatingSection != null) contextDataMap["gnt.OriginatingSection"] = originatingSection

            return contextDataMap
        }

        @JvmStatic
        fun trackVideoPlaylist(
            context: Context,
            playlist: VideoPlaylist,
            omniCat: OmnitureCategory,
            originatingSection: String?,
            frontPosition: Int,
            publication: String?
        ){
            var contextDataMap = buildAppSpecificContextData(context, false, true)
            val videoContextData = OmnitureTracker.buildContentContextData(
                playlist.id,
                omniCat.canonicalName,
                playlist.classification,
                null,
                null,
                playlist.title,
                playlist.canonicalUrl
            )

            contextDataMap.putAll(videoContextData)
            contextDataMap = addOriginatingContextData(contextDataMap)
            contextDataMap = addStandardAssetContextData(
                frontPosition,
                publication,
                originatingSection,
                contextDataMap
            )

            contextDataMap.putAll(buildPaywallStatusData(context, playlist, "gnt.apparticlepaywallstatus"))

            // Counts every entry in assetVideos, whatever its type; the same list's first entry is
            // cast to Video below for its cst, so an empty list or a non-Video first entry throws
            // before anything is sent.
            val playlistSize = playlist.assetVideos.size
            contextDataMap["gnt.PlaylistTotalCount"] = playlistSize

            if(playlist.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = playlist.contentProtectionState
            }

            // Page name is the category's canonical name joined by a pipe with the playlist title;
            // unlike trackVideo, no prefix is prepended here.
            val appGridPageName = OmnitureTracker.pipeDelimit(omniCat.canonicalName, playlist.title)
            kruxPageView(
                appGridPageName,
                contextDataMap,
                context,
                (playlist.assetVideos[0] as Video).cst, //TODO check for empty list
                playlist.url,
                "video"
            )

            RealmDb.trackPageView(
                appGridPageName,
                playlist.primaryTag,
                playlist.classification,
                playlist.id,
                playlist.contentType.canonicalName,
                originatingSection
            )

            setScreenName("videoplaylist")

            // Reads the first playlist entry's cst again and casts it to Video, so this call fails
            // the same way as the kruxPageView call on an empty list.
            gaScreenView(context, playlist, originatingSection, null, null, null, (playlist.assetVideos[0] as Video).cst, null)
        }
    }
}
