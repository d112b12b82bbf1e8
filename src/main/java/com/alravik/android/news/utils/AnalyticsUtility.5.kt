package com.alravik.android.news.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.usertracking.RealmDb
import kotlin.jvm.JvmStatic

class AnalyticsUtility {

    companion object {

        const val SETTINGS = "settings"

        private val LOG_TAG = AnalyticsUtility::class.java.simpleName

        private var publicationName: String? = null

        /**
         * Track landing page video playlist
         *
         * @param videoPlaylist  The video playlist
         * @param originatingSection The originating section
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackLandingPageVideoPlaylist(
            videoPlaylist: VideoPlaylist,
            originatingSection: String?,
            context: Context
        ) {
            val appSpecific = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = getLandingPageOmnitureCategory(OmnitureCategory.VIDEOPLAYLISTLANDINGPAGE)
            val contentSpecifics =
                OmnitureTracker.buildContentContextData(videoPlaylist.id, omnitureCategory, videoPlaylist.classification,
                    null, null, videoPlaylist.title, videoPlaylist.canonicalUrl)
            appSpecific.putAll(contentSpecifics)

            // standard asset content data
            val data =
                addStandardAssetContextData(-1, null, originatingSection, addOriginatingContextData(appSpecific))

            // Paywall status info
            data.putAll(buildPaywallStatusData(context, videoPlaylist, "gnt.apparticlepaywallstatus"))

            // Video Playlist count
            data["gnt.PlaylistTotalCount"] = videoPlaylist.assetVideos.size
            if (videoPlaylist.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = videoPlaylist.contentProtectionState
            }

            val omniturePageName = OmnitureTracker.pipeDelimit(omnitureCategory, videoPlaylist.title)
            // Only the first playlist entry is read and cast to Video for the cst value. An empty
            // playlist throws here, after the count has been recorded but before any page view is
            // sent.
            kruxPageView(omniturePageName, data, context, (videoPlaylist.assetVideos[0] as Video).cst, videoPlaylist.url, "video")
            RealmDb.trackPageView(omniturePageName,
                videoPlaylist.primaryTag, videoPlaylist.classification, videoPlaylist.id, videoPlaylist.contentType.canonicalName, originatingSection)
            setScreenName("videoplaylistlandingpage")
            gaScreenView(context, videoPlaylist, originatingSection, null, null, "landing page", (videoPlaylist.assetVideos[0] as Video).cst, null)
        }

        /**
         * Track Video
         *
         * @param playlist The video playlist the video came from
         * @param video The video
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackVideoFromPlaylist(
            context: Context,
            playlist: VideoPlaylist,
            video: Video
        ) {
            val appSpecific = buildAppSpecificContextData(context, false, true)
            val omnitureCategory = OmnitureCategory.PLAYLISTVIDEO
            val contentSpecifics =
                OmnitureTracker.buildContentContextData(video.id, omnitureCategory.canonicalName, video.classification,
                    null, null, video.title, video.canonicalUrl)
            appSpecific.putAll(contentSpecifics)

            // standard content metrics
            val data = addOriginatingContextData(appSpecific)

            // Paywall status info
            data.putAll(buildPaywallStatusData(context, video, "gnt.apparticlepaywallstatus"))

            // Video Playlist slot and size
            val videos = playlist.assetVideos
            // indexOf uses equality, so a video absent from this playlist gives -1 and no slot is
            // sent, while the total count is still sent.
            val itemIndex = videos.indexOf(video)
            if (itemIndex != -1) {
                // The slot is one based, so the first video in the playlist reports 1.
                data["gnt.PlaylistSlot"] = itemIndex + 1
            }
            data["gnt.PlaylistTotalCount"] = videos.size
            if (video.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            val omniturePageName = OmnitureTracker.pipeDelimit(omnitureCategory.canonicalName, video.title)

            // The cst and url come from the playlist's first video and the playlist itself, not
            // from the video being played. An empty playlist throws at this cast.
            kruxPageView(omniturePageName, data, context, (playlist.assetVideos[0] as Video).cst, playlist.url, "video")
            RealmDb.trackPageView(omniturePageName,
                playlist.primaryTag, playlist.classification, playlist.id, playlist.contentType.canonicalName, null)
            setScreenName("video")
            gaScreenView(context, video, null, null, null, null, (playlist.assetVideos[0] as Video).cst, null)
        }

        /**
         * Track Vertical Gallery, Article Gallery, or Vertical Article Gallery
         *
         * @param assetGallery The gallery
         * @param originatingSection The originating section
         * @param page The index of touched item in the carousel
         * @param prefix The prefix of pageName
         * @param publication The publication
         * @param context to extract runtime context
         * @param personalizeModuleAssetPosition The asset position within a personalized module
         */
        @JvmStatic
        fun trackGallery(
            assetGallery: AssetGallery,
            isVerticalGallery: Boolean = false,
            isArticleGallery: Boolean,
            isInlineFront: Boolean,
            originatingSection: String?,
            page: Int,
            frontPosition: Int,
            prefix: String?,
            publication: String?,
            context: Context?,
            personalizeModuleAssetPosition: String?,
            isInlineGallery: Boolean
        ) {
            // Two flags map to four categories. If isArticleGallery is false and isVerticalGallery
            // is false, the category is PHOTOS.
            val omnitureCategory =
                if (isArticleGallery && isVerticalGallery) OmnitureCategory.VERTICALARTICLEGALLERY
                else if (isArticleGallery && !isVerticalGallery) OmnitureCategory.ARTICLEGALLERY
                else if (!isArticleGallery && isVerticalGallery) OmnitureCategory.VERTICALGALLERY
                else OmnitureCategory.PHOTOS //default case

            // A gallery on an inline front is reported as SECTIONGALLERY whatever the flags chose.
            // The chosen category is then used only through this value.
            val omnitureCategoryInline =
                if (isInlineFront) OmnitureCategory.SECTIONGALLERY else omnitureCategory
            var omnitureGalleryName = assetGallery.title

            // Non-article galleries get an "index" suffix, so a gallery titled "Storm" is named
            // "Storm|index" before any prefix is added.
            if (!isArticleGallery) {
                omnitureGalleryName = OmnitureTracker.pipeDelimit(omnitureGalleryName, "index")
            }

            // With prefix "home", the name for that gallery becomes "home|Storm|index".
            val omnitureContentName =
                if (prefix != null) OmnitureTracker.pipeDelimit(prefix, omnitureGalleryName) else omnitureGalleryName

            val appSpecific =
                addStandardAssetContextData(frontPosition, publication, originatingSection, addOriginatingContextData(buildAppSpecificContextData(context, true, false)))

            val contentSpecifics =
                OmnitureTracker.buildContentContextData(assetGallery.id, omnitureCategoryInline.canonicalName, assetGallery.classification,
                    originatingSection, null, omnitureContentName, assetGallery.canonicalUrl)

            appSpecific.putAll(contentSpecifics)

            // Paywall status info
            appSpecific.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))

