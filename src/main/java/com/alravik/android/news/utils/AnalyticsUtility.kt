/*
 * Gathers the app's analytics calls behind static entry points and fans each one out to Krux, the
 * RealmDb page-view log, Urban Airship custom events, Adjust and Firebase Analytics. Screen
 * trackers build one mutable context map from buildAppSpecificContextData, pending wormhole
 * entries, addStandardAssetContextData and the paywall helpers. They hand that map to
 * kruxPageView, log the page name with RealmDb.trackPageView, usually call setScreenName, and most
 * end in gaScreenView. Event trackers go through trackGenericEvent, which turns a tag into an
 * action name for trackAction; the ga* methods each build a Bundle and log it to a lazily created
 * FirebaseAnalytics instance, mostly after gaParamMaxLengthCheck. Because screenName, currentTab,
 * wormhole and the last screen-view bundle are shared, call order matters: setScreenName must run
 * before the ga* call it should label, and wormhole entries attach to whichever screen tracker
 * next calls addOriginatingContextData.
 */
package com.alravik.android.news.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionTracker
import com.alravik.android.utils.GeneralUtilities
import com.android.billingclient.api.SkuDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.krux.androidsdk.aggregator.KruxEventAggregator
import com.urbanairship.analytics.CustomEvent
import java.net.URI
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic

// Firebase GA param keys
const val GA_PARAM_CONTENT_TYPE = "content_type"
/**
 * Top-level constants, so Java sees them as static fields of the file's generated class rather
 * than of AnalyticsUtility. They are read by the module, publication, navigation-tab, catch-up and
 * most video ga* methods; other ga* methods and setContentParams write the same key strings as
 * literals (for example "screen_name" and "content_type"), so changing a value here does not
 * change what those methods send.
 */
const val GA_PARAM_PUB_CODE = "page_site_code"
const val GA_PARAM_ADD_OR_REM = "publication_add_or_remove"
const val GA_PARAM_PUB_NAME = "publication_name"
const val GA_PARAM_SCREEN_NAME = "screen_name"
const val GA_PARAM_MODULE = "module"
const val GA_PARAM_TAB_SECTION = "tab_section"
const val GA_PARAM_VIDEO_NAME = "content_video_name"
const val GA_PARAM_VIDEO_DURATION = "content_video_duration"
const val GA_PARAM_CONTENT_ID = "content_id"
const val GA_PARAM_VIDEO_MARKET_NAME = "content_video_market_name"
const val GA_PARAM_DATE_PUBLISHED = "content_date_published"
const val GA_PARAM_VIDEO_PLAYER_TYPE = "content_video_player_type"
const val GA_PARAM_VIDEO_PLAY_STATUS = "content_video_play_status"
const val GA_PARAM_VIDEO_AD_NAME = "content_video_ad_name"
const val GA_PARAM_VIDEO_TYPE = "content_video_type"
const val GA_PARAM_VIDEO_SIZE = "content_video_size"
const val GA_PARAM_VIDEO_PROVIDER = "content_video_provider"
/**
 * Only gaVideoComplete sends this key, carrying the milestone string its caller passes.
 */
const val GA_PARAM_VIDEO_MILESTONE = "video_milestone"

/**
 * An abstraction for calling analytics.
 *
 * All state and constants sit in the companion object, so values are shared across the whole
 * process rather than held per instance.
 *
 * Shared analytics entry points. Each ga* call returns early when analytics is disabled in the app
 * configuration, so no bundle is built and no FirebaseAnalytics instance is created.
 */
