package com.alravik.android.news.utils

import android.os.Bundle
import com.alravik.android.subscriptions.SubscriptionTracker
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.regex.Pattern

/**
 * All state and constants sit in the companion object, so values are shared across the whole
 * process rather than held per instance.
 */
class AnalyticsUtility {
    companion object {
        /**
         * Constant false, so anything that depends on it does not run unless this value is
         * changed.
         */
        private val enableLogging: Boolean = false
        private val LOG_TAG: String = AnalyticsUtility::class.java.simpleName
        /**
         * Must be assigned before first use; reading it earlier throws
         * UninitializedPropertyAccessException rather than returning null.
         */
        private lateinit var internalProviderRegex: Pattern
        /**
         * Keyed by string with Int values. A missing key yields null from get, so callers need a
         * default for a key that has not been seen yet. Being in the companion, the map lives as
         * long as the class is loaded.
         */
        private val loadMorePositionMap: MutableMap<String, Int> = HashMap()

        /**
         * Created once, together with the companion object, and shared by every caller for the
         * life of the process.
         */
        private val subscriptionTracker: SubscriptionTracker = SubscriptionTracker()

        // Localytics Key Values
        private val LOCALYTICS_VALUE_EMPTY = "N/A"
        private val LOCALYTICS_VALUE_LAUNCH_TYPE_FIRST = "First"
        private val LOCALYTICS_VALUE_LAUNCH_TYPE_COLD = "Cold"
        private val LOCALYTICS_VALUE_LAUNCH_DIRECT = "Direct"
        private val LOCALYTICS_VALUE_LAUNCH_WIDGET = "Widget"
        private val LOCALYTICS_VALUE_LAUNCH_PUSH = "Push Notification"

        // Localytics Action Values
        private val LOCALYTICS_EVENT_ASSET = "Asset View"
        private val LOCALYTICS_EVENT_GALLERY_SWIPE = "Gallery Swipe"

        private val LOCALYTICS_EVENT_FRONT_OEMBED = "Front Oembed"
        private val LOCALYTICS_EVENT_FRONT = "Front View"
        private val LOCALYTICS_EVENT_ARTICLE_SWIPE = "Article Swipe"
        private val LOCALYTICS_EVENT_CONTINUOUS_LOAD_MORE = "Continuous Load More"
        private val LOCALYTICS_EVENT_LOADMORE = "Load More"
        private val LOCALYTICS_EVENT_LAUNCH = "App Launch"
        private val LOCALYTICS_EVENT_SHARE = "Share"
        private val LOCALYTICS_EVENT_PUSH_ALERT = "pushalert"
        private val LOCALYTICS_EVENT_PUSH_ALERT_ACTION = "notificationaction"
        private val LOCALYTICS_EVENT_IN_APP_BROWSER = "In-app Browser"
        private val LOCALYTICS_EVENT_LOGIN_MENU = "Login/Subscribe Menu Accessed"
        private val LOCALYTICS_EVENT_LOGIN = "Login Completed"
        private val LOCALYTICS_EVENT_PURCHASE = "Purchase Completed"
        private val LOCALYTICS_EVENT_SUBSCRIPTION_COMPLETED = "Subscription Completed"
        private val LOCALYTICS_EVENT_SUBSCRIPTION_ACTIVATED = "Subscription Activated"
        private val LOCALYTICS_EVENT_SETTINGS_NIGHTMODE = "Settings | Nightmode"
        private val LOCALYTICS_EVENT_PROTECTED_CONTENT = "Protected Content Accessed"
        private val LOCALYTICS_EVENT_LOCAL_PROMO = "Local Publication Selection"
        private val LOCALYTICS_EVENT_LOCAL_PUBLICATION_SELECTED = "Local Publication Selected"
        private val LOCALYTICS_EVENT_LOCAL_PUBLICATION_REMOVE = "Local Publication Remove"
        /**
         * Public const values are inlined into calling code at compile time. Changing one means
         * the callers must be recompiled to pick up the new text.
         */
        const val LOCALYTICS_EVENT_SUBSCRIBE = "subscribelink"
        /**
         * Pipe-separated names carry their qualifiers inside the event string itself, so the exact
         * spelling and order of the segments is part of the name.
         */
        const val EVENT_SUBSCRIBE_PREMIUM = "subscribelink|premium"
        private val LOCALYTICS_SUBSCRIBE_FAIL = "subscribefail"
        const val LOCALYTICS_EVENT_SUBSCRIBE_TAPPED = "Subscribe"
        const val LOCALYTICS_EVENT_LOGIN_TAPPED = "Login"
        private val LOCALYTICS_SIGNIN_FAIL = "signinfail"
        private val LOCALYTICS_EVENT_SIGNIN = "signinlink"
        const val LOCALYTICS_EVENT_ARTICLE_SAVE = "Saved Article"
        const val LOCALYTICS_EVENT_RECIRC_ARTICLE_SAVE = "Saved Article|recirculation"
        const val LOCALYTICS_EVENT_SAVED_ARTICLE_FRONT = "Saved Article | Section Front"
        private val LOCALYTICS_EVENT_SNACKBAR_RATINGPROMPT = "Ratingprompt"
        private val LOCALYTICS_EVENT_OFFLINE = "Offline"
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_ON = "offline|updateonlaunch|on"
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH_OFF = "offline|updateonlaunch|off"
        private val LOCALYTICS_EVENT_OFFLINE_ON_LAUNCH = "offline|updateonlaunch|download"
        const val LOCALYTICS_EVENT_ARTICLE_MORE_FROM_TAP = "article|newsnearyou|download"
        private val LOCALYTICS_EVENT_LOCAL_RETARGET_MODAL = "localretargetmodal"
        private val LOCALYTICS_EVENT_LOCAL_FREE_TRIAL_MODAL = "localfreetrialmodal"
        const val LOCALYTICS_EVENT_TOPICS_NEW_CONTENT_BUBBLE_CLICK = "mytopics|newcontentbubble"
        const val LOCALYTICS_EVENT_MODULE_LOCAL_MATCH_TAP_DOWNLOAD = "module|localcontentmatch|download"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_OPEN = "module|newsnearyou|open"
        const val LOCALYTICS_EVENT_MODULE_MORE_FROM_TAP_DOWNLOAD = "module|newsnearyou|download"
        const val LOCALYTICS_EVENT_CONTINUOUS_VIDEO_CLICK = "relatedvideotap"
        const val UA_PUSH_ALERT_LAUNCH = "notifications_push_launch"

        const val LOCALYTICS_EVENT_REFRESH_CONTENT = "Refresh Content"
        private val LOCALYTICS_EVENT_TOP_CAROUSEL_SWIPE = "Top Carousel Swipe"
        const val LOCALYTICS_EVENT_WEATHER_OPTIONS = "Weather Options"
        const val LOCALYTICS_EVENT_SCORES_OPTIONS = "Scores Options"
        const val LOCALYTICS_EVENT_NEWSLETTER_SIGNUP = "Newsletter Signup"
        const val LOCALYTICS_EVENT_NEWSLETTER_SEE_MORE = "Newsletter See More"
        private val LOCALYTICS_EVENT_ARTICLE_RECIRC = "Recirc"
        private val LOCALYTICS_EVENT_BIG_STORY = "bigStory"
        const val LOCALYTICS_EVENT_AD_FREE_TOAST = "Ad Free Toast"
        private val LOCALYTICS_EVENT_AD_FREE_MODAL = "Ad Free Modal"
        private val LOCALYTICS_EVENT_AD_FREE_DIALOG = "Ad Free Prepurchase Dialog"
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
         * The trailing pipe is the separator. Whatever is appended after it becomes the rest of
         * the screen name, for example "landing|" plus "video" gives "landing|video".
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
        private val OMNITURE_CLIENT_ACTION = "gnt.OriginatingSection"


        private val OMNITURE_CONTENT_GALLERY_INDEX = "gnt.ItemNumber"

        /**
         * Public so callers can use the same key when building their own event data.
         */
        const val KRUX_CLIENT_ACTION = "client-action"
        private val KRUX_CLIENT_ACTION_ID = "Client Action (Android Native App)"
        /**
         * Opaque event identifiers that have to match the receiving side exactly. Do not reformat
         * or change their case.
         */
        private val KRUX_EVENTID_EMAIL = "M7gwTAFk"
        private val KRUX_EVENTID_FACEBOOK = "M7guZTao"
        private val KRUX_EVENTID_INSTAGRAM = "M7gu6RzC"
        private val KRUX_EVENTID_LINKEDIN = "M7gvCrfc"
        private val KRUX_EVENTID_SLACK = "M7gvVU58"
        private val KRUX_EVENTID_TEXT_MSG = "M7gvftYx"
        private val KRUX_EVENTID_TWITTER = "M7gvo7DG"
        private val KRUX_EVENTID_WHATSAPP = "M7gwJumk"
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
        /**
         * The ssts keys mirror the Omniture gnt.ssts fields, with section, subsection, topic and
         * subtopic each kept as a separate value.
         */
        private val KRUX_CONTENT_SSTS_SECTION = "content-ssts-section"
        private val KRUX_CONTENT_SSTS_SUBSECTION = "content-ssts-subsection"
        private val KRUX_CONTENT_SSTS_SUBTOPIC = "content-ssts-subtopic"
        private val KRUX_CONTENT_SSTS_TOPIC = "content-ssts-topic"
        private val KRUX_CONTENT_NAME = "content-name"
        /**
         * Values for KRUX_CONTENT_TYPE. Only these four strings are defined here.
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
         * Private, unlike the other section names, so it is only available inside this class.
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
         * One-based position of the second image in a gallery.
         */
        private const val SECOND_GALLERY_IMAGE = 2

        // Current publication name
        private var publicationName: String? = null

        // Current tab
        private var currentTab: String? = null

        // Screen name
        private var screenName: String? = null

        /**
         * Null until a screen-view bundle is stored. Readers must handle the null case.
         */
        private var previousScreenViewbundle: Bundle? = null

        /**
         * Shared map whose values are typed as Any, so each reader has to cast what it takes out.
         * Keys such as GET_FLOW and KEY_CONTENT_PROTECTION_STATE are plain strings, and a typo
         * silently creates a separate entry instead of failing.
         */
        private var wormhole: MutableMap<String, Any> = HashMap()

        // Wormhole keys
        private val GET_FLOW = "gnt.getFlow"
        private val KEY_CONTENT_PROTECTION_STATE = "gnt.contentprotectionstate"

        // Firebase analytics object
        private lateinit var firebaseAnalytics: FirebaseAnalytics

        // User exit event codes
        const val NO = 0
        const val YES = 1
        const val RATE = 2
        const val RATE_REMIND = 3
        const val FEEDBACK = 4
        const val FEEDBACK_REMIND = 5
        /**
         * Separate from NO so that a prompt which produced no action can be told apart from an
         * explicit refusal.
         */
        const val NOACTION = 6          // noaction generated by a rating or feedback prompt
        const val DISMISS = 7           // dismiss generated by a rating or feedback prompt
    }
}