            // page is zero based, so the first carousel item is reported as 1.
            appSpecific["gnt.ItemNumber"] = page + 1

            if (assetGallery.dateCreated != null) {
                appSpecific["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                appSpecific["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            if (!TextUtils.isEmpty(assetGallery.author)) {
                appSpecific["gnt.Byline"] = assetGallery.author
            }
            // When given, this overwrites any gnt.PositionNumber set from frontPosition a few
            // lines above.
            if (personalizeModuleAssetPosition != null) {
                appSpecific["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }
            if (assetGallery.contentProtectionState != null) {
                appSpecific["gnt.contentprotectionstate"] = assetGallery.contentProtectionState
            }
            Log.d(LOG_TAG, omnitureContentName)
            kruxPageView(omnitureContentName, appSpecific, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(omnitureContentName,
                assetGallery.primaryTag, assetGallery.classification, assetGallery.id, assetGallery.contentType.canonicalName, originatingSection)

            // inline galleries pass their screen name to the GA screen view instead of setting it
            var singleUseScreenName: String? = null
            // A vertical gallery takes precedence even when isInlineGallery is true. An inline
            // gallery leaves the stored screen name untouched and sends INLINEGALLERY only with
            // this one GA screen view.
            if (isVerticalGallery) {
                setScreenName("verticalgallery")
            } else if (isInlineGallery) {
                singleUseScreenName = INLINEGALLERY
            } else {
                setScreenName("gallery")
            }
            // A null context still sends the Krux and Realm page views, but it skips the GA screen
            // view.
            context ?.let {
                gaScreenView(it, assetGallery, originatingSection, singleUseScreenName, page + 1, "gallery", assetGallery.cst, null)
            }
        }

        /**
         * Track Landing Page Photos
         * @param assetGallery The gallery
         * @param originatingSection The originating section
         * @param page The index of touched item in the carousel
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackLandingPageGallery(
            assetGallery: AssetGallery,
            originatingSection: String?,
            page: Int,
            context: Context?
        ) {
            val photosCategory = OmnitureCategory.PHOTOS
            val omnitureContentName = OmnitureTracker.pipeDelimit(assetGallery.title, "index")

            val appSpecific = addOriginatingContextData(buildAppSpecificContextData(context, true, false))
            val contentSpecifics =
                OmnitureTracker.buildContentContextData(assetGallery.id, getLandingPageOmnitureCategory(photosCategory),
                    assetGallery.classification, originatingSection, null, omnitureContentName, assetGallery.canonicalUrl)

            appSpecific.putAll(contentSpecifics)
            // Here the content fields go in first and the standard fields are applied after them,
            // so the standard values win on shared keys such as the originating section.
            val data = addStandardAssetContextData(-1, null, originatingSection, appSpecific)

            // Paywall status info
            data.putAll(buildPaywallStatusData(context, assetGallery, "gnt.apparticlepaywallstatus"))

            // The item number is one based, like in trackGallery.
            data["gnt.ItemNumber"] = page + 1
            if (!TextUtils.isEmpty(assetGallery.author)) data["gnt.Byline"] = assetGallery.author

            Log.d(LOG_TAG, omnitureContentName)
            if (assetGallery.dateCreated != null) {
                data["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                data["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            if (assetGallery.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = assetGallery.contentProtectionState
            }
            kruxPageView(omnitureContentName, data, context, assetGallery.cst, assetGallery.url, "gallery")
            RealmDb.trackPageView(omnitureContentName,
                assetGallery.primaryTag, assetGallery.classification, assetGallery.id, assetGallery.contentType.canonicalName, originatingSection)
            setScreenName("gallerylandingpage")
            // A null context skips only the GA screen view. Everything above it has already been
            // tracked.
            context?.let { gaScreenView(it, assetGallery, originatingSection, null, page + 1, LANDINGPAGE, assetGallery.cst, null) }
        }

        /**
         * Track an Inline Gallery (within article body)
         *
         * @param assetGallery The gallery
         * @param originatingSection The originating section
         * @param page The index of touched item in the carousel
         * @param frontPosition The position of front page
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackInlineGallery(
            assetGallery: AssetGallery,
            originatingSection: String?,
            page: Int,
            frontPosition: Int,
            context: Context?
        ) {
            // These flags mean: not vertical, article gallery, not an inline front, no prefix or
            // publication, and reported as an inline gallery.
            trackGallery(assetGallery, false, true, false ,originatingSection, page, frontPosition, null, null, context, null, true)
        }

        /**
         * Track an Inline Gallery (on section/topic front, outside article body)
         *
         * @param assetGallery The gallery
         * @param originatingSection The originating section
         * @param page The index of touched item in the carousel
         * @param frontPosition The position of front page
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackInlineGalleryFront(
            assetGallery: AssetGallery,
            originatingSection: String?,
            page: Int,
            frontPosition: Int,
            context: Context?
        ) {
            // This is the same as trackInlineGallery except that isInlineFront is true, so the
            // category becomes SECTIONGALLERY.
            trackGallery(assetGallery, false, true, true, originatingSection, page, frontPosition, null, null, context, null, true)
        }

        /**
         * Track Front Gallery
         * @param gallery The gallery
         * @param originatingSection The originating section
         * @param page The index of touched item in the carousel
         * @param frontPosition The position of front page
         * @param prefix The prefix of pageName
         * @param context to extract runtime context data
         */
        @JvmStatic
        fun trackFrontGallery(
            gallery: AssetGallery,
            originatingSection: String,
            page: Int,
            frontPosition: Int,
            prefix: String?,
            context: Context?
        ) {
            val photosCategory = OmnitureCategory.PHOTOS
            val omnitureContentName = OmnitureTracker.pipeDelimit(gallery.title, "index")
            val omniturePageName =
                if (prefix != null) OmnitureTracker.pipeDelimit(prefix, omnitureContentName) else omnitureContentName

            val appSpecific = buildAppSpecificContextData(context, true, false)
            val contentSpecifics =
                OmnitureTracker.buildContentContextData(gallery.id, photosCategory.canonicalName, null, originatingSection, null, omniturePageName, null)

            appSpecific.putAll(contentSpecifics)

            // Paywall status info
            appSpecific.putAll(buildPaywallMeterCountData(context, "gnt.numPageViewsLeft"))
            appSpecific.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))

            val data = addStandardAssetContextData(frontPosition, null, originatingSection, appSpecific)
            data["gnt.ItemNumber"] = page + 1

            Log.d(LOG_TAG, omniturePageName)

            // The originating section is passed where other callers pass the asset's cst.
            kruxPageView(omniturePageName, data, context, originatingSection, null, "gallery")
            // The page view is recorded as PHOTOS content with no tag or classification.
            RealmDb.trackPageView(omniturePageName, null, null, gallery.id, Content.ContentType.PHOTOS.canonicalName, originatingSection)
            setScreenName("gallery")
            // The originating section also stands in for cst in the GA screen view.
            context?.let { gaScreenView(it, gallery, originatingSection, null, page + 1, "section front", originatingSection, null) }
        }

        /**
         * Add standard asset content metrics:
         * originating section, publication and the asset's position on a front, module etc.
         *
         * @param position zero based position of the asset, ignored when negative
         * @param publication the publication, falls back to the current publication name
         * @param originatingSection the originating section
         * @return adjusted data
         */
        private fun addStandardAssetContextData(
            position: Int,
            publication: String?,
            originatingSection: String?,
            data: MutableMap<String, Any?>
        ): MutableMap<String, Any?> {
            // A null section leaves any existing gnt.OriginatingSection in place, but
            // gnt.Publication is always written. It may be null if publicationName was never set.
            originatingSection?.let { data["gnt.OriginatingSection"] = it }
            if (publication != null)
                data["gnt.Publication"] = publication
            else
                data["gnt.Publication"] = AnalyticsUtility.publicationName
            // The default -1 that callers pass suppresses the position entry entirely.
            if (position >= 0) {
                data["gnt.PositionNumber"] = position + 1 // displayed as 1 based
            }
            return data
        }

        /**
         * Tracking media index screens
         *
         * @param module The navigation module with necessary information to track the event
         * @param context The context
         */
        @JvmStatic
        fun trackMediaIndex(module: NavModule, context: Context, cst: String?) {
            // A child module reports its parent as level one. A top-level module reports itself at
            // both levels, for example "news|news|index".
            val level1name = if (module.parent != null) module.parent.analyticsTrackingName else module.analyticsTrackingName
            val level2name = module.analyticsTrackingName
            val omniturePageName = OmnitureTracker.pipeDelimit(level1name, level2name, "index")

            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.FRONT.canonicalName, level1name, level2name)
            // The final flag is false only for photo gallery and tag gallery indexes.
            data.putAll(buildAppSpecificContextData(context,true,(module.navigationType!= NavModule.NavType.PHOTOGALLERYINDEX
                    && module.navigationType!= NavModule.NavType.TAGGALLERYINDEX)))

            kruxPageView(omniturePageName, data, context, null, null, "")
            RealmDb.trackPageView(omniturePageName, null, null, "", null, level1name)
            // No screen name is set here, so GA uses whatever name was set last.
            gaScreenView(context, null, null, null, null, "section front", cst, null)
        }

        /**
         * Track topic landing page
         *
         * @param context The context
         */
        @JvmStatic
        fun trackTopicLandingPage(context: Context) {
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.TOPIC.canonicalName, "topstories", null)
            data.putAll(buildAppSpecificContextData(context, true, false))

            kruxPageView("topiclandingpage", data, context, null, null, "")
            RealmDb.trackPageView("topiclandingpage", null, null, "", null, "topstories")
            setScreenName("topic")
            gaScreenView(context, null, null, null, null, LANDINGPAGE, null, null)
        }