@Suppress("KDocUnresolvedReference")
class AnalyticsUtility {
    @Suppress("KDocMissingDocumentation")
    companion object {
        /**
         * Gates the debug log lines in both trackGenericEvent overloads; because this is a val
         * fixed at false, those lines do not print unless the value itself is changed.
         */
        private val enableLogging: Boolean = false
        /**
         * Tag for the Log.d lines the gallery trackers write with the gallery content name.
         */
        private val LOG_TAG: String = AnalyticsUtility::class.java.simpleName
        private lateinit var internalProviderRegex: Pattern
        /**
         * Per-id positions written by setLoadMorePosition and read by getLoadMorePosition, which
         * returns -1 for an id that was never stored. Entries are only added or overwritten, so
         * the map keeps one entry per distinct id for the life of the process.
         */
        private val loadMorePositionMap: MutableMap<String, Int> = HashMap()

        // Localytics Key Values
        private val LOCALYTICS_VALUE_EMPTY = "N/A"
        private val LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST = "First"
        private val LOCALYTICS_VALUE_LAUNCH_TYPE_COLD = "Cold"
        private val LOCALYTICS_VALUE_LAUNCH_DIRECT = "Direct"
        private val LOCALYTICS_VALUE_LAUNCH_WIDGET = "Widget"
        private val LOCALYTICS_VALUE_LAUNCH_PUSH = "Push Notification"

        // Localytics Action Values
        private val LOCALYTICS_EVENT_ASSET = "Asset View"
        /**
         * The private event names in this block repeat literals the tracker methods write out, for
         * example "Gallery Swipe" in trackGallerySwipe and "Front Oembed" in trackFrontOembed;
         * editing a constant here does not change what those methods send.
         */
        private val LOCALYTICS_EVENT_GALLERY_SWIPE = "Gallery Swipe"

        private val LOCALYTICS_EVENT_FRONT_OEMBED = "Front Oembed"
        private val LOCALYTICS_EVENT_FRONT = "Front View"
        private val LOCALYTICS_EVENT_ARTICLE_SWIPE = "Article Swipe"
        /**
         * trackContinuousLoadMore and trackLoadMore send these two tags through the piped path, so
         * the action holds the converted tag followed by the item count.
         */
        private val LOCALYTICS_EVENT_CONTINUOUS_LOAD_MORE = "Continuous Load More"
        private val LOCALYTICS_EVENT_LOADMORE = "Load More"
        private val LOCALYTICS_EVENT_LAUNCH = "App Launch"
        private val LOCALYTICS_EVENT_SHARE = "Share"
        private val LOCALYTICS_EVENT_PUSH_ALERT = "pushalert"
        private val LOCALYTICS_EVENT_PUSH_ALERT_ACTION = "notificationaction"
        private val LOCALYTICS_EVENT_IN_APP_BROWSER = "In-app Browser"
        /**
         * trackLoginMenu sends this tag through the one-argument trackGenericEvent, which strips
         * whitespace and lowercases it into the action "login/subscribemenuaccessed".
         */
        private val LOCALYTICS_EVENT_LOGIN_MENU = "Login/Subscribe Menu Accessed"
        private val LOCALYTICS_EVENT_LOGIN = "Login Completed"
        private val LOCALYTICS_EVENT_PURCHASE = "Purchase Completed"
        private val LOCALYTICS_EVENT_SUBSCRIPTION_COMPLETED = "Subscription Completed"
        private val LOCALYTICS_EVENT_SUBSCRIPTION_ACTIVATED = "Subscription Activated"
        /**
         * trackSettingsNightmode sends this tag on the piped path; stripping whitespace turns it
         * into "settings|nightmode" before the on or off value is appended.
         */
        private val LOCALYTICS_EVENT_SETTINGS_NIGHTMODE = "Settings | Nightmode"
        private val LOCALYTICS_EVENT_PROTECTED_CONTENT = "Protected Content Accessed"
        private val LOCALYTICS_EVENT_LOCAL_PROMO = "Local Publication Selection"
        private val LOCALYTICS_EVENT_LOCAL_PUBLICATION_SELECTED = "Local Publication Selected"
        private val LOCALYTICS_EVENT_LOCAL_PUBLICATION_REMOVE = "Local Publication Remove"
        /**
         * The public const vals are tags meant for callers of trackGenericEvent or trackAction. A
         * pipe inside a tag stays in the action name and only whitespace is removed, so
         * "subscribelink|premium" reaches trackAction unchanged.
         */
        const val LOCALYTICS_EVENT_SUBSCRIBE = "subscribelink"
        const val EVENT_SUBSCRIBE_PREMIUM = "subscribelink|premium"
        /**
         * The subscribe-failure and sign-in-failure tags are sent through the one-argument
         * trackGenericEvent by trackSubscribeFailed and trackSignInFailed, with no attributes.
         */
        private val LOCALYTICS_SUBSCRIBE_FAIL = "subscribefail"
        const val LOCALYTICS_EVENT_SUBSCRIBE_TAPPED = "Subscribe"
        const val LOCALYTICS_EVENT_LOGIN_TAPPED = "Login"
        private val LOCALYTICS_SIGNIN_FAIL = "signinfail"
        private val LOCALYTICS_EVENT_SIGNIN = "signinlink"
        /**
         * Through the one-argument trackGenericEvent this tag becomes "savedarticle"; the
         * recirculation variant below becomes "savedarticle|recirculation" and the section-front
         * one "savedarticle|sectionfront", since spaces around the pipe are stripped too.
         */
        const val LOCALYTICS_EVENT_ARTICLE_SAVE = "Saved Article"
        const val LOCALYTICS_EVENT_RECIRC_ARTICLE_SAVE = "Saved Article|recirculation"
        const val LOCALYTICS_EVENT_SAVED_ARTICLE_FRONT = "Saved Article | Section Front"
        private val LOCALYTICS_EVENT_SNACKBAR_RATINGPROMPT = "Ratingprompt"
        private val LOCALYTICS_EVENT_OFFLINE = "Offline"
        /**
         * The three update-on-launch tags are written as literals by
         * trackOfflineReadingStartOnLaunch and its TurnedOn and TurnedOff siblings, each paired
         * with an "action" attribute that repeats the same step in words.
         */
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_ON = "offline|updateonlaunch|on"
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_OFF = "offline|updateonlaunch|off"
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH = "offline|updateonlaunch|download"
        const val LOCALYTICS_EVENT_ARTICLE_MORE_FROM_TAP = "article|newsnearyou|download"
        /**
         * Prefixes for trackLocalFreeTrialModalAction, which picks one by retarget eligibility and
         * appends "|" and the status.
         */
        private val LOCALYTICS_EVENT_LOCAL_RETARGET_MODAL = "localretargetmodal"
        private val LOCALYTICS_EVENT_LOCAL_FREE_TRIAL_MODAL = "localfreetrialmodal"
        const val LOCALYTICS_EVENT_TOPICS_NEW_CONTENT_BUBBLE_CLICK = "mytopics|newcontentbubble"
        /**
         * Module tags: the open and download variants are sent as literals by
         * trackNearbyNewsMoreStoriesOpen and trackNearbyNewsMoreStoriesDownload, and the article
         * variant above by trackNearbyNewsMoreStoriesArticle.
         */
        const val LOCALYTICS_EVENT_MODULE_LOCAL_MATCH_TAP_DOWNLOAD = "module|localcontentmatch|download"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_OPEN = "module|newsnearyou|open"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_DOWNLOAD = "module|newsnearyou|download"
        const val LOCALYTICS_EVENT_CONTINUOUS_VIDEO_CLICK = "relatedvideotap"
        /**
         * Event name for uaCustomEvent; because it is not "content_view", uaCustomEvent also
         * copies this event to Firebase when Google Analytics is enabled.
         */
        const val UA_PUSH_ALERT_LAUNCH = "notifications_push_launch"

        /**
         * Passed to the one-argument trackGenericEvent, this tag becomes the action
         * "refreshcontent", since whitespace is stripped and the text lowercased.
         */
        const val LOCALYTICS_EVENT_REFRESH_CONTENT = "Refresh Content"
        private val LOCALYTICS_EVENT_TOP_CAROUSEL_SWIPE = "Top Carousel Swipe"
        const val LOCALYTICS_EVENT_WEATHER_OPTIONS = "Weather Options"
        const val LOCALYTICS_EVENT_SCORES_OPTIONS = "Scores Options"
        const val LOCALYTICS_EVENT_NEWSLETTER_SIGNUP = "Newsletter Signup"
        const val LOCALYTICS_EVENT_NEWSLETTER_SEE_MORE = "Newsletter See More"
        /**
         * trackArticleRecircClicked sends this tag on the piped path, so the action starts with
         * "recirc" followed by the asset id and position values.
         */
        private val LOCALYTICS_EVENT_ARTICLE_RECIRC = "Recirc"
        private val LOCALYTICS_EVENT_BIG_STORY = "bigStory"
        /**
         * trackAdFreeToastAction sends this tag with status, content type and count attributes on
         * the vars path, so the tag keeps its spaces and capitals in the action.
         */
        const val LOCALYTICS_EVENT_AD_FREE_TOAST = "Ad Free Toast"
        private val LOCALYTICS_EVENT_AD_FREE_MODAL = "Ad Free Modal"
        private val LOCALYTICS_EVENT_AD_FREE_DIALOG = "Ad Free Prepurchase Dialog"
        /**
         * Through the one-argument trackGenericEvent these become "360videocardboardmode" and
         * "360videostandardmode".
         */
        const val LOCALYTICS_EVENT_VR_CARDBOARD_MODE = "360VideoCardboard Mode"
        const val LOCALYTICS_EVENT_VR_STANDARD_MODE = "360VideoStandard Mode"

        // Localytics Key Values
        private val LOCALYTICS_KEY_LAUNCH_TYPE = "Launch Type"
        private val LOCALYTICS_KEY_LAUNCH_PUSHED_ASSET = "Pushed Asset ID"
        private val LOCALYTICS_KEY_LAUNCH_PUSH_ID = "Push ID"
        private val LOCALYTICS_KEY_LAUNCH_MECHANISM = "Mechanism"

        private val LOCALYTICS_KEY_USER_ID = "User ID"
        private val LOCALYTICS_KEY_USER_STATUS = "userStatus"
        private val LOCALYTICS_KEY_ASSET_ID = "Asset ID"
        private val LOCALYTICS_KEY_SUBSECTION = "Subsection"
        private val LOCALYTICS_KEY_SECTION = "Section"
        private val LOCALYTICS_KEY_ASSET_TYPE = "Asset Type"
        private val LOCALYTICS_KEY_LANDING_PAGE_ASSET = "Landing Page"
        private val LOCALYTICS_KEY_FRONT_POSITION = "Front Position"
        /**
         * Attribute names trackArticleRecircClicked writes as literals. That tracker uses the
         * piped path, which sends only the attribute values, so these names never reach the action
         * string.
         */
        private val LOCALYTICS_KEY_RECIRC_POSITION = "Position"
        private val LOCALYTICS_KEY_ALERT = "Alert"

        // Localytics Screen Values
        private val LOCALYTICS_SCREEN_FRONT = "Front"
        private val LOCALYTICS_SCREEN_TOPIC_LANDING_PAGE = "Topic Landing Page"
        private val LOCALYTICS_SCREEN_ARTICLE = "Article"
        private val LOCALYTICS_SCREEN_GALLERY = "Full Screen Gallery"
        private val LOCALYTICS_SCREEN_LOGIN = "SAM Login"
        private val LOCALYTICS_SCREEN_LOGIN_MENU = "SAM Login Menu"
        private val LOCALYTICS_SCREEN_LOGOUT = "SAM Logout"
        private val LOCALYTICS_SCREEN_MANAGE_ACCOUNT = "SAM Manage Account"
        private val LOCALYTICS_SCREEN_ENLARGED_PHOTO = "Full Screen Image"
        private val LOCALYTICS_SCREEN_SETTINGS = "Settings"
        private val LOCALYTICS_SCREEN_MEDIA_INDEX = "Media Index Page"
        /**
         * Same text that getLandingPageOmnitureCategory prepends to a category's canonical name
         * for every landing-page tracker.
         */
        private val LOCALYTICS_SCREEN_LANDING_PAGE_PREFIX = "landing|"
        private val LOCALYTICS_SCREEN_LOGIN_ROADBLOCK = "SAM Roadblock"

        //Localytics Video screen values
        private val LOCALYTICS_SCREEN_VIDEO_PLAYLIST = "Video Playlist"
        private val LOCALYTICS_SCREEN_VIDEO_PLAYER = "Full Screen Video Player"
        private val LOCALYTICS_KEY_VIDEO_ORIGIN = "origin"

        // Localytics Subscription/metering Key Values
        private val LOCALYTICS_KEY_PAYWALL_STATUS = "apparticlepaywallstatus"
        private val LOCALYTICS_KEY_SUBSCRIPTION_STATUS = "subscriptionStatus"
        private val LOCALYTICS_KEY_PAYWALL_METER_COUNT = "numpageviewsleft"

        // Omniture Keys
        private val OMNITURE_KEY_PAYWALL_STATUS = "gnt.apparticlepaywallstatus"
        private val OMNITURE_KEY_PAYWALL_METER_COUNT = "gnt.numPageViewsLeft"
        /**
         * Action names that trackSubscribeSuccess and trackSignInSuccess pass straight to
         * trackAction as literals, without tag conversion.
         */
        private val OMNITURE_SUBSCRIBE_SUCCESS = "subscribesuccess"
        private val OMNITURE_SIGNIN_SUCCESS = "signinsuccess"

        // Omniture Values
        private val OMNITURE_CONTENT_ID = "gnt.ContentId"
        private val OMNITURE_PUBLISH_DATE = "gnt.pubdate"
        private val OMNITURE_PUBLISH_TIME = "gnt.pubtime"
        private val OMNITURE_CONTENT_VIDEO_DURATION = "gnt.videoDuration"
        private val OMNITURE_CONTENT_VIDEO_PROVIDER = "gnt.Provider"
        private val OMNITURE_CONTENT_BYLINE = "gnt.Byline"
        private val OMNITURE_CONTENT_KEYWORDS = "gnt.PrestoTags"
        private val OMNITURE_PAGE_HAS_VIDEO = "gnt.PresenceOfVideo"
        private val OMNITURE_PAGE_FULL_URL = "gnt.canonicalUrl"
        private val OMNITURE_CONTENT_HEADLINE = "gnt.Title"
        private val OMNITURE_CONTENT_SSTS_TOPIC = "gnt.ssts.Topic"
        private val OMNITURE_CONTENT_SSTS_SECTION = "gnt.ssts.Section"
        private val OMNITURE_CONTENT_SSTS_SUBSECTION = "gnt.ssts.Subsection"
        private val OMNITURE_CONTENT_SSTS_SUBTOPIC = "gnt.ssts.Subtopic"
        /**
         * gnt.OriginatingSection is filled by addStandardAssetContextData and addVideoContextData
         * only when an originating section is given.
         */
        private val OMNITURE_CLIENT_ACTION = "gnt.OriginatingSection"

        /**
         * The gallery trackers store the one-based image number here, page + 1.
         */
        private val OMNITURE_CONTENT_GALLERY_INDEX = "gnt.ItemNumber"

        /**
         * Bundle key under which kruxAction sends the action name.
         */
        const val KRUX_CLIENT_ACTION = "client-action"
        /**
         * Fixed page id that kruxAction passes to KruxEventAggregator.trackPageView, so each
         * client action is reported as a page view of this one id.
         */
        private val KRUX_CLIENT_ACTION_ID = "Client Action (Android Native App)"
        /**
         * Event ids that kruxShareEvent picks from the share target's package name; that method
         * writes the same values as literals, so these constants and the method have to be kept in
         * step by hand.
         */
        private val KRUX_EVENTID_EMAIL = "M7gwTAFk"
        private val KRUX_EVENTID_FACEBOOK = "M7guZTao"
        private val KRUX_EVENTID_INSTAGRAM = "M7gu6RzC"
        private val KRUX_EVENTID_LINKEDIN = "M7gvCrfc"
        private val KRUX_EVENTID_SLACK = "M7gvVU58"
        private val KRUX_EVENTID_TEXT_MSG = "M7gvftYx"
        private val KRUX_EVENTID_TWITTER = "M7gvo7DG"
        private val KRUX_EVENTID_WHATSAPP = "M7gwJumk"
        /**
         * Attribute and user keys that kruxPageView and mapPageToKruxNames write as literals; the
         * user-* keys go into the user bundle and the rest into the attributes bundle.
         */
        private val KRUX_PAGE_FULL_URL = "page-full-url"
        private val KRUX_PAGE_DOMAIN = "page-domain"
        private val KRUX_PAGE_EXPERIENCE_TYPE = "page-experience-type"
        private val KRUX_PAGE_HAS_VIDEO = "page-has-video"
        private val KRUX_PAGE_MARKET_NAME = "page-market-name"
        private val KRUX_USER_STATUS = "user-status"
        private val KRUX_USER_METER_STATE = "user-meter-state"
        private val KRUX_USER_ANONYMOUS_ID = "user-anonymous-id"
        private val KRUX_USER_TOPICS = "user-topics"
        private val KRUX_USER_AD_FREE = "user-ad-free"
        private val KRUX_CONTENT_BYLINE = "content-byline"
        private val KRUX_CONTENT_KEYWORDS = "content-keywords"
        private val KRUX_CONTENT_HEADLINE = "content-headline"
        private val KRUX_CONTENT_TYPE = "content-type"
        private val KRUX_CONTENT_VIDEO_DURATION = "content-video-duration"
        private val KRUX_CONTENT_ID = "content-id"
        private val KRUX_CONTENT_CST_CATEGORY = "content-cst-category"
        private val KRUX_CONTENT_CST_SUBCATEGORY = "content-cst-subcategory"
        private val KRUX_CONTENT_CST_TOPIC = "content-cst-topic"
        private val KRUX_CONTENT_SSTS_SECTION = "content-ssts-section"
        private val KRUX_CONTENT_SSTS_SUBSECTION = "content-ssts-subsection"
        private val KRUX_CONTENT_SSTS_SUBTOPIC = "content-ssts-subtopic"
        private val KRUX_CONTENT_SSTS_TOPIC = "content-ssts-topic"
        private val KRUX_CONTENT_NAME = "content-name"
        /**
         * Content type values passed as the last argument of kruxPageView by the article, gallery,
         * video and front trackers.
         */
        private val KRUX_CONTENT_TYPE_TEXT = "text"
        private val KRUX_CONTENT_TYPE_GALLERY = "gallery"
        private val KRUX_CONTENT_TYPE_VIDEO = "video"
        private val KRUX_CONTENT_TYPE_FRONT = "front"

        // Platform
        private val PLATFORM_KEY = "platform"

        // Module type keys
        private val TAB = "tab"
        private val SECTION = "section"
        private val SUBSECTION = "subsection"

        // Navigation events
        private val EVENT_NAV_SECTION_TAP = "nav section tap"
        private val EVENT_RECENT_SECTIONS_RIBBON_TAP = "recent sections ribbon tap"
        private val EVENT_SUBSECTIONS_RIBBON_TAP = "subsections ribbon tap"
        private val EVENT_TAB_SELECT = "tab select"
        private val EVENT_VIEW_LESS = "view less"
        private val EVENT_VIEW_MORE = "view more"
        /**
         * Public tags for callers; when the converted form is used, trackGenericEvent strips their
         * whitespace and lowercases them like the others.
         */
        const val EVENT_SEARCH = "search"
        const val EVENT_TOPIC_NOTIFICATION = "topicnotification"
        const val AD_FREE_EVENT = "adfree"

        // GA page types
        private val GA_CAUGHT_UP = "caughtup"
        private val GA_GALLERY = "gallery"
        const val GA_GAMES = "games"
        const val GA_HOME_FRONT = "home front"
        private val GA_LANDING_PAGE = "landing page"
        const val GA_MYTOPICS = "mytopics"
        const val GA_NEWSNEARYOU = "newsnearyou"
        const val GA_NEWSNEARYOU_SEARCHRESULTS = "searchresults|newsnearyou"
        const val GA_SEARCH = "search"
        const val GA_SECTION_FRONT = "section front"
        private val GA_STORY_PAGES = "story pages"
        const val GA_SUB_SECTION_FRONT = "sub-section front"
        private val GA_VIDEO = "video"
        private val GA_WEATHER = "weather"

        // Screen names
        const val ARTICLE_SCREEN = "article"
        const val CAUGHT_UP_SCREEN = "caughtup"
        const val COACHES_POLL_SCREEN = "coachespoll"
        const val CROSSWORDS_SCREEN = "crosswords"
        const val FEATURED_TOPICS_SCREEN = "featuredtopics"
        const val GALLERY_LANDING_PAGE_SCREEN = "gallerylandingpage"
        const val GALLERY_SCREEN = "gallery"
        const val IMAGE_SCREEN = "image"
        const val INLINE_GALLERY_SCREEN = "inlinegallery"
        const val INTERSTITIAL_AD_SCREEN = "interstitialad"
        const val MY_TOPICS_SCREEN = "mytopics"
        const val ONBOARDING_SCREEN = "onboarding"
        const val POPULAR_SCREEN = "popular"
        const val SAVED_SCREEN = "saved"
        const val SCORES_SCREEN = "scores"
        const val SEARCH_SCREEN = "search"
        const val SECTIONS_SCREEN = "sections"
        const val SECTION_FRONT_SCREEN = "sectionfront"
        const val SETTINGS_SCREEN = "settings"
        const val SINGLE_TOPIC_SCREEN = "topic"
        const val SUBSCRIBE_CREATE_SCREEN = "subscribe_create_prompt"
        const val SUBSCRIBE_SCREEN = "subscribe_prompt"
        const val SUDOKU_SCREEN = "sudoku"
        const val TOP_STORIES_SCREEN = "topstories"
        const val VERTICAL_GALLERY_SCREEN = "verticalgallery"
        const val VIDEO_LANDING_PAGE_SCREEN = "videolandingpage"
        const val VIDEO_PLAYLIST_LANDING_PAGE_SCREEN = "videoplaylistlandingpage"
        const val VIDEO_PLAYLIST_SCREEN = "videoplaylist"
        const val VIDEO_SCREEN = "video"
        const val VR_VIDEO_LANDING_PAGE_SCREEN = "vrvideolandingpage"
        const val VR_VIDEO_SCREEN = "vrvideo"
        const val WEATHER_SCREEN = "weather"

        // Module names
        const val BRANDED_CONTENT_MODULE = "brandedContentModule"
        const val CAUGHT_UP_MODULE = "caughtUpModule"
        const val DAY_GALLERY_MODULE = "dayGalleryModule"
        const val LOCAL_DIG_DEEPER_MODULE = "localdigdeeper"
        const val LOCAL_MODULE = "localnews"
        const val PERSONALIZE_MODULE = "personalizedModule"
        const val SCORES_MODULE = "scoresModule"
        const val TABOOLA_MODULE = "taboolaModule"
        const val WEATHER_MODULE = "weatherModule"

        // Card types
        const val CARDTYPE_GLOSSY = "glossy"
        const val CARDTYPE_PACKAGED_CONTENT = "packaged content"

        // Section names
        const val DISCOVER = "discover"
        const val MY_TOPICS = "mytopics"
        const val MY_TOPICS_NEW_CONTENT = "mytopics|newcontenticon"
        /**
         * Same text that trackFront(module, ...) compares module.getName() against to report a
         * home front.
         */
        private val NAV_CONFIG_HOME = "home"
        const val SAVED_ARTICLES = "saved articles"
        const val SEARCH = "search"
        const val SECTIONS = "sections"
        const val SETTINGS = "settings"
        const val TOP_STORIES = "top stories"

        // Urban Airship events
        const val UA_APP_LAUNCH = "app_launch"
        const val UA_CONTENT_VIEW = "content_view"

        /**
         * Matches the literal 2 that gaScreenView compares galleryIndex against; the gallery
         * trackers pass page + 1, so a photo gallery's Firebase content_view fires when page 1,
         * the second image, is shown.
         */
        private const val SECOND_GALLERY_IMAGE = 2

        // Current publication name
        private var publicationName: String? = null

        // Current tab
        private var currentTab: String? = null

        /**
         * Holding area for context that belongs to the next screen: setOriginatingFrontCardContext
         * and setIsGetFlow store entries here, and addOriginatingContextData copies them into one
         * context map and clears them, so they reach only the next tracker that calls it.
         */
        private var wormhole: MutableMap<String, Any> = HashMap()

        // Wormhole keys
        private val GET_FLOW = "gnt.getFlow"
        private val KEY_CONTENT_PROTECTION_STATE = "gnt.contentprotectionstate"

        // User exit event codes
        const val NO = 0
        const val YES = 1
        const val RATE = 2
        const val RATE_REMIND = 3
        const val FEEDBACK = 4
        const val FEEDBACK_REMIND = 5
        const val NOACTION = 6          // noaction generated by a rating or feedback prompt
        const val DISMISS = 7           // dismiss generated by a rating or feedback prompt

        /**
         * Last bundle gaScreenView logged, kept to drop an identical screen view sent right after
         * it; its client_time_of_day entry is removed before each comparison.
         */
        private var previousScreenViewbundle = Bundle()
        /**
         * Screen label shared by the GA events: the screen trackers set it through setScreenName
         * and most ga* methods read it as screen_name, so each event carries whatever the latest
         * setScreenName call left, starting from "topstories".
         */
        private var screenName = "topstories"

        /**
         * Callback object mapping subscription lifecycle events to tracking. A purchase triggers
         * the Adjust and "subscribesuccess" tracking, a refreshed GA user_status and a Firebase
         * purchase event; sign-in, sign-in failure, sign-out, account creation and unsubscribe
         * each update the GA login, registration or status data in the same style.
         */
        private val subscriptionTracker = object: SubscriptionTracker() {
            // The publication name from the app configuration is passed to gaTransaction as the
            // brand, which it sends as both item_brand and affiliation.
            override fun onSubscribe(context: Context, sku: String, orderId: String, skuDetails: SkuDetails?) {
                trackSubscribeSuccess(context)
                setGaSubscriberStatus(context)
                gaTransaction(context, orderId, sku, ApplicationConfiguration.getAppConfig(context).publicationName, skuDetails)
            }

            // Sends the "subscribefail" tag through the one-argument trackGenericEvent.
            override fun onSubscribeFailed(context: Context) {
                trackSubscribeFailed(context)
            }

            // trackSignInSuccess runs first, with the user id; the GA user_status property is
            // refreshed after it.
            override fun onSignInSuccess(userId: String, context: Context) {
                trackSignInSuccess(userId, context)
                setGaSubscriberStatus(context)
            }

            // The boolean becomes the failure_reason of the Firebase login_result event:
            // "network_error" when true, "unknown" otherwise.
            override fun onSignInFailed(context: Context, networkError: Boolean) {
                val failMessage = if (networkError) {
                    "network_error"
                } else {
                    "unknown"
                }

                gaLogin(context, "fail", failMessage)
            }

            // Reports a successful registration with no failure reason; the user id is not part of
            // the event.
            override fun onAccountCreated(userId: String, context: Context) {
                gaRegistration(context, "success", null)
            }

            // Feature-scoped purchase: featureName is not sent, and the same three calls as the
            // plain onSubscribe run in the same order.
            override fun onSubscribe(featureName: String, context: Context, sku: String, orderId: String, skuDetails: SkuDetails?) {
                trackSubscribeSuccess(context)
                setGaSubscriberStatus(context)
                gaTransaction(context, orderId, sku, ApplicationConfiguration.getAppConfig(context).publicationName, skuDetails)
            }

            // As with the plain failure callback, featureName is not sent.
            override fun onSubscribeFailed(featureName: String, context: Context) {
                trackSubscribeFailed(context)
            }

            // Sets the GA user_logged_in property to "false".
            override fun onSignOut(context: Context) {
                trackSignOut(context)
            }

            // Only the GA user_status property is refreshed; no event is logged.
            override fun onUnsubscribe(context: Context) {
                setGaSubscriberStatus(context)
            }
        }

        /**
         * Stores the label later GA events report as screen_name. A null argument leaves the
         * current name in place; inside the let, this.screenName names the companion property,
         * which the parameter of the same name would otherwise hide.
         */
        @JvmStatic
        fun setScreenName(screenName: String?) {
            screenName?.let {
                this.screenName = it
            }
        }

        /**
         * Copies only recognized gnt.* entries into a Krux attribute bundle under Krux names and
         * drops the rest. Values go through toString, so a null value becomes the text "null".
         * gnt.PrestoTags and gnt.Tags both map to content-keywords, and when both are present the
         * one kept is whichever the map iterates last. The full input map is written to the debug
         * log first.
         */
        private fun mapPageToKruxNames(data: Map<String, Any?>): Bundle {
            Log.d("krux", "all analytics fields: " + data.toString())
            val bundle = Bundle()
            for ((key, value) in data) {
                when (key) {
                    "gnt.Byline" -> bundle.putString("content-byline", value.toString())
                    "gnt.ContentId" -> bundle.putString("content-id", value.toString())
                    "gnt.PresenceOfVideo" -> bundle.putString("page-has-video", value.toString())
                    "gnt.PrestoTags" -> bundle.putString("content-keywords", value.toString())
                    "gnt.Tags" -> bundle.putString("content-keywords", value.toString())
                    "gnt.Title" -> bundle.putString("content-headline", value.toString())
                    "gnt.canonicalUrl" -> bundle.putString("page-full-url", value.toString())
                    "gnt.ssts.Section" -> bundle.putString("content-ssts-section", value.toString())
                    "gnt.ssts.Subsection" -> bundle.putString("content-ssts-subsection", value.toString())
                    "gnt.ssts.Subtopic" -> bundle.putString("content-ssts-subtopic", value.toString())
                    "gnt.ssts.Topic" -> bundle.putString("content-ssts-topic", value.toString())
                    "gnt.videoDuration" -> bundle.putString("content-video-duration", value.toString())
                }
            }

            return bundle
        }

        /**
         * Sends one Krux page view built from two bundles: attributes from the mapped context data
         * plus cst levels, URL, market name and content type, and a user bundle with meter state,
         * anonymous id, license type, ad-free flag and followed topics. It returns before building
         * anything when Krux is disabled in the app configuration.
         */
        @JvmStatic
        fun kruxPageView(pageId: String?, data: Map<String, Any?>, context: Context?, cst: String?, url: String?, contentType: String?) {
            // short-circuit all krux stuff if it's disabled
            if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                return
            }

            //map data onto Krux's proprietary properties. To do: make it possible to pass custom values in here instead

            val user = Bundle()
            val attributes = mapPageToKruxNames(data)

            // Meter state: with a Firefly configuration that is present, enabled and whose paywall
            // type is not NONE, a user with access gets "authorized"; otherwise the remaining
            // metered views are sent, e.g. "3", or "nofreearticlesremaining" at zero or below. Any
            // other configuration reports "nothitpaywall".
            if (ApplicationConfiguration.getAppConfig(context).fireFlyConfig != null && !ApplicationConfiguration.getAppConfig(context).fireFlyConfig.isFireflyDisabled && ApplicationConfiguration.getAppConfig(context).fireFlyConfig.paywallType != FireflyConfig.PayWallType.NONE) {
                if (SubscriptionManager.hasAccess(context!!)) {
                    user.putString("user-meter-state", "authorized")
                } else {
                    val viewRemaining = PreferencesManager.getRemainingMeteredContentViews(context, SubscriptionManager.isLoggedIn(context))
                    user.putString("user-meter-state", if (viewRemaining <= 0) "nofreearticlesremaining" else viewRemaining.toString())
                }
            } else {
                user.putString("user-meter-state", "nothitpaywall")
            }

            // Splits the slash-separated cst into Krux levels. "news" sets only the category;
            // "news/politics" sets category "news" and subcategory "news/politics";
            // "news/politics/vote" sets category "news", subcategory "news/politics" (everything
            // before the last slash) and topic the full string.
            if (cst != null) {
                if (cst.contains("/")) {
                    attributes.putString("content-cst-category", cst.substring(0, cst.indexOf('/')))

                    if (cst.substring(cst.indexOf('/') + 1).contains("/")) {
                        attributes.putString("content-cst-subcategory", cst.substring(0, cst.lastIndexOf('/')))

                        attributes.putString("content-cst-topic", cst)
                    } else {
                        attributes.putString("content-cst-subcategory", cst)
                    }
                } else {
                    attributes.putString("content-cst-category", cst)
                }
            }
            // The URL is sent as page-full-url, and its path and host become content-name and
            // page-domain; a URL that java.net.URI rejects keeps only page-full-url.
            if (url != null) {
                attributes.putString("page-full-url", url)

                try {
                    val uri = URI(url)
                    val path = uri.path
                    val domain = uri.host
                    attributes.putString("content-name", path)
                    attributes.putString("page-domain", domain)
                } catch (e: URISyntaxException) {
                    //if a malformed url is passed, just ignore it
                }

            }
            // Fixed experience type and a market name read from a string resource; contentType is
            // sent as given.
            attributes.putString("page-experience-type", "android")
            // The persistent id from Utils is the user's anonymous id for Krux.
            user.putString("user-anonymous-id", Utils.getPersistentGuid(context))
            attributes.putString("page-market-name", context!!.resources.getString(R.string.omniture_prod_account))
            attributes.putString("content-type", contentType)

            // user-status is added only while access control is active; user-ad-free is always
            // added, from the "ad_free" feature check.
            if (SubscriptionManager.isAccessControlActive()) {
                user.putString("user-status", SubscriptionManager.getCurrentUserLicenseType(context))
            }
            user.putBoolean("user-ad-free", SubscriptionManager.hasFeatureAccess(context, "ad_free"))

            //just append the user topic name
            val topicsString: (FollowedTopic) -> CharSequence = { topic -> topic.topic }
            user.putString("user-topics", PreferencesManager.getFollowedTopicsList(context).joinToString(transform = topicsString))
            KruxEventAggregator.trackPageView(pageId, attributes, user)
            Log.d("krux", "kruxPageView for $pageId: ${attributes.toString()}${user.toString()}")
        }

        /**
         * Reports an action as a Krux page view under a fixed page id, with the action in
         * client-action and no user bundle. It has no enabled check of its own; trackAction checks
         * Krux before calling it.
         */
        @JvmStatic
        fun kruxAction(context: Context, action: String) {
            val bundle = Bundle()
            bundle.putString("client-action", action)
            KruxEventAggregator.trackPageView("Client Action (Android Native App)", bundle, null)
        }

        /**
         * Sends a Krux consent request with each of the six consent flags set to "0";
         * grantKruxConsent below sends the same six flags set to "1".
         */
        @JvmStatic
        fun revokeKruxConsent() {
            val consentSettings = Bundle()
            consentSettings.putString("dc", "0")
            consentSettings.putString("al", "0")
            consentSettings.putString("tg", "0")
            consentSettings.putString("cd", "0")
            consentSettings.putString("sh", "0")
            consentSettings.putString("re", "0")
            KruxEventAggregator.consentSetRequest(consentSettings)
        }

        @JvmStatic
        fun grantKruxConsent() {
            val consentSettings = Bundle()
            consentSettings.putString("dc", "1")
            consentSettings.putString("al", "1")
            consentSettings.putString("tg", "1")
            consentSettings.putString("cd", "1")
            consentSettings.putString("sh", "1")
            consentSettings.putString("re", "1")
            KruxEventAggregator.consentSetRequest(consentSettings)
        }

        /**
         * Fires a Krux share event whose id depends on the target app's package name. The
         * substring checks run in order and the first match wins, so a package containing both
         * "mail" and "facebook" gets the email id; com.google.android.gm matches the "android.gm"
         * check. Checks are case-sensitive, and nothing is sent for a null context or when Krux is
         * disabled.
         */
        @JvmStatic
        fun kruxShareEvent(context: Context?, packageName: String) {
            if (context != null && ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                //krux bundles have to be item/value
                val attributes = Bundle()
                var appId = ""
                attributes.putString("platform", "android")
                if (packageName.contains("mail") || packageName.contains("android.gm")) {
                    appId = "M7gwTAFk"
                } else if (packageName.contains("facebook")) {
                    appId = "M7guZTao"
                } else if (packageName.contains("twitter") || packageName.contains("tweet")) {
                    appId = "M7gvo7DG"
                } else if (packageName.contains("linkedin")) {
                    appId = "M7gvCrfc"
                } else if (packageName.contains("instagram")) {
                    appId = "M7gu6RzC"
                } else if (packageName.contains("Slack")) {
                    appId = "M7gvVU58"
                } else if (packageName.contains("whatsapp")) {
                    appId = "M7gwJumk"
                } else if (packageName.contains("messaging")) {
                    appId = "M7gvftYx"
                }

                // appId stays empty only when no check matched, so unrecognized targets fire no
                // event.
                if (appId.length > 0) {
                    kruxEvent(appId, attributes)
                }
            }
        }

        /**
         * Passes straight to KruxEventAggregator.fireEvent with no enabled check.
         */
        @JvmStatic
        fun kruxEvent(eventId: String?, eventAttributes: Bundle) {
            KruxEventAggregator.fireEvent(eventId, eventAttributes)
        }

        /**
         * Stores the tab as given; trackTabSelect lowercases it before calling this.
         */
        @JvmStatic
        fun setCurrentTab(tabName: String) {
            AnalyticsUtility.currentTab = tabName
        }

        /**
         * Tracks a front known only by its page name. The page name also serves as the Krux cst,
         * so a name with slashes is split into Krux category levels. This overload does not call
         * setScreenName, so its GA view carries the current shared screen name; a null context
         * skips GA but not Krux or RealmDb.
         */
        @JvmStatic
        fun trackFront(pageName: String?,
                       isVideoPresent: Boolean,
                       context: Context?,
                       cst: String?) {
            //Omniture
            val contextData = OmnitureTracker.buildFrontContextData(
                OmnitureCategory.FRONT.canonicalName, pageName, null)
            contextData.putAll(AnalyticsUtility.buildAppSpecificContextData(context, true, isVideoPresent))
            // Only the top stories front adds the followed-topics value, under gnt.topicsfollowed.
            if ("top stories" == pageName) {
                contextData.put("gnt.topicsfollowed", PreferencesManager.getTopicsFollowed(context))
            }

            //Krux
            AnalyticsUtility.kruxPageView(pageName, contextData, context, pageName, null, "front")

            //TQL
            RealmDb.trackPageView(pageName, null, null, "", null, null)

            //GA
            if (context != null) {
                // "top stories" is reported as "home front"; every other page name as "section
                // front".
                val sectionType = if (pageName == "top stories") "home front" else "section front"
                AnalyticsUtility.gaScreenView(context, null, null, null, null, sectionType, cst, null)
            }
        }

        /**
         * Tracks a navigation-module front. For a module without a parent, section and subsection
         * are both its own tracking name; for a child module the section comes from the parent. An
         * optional prefix is pipe-joined in front of the page name, and the screen name is left
         * unchanged.
         */
        @JvmStatic
        fun trackFront(
            module: NavModule,
            prefix: String?,
            isVideoPresent: Boolean,
            context: Context?,
            cst: String?
        ) {
            val canonicalSection =
                if (module.parent != null) module.parent.analyticsTrackingName else module.analyticsTrackingName
            val canonicalSubSection = module.analyticsTrackingName
            val omnitureCategory = OmnitureCategory.FRONT

            //Outgoing page name take the form Section|SubSection|Format (Format is hard coded to 'index')
            var appGridPageName =
                OmnitureTracker.pipeDelimit(canonicalSection, canonicalSubSection, "index")
            if (prefix != null) appGridPageName = OmnitureTracker.pipeDelimit(prefix, appGridPageName)

            //Custom Data for the omniture calls
            val contextDataMap: MutableMap<String, Any?> = OmnitureTracker
                .buildFrontContextData(omnitureCategory.getCanonicalName(), canonicalSection, canonicalSubSection)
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
            // No cst or URL is passed here, so Krux gets no category levels or page URL for module
            // fronts.
            kruxPageView(appGridPageName, contextDataMap, context, null, null, "front")

            // The section name, not the page name, goes in RealmDb's last argument.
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
                // GA content type: a module named "home" is "home front", a module without a
                // parent "section front", and a child module "sub-section front".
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

        /**
         * Overload with an asset position; it supplies no status and uses the ARTICLE category's
         * canonical name as content type.
         */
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

        /**
         * Shortest overload: passes a null asset position to the overload above.
         */
        @JvmStatic
        fun trackArticle(
            article: Article,
            prefix: String?,
            publication: String?,
            originatingSection: String?,
            position: Int,
            context: Context
        ) {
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
         * Full article tracker, where the order of writes decides which value wins for a shared
         * key. Pending wormhole data is merged first; article content data, paywall meter and
         * status, embed counts and byline follow; addStandardAssetContextData, asset position,
         * status, dates and content protection state come last.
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
            // Consumes and clears the wormhole entries, so a second tracker call right after this
            // one gets gnt.getFlow "false" and no front-card info.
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
            // Passing the article lets the status be "snippet" or "full" for metered text;
            // trackers passing null or non-text content get "free".
            contextDataMap.putAll(buildPaywallStatusData(context, article, "gnt.apparticlepaywallstatus"))
            // Adds the smart-embed count keys; buildSmartEmbedContextData sets their values.
            contextDataMap.putAll(buildSmartEmbedContextData(article))
            contextDataMap["gnt.Byline"] = article.author

            // Presto tags are added only when present, so a null does not overwrite an earlier
            // value.
            if (article.prestoTagNames != null) {
                contextDataMap["gnt.PrestoTags"] = article.prestoTagNames
            }

            contextDataMap = addStandardAssetContextData(
                position,
                publication,
                originatingSection,
                contextDataMap
            )
            // Written after addStandardAssetContextData, so a given asset position replaces the
            // one-based gnt.PositionNumber derived from position.
            if (assetPosition != null) {
                contextDataMap["gnt.PositionNumber"] = assetPosition
            }

            if (status != null) {
                contextDataMap["gnt.status"] =
                    status
            }

            // Publication date and time are added only when the article has a creation date, each
            // formatted by Utils.
            if (article.dateCreated != null) {
                contextDataMap["gnt.pubdate"] =
                    Utils.formatDate(article.dateCreated)
                contextDataMap["gnt.pubtime"] =
                    Utils.formatTime(article.dateCreated)
            }

            if(article.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = article.contentProtectionState
            }
            // The Krux page id is the prefix followed directly by the title, with no pipe between
            // them; cst, URL and content type "text" come from the article.
            kruxPageView(
                "$prefix${article.title}",
                contextDataMap,
                context,
                article.cst,
                article.url,
                "text"
            )

            // RealmDb gets the same page id, plus the article's primary tag, classification, id
            // and content type.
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
                // Only the caught-up section changes the screen name here; from any other section
                // the article view keeps the name left by an earlier setScreenName call. The GA
                // content type is "story pages" when contentType is exactly "article".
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
         * Tracks a breaking-news alert as a landing-page view: the category is "landing|" plus the
         * DEVELOPINGBREAKINGNEWS canonical name, the alert text is both headline and page name,
         * and the paywall status is "free" because no content is passed. It sends no GA screen
         * view and leaves the screen name unchanged.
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

            RealmDb.trackPageView(
                alertMessage,
                null,
                null,
                "",
                omnitureCategoryString,
                null
            )
        }

        /**
         * Tracks an enlarged photo: the page name pipe-joins the ENLARGEPHOTO category with the
         * URL argument, optionally behind the prefix, while Krux gets the image's own URL. The
         * screen name becomes "image", which gaScreenView reports as photo gallery type "enlarged
         * image"; the GA view has no content but carries the gallery title.
         */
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
            setScreenName("image")

            //GA_EVENT - content_type - Gallery
            gaScreenView(context, null, null, null, null, "gallery", null, galleryTitle)
        }