        @JvmStatic
        fun trackWeather(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val fullyQualifiedName = OmnitureTracker.pipeDelimit(OmnitureCategory.WEATHER.canonicalName, screen)
            kruxPageView(fullyQualifiedName, data, context, "", "", "")
            RealmDb.trackPageView(fullyQualifiedName, null, null, "", null, null)
            setScreenName("weather")
            gaScreenView(context, null, null, null, null, WEATHER, null, null)
        }

        /**
         * Track Scores screens
         *
         * @param league The league shown on the screen
         * @param context The context
         */
        @JvmStatic
        fun trackScores(league: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val fullyQualifiedName = OmnitureTracker.pipeDelimit("scores", league)
            kruxPageView(fullyQualifiedName, data, context, "", "", "")
            RealmDb.trackPageView(fullyQualifiedName, null, null, "", null, null)
            setScreenName("scores")
            gaScreenView(context, null, null, null, null, "section front", null, null)
        }

        /**
         * Track Coach's Poll screens
         *
         * @param league The league shown on the screen
         * @param context The context
         */
        @JvmStatic
        fun trackCoachesPoll(league: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val fullyQualifiedName = OmnitureTracker.pipeDelimit("coachespoll", league)
            kruxPageView(fullyQualifiedName, data, context, "", "", "")
            RealmDb.trackPageView(fullyQualifiedName, null, null, "", null, null)
            setScreenName("coachespoll")
            gaScreenView(context, null, null, null, null, "section front", null, null)
        }