        /**
         * Tracks a video. Content data goes in before the wormhole merge, so pending wormhole
         * entries can replace content keys here, the reverse of trackArticle. The category
         * defaults to VIDEO, but the page name starts with "video" whatever category is passed. A
         * personalized-module position replaces the one derived from frontPosition.
         */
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
            // Location is left out for videos, and the video-presence flag is fixed to "yes".
            var contextDataMap = buildAppSpecificContextData(context, false, true)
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
            // Adds duration, tags and provider, and repeats the originating section when one is
            // given.
            contextDataMap = addVideoContextData(video, originatingSection, contextDataMap)

            if (video.prestoTagNames != null) {
                contextDataMap["gnt.PrestoTags"] = video.prestoTagNames
            }

            if(video.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            if (personalizeModuleAssetPosition != null) {
                contextDataMap["gnt.PositionNumber"] = personalizeModuleAssetPosition
            }

            // Page name "video" pipe-joined with the title, with the prefix put in front only when
            // one is given.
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
            // The shared screen name becomes "video", which gaScreenView's video rule checks
            // before logging a Firebase content_view.
            setScreenName("video")

            //GA_EVENT - content_type - Video
            gaScreenView(context, video, originatingSection, null, null, "video", video.cst, null)
        }

        /**
         * Landing-page variant: the category is "landing|" plus VIDEO's canonical name, position
         * -1 skips gnt.PositionNumber, and the null publication falls back to the shared
         * publicationName. The screen becomes "videolandingpage", so gaScreenView's video
         * content_view rule does not match.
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
         * 360-degree variant of trackVideo using the VIDEO360 category and a "360video" page name.
         * It passes no content type to gaScreenView, so the GA bundle's content_type is the one
         * setContentParams writes from the video. The screen becomes "vrvideo".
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

            // Content protection state and addVideoContextData write different keys, so their
            // order here does not change the result.
            if(video.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = video.contentProtectionState
            }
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

        /**
         * Landing-page variant of track360Video; the screen becomes "vrvideolandingpage", and
         * unlike trackLandingPageVideo no presto tags or content protection state are added.
         */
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
         * Adds video keys to the map it is given and returns that same map. gnt.Tags here is one
         * of the two keys mapPageToKruxNames sends as content-keywords.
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

        /**
         * Tracks a playlist view with the caller's category as both the content category and the
         * page-name prefix. Krux and GA take their cst from the first asset, read as a Video. GA
         * gets no content type, so content_type comes from the playlist through setContentParams.
         */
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

            // gnt.PlaylistTotalCount is the number of assets in the playlist, e.g. 8 for eight
            // clips.
            val playlistSize = playlist.assetVideos.size
            contextDataMap["gnt.PlaylistTotalCount"] = playlistSize

            if(playlist.contentProtectionState != null){
                contextDataMap["gnt.contentprotectionstate"] = playlist.contentProtectionState
            }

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

            // The screen becomes "videoplaylist" before the GA view is sent.
            setScreenName("videoplaylist")