        @JvmStatic
        fun trackSettings(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val canonicalName = OmnitureCategory.SETTINGS.canonicalName
            // An empty screen falls back to the bare category name, for the same reason as null.
            val fullyQualifiedName = if (screen != null && screen.isNotEmpty())
                OmnitureTracker.pipeDelimit(canonicalName, screen)
            else
                canonicalName

            kruxPageView(fullyQualifiedName, data, context, "", "", "")
            // Realm always receives the bare category name, even when a screen is given.
            RealmDb.trackPageView(canonicalName, null, null, "", null, null)
            setScreenName(SETTINGS)
            gaScreenView(context, null, null, null, null, null, null, null)
        }

        @JvmStatic
        fun trackSearchScreen(
            context: Context,
            searchQuery: String?,
            contentResults: Int,
            sectionResults: Int
        ) {
            val data = OmnitureTracker.buildSearchContextData()
            data.putAll(buildAppSpecificContextData(context,true,false))

            data["gnt.searchterm"] = searchQuery
            // The two counts are joined with a pipe, so 12 content and 3 section results give
            // "12|3".
            data["gnt.searchresults"] = contentResults.toString() + "|" + sectionResults
            kruxPageView("searchresults", data, context, null, null, "")
            RealmDb.trackPageView("searchresults", null, null, "", null, null)
            setScreenName("search")
            // Only the content result count is passed to GA, and section results are not included.
            gaSearch(context, searchQuery, contentResults.toLong().toString())
        }

        private const val WEATHER="weather"
        private const val INLINEGALLERY="inlinegallery"
        private const val LANDINGPAGE="landing page"
    }
}