            gaScreenView(context, playlist, originatingSection, null, null, null, (playlist.assetVideos[0] as Video).cst, null)
        }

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
            // Landing-page playlist: category "landing|" plus VIDEOPLAYLISTLANDINGPAGE's canonical
            // name, no position, and the shared publication name as default.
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

            // The landing category, not the plain category, prefixes the page name here.
            val omniturePageName = OmnitureTracker.pipeDelimit(omnitureCategory, videoPlaylist.title)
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
            // Tracks one video opened from a playlist: content data is the video's, but Krux's URL
            // and cst and the RealmDb entry come from the playlist. No standard asset data is
            // added, so gnt.Publication and gnt.PositionNumber are absent.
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
            // gnt.PlaylistSlot is one-based: the third video, index 2, is slot 3. A video that
            // indexOf does not find, comparing with equals, gets no slot but still gets the total
            // count.
            val itemIndex = videos.indexOf(video)
            if (itemIndex != -1) {
                data["gnt.PlaylistSlot"] = itemIndex + 1
            }
            data["gnt.PlaylistTotalCount"] = videos.size
            if (video.contentProtectionState != null) {
                data["gnt.contentprotectionstate"] = video.contentProtectionState
            }

            val omniturePageName = OmnitureTracker.pipeDelimit(omnitureCategory.canonicalName, video.title)

            kruxPageView(omniturePageName, data, context, (playlist.assetVideos[0] as Video).cst, playlist.url, "video")
            RealmDb.trackPageView(omniturePageName,
                playlist.primaryTag, playlist.classification, playlist.id, playlist.contentType.canonicalName, null)
            // Screen name "video", so gaScreenView's video content_view rule can match for this
            // item.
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
            // Category table: article and vertical gives VERTICALARTICLEGALLERY, article only
            // ARTICLEGALLERY, vertical only VERTICALGALLERY, neither PHOTOS. isVerticalGallery has
            // a default but sits before required parameters, so Kotlin callers must use named
            // arguments to skip it.
            val omnitureCategory =
                if (isArticleGallery && isVerticalGallery) OmnitureCategory.VERTICALARTICLEGALLERY
                else if (isArticleGallery && !isVerticalGallery) OmnitureCategory.ARTICLEGALLERY
                else if (!isArticleGallery && isVerticalGallery) OmnitureCategory.VERTICALGALLERY
                else OmnitureCategory.PHOTOS //default case

            // isInlineFront replaces whichever category was chosen above with SECTIONGALLERY.
            val omnitureCategoryInline =
                if (isInlineFront) OmnitureCategory.SECTIONGALLERY else omnitureCategory
            var omnitureGalleryName = assetGallery.title

            // Standalone galleries get "|index" after the title; article galleries keep the bare
            // title.
            if (!isArticleGallery) {
                omnitureGalleryName = OmnitureTracker.pipeDelimit(omnitureGalleryName, "index")
            }

            val omnitureContentName =
                if (prefix != null) OmnitureTracker.pipeDelimit(prefix, omnitureGalleryName) else omnitureGalleryName

            // Wormhole data, then standard asset data, then content data are written in that
            // order, so content data put afterwards replaces any same-named key set earlier.
            val appSpecific =
                addStandardAssetContextData(frontPosition, publication, originatingSection, addOriginatingContextData(buildAppSpecificContextData(context, true, false)))

            val contentSpecifics =
                OmnitureTracker.buildContentContextData(assetGallery.id, omnitureCategoryInline.canonicalName, assetGallery.classification,
                    originatingSection, null, omnitureContentName, assetGallery.canonicalUrl)

            appSpecific.putAll(contentSpecifics)

            // Paywall status info
            appSpecific.putAll(buildPaywallStatusData(context, null, "gnt.apparticlepaywallstatus"))

            // The page argument is zero-based and reported one-based: page 0 is item 1. The
            // paywall status just above is "free" because no content is passed.
            appSpecific["gnt.ItemNumber"] = page + 1

            if (assetGallery.dateCreated != null) {
                appSpecific["gnt.pubdate"] = Utils.formatDate(assetGallery.dateCreated)
                appSpecific["gnt.pubtime"] = Utils.formatTime(assetGallery.dateCreated)
            }
            // An empty or null author adds no byline.
            if (!TextUtils.isEmpty(assetGallery.author)) {
                appSpecific["gnt.Byline"] = assetGallery.author
            }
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
            // A vertical gallery sets the shared screen name even when it is also inline; an
            // inline one passes "inlinegallery" as a single-use name; any other sets "gallery".
            if (isVerticalGallery) {
                setScreenName("verticalgallery")
            } else if (isInlineGallery) {
                singleUseScreenName = INLINEGALLERY
            } else {
                setScreenName("gallery")
            }
            // Without a context no GA event is sent, though the Krux and RealmDb calls above are
            // still made.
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
            // Landing-page gallery: the name always gets "|index", the category is "landing|" plus
            // PHOTOS's canonical name, no position is reported, and the GA view uses content type
            // "landing page" with the one-based page.
            val photosCategory = OmnitureCategory.PHOTOS
            val omnitureContentName = OmnitureTracker.pipeDelimit(assetGallery.title, "index")

            val appSpecific = addOriginatingContextData(buildAppSpecificContextData(context, true, false))
            val contentSpecifics =
                OmnitureTracker.buildContentContextData(assetGallery.id, getLandingPageOmnitureCategory(photosCategory),
                    assetGallery.classification, originatingSection, null, omnitureContentName, assetGallery.canonicalUrl)

            appSpecific.putAll(contentSpecifics)
            val data = addStandardAssetContextData(-1, null, originatingSection, appSpecific)

            // Paywall status info
            data.putAll(buildPaywallStatusData(context, assetGallery, "gnt.apparticlepaywallstatus"))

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
            // Inline gallery inside an article: article gallery, not vertical, not on a front, so
            // the category is ARTICLEGALLERY and the title stays bare; the GA view uses the
            // single-use screen name "inlinegallery" and the shared name stays as it was.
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
            // Same as trackInlineGallery except isInlineFront is true, so the category becomes
            // SECTIONGALLERY.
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
            // Gallery tile on a front. The originating section stands in as the Krux and GA cst,
            // no URL is sent, and GA content type is "section front". The meter count is included,
            // and RealmDb logs the PHOTOS content type without tag or classification. The wormhole
            // is not read, so pending entries wait for the next tracker.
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

            kruxPageView(omniturePageName, data, context, originatingSection, null, "gallery")
            RealmDb.trackPageView(omniturePageName, null, null, gallery.id, Content.ContentType.PHOTOS.canonicalName, originatingSection)
            setScreenName("gallery")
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
            // A null section leaves any gnt.OriginatingSection already in the map.
            originatingSection?.let { data["gnt.OriginatingSection"] = it }
            if (publication != null)
                data["gnt.Publication"] = publication
            else
                data["gnt.Publication"] = AnalyticsUtility.publicationName
            // For example, position 4 is reported as 5.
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
            // Media index fronts: the parent supplies the level-one name when there is one. The
            // video-presence flag is "no" for photo and tag gallery indexes and "yes" for every
            // other navigation type. The screen name is not changed, and the GA view is a "section
            // front".
            val level1name = if (module.parent != null) module.parent.analyticsTrackingName else module.analyticsTrackingName
            val level2name = module.analyticsTrackingName
            val omniturePageName = OmnitureTracker.pipeDelimit(level1name, level2name, "index")

            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.FRONT.canonicalName, level1name, level2name)
            data.putAll(buildAppSpecificContextData(context,true,(module.navigationType!= NavModule.NavType.PHOTOGALLERYINDEX
                    && module.navigationType!= NavModule.NavType.TAGGALLERYINDEX)))

            kruxPageView(omniturePageName, data, context, null, null, "")
            RealmDb.trackPageView(omniturePageName, null, null, "", null, level1name)
            gaScreenView(context, null, null, null, null, "section front", cst, null)
        }

        /**
         * Track topic landing page
         *
         * @param context The context
         */
        @JvmStatic
        fun trackTopicLandingPage(context: Context) {
            // Topic landing page: built as a TOPIC front with "topstories" as section and reported
            // to Krux and RealmDb as "topiclandingpage"; GA content type is "landing page" with
            // screen "topic".
            val data = OmnitureTracker.buildFrontContextData(OmnitureCategory.TOPIC.canonicalName, "topstories", null)
            data.putAll(buildAppSpecificContextData(context, true, false))

            kruxPageView("topiclandingpage", data, context, null, null, "")
            RealmDb.trackPageView("topiclandingpage", null, null, "", null, "topstories")
            setScreenName("topic")
            gaScreenView(context, null, null, null, null, LANDINGPAGE, null, null)
        }

        /**
         * The screen argument is pipe-joined under the WEATHER category name; Krux gets no cst,
         * URL or content type, and GA reports content type "weather".
         */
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
            // Scores and coach's poll screens share this shape: a name pipe-joined from a fixed
            // prefix and the league, and a GA view with content type "section front".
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

        /**
         * Settings: Krux gets the sub-screen appended to the SETTINGS category name when one is
         * given, but RealmDb logs only the category name; GA gets no content type.
         */
        @JvmStatic
        fun trackSettings(screen: String?, context: Context) {
            val data = buildAppSpecificContextData(context, true, false)
            val canonicalName = OmnitureCategory.SETTINGS.canonicalName
            val fullyQualifiedName = if (screen != null && screen.isNotEmpty())
                OmnitureTracker.pipeDelimit(canonicalName, screen)
            else
                canonicalName

            kruxPageView(fullyQualifiedName, data, context, "", "", "")
            RealmDb.trackPageView(canonicalName, null, null, "", null, null)
            setScreenName(SETTINGS)
            gaScreenView(context, null, null, null, null, null, null, null)
        }

        /**
         * Search results: gnt.searchresults joins both counts with "|", so 12 main results and 3
         * section results give "12|3". gaSearch then receives the main count as its third
         * argument, which it sends as page_num_search_results.
         */
        @JvmStatic
        fun trackSearchScreen(
            context: Context,
            searchedQuery: String?,
            usatResults: Int,
            sectionsResult: Int
        ) {
            val data = OmnitureTracker.buildSearchContextData()
            data.putAll(buildAppSpecificContextData(context,true,false))

            data["gnt.searchterm"] = searchedQuery
            data["gnt.searchresults"] = usatResults.toString() + "|" + sectionsResult
            kruxPageView("searchresults", data, context, null, null, "")
            RealmDb.trackPageView("searchresults", null, null, "", null, null)
            setScreenName("search")
            gaSearch(context, searchedQuery, usatResults.toLong().toString())
        }

        private const val WEATHER="weather"
        private const val INLINEGALLERY="inlinegallery"
        private const val LANDINGPAGE="landing page"

        /**
         * Builds a fresh map on each call with the device-level context shared by the screen
         * trackers, so callers may add to it freely. Location is included only when asked; quiet
         * time only when its preference is on, using the first string OmnitureTracker.getQtStrings
         * derives. Alert segments, last zip, video presence and current tab are always added.
         */
        private fun buildAppSpecificContextData(context: Context?, includeLatLong : Boolean, isVideoPresent : Boolean) : MutableMap<String, Any?> {
            val data = HashMap<String, Any?>()
            if(includeLatLong) {
                data.put("gnt.Location", PreferencesManager.getLastKnownLatLongString(context))
            }
            val quitTimeInterval = PreferencesManager.getQuietTimeInterval(context, arrayOfNulls<Date>(2))
            val qtStrArr = OmnitureTracker.getQtStrings(quitTimeInterval)
            if(PreferencesManager.getQuietTimePref(context)) {
                data.put("gnt.quietTime", qtStrArr[0])

            }
            data.put("gnt.prefs.PushSegments", AlertsHelper.getAlertsString(context))
            data.put("gnt.zag.zip", PreferencesManager.getLastKnownZip(context))
            data.put("gnt.PresenceOfVideo", if(isVideoPresent) "yes" else "no")
            data.put("gnt.tab", currentTab)

            var isPaid : Boolean = false
            // The paid check needs active access control and a context; gnt.userStatus is added
            // only while access control is active.
            if (SubscriptionManager.isAccessControlActive()) {
                if (context != null) {
                    isPaid = SubscriptionManager.hasSubscriptionAccess(context)
                }
                data.put("gnt.userStatus", SubscriptionManager.getCurrentUserLicenseType(context))
            }
            // "Subscribed" when the ad-free feature is granted or the paid check above passed;
            // otherwise "Not Subscribed".
            data.put("gnt.subscriptionStatus", if (SubscriptionManager.hasFeatureAccess(context, "ad_free") || isPaid) "Subscribed" else "Not Subscribed")

            return data
        }

        /**
         * Returns an empty map for a null article or a null body, so these keys are then absent.
         * Otherwise all three counts are 0 and the provider string is built from an empty set.
         */
        private fun buildSmartEmbedContextData(article: Article?) : Map<String, Any> {
            val data = HashMap<String, Any>()
            if(article == null || article.bodyElements == null) {
                return data
            }
            val uniqueProviders = mutableSetOf<String>() //Stores unique provider names in this article
            for (be in article.bodyElements) {
                if (be.type == BodyElement.BodyElementType.ASSET_REFERENCE) {
                    // Asset references are not inspected, so no providers are collected.
                }
            }
            data["gnt.smartEmbedCt"] = 0
            data["gnt.smartEmbedInternalCt"] = 0
            data["gnt.smartEmbedExternalCt"] = 0
            val providersStr = OmnitureTracker.pipeDelimit(*(uniqueProviders.toTypedArray()))
            data["gnt.smartEmbedProvider"] = providersStr
            return data
        }

        /**
         * Set the originating front card context.
         *
         * @param isMedia boolean denoting if this is a media cell
         * @param isLarge boolean denoting if this is a large cell
         * @param isBoosted boolean denoting if this is a boosted cell
         */
        @JvmStatic fun setOriginatingFrontCardContext(isMedia: Boolean, isLarge: Boolean, isBoosted: Boolean) {
            if (wormhole == null) {
                wormhole = HashMap<String, Any>()
            }

            // Writes gnt.FrontInfo for the next screen tracker. Large wins over media, so a large
            // media cell is "largecell|…", then media, then plain cell, each followed by "boosted"
            // or "standard": a boosted media cell becomes "mediacell|boosted".
            val format: String
            val postfix = if (isBoosted) "boosted" else "standard"

            if (isLarge) {
                format = "largecell|%s"
            } else if (isMedia) {
                format = "mediacell|%s"
            } else {
                format = "cell|%s"
            }
            wormhole!!["gnt.FrontInfo"] =  String.format(format, postfix)
        }

        /**
         * Marks the next tracked screen as reached through the get flow; addOriginatingContextData
         * copies "true" into that screen's map and clears it.
         */
        @JvmStatic fun setIsGetFlow() {
            if (wormhole == null) {
                wormhole = HashMap<String, Any>()
            }
            wormhole!!["gnt.getFlow"] = "true"
        }

        /**
         * Merges pending wormhole entries into the given map and then empties the wormhole, so
         * each entry reaches one screen. Returns the same map after making sure gnt.getFlow is
         * present.
         */
        private fun addOriginatingContextData(info: MutableMap<String, Any?>) : MutableMap<String, Any?> {
            if (wormhole != null && !wormhole!!.isEmpty()) {
                info.putAll(wormhole!!)
                wormhole!!.clear()
            }
            return addDefaultGetFlowStatus(info)
        }

        /**
         * A get-flow value already in the map, such as "true" from the wormhole, is kept; only a
         * missing key becomes "false".
         */
        private fun addDefaultGetFlowStatus(data: MutableMap<String, Any?>) : MutableMap<String, Any?> {
           if (!data.containsKey("gnt.getFlow")) {
                data.put("gnt.getFlow", "false")
           }
           return data
        }

        /**
         * Buckets a colon-separated duration by its first field, read as minutes: "1:45" gives "<
         * 2 min", "3:10" gives "2-4 min", "12:00" gives "4+ min". A first field that is not an
         * integer, as in ":30" or "abc", gives "".
         */
        @JvmStatic fun bucketVideoDuration(givenDuration: String): String {
            if (GeneralUtilities.isNull(givenDuration)) {
                return ""
            }

            //Split into the colon-delimited parts
            val colonDelimitedStringArr = givenDuration.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            //we want the minutes (the hours or seconds) don't tell us the duration bucket the video falls into.
            var minutes = -1
            try {
                minutes = Integer.parseInt(colonDelimitedStringArr[0])
            } catch (ignored: NumberFormatException) {
                //continue on if a valid integer cannot be made.
            }

            if (minutes == -1) {
                return ""
            } else if (minutes < 2) {
                return "< 2 min"
            } else if (minutes < 4) {
                return "2-4 min"
            } else {
                return "4+ min"
            }
        }

        /**
         * Reports an action to Krux, when Krux is enabled, and to RealmDb as a page view named by
         * the action.
         */
        @JvmStatic fun trackAction(action : String, context:Context, contextData: HashMap<String, String?>? = null) {
            // Krux
            val clientProperties = ApplicationConfiguration.getAppConfig(context)
            if (clientProperties.isKruxEnabled(context)) {
                kruxAction(context, action)
            }

            RealmDb.trackPageView(action, null, null, "", null, null);

        }

        @JvmStatic fun trackAction(action : String, context:Context) {
            trackAction(action, context, null)
        }

        /** General Localytics Event tracking  */
        @JvmStatic fun trackGenericEvent(tag : String, context:Context?) {
            val omnitureTag = localyticsToOmnitureTag(tag)
            context?.let { trackAction(omnitureTag, it) }

            if (enableLogging) Log.d(LOG_TAG, "Localytics Event " + tag)
        }

        /**
         * With useVarsForOmniture the original tag, spaces and capitals kept, is the action and
         * the attributes go beside it; without it, the converted tag and the attribute values form
         * one lowercased, pipe-joined action.
         */
        @JvmStatic fun trackGenericEvent(tag : String, attr: LinkedHashMap<String, String>, useVarsForOmniture: Boolean, context:Context?) {
            val omnitureTag = localyticsToOmnitureTag(tag)
            if (useVarsForOmniture) {
                trackGenericOmnitureEventVars(tag, attr, context)
            }
            else {
                trackGenericOmnitureEventPiped(omnitureTag, attr, context)
            }
            if (enableLogging) Log.d(LOG_TAG, "Localytics Event " + tag)
        }

        /**
         * Values are joined in insertion order, which the LinkedHashMap callers keep: "Gallery
         * Swipe" with direction "Left" becomes "galleryswipe|left".
         */
        private fun trackGenericOmnitureEventPiped(tag : String, attr: Map<String, String>, context:Context?) {

            val secondaryTag = OmnitureTracker.pipeDelimit(*(attr.values).toTypedArray())
            val fullAction = OmnitureTracker.pipeDelimit(tag, secondaryTag)
            val action = fullAction.lowercase(Locale.US)
            context?.let { trackAction(action, it) }
        }

        /**
         * Copies keys and values as given into the HashMap type trackAction accepts; insertion
         * order is not kept.
         */
        private fun trackGenericOmnitureEventVars(tag: String, attr: Map<String, String>, context: Context?) {
            // Copy the attributes into a HashMap for trackAction.
            val lowercaseAttr : HashMap<String, String?> = HashMap()
            for(key : String in attr.keys) {
                lowercaseAttr[key] = attr[key]
            }

            context?.let { trackAction(tag, it, lowercaseAttr) }
        }

        /**
         * The event attribute is lowercased with the US locale, but currentTab and the GA
         * tab_section use the default locale, so under a locale such as Turkish the two values can
         * differ for the same tab.
         */
        @JvmStatic fun trackTabSelect(tab : String, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            val tabSection = tab.lowercase(Locale.US)
            contextData["tab"] = tabSection
            trackGenericEvent("tab select", contextData, true, context)
            setCurrentTab(tab.lowercase(Locale.getDefault()))
            context?.let { gaNavigationTab(it, tab.lowercase(Locale.getDefault())) }
        }

        /**
         * Sends the "article|newsnearyou|download" tag with no attributes, then a GA
         * module_download for "newsnearyou" when a context is present.
         */
        @JvmStatic fun trackNearbyNewsMoreStoriesArticle(context: Context?) {
            trackGenericEvent("article|newsnearyou|download", LinkedHashMap<String, String>(), true, context)
            context?.let { gaModuleDownload(it, "newsnearyou") }
        }

        /**
         * The module download and open taps send only their tags, with no GA event.
         */
        @JvmStatic fun trackNearbyNewsMoreStoriesDownload(context: Context) {
            trackGenericEvent("module|newsnearyou|download", LinkedHashMap<String, String>(), true, context)

        }

        @JvmStatic fun trackNearbyNewsMoreStoriesOpen(context: Context) {
            trackGenericEvent("module|newsnearyou|open", LinkedHashMap<String, String>(), true, context)
        }

        /**
         * Section and subsection are added only when non-null, each lowercased with the US locale;
         * the recent-sections and nav-section trackers below follow the same pattern with their
         * own tags.
         */
        @JvmStatic fun trackSubsectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("subsections ribbon tap", contextData, true, context)
        }

        @JvmStatic fun trackRecentSectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("recent sections ribbon tap", contextData, true, context)
        }

        @JvmStatic fun trackNavSectionTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("nav section tap", contextData, true, context)
        }

        /**
         * View more and view less send the lowercased section, when given, with their own tags on
         * the vars path.
         */
        @JvmStatic fun trackViewMore(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            trackGenericEvent("view more", contextData, true, context)
        }

        @JvmStatic fun trackViewLess(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            trackGenericEvent("view less", contextData, true, context)
        }

        /**
         * Sends only when the asset id, topic flag and category are all present; a missing alert
         * id or title is replaced by "N/A".
         */
        @JvmStatic fun trackPushAlertTap(alertContentId: String?, assetContentId: String?, title: String?,
                                         isTopicNotification: Boolean?, context: Context?, category: String?) {
            if (!(assetContentId == null || isTopicNotification == null || category == null)) {
                trackGenericEvent("pushalert", getPushAlertAttributes(alertContentId ?: "N/A", assetContentId, title
                        ?: "N/A", isTopicNotification, context, category), true, context)
            }
        }

        /**
         * Adds the action name to the same attributes a tap sends and uses the
         * "notificationaction" tag.
         */
        @JvmStatic fun trackPushAlertAction(alertContentId: String,assetContentId: String, title: String,
                                            isTopicNotification: Boolean, actionName: String, context: Context?, category: String) {
            val attributes = getPushAlertAttributes(alertContentId, assetContentId, title, isTopicNotification, context, category)
            attributes.put("gnt.actionname", actionName)
            trackGenericEvent("notificationaction", attributes, true, context)
        }

        /**
         * Builds the push attributes in a fixed order; the category lands under
         * gnt.pushcontentprotectionstate, the current alert segments under gnt.prefs.PushSegments,
         * and the notification type is "topic" or "editorial".
         */
        private fun getPushAlertAttributes(alertContentId: String, assetContentId: String, title: String,
                                           isTopicNotification: Boolean, context: Context?, category: String) : LinkedHashMap<String, String> {
            val attributes = LinkedHashMap<String, String>()
            attributes["gnt.prestopushid"] = alertContentId
            attributes["gnt.associatedpushid"] = assetContentId
            attributes["gnt.pushtitle"] = title
            attributes["gnt.pushcontentprotectionstate"] =  category
            val alertTopics = AlertsHelper.getAlertsString(context)
            attributes["gnt.prefs.PushSegments"] = alertTopics
            attributes["gnt.notificationtype"] = if (isTopicNotification) "topic" else "editorial"
            return attributes;
        }

        /**
         * Sends the "videocompletion" tag on the vars path with percentage, title and id as
         * strings.
         */
        @JvmStatic fun trackVideoCompletion(completionPercent: Int, title: String, id: Long, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            contextData["gnt.videocompletion"] = "$completionPercent"
            contextData["gnt.videotitle"] = title
            contextData["gnt.videocontentid"] = "$id"
            trackGenericEvent("videocompletion", contextData, true, context)
        }

        @JvmStatic fun trackLoginMenu(context: Context?) {
            trackGenericEvent("Login/Subscribe Menu Accessed", context)
        }

        /**
         * Uses the piped path, so a given section ends up in the action, for example
         * "in-appbrowser|sports".
         */
        @JvmStatic fun trackInAppBrowserEvent(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>(1)
            if (section != null) {
                contextData["section"] = section
            }
            trackGenericEvent("In-app Browser", contextData, false, context)
        }

        /**
         * The ad-free modal, toast and dialog trackers send their status, and for the toast also
         * content type and count, on the vars path.
         */
        @JvmStatic fun trackAdFreeModalAction(context: Context?, status : String) {
            val contextData = LinkedHashMap<String, String>(1)
            contextData["status"] = status
            trackGenericEvent("Ad Free Modal", contextData, true, context)
        }

        @JvmStatic fun trackAdFreeToastAction(context: Context?, status: String, contentType: String, count: Int) {
            val contextData = LinkedHashMap<String, String>(3)
            contextData["status"] = status
            contextData["contenttype"] = contentType
            contextData["count"] = count.toString()
            trackGenericEvent("Ad Free Toast", contextData, true, context)
        }

        @JvmStatic fun trackAdFreeDialogAction(context: Context?, status: String) {
            val contextData = LinkedHashMap<String, String>(1)
            contextData["status"] = status
            trackGenericEvent("Ad Free Prepurchase Dialog", contextData, true, context)
        }

        @JvmStatic
        fun trackLocalFreeTrialModalAction(context: Context?, status: String, isEligibleForRetarget: Boolean) {
            // The tag is built from eligibility and status, "localretargetmodal|" plus the status
            // for a retarget-eligible user, and goes out with no attributes on the vars path, so
            // it is not stripped or lowercased.
            trackGenericEvent(
                (if (isEligibleForRetarget) "localretargetmodal" else "localfreetrialmodal") + "|" + status,
                LinkedHashMap(), true, context
            )
        }

        @JvmStatic
        fun trackShare(
            shareFrom: ActivityShare.ShareFrom?,
            type: String,
            packageName: String,
            assetId: String,
            context: Context?
        ) {
            // Share source mapping: bottom of article is "article|Bottom", push alert
            // "notification", front "sectionFront", anything else or null "article". The action
            // pipe-joins "share", the source, package name and share type, and the whole string is
            // lowercased.
            var section = "article"
            if (shareFrom != null) {
                section = when (shareFrom) {
                    ActivityShare.ShareFrom.ARTICLE_BOTTOM -> "article|Bottom"
                    ActivityShare.ShareFrom.PUSH_ALERT -> "notification"
                    ActivityShare.ShareFrom.FRONT -> "sectionFront"
                    else -> "article"
                }
            }
            val eventName = OmnitureTracker.pipeDelimit(
                localyticsToOmnitureTag("Share"),
                section,
                packageName,
                type
            ).lowercase(Locale.US)
            context?.let { trackAction(eventName, it) }
        }

        @JvmStatic
        fun trackGallerySwipe(direction: String, context: Context?) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap(1)
            attrs["direction"] = direction
            trackGenericEvent("Gallery Swipe", attrs, false, context)
            // Besides the event, RealmDb's gallery swipe count is incremented once per call.
            RealmDb.updateGallerySwipeCount()
        }

        @JvmStatic
        fun trackTopCarouselSwipe(slot: Int, context: Context?) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap(1)
            attrs["slot"] = slot.toString()
            trackGenericEvent("Top Carousel Swipe", attrs, false, context)
        }

        /**
         * Each name gets a numbered key, publication1, publication2 and so on. GA receives only
         * the last name, so at least one name must be passed.
         */
        @JvmStatic
        fun trackLocalPublicationSelected(context: Context?, vararg publicationNames: String) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            for (i in publicationNames.indices) {
                attr["publication" + (i + 1)] = publicationNames[i]
            }
            trackGenericEvent("Local Publication Selected", attr, false, context)
            if (context != null) {
                gaPublicationInteraction(context, "add", publicationNames[publicationNames.size - 1])
            }
        }

        /**
         * Removal sends one "publication" attribute and a GA "remove" interaction when a context
         * is present.
         */
        @JvmStatic
        fun trackLocalPublicationRemoved(context: Context?, publicationName: String) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["publication"] = publicationName
            trackGenericEvent("Local Publication Remove", attr, false, context)
            if (context != null) {
                gaPublicationInteraction(context, "remove", publicationName)
            }
        }

        /**
         * Selecting and closing the local promo send the same tag, with promo "select" or "close".
         */
        @JvmStatic
        fun trackLocalPromoSelected(context: Context?) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["promo"] = "select"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPromoClosed(context: Context?) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["promo"] = "close"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        /**
         * Piped path: code 3 is sent as the action "ratingprompt|rate|remind".
         */
        @JvmStatic
        fun trackAppRatingPrompt(type: Int, context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            when (type) {
                0 -> atts["action"] = "no"
                1 -> atts["action"] = "yes"
                2 -> atts["action"] = "rate"
                3 -> atts["action"] = "rate|remind"
                4 -> atts["action"] = "feedback"
                5 -> atts["action"] = "feedback|remind"
                6 -> atts["action"] = "noaction"
                7 -> atts["action"] = "dismiss"
            }
            trackGenericEvent("Ratingprompt", atts, false, context)
        }

        /**
         * Position 3 gives the tag "bigStory|tile3", sent as "bigstory|tile3"; a position below 1
         * sends "bigstory" alone.
         */
        @JvmStatic
        fun trackBigStoryArticle(context: Context, position: Int) {
            trackGenericEvent(
                "bigStory"
                    + if (position >= 1) "|tile" + position
                    else "",
                context
            )
        }

        /**
         * Load-more trackers send the item count as their only attribute on the piped path, e.g.
         * "loadmore|20" for 20 items.
         */
        @JvmStatic
        fun trackLoadMore(context: Context, size: Int) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["count"] = size.toString()
            trackGenericEvent("Load More", atts, false, context)
        }

        @JvmStatic
        fun trackContinuousLoadMore(context: Context, size: Int) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["count"] = size.toString()
            trackGenericEvent("Continuous Load More", atts, false, context)
        }

        /**
         * After the event, GA night_mode gets the same "on" or "off" when a context is present;
         * the action was set just above, so only the context check decides.
         */
        @JvmStatic
        fun trackSettingsNightmode(on: Boolean, context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = if (on) "on" else "off"
            trackGenericEvent("Settings | Nightmode", atts, false, context)

            val action = atts["action"]
            if (action != null && context != null) {
                gaNightModeInteraction(context, action)
            }
        }

        /**
         * Manual offline update start and cancel share the "Offline" tag and differ only in the
         * action value.
         */
        @JvmStatic
        fun trackOfflineReadingStart(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update all sections"
            trackGenericEvent("Offline", atts, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunch(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|download"
            trackGenericEvent("offline|updateonlaunch|download", atts, false, context)
        }

        /**
         * Turning update-on-launch on or off also sends GA offline_reading with "on" or "off"; the
         * download start sends no GA event.
         */
        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOn(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|on"
            trackGenericEvent("offline|updateonlaunch|on", atts, false, context)
            context?.let { gaOfflineReadingInteraction(it, "on") }
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOff(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|off"
            trackGenericEvent("offline|updateonlaunch|off", atts, false, context)
            context?.let { gaOfflineReadingInteraction(it, "off") }
        }

        @JvmStatic
        fun trackOfflineReadingCancel(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update all sections|cancel"
            trackGenericEvent("Offline", atts, false, context)
        }

        /**
         * Piped path, so the action is "recirc" followed by the asset id and the position.
         */
        @JvmStatic
        fun trackArticleRecircClicked(context: Context?, assetId: String, position: Int) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap()
            attrs["Asset ID"] = assetId
            attrs["Position"] = position.toString()
            trackGenericEvent("Recirc", attrs, false, context)
        }

        /**
         * Removes every whitespace character and lowercases with the US locale: "Top Carousel
         * Swipe" becomes "topcarouselswipe".
         */
        private fun localyticsToOmnitureTag(localyticsTag: String) =
            "\\s".toRegex().replace(localyticsTag, "").lowercase(Locale.US)

        /**
         * Builds an Urban Airship custom event and a parallel Bundle with the same properties,
         * tracks the Urban Airship event without any enabled check, and copies the bundle to
         * Firebase under the same name when Google Analytics is enabled and the name is not
         * "content_view". Each alert tag's flag and app_version go only to Urban Airship, and
         * notification_push_segments only to Firebase.
         */
        @JvmStatic
        fun uaCustomEvent(
            context: Context,
            content: Content?,
            contentId: String?,
            eventName: String,
            alertMessage: String?,
            alertId: String?
        ) {
            val eventBuilder = CustomEvent.Builder(eventName)
            val bundle = Bundle()
            if (alertMessage != null) {
                eventBuilder.addProperty("notification_push_title", alertMessage)
                bundle.putString("notification_push_title", alertMessage)
            }
            if (alertId != null) {
                eventBuilder.addProperty("notification_push_id", alertId)
                bundle.putString("notification_push_id", alertId)
            }
            // Content adds its content type, its whole classification as text under "ssts", and
            // each classification level separately.
            if (content != null) {
                eventBuilder.addProperty("content_type", content.contentType.canonicalName)
                eventBuilder.addProperty("ssts", content.classification.toString())
                eventBuilder.addProperty("ssts_section", content.classification.section)
                eventBuilder.addProperty("ssts_subsection", content.classification.subsection)
                eventBuilder.addProperty("ssts_topic", content.classification.topic)
                eventBuilder.addProperty("ssts_subtopic", content.classification.subtopic)

                bundle.putString("content_type", content.contentType.canonicalName)
                bundle.putString("ssts", content.classification.toString())
                bundle.putString("ssts_section", content.classification.section)
                bundle.putString("ssts_subsection", content.classification.subsection)
                bundle.putString("ssts_topic", content.classification.topic)
                bundle.putString("ssts_subtopic", content.classification.subtopic)
            }
            if(contentId != null) {
                eventBuilder.addProperty("content_id", contentId)
                bundle.putString("content_id", contentId)
            }
            val config = ApplicationConfiguration.getAppConfig(context)
            // lifeTimeViews is the maximum minus the used metered views for the current login
            // state: a maximum of 10 with 4 used reports 6.
            if(config.isFireflyConfigured()) {
                val lifeTimeViews : Int = PreferencesManager.getMaxMeteredContentViews(context, SubscriptionManager.isLoggedIn(context)) - PreferencesManager.getUsedMeteredContentViews(context)
                eventBuilder.addProperty("paywall_status", lifeTimeViews)
                bundle.putInt("paywall_status", lifeTimeViews )
            }

            // Card expiry becomes days from now until the first day of the expiry month; Calendar
            // months are zero-based, hence month - 1. Dividing by 86400000, the milliseconds in a
            // day, truncates toward zero, and a month already past gives a negative number. A
            // missing or non-numeric month or year skips the property.
            val gupUser = SubscriptionManager.getGupUser(context)
            gupUser?.creditCardExpirationMonth?.toIntOrNull()?.let { month ->
                gupUser.creditCardExpirationYear?.toIntOrNull()?.let { year ->
                        val today = Calendar.getInstance()
                        val expirationDateCal = Calendar.getInstance()
                        expirationDateCal.set(year, month - 1, 1)
                        val expirationDateMilli =
                            expirationDateCal.timeInMillis
                        //Calculate the number of days before the month of CC expiration
                        val monthBuffer = (expirationDateMilli - today.timeInMillis) / 86400000
                        eventBuilder.addProperty("credit_status", monthBuffer)
                        bundle.putLong("credit_status", monthBuffer)
                }
            }

            // Ad-free access overrides the stored status with "Subscribed", as
            // setGaSubscriberStatus and gaScreenView also do.
            var subscriptionStatus = SubscriptionManager.getCurrentSubscriptionStatus(context)

            if(SubscriptionManager.hasFeatureAccess(context, "ad_free"))
                subscriptionStatus = "Subscribed"

            eventBuilder.addProperty("subscription_status", subscriptionStatus)
            eventBuilder.addProperty("has_gup_subscription", SubscriptionManager.hasGupAccess(context))
            eventBuilder.addProperty("has_app_subscription", SubscriptionManager.hasSubscriptionAccess(context))
            eventBuilder.addProperty("app_launches", PreferencesManager.getAppLaunchCount(context))

            bundle.putString("subscription_status", subscriptionStatus)
            bundle.putBoolean("has_gup_subscription", SubscriptionManager.hasGupAccess(context))
            bundle.putBoolean("has_app_subscription", SubscriptionManager.hasSubscriptionAccess(context))
            bundle.putInt("app_launches", PreferencesManager.getAppLaunchCount(context))

            // The install referrer is split on "&", and each piece with "=" becomes a property
            // named by the text before the first "=": "utm_source=a&utm_medium=b" adds utm_source
            // "a" and utm_medium "b", and "k=x=y" adds k "x=y". Pieces without "=" are skipped.
            val referrer = PreferencesManager.getInstallReferrer(context)
            referrer.split("&")
                .forEach {
                    if (it.contains("=")) {
                        eventBuilder.addProperty(it.substring(0, it.indexOf("=")), it.substring(it.indexOf("=") + 1))
                        bundle.putString(it.substring(0, it.indexOf("=")), it.substring(it.indexOf("=") + 1))
                    }
                }

            // Each alert tag's preference flag goes to Urban Airship; enabled tags are joined with
            // "|" in map order for Firebase, which gets "noalertselected" when none is on.
            var alertTags = ""
            AlertTagsManager.getAllAlertTags(context).values.forEach{
                tag -> eventBuilder.addProperty(tag.analyticsName, PreferencesSynchKeeper.getBooleanPreference(context, tag.prefKey))
                if(PreferencesSynchKeeper.getBooleanPreference(context, tag.prefKey)){
                    if(alertTags.length == 0) {
                        alertTags = tag.analyticsName
                    } else{
                        alertTags = "$alertTags|${tag.analyticsName}"
                    }
                }
            }
            bundle.putString("notification_push_segments", if(alertTags.length!=0)alertTags else "noalertselected")

            // A failed package lookup leaves app_version out; the event is still tracked.
            try {
                val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version = pInfo.versionName
                eventBuilder.addProperty("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {

            }
            eventBuilder.build().track()
            //---- Send the analytics event to GA ----
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            // screen_name is added only to the Firebase copy, using the shared screen name at call
            // time.
            if (appConfig.isGoogleAnalyticsEnabled && eventName != "content_view") {
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                if(firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                }
                firebaseAnalytics?.logEvent(eventName, gaParamMaxLengthCheck(bundle))
            }
        }

        /**
         * Sets the GA user_logged_in property to "true" when a context is present.
         */
        private fun trackLogin (context: Context?, userId: String?){
            context?.let { setGaLoggedIn(it, "true") }
        }

        @JvmStatic
        fun trackFrontOembed(context: Context?, frontName: String, position: Int, oembedId: String) {
            val map = LinkedHashMap<String, String>(1)
            map["front"] = frontName
            map["position"] = position.toString()
            map["oembedId"] = oembedId
            trackGenericEvent("Front Oembed", map, false, context)
        }

        /**
         * Prefixes "landing|" to the category's canonical name; the landing-page trackers use the
         * result as category and, for playlists, as page-name prefix.
         */
        private fun getLandingPageOmnitureCategory(omnitureCategory: OmnitureCategory): String {
            return "landing|" + omnitureCategory.canonicalName
        }

        /**
         * Besides the event, GA select_content gets the current SKU with creative name
         * "subscribelink" and the location as creative slot.
         */
        @JvmStatic
        fun trackSubscribeClickedEvent(location: String, context: Context?) {
            val map = LinkedHashMap<String, String>(1)
            map["location"] = location
            trackGenericEvent("subscribelink", map, false, context)
            if (context != null) {
                gaPromotionClick(context, SubscriptionManager.getCurrentSku(context), "subscribelink", location)
            }
        }

        /**
         * The premium link tag passes through conversion unchanged, and GA gets creative
         * "subscribelink|premium" in slot "premium".
         */
        @JvmStatic
        fun trackSubscribePremiumClickedEvent(context: Context?) {
            trackGenericEvent("subscribelink|premium", context)
            if (context != null) {
                gaPromotionClick(context, SubscriptionManager.getCurrentSku(context), "subscribelink|premium", "premium")
            }
        }

        @JvmStatic
        fun trackSignInClickedEvent(location: String, context: Context?) {
            val map = LinkedHashMap<String, String>(1)
            map["location"] = location
            trackGenericEvent("signinlink", map, false, context)
        }

        /**
         * Marks the user logged in for GA, reports the action "signinsuccess", stores the
         * account's anonymous id as a GA user property and logs login_result "success".
         */
        @JvmStatic
        fun trackSignInSuccess(userId: String?, context: Context?) {
            trackLogin(context, userId)
            if (context != null) {
                setGaLoggedIn(context, "true")
                trackAction("signinsuccess", context)
                setGaGupId(context, SubscriptionManager.getGupUser(context)?.anonymousId)
                gaLogin(context, "success", null)
            }
        }

        @JvmStatic
        fun trackSignOut(context: Context) {
            setGaLoggedIn(context, "false")
        }

        @JvmStatic
        fun trackSignInFailed(context: Context?) {
            trackGenericEvent("signinfail", context)
        }

        /**
         * Adjust receives the subscription-start event only when Adjust is enabled, using the
         * token the app configuration maps to the adjustSubscriptionStartKey resource string; the
         * "subscribesuccess" action goes out for any non-null context.
         */
        @JvmStatic
        fun trackSubscribeSuccess(context: Context?) {
            if (context != null && ApplicationConfiguration.getAppConfig(context).isAdjustEnabled(context)) {
                val appConfig = ApplicationConfiguration.getAppConfig(context)
                val token = appConfig.adjustTokens[context.resources.getString(R.string.adjustSubscriptionStartKey)]
                Adjust.trackEvent(AdjustEvent(token))
            }
            if (context != null) {
                trackAction("subscribesuccess", context)
            }
        }

        @JvmStatic
        fun trackSubscribeFailed(context: Context?) {
            trackGenericEvent("subscribefail", context)
        }

        // Reports how many metered articles remain; only filled in for metered paywalls
        private fun buildPaywallMeterCountData(context: Context?, key: String): Map<String, String> {
            val map = HashMap<String, String>()
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = appConfig.getFireFlyConfig()
            if (fireflyConfig!!.getPaywallType() == FireflyConfig.PayWallType.METER) {
                val maxViews = PreferencesManager.getMaxMeteredContentViews(context!!, SubscriptionManager.isLoggedIn(context))
                val remaining = maxViews - PreferencesManager.getUsedMeteredContentViews(context)
                if (SubscriptionManager.hasAccess(context)) {
                    map[key] = "authorized"
                } else if (remaining == maxViews) {
                    map[key] = "nothitpaywall"
                } else if (remaining <= 0) {
                    map[key] = "nofreearticlesremaining"
                } else {
                    map[key] = remaining.toString()
                }
            }
            return map
        }

        /**
         * Paywall status for one content item. Null content, non-text content and promos are
         * "free"; text with Firefly disabled is "free"; text that is not metered, or read by a
         * user with access, is "full". A metered article for a user without access is "snippet"
         * unless the meter or a previous view lifts the paywall, which gives "full".
         */
        private fun buildPaywallStatusData(context: Context?, content: Content?, key: String): Map<String, String> {
            val map = HashMap<String, String>()
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = appConfig.getFireFlyConfig()
            if (content != null && content.contentType == Content.ContentType.TEXT && !content.isPromo) {
                if (!fireflyConfig!!.isFireflyDisabled()) {
                    val article = content as Article
                    if (Utils.isArticleMetered(article)) {
                        if (!SubscriptionManager.hasAccess(context!!)) {
                            if (!Utils.isPaywallDisabledByMeter(context, content) &&
                                !Utils.isPaywallDisabledByPreviousView(context, article)
                            ) {
                                map[key] = "snippet"
                            } else {
                                map[key] = "full"
                            }
                        } else {
                            map[key] = "full"
                        }
                    } else {
                        map[key] = "full"
                    }
                } else {
                    map[key] = "free"
                }
            } else {
                map[key] = "free"
            }
            return map
        }

        /**
         * Starts Adjust in the "production" environment with the app token from resources; when
         * the first secret resource is set, the four values are parsed as Long and passed as the
         * app secret, and Adjust.onCreate runs last so it receives the finished config.
         */
        @JvmStatic
        fun initAdjust(context: Context) {
            val appToken = context.resources.getString(R.string.adjustAppTokenKey)
            val config = AdjustConfig(context, appToken, "production")
            if (context.resources.getString(R.string.adjustInfo1) != "") {
                val info1 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo1))
                val info2 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo2))
                val info3 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo3))
                val info4 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo4))
                config.setAppSecret(1L, info1, info2, info3, info4)
            }
            Adjust.onCreate(config)
        }

        /**
         * Returns -1 for an id with no stored position.
         */
        @JvmStatic
        fun getLoadMorePosition(id: String): Int {
            return loadMorePositionMap[id] ?: -1
        }

        fun setLoadMorePosition(id: String, position: Int) {
            loadMorePositionMap[id] = position
        }

        /**
         * Creates the shared instance up front; the ga* methods otherwise create it on first use.
         */
        @JvmStatic
        fun initFirebaseAnalytics(context: Context) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }

        /**
         * Sends the device's current UTC offset in whole hours as a user property. Integer
         * division truncates, so +5:30 gives "5" and -3:30 gives "-3", and daylight saving time is
         * included because the offset is taken at the current instant.
         */
        @JvmStatic
        fun setGaOffsetHours(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            val offset = String.format("%d", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000)
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.setUserProperty("client_time_zone_offset", offset)
        }

        /**
         * The id is passed to setUserProperty as given, null included.
         */
        @JvmStatic
        fun setGaGupId(context: Context, gupId: String?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.setUserProperty("user_anonymous_id", gupId)
        }

        /**
         * Reports the current subscription status as user_status, replaced by "Subscribed" when
         * the ad-free feature is granted.
         */
        @JvmStatic
        fun setGaSubscriberStatus(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            var status: String? = SubscriptionManager.getCurrentSubscriptionStatus(context)
            if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                status = "Subscribed"
            }
            firebaseAnalytics?.setUserProperty("user_status", status)
        }

        /**
         * Maps a screen name to the content_photo_gallery_type value; "inlinegallery" and
         * "gallerylandingpage" both count as inline, and other names give null, which adds no
         * type.
         */
        private fun screenViewToPhotoGalleryType(screen: String): String? = when (screen) {
            "gallery" -> "standalone"
            "verticalgallery" -> "vertical"
            "inlinegallery", "gallerylandingpage" -> "inline"
            "image" -> "enlarged image"
            else -> null
        }

        /**
         * Logs the Firebase screen_view_g event. The screen name is the single-use name when one
         * is given, otherwise the shared one; optional arguments are added only when non-null, and
         * device, site, user and meter fields are added each time. A repeat of the previous view
         * is dropped; for content it also sends an Urban Airship content_view and, in some cases,
         * a Firebase content_view.
         */
        @JvmStatic
        fun gaScreenView(
            context: Context,
            content: Content?,
            originatingSection: String?,
            singleUseScreenName: String?,
            galleryIndex: Int?,
            contentType: String?,
            cst: String?,
            galleryTitle: String?
        ) {

            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var bundle = Bundle()

            val resolvedScreenName: String?
            if (singleUseScreenName.isNullOrBlank()) {
                bundle.putString("screen_name", screenName)
                resolvedScreenName = screenViewToPhotoGalleryType(screenName)
            } else {
                bundle.putString("screen_name", singleUseScreenName)
                resolvedScreenName = screenViewToPhotoGalleryType(singleUseScreenName)
            }

            resolvedScreenName?.let {
                bundle.putString("content_photo_gallery_type", it)
            }

            originatingSection?.let {
                bundle.putString("content_originating_section", it)
            }

            // Content fields go in before contentType, so a given contentType replaces the
            // content_type setContentParams wrote.
            content?.let {
                bundle = setContentParams(context, it, bundle)
            }

            contentType?.let {
                bundle.putString("content_type", it)
            }

            galleryIndex?.let {
                bundle.putInt("content_photo_gallery_index", it)
            }

            galleryTitle?.let {
                bundle.putString("content_photo_gallery_name", it)
            }

            // The time zone offset here uses the same whole-hour truncation as setGaOffsetHours.
            bundle.putString("page_experience_version", context.getString(R.string.page_experience_version))

            val offset = String.format("%d", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000)
            bundle.putString("client_time_zone_offset", offset)

            val currentConfig = ApplicationConfiguration.getAppConfig(context)
            bundle.putString("page_site_code", currentConfig.siteCode)

            // Only for views without content while the shared screen name is "section front": the
            // current section's tracking name, lowercased, and the current module's display name,
            // lowercased with spaces removed, come from ActivityNavigation.
            if (content == null && screenName == "section front") {
                val currentSection = ActivityNavigation.getCurrentSection()
                currentSection?.let {
                    val sectionToUse = it.analyticsTrackingName
                    sectionToUse?.let {
                        bundle.putString("content_ssts_section", it.lowercase())
                    }
                }
                val currentModule = ActivityNavigation.getCurrentModule()
                currentModule?.let {
                    val moduleToUse = it.displayName
                    moduleToUse?.let {
                        bundle.putString("content_ssts_subsection", it.lowercase().replace(" ", ""))
                    }
                }
            }

            val gupUser = SubscriptionManager.getGupUser(context)
            val anonymousId = gupUser?.anonymousId
            anonymousId?.let {
                bundle.putString("user_anonymous_id", it)
            }
            val status = SubscriptionManager.getCurrentSubscriptionStatus(context)
            val adFree = SubscriptionManager.hasFeatureAccess(context, "ad_free")
            val subscriberStatus = if (adFree) "Subscribed" else status
            bundle.putString("user_status", subscriberStatus)
            // Meter state follows the same rules as kruxPageView: "nothitpaywall" without an
            // enabled, non-NONE paywall, else "authorized" or the remaining count, with
            // "nofreearticlesremaining" at zero or below.
            var appliedFireFlyConfig = "nothitpaywall"
            val config = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = config.getFireFlyConfig()
            if (null != fireflyConfig) {
                val appConfig = ApplicationConfiguration.getAppConfig(context)
                val fireflyConfig = appConfig.getFireFlyConfig()
                if (!fireflyConfig!!.isFireflyDisabled() && fireflyConfig.getPaywallType() !== FireflyConfig.PayWallType.NONE) {
                    if (SubscriptionManager.hasAccess(context)) {
                        appliedFireFlyConfig = "authorized"
                    } else {
                        var remainingArticles: Int = PreferencesManager.getRemainingMeteredContentViews(context, SubscriptionManager.isLoggedIn(context))
                        if (remainingArticles <= 0) {
                            appliedFireFlyConfig = "nofreearticlesremaining"
                        } else {
                            appliedFireFlyConfig = remainingArticles.toString()
                        }
                    }
                }
            }
            bundle.putString("user_meter_state", appliedFireFlyConfig)

            // Slashes become colons: "news/politics" is sent as "news:politics".
            cst?.let {
                bundle.putString("content_cst", it.replace('/', ':'))
            }

            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            // Skip the event when it repeats the previous screen view (the timestamp is ignored)
            previousScreenViewbundle.remove("client_time_of_day")
            if (previousScreenViewbundle.toString().equals(bundle.toString())) {
                return
            }

            // The new bundle becomes the reference before its timestamp is added, which is why the
            // next call has to remove that key again.
            previousScreenViewbundle = bundle
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ (zzz)")
            bundle.putString("client_time_of_day", df.format(Date()))

            firebaseAnalytics?.logEvent("screen_view_g", gaParamMaxLengthCheck(bundle))

            // Firebase content_view is logged for text content, for photos only at gallery index 2
            // (the second image), and for video only while the shared screen name is "video"; the
            // Urban Airship content_view below is sent for any content.
            if (content != null) {
                if (content.contentType == Content.ContentType.TEXT || (content.contentType == Content.ContentType.PHOTOS && galleryIndex == 2) ||
                    (content.contentType == Content.ContentType.VIDEO && screenName == "video")
                ) {
                    firebaseAnalytics?.logEvent("content_view", gaParamMaxLengthCheck(bundle))
                }
                // uaCustomEvent does not copy "content_view" to Firebase, so this call adds no
                // second Firebase event.
                uaCustomEvent(context, content, content.id, "content_view", null, null)
            }
        }

        /**
         * Named form, called as gaScreenView(context, screenName = "mytopics"): the given name is
         * sent as this view's single-use screen name, as singleUseScreenName above. Callers also
         * pass emailAddress, userName, source, targetUrl, options and articleViewKey, always as
         * null; they carry nothing and are typed Any? so positional calls keep resolving to the
         * gaScreenView above.
         */
        @JvmStatic
        fun gaScreenView(context: Context, emailAddress: Any? = null, userName: Any? = null, source: Any? = null, targetUrl: Any? = null,
                         screenName: String? = null, options: Any? = null, articleViewKey: Any? = null) =
            gaScreenView(context, null, null, screenName, null, null, null, galleryTitle = null)

        /**
         * Created lazily by whichever ga* method runs first, or by initFirebaseAnalytics, and then
         * reused.
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null

        /**
         * Writes content fields into the given bundle and returns that same bundle. Dates use the
         * MM/dd/yyyy and hh:mm a patterns in the default locale and time zone. topic_name is added
         * only when the primary tag is a followed topic, blank classification levels are skipped,
         * and photo content also gets its title as content_photo_gallery_name.
         */
        @JvmStatic
        fun setContentParams(context: Context,
                             content: Content,
                             params: Bundle): Bundle {
            params.putString("content_headline", content.headline)
            params.putString("content_byline", content.author)
            params.putString("content_type", content.contentType.canonicalName)
            params.putString("content_id", content.id)
            content.canonicalUrl?.run {
                params.putString("page_canonical_url", this)
            }
            content.dateCreated?.run {
                val dateFormat = SimpleDateFormat("MM/dd/yyyy")
                val timeFormat = SimpleDateFormat("hh:mm a")
                params.putString("content_date_published", dateFormat.format(this.time))
                params.putString("content_time_published", timeFormat.format(this.time))
            }
            content.primaryTag?.run {
                if (FollowedTopic.isTopicFollowed(context, this.id)) {
                    params.putString("topic_name", this.name)
                }
            }
            content.classification.section?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_section", this)
                }
            }
            content.classification.subsection?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_subsection", this)
                }
            }
            content.classification.topic?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_topic", this)
                }
            }
            content.classification.subtopic?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_subtopic", this)
                }
            }
            // let runs for any value, so the protection state is written even when it is null.
            content.getContentProtectionState().let {
                params.putString("content_protection_state", it)
            }
            if (content.contentType == Content.ContentType.PHOTOS)  {
                params.putString("content_photo_gallery_name", content.title)
            }
            return params
        }

        /**
         * Logs registration_result with the current screen name, the validation result and, when
         * given, a failure reason.
         */
        @JvmStatic
        fun gaRegistration(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("registration_result", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs login_result; subscriptionTracker passes "fail" with "network_error" or "unknown",
         * and trackSignInSuccess passes "success" with no reason.
         */
        @JvmStatic
        fun gaLogin(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("login_result", gaParamMaxLengthCheck(params))
        }

        /**
         * The third parameter is stored as page_num_search_results; trackSearchScreen passes the
         * main result count there.
         */
        @JvmStatic
        fun gaSearch(context: Context, searchString: String?, siteName: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("page_on_site_search", searchString)
                putString("page_num_search_results", siteName)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("app_search", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs article_save with the content fields, then the site code added after them.
         */
        @JvmStatic
        fun gaArticleSave(context: Context, content: Content) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle()
                    .apply {
                        putString("screen_name", screenName)
                    }.let {
                        setContentParams(context, content, it).apply {
                            val siteCode = ApplicationConfiguration.getAppConfig(context).siteCode
                            putString("page_site_code", siteCode)
                        }
                    }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("article_save", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs topic_interaction with the button location, follow or unfollow value and topic
         * name.
         */
        @JvmStatic
        fun gaTopicInteraction(context: Context, topicButtonLocation: String, topicFollowOrUnfollow: String, topicName: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("topic_button_location", topicButtonLocation)
                putString("topic_follow_or_unfollow", topicFollowOrUnfollow)
                putString("content_primary_tag_follow", topicName)
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("topic_interaction", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs suggested_topics carrying only the screen name.
         */
        @JvmStatic
        fun gaSuggestedTopics(context: Context) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("suggested_topics", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs newsletter_signup_result in the same shape as the login and registration results.
         */
        @JvmStatic
        fun gaNewsletterSignup(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("newsletter_signup_result", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs newsletter_see_more with the tapped URL, which gaParamMaxLengthCheck cuts to 100
         * characters if longer.
         */
        @JvmStatic
        fun gaNewsletterSeeMore(context: Context, clickUrl: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("click_url", clickUrl)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("newsletter_see_more", gaParamMaxLengthCheck(params))
        }

        /**
         * The topic and editorial notification events carry the same two fields and differ only in
         * event name.
         */
        @JvmStatic
        fun gaNotificationTopic(context: Context, status: String, category: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("notifications_topic_interaction", status)
                putString("topic_category", category)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_topic", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNotificationEditorial(context: Context, status: String, category: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("notifications_topic_interaction", status)
                putString("topic_category", category)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_editorial", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs notifications_message with the message text.
         */
        @JvmStatic
        fun gaInAppMessage(context: Context, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("notifications_message_text", messageText)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_message", gaParamMaxLengthCheck(params))
        }

        /**
         * The local val shadows the property; the property read on the right side and assigned
         * inside apply is the companion's, so a newly created instance is also cached there. Logs
         * channel_recommendation_impression with fixed category and action and the channel as
         * label.
         */
        @JvmStatic
        fun gaNotificationRecomendationImpression(context: Context, channel: String, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val firebaseAnalytics = firebaseAnalytics ?: FirebaseAnalytics.getInstance(context)
                    .apply {
                        firebaseAnalytics = this
                    }

            Bundle()
                .apply {
                    putString("screen_name", screenName)
                    putString("notifications_message_text", messageText)
                    putString("category", "notification")
                    putString("action", "in-app message")
                    putString("label", channel)
                }.run {
                    gaParamMaxLengthCheck(this)
                }.run {
                    firebaseAnalytics.logEvent("channel_recommendation_impression", this)
                }

        }

        /**
         * Same bundle as the impression event, logged as channel_recommendation_enabled.
         */
        @JvmStatic
        fun gaNotificationRecomendationOptIn(context: Context, channel: String, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val firebaseAnalytics = firebaseAnalytics ?: FirebaseAnalytics.getInstance(context).apply {
                firebaseAnalytics = this
            }

            Bundle()
                .apply {
                    putString("screen_name", screenName)
                    putString("notifications_message_text", messageText)
                    putString("category", "notification")
                    putString("action", "in-app message")
                    putString("label", channel)
                }.run {
                    gaParamMaxLengthCheck(this)
                }.run {
                    firebaseAnalytics.logEvent("channel_recommendation_enabled", this)
                }
        }

        /**
         * Module impression and dismissal log the screen name and module under their own event
         * names.
         */
        @JvmStatic
        fun gaModuleImpression(context: Context, module: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("module", module)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("module_impression", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaModuleDismiss(context: Context, module: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("module", module)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("module_dismiss", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs module_download with the screen name and module.
         */
        @JvmStatic
        fun gaModuleDownload(context: Context, module: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_MODULE, module)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_download", gaParamMaxLengthCheck(params))
        }

        /**
         * Adds the site code and, for given content, its content fields last; none of those keys
         * clash with screen_name, module or page_site_code.
         */
        @JvmStatic
        fun gaModuleArticleTap(context: Context, module: String, content: Content?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_MODULE, module)

            val appConfiguration = ApplicationConfiguration.getAppConfig(context)
            params.putString(GA_PARAM_PUB_CODE, appConfiguration.siteCode)

            if (content != null) {
                params = setContentParams(context, content, params)
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_articletap", gaParamMaxLengthCheck(params))
        }

        /**
         * Uses "caughtup" for both screen name and content type, whatever the shared screen name
         * is.
         */
        @JvmStatic
        fun gaCatchUpModule(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, "caughtup")
            params.putString(GA_PARAM_CONTENT_TYPE, "caughtup")

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_catch_up", gaParamMaxLengthCheck(params))
        }

        /**
         * Weather location taps and score option taps log only the screen name, under their own
         * event names.
         */
        @JvmStatic
        fun gaWeatherLocationModule(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("weather_location_tap", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaScoreOptions(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("score_options", gaParamMaxLengthCheck(params))
        }

        /**
         * Receives "add" or "remove" from the local publication trackers, with the publication
         * name.
         */
        @JvmStatic
        fun gaPublicationInteraction(context: Context, publicationAddOrRemove: String, publicationName: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_ADD_OR_REM, publicationAddOrRemove)
            params.putString(GA_PARAM_PUB_NAME, publicationName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("publication_interaction", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs navigation_section with the section and, when given, the subsection.
         */
        @JvmStatic
        fun gaNavigateToSection(context: Context, section: String, subsection: String?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString("section", section)

            if (subsection != null) {
                params.putString("subsection", subsection)
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("navigation_section", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs navigation_tab with the tab section, which trackTabSelect lowercases with the
         * default locale.
         */
        @JvmStatic
        fun gaNavigationTab(context: Context, tabSection: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_TAB_SECTION, tabSection)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("navigation_tab", gaParamMaxLengthCheck(params))
        }

        /**
         * The video events share one shape: screen name, the video's fields when a video is given,
         * then play status, ad name, type and size; video_complete adds the milestone, video_mute
         * the mute action and video_terminate the seconds watched.
         */
        @JvmStatic
        fun gaVideoPlay(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_play", gaParamMaxLengthCheck(params))
        }

        /**
         * Writes video fields into the given bundle and returns it: duration as a Long in
         * milliseconds, publication name as market name, date and time published with the
         * MM/dd/yyyy and hh:mm a patterns, and the content type's canonical name lowercased as
         * player type. A creation date is required here.
         */
        @JvmStatic
        fun setVideoParams(video: Video, params: Bundle): Bundle {
            params.putString(GA_PARAM_VIDEO_NAME, video.title)
            params.putLong(GA_PARAM_VIDEO_DURATION, video.lengthInMs)
            params.putString(GA_PARAM_CONTENT_ID, video.id)
            params.putString(GA_PARAM_VIDEO_MARKET_NAME, video.publicationName)

            val formatDate = SimpleDateFormat("MM/dd/yyyy")
            val formatTime = SimpleDateFormat("hh:mm a")
            params.putString(GA_PARAM_DATE_PUBLISHED, formatDate.format(video.dateCreated.time))
            params.putString("content_time_published", formatTime.format(video.dateCreated.time))

            params.putString(GA_PARAM_VIDEO_PROVIDER, video.source)
            params.putString(GA_PARAM_VIDEO_PLAYER_TYPE, video.contentType.canonicalName.lowercase())

            return params
        }

        /**
         * Logs video_ad_start with the common video fields.
         */
        @JvmStatic
        fun gaVideoAdStart(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_ad_start", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs video_pause with the common video fields.
         */
        @JvmStatic
        fun gaVideoPause(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_pause", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs video_resume with the common video fields.
         */
        @JvmStatic
        fun gaVideoResume(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_resume", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs video_complete with the common fields plus the milestone.
         */
        @JvmStatic
        fun gaVideoComplete(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String, videoMilestone: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)
            params.putString(GA_PARAM_VIDEO_MILESTONE, videoMilestone)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_complete", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs video_seek with the common video fields.
         */
        @JvmStatic
        fun gaVideoSeek(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_seek", gaParamMaxLengthCheck(params))
        }

        /**
         * Writes the same keys the GA_PARAM constants hold, as literals.
         */
        @JvmStatic
        fun gaVideoResize(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_resize", gaParamMaxLengthCheck(params))
        }

        /**
         * Adds the mute action to the common video fields and logs video_mute.
         */
        @JvmStatic
        fun gaVideoMute(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String, muteAction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)
            params.putString("video_mute_action", muteAction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_mute", gaParamMaxLengthCheck(params))
        }

        /**
         * Adds the seconds watched, as a Long, to the common video fields and logs
         * video_terminate.
         */
        @JvmStatic
        fun gaVideoTerminate(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String, completionPercent: String, secondsWatched: Long) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)
            params.putLong("video_seconds_watched", secondsWatched)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_terminate", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs video_ad_skip with the common video fields.
         */
        @JvmStatic
        fun gaVideoAdSkip(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_ad_skip", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs night_mode with "on" or "off" from trackSettingsNightmode.
         */
        @JvmStatic
        fun gaNightModeInteraction(context: Context, nightModeInteraction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("night_mode_interaction", nightModeInteraction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("night_mode", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs offline_reading with "on" or "off" from the update-on-launch trackers.
         */
        @JvmStatic
        fun gaOfflineReadingInteraction(context: Context, interaction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("offline_reading_interaction", interaction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("offline_reading", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs a debug event carrying a free-form string.
         */
        @JvmStatic
        fun gaDebug(context: Context, debug: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("debug", debug)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("debug", gaParamMaxLengthCheck(params))
        }

        /**
         * Logs view_item_list with a one-item list. The item bundle is truncated on its own
         * because gaParamMaxLengthCheck looks only at top-level strings, and the item name comes
         * from SKU details when they are available.
         */
        @JvmStatic
        fun gaPromotionImpression(context: Context, sku: String?, creativeName: String, creativeSlot: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) paramsItem.putString("item_name", skuDetails.title)
            paramsItem.putString("creative_name", creativeName)
            paramsItem.putString("creative_slot", creativeSlot)
            val itemsArray = ArrayList<Bundle>()

            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putParcelableArrayList("items", itemsArray)
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("view_item_list", gaParamMaxLengthCheck(params))

        }

        /**
         * Same item shape as the promotion impression, logged as select_content;
         * trackSubscribeClickedEvent and trackSubscribePremiumClickedEvent call it.
         */
        @JvmStatic
        fun gaPromotionClick(context: Context, sku: String?, creativeName: String, creativeSlot: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) paramsItem.putString("item_name", skuDetails.title)
            paramsItem.putString("creative_name", creativeName)
            paramsItem.putString("creative_slot", creativeSlot)
            val itemsArray = ArrayList<Bundle>()

            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putParcelableArrayList("items", itemsArray)
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("select_content", gaParamMaxLengthCheck(params))

        }

        /**
         * With SKU details, the item gets the given name, category "digital", subscription period,
         * price converted from micros (4990000 becomes 4.99) and currency. Here items is a single
         * nested bundle, not a list.
         */
        @JvmStatic
        fun gaSubscriptionImpression(context: Context, sku: String?, name: String, brand: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) {
                paramsItem.putString("item_name", name)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)

            val params = Bundle()
            params.putBundle("items", gaParamMaxLengthCheck(paramsItem))
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("view_item_list", gaParamMaxLengthCheck(params))

        }

        /**
         * Logs add_to_cart, then adds the payment type to the same bundle and logs select_content,
         * so the second event carries every field of the first.
         */
        @JvmStatic
        fun gaSubscriptionClick(context: Context, sku: String?, name: String, brand: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) {
                paramsItem.putString("item_name", name)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)

            val params = Bundle()
            params.putBundle("items", gaParamMaxLengthCheck(paramsItem))
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("add_to_cart", params)

            params.putString("event_purchase_payment_type", "google pay")
            firebaseAnalytics?.logEvent("select_content", gaParamMaxLengthCheck(params))

        }

        /**
         * Purchase event: the item carries quantity 1, value and currency repeat the SKU price
         * when details are known, and the payment type is fixed to "google pay".
         */
        @JvmStatic
        fun gaTransaction(context: Context, orderId: String, sku: String, brand: String, skuDetails: SkuDetails?) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) {
                paramsItem.putString("item_name", skuDetails.title)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)
            paramsItem.putLong("quantity", 1)

            val itemsArray = ArrayList<Bundle>()
            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putBundle("items", paramsItem)
            params.putString("screen_name", screenName)
            params.putString("transaction_id", orderId)
            params.putString("affiliation", brand)
            if(skuDetails != null) {
                params.putDouble("value", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                params.putString("currency", skuDetails.priceCurrencyCode)
            }
            params.putString("payment_type", "google pay")

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("ecommerce_purchase", gaParamMaxLengthCheck(params))
        }

        /**
         * Sets user_logged_in to the given string, "true" or "false" from the sign-in and sign-out
         * paths.
         */
        @JvmStatic
        fun setGaLoggedIn(context: Context, loggedIn: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.setUserProperty("user_logged_in", loggedIn)
        }

        /**
         * Source-retention annotations exist only in source code and are dropped from compiled
         * classes.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Tabs

        @Retention(AnnotationRetention.SOURCE)
        annotation class AppratingPromptType

        // Truncates string values longer than 100 characters in place
        fun gaParamMaxLengthCheck(params: Bundle): Bundle {

            // Only top-level String values are checked; numbers, booleans, nested bundles and
            // lists pass through unchanged. A 130-character headline keeps its first 100
            // characters, and the same bundle is returned.
            for (key in params.keySet()) {
                val value = params.get(key)
                if (value is String) {
                    val string = value
                    if (string.length > 100) {
                        params.remove(key)
                        params.putString(key, string.substring(0, 100));
                    }
                }
            }

            return params
        }
    }
}
