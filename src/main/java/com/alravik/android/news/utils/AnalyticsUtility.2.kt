package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionTracker
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

/**
 * Every member lives in the companion object, so all state below is shared by the whole process
 * rather than held per instance.
 */
class AnalyticsUtility(){
    companion object{

        private val enableLogging = false
        private var internalProviderRegex: Pattern? = null

        /**
         * Starts as an empty Bundle, so code reading it before any screen view has been recorded
         * gets no keys instead of null.
         */
        private var previousScreenViewbundle = Bundle()
        /**
         * Default screen name until setScreenName receives a non-null value.
         */
        private var screenName = "topstories"

        private val LOG_TAG = AnalyticsUtility::class.java.simpleName
        /**
         * Default tab label until setCurrentTab is called.
         */
        private var currentTab = "top stories"
        private var publicationName = ""

        /**
         * Callbacks from the subscription flow are routed into the tracking calls below, so
         * purchase, sign-in and sign-out events reach analytics without the subscription code
         * knowing about this class.
         */
        private val subscriptionTracker = object: SubscriptionTracker() {
            override fun onSubscribe(context: Context, sku: String, orderId: String, skuDetails: SkuDetails?) {
                // Success is tracked before the subscriber status is refreshed, and the
                // transaction comes last; both onSubscribe overloads keep this same order.
                trackSubscribeSuccess(context)
                setGaSubscriberStatus(context)
                // The brand sent with the transaction is the publication name from the app
                // configuration, not the publicationName field of this object.
                gaTransaction(context, orderId, sku, ApplicationConfiguration.getAppConfig(context).publicationName, skuDetails)
            }

            override fun onSubscribeFailed(context: Context) {
                trackSubscribeFailed(context)
            }

            override fun onSignInSuccess(userId: String, context: Context) {
                trackSignInSuccess(userId, context)
                setGaSubscriberStatus(context)
            }

            override fun onSignInFailed(context: Context, networkError: Boolean) {
                // The boolean is turned into one of two fixed failure reasons, so the login report
                // can tell network failures apart from all other failures.
                val failMessage = if (networkError) {
                    "network_error"
                } else {
                    "unknown"
                }

                gaLogin(context, "fail", failMessage)
            }

            override fun onAccountCreated(userId: String, context: Context) {
                // A successful registration has no failure reason, so null is passed.
                gaRegistration(context, "success", null)
            }

            // Same three steps, in the same order, as the overload without featureName.
            override fun onSubscribe(featureName: String, context: Context, sku: String, orderId: String, skuDetails: SkuDetails?) {
                trackSubscribeSuccess(context)
                setGaSubscriberStatus(context)
                gaTransaction(context, orderId, sku, ApplicationConfiguration.getAppConfig(context).publicationName, skuDetails)
            }

            override fun onSubscribeFailed(featureName: String, context: Context) {
                trackSubscribeFailed(context)
            }

            override fun onSignOut(context: Context) {
                trackSignOut(context)
            }

            override fun onUnsubscribe(context: Context) {
                // Unsubscribing only refreshes the subscriber status; no separate unsubscribe
                // event is sent from here.
                setGaSubscriberStatus(context)
            }
        }

        @JvmStatic
        fun trackFront(pageName: String, isVideoPresent: Boolean, context: Context?, cst: String) {
        }

        @JvmStatic
        fun trackFront(module: NavModule, prefix: String?, isVideoPresent: Boolean, context: Context?, cst: String) {
        }

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String,
                                 originatingSection: String, position: Int, context: Context?) {
            // Shorter overload that passes an empty asset position and forwards everything else
            // unchanged.
            trackArticle(article, prefix, publication, originatingSection, position, "", context)
        }

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String,
                originatingSection: String, position: Int, assetPosition: String, context: Context?) {
            // Fills both status and contentType with empty strings, so every shorter overload ends
            // in the nine-argument version.
            trackArticle(article, prefix, publication, originatingSection, position, assetPosition, "", "", context)
        }

        @JvmStatic
        fun trackArticle(article: Article, prefix: String?, publication: String,
                originatingSection: String, position: Int, assetPosition: String, status: String, contentType: String, context: Context?) {
        }

        @JvmStatic
        fun trackInlineGallery(assetGallery: AssetGallery, originatingSection: String, page: Int, frontPosition: Int, context: Context) {
        }

        @JvmStatic
        fun trackInlineGalleryFront(assetGallery: AssetGallery, originatingSection: String, page: Int, frontPosition: Int, context: Context) {
        }

        @JvmStatic
        fun trackBigStoryArticle(context: Context?, position: Int) {
        }

        @JvmStatic
        fun trackCoachesPoll(league:String?, context: Context) {
        }

        @JvmStatic
        fun trackArticleRecircClicked (context: Context, assetId: String?, position: Int) {
        }

        //*************************************************************************************
        // Krux
        //*************************************************************************************

        @JvmStatic
        fun kruxPageView(pageId: String, data: Map<String, Any>, context: Context?, cst: String, url: String, contentType: String) {
        }

        @JvmStatic
        fun kruxAction(context: Context, action: String) {
        }

        @JvmStatic
        fun initAdjust(context: Context) {
        }

        @JvmStatic
        fun kruxEvent(eventId: String, eventAttributes: Bundle) {
        }

        @JvmStatic
        fun setOriginatingFrontCardContext(isMedia: Boolean, isLarge: Boolean, isBoosted: Boolean) {
        }

        @JvmStatic
        fun setIsGetFlow() {
        }

        @JvmStatic
        fun grantKruxConsent() {
        }

        @JvmStatic
        fun revokeKruxConsent() {
        }

        @JvmStatic
        fun kruxShareEvent(context: Context, packageName: String) {
        }

        @JvmStatic
        fun setVideoParams(video: Video?, params: Bundle?): Bundle? {
            // Returns the same Bundle reference it was given, so a null params comes back as null
            // and the video argument has no effect on the result.
            return params
        }

        @JvmStatic
        fun setContentParams(context: Context, content: Content?, params: Bundle): Bundle {
            // Returns the caller's Bundle reference unchanged; callers can use the result and
            // their own argument interchangeably.
            return params
        }

        //*************************************************************************************
        // GA2 Google Analytics
        //*************************************************************************************

        @JvmStatic
        fun setCurrentTab(tabName: String) {
            currentTab = tabName
        }

        @JvmStatic
        fun setScreenName(screenName: String?) {
            // A null name is ignored and keeps the previous value instead of clearing it.
            screenName?.let {
                // this.screenName is needed here because the parameter hides the companion
                // property of the same name.
                this.screenName = it
            }
        }

        @JvmStatic
        fun initFirebaseAnalytics(context: Context) {
        }

        @JvmStatic
        fun gaModuleArticleTap(context: Context, module: String, content: Content?) {
        }

        @JvmStatic
        fun gaArticleSave(context: Context, content: Content) {
        }

        @JvmStatic
        fun gaOfflineReadingInteraction(context:Context, interaction:String){
        }

        @JvmStatic
        fun gaScreenView(context: Context, content: Content?, originatingSection: String, singleUseScreenName: String,
                         galleryIndex: Int?, contentType: String, cst: String, galleryTitle: String) {
        }

        @JvmStatic
        fun gaDebug(context: Context, debug: String) {
        }

        @JvmStatic
        fun gaNavigationTab(context: Context, tabSection: String) {
        }

        @JvmStatic
        fun gaNavigateToSection(context: Context, section: String, subsection: String) {
        }

        @JvmStatic
        fun gaVideoPlay(context: Context, video: Video,
                        videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }

        @JvmStatic
        fun gaVideoPause(context: Context, video: Video,
                         videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }

        @JvmStatic
        fun gaVideoMute(context: Context, video: Video,
                        videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String, muteAction: String) {
        }

        @JvmStatic
        fun gaVideoSeek(context: Context, video: Video,
                        videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }

        @JvmStatic
        fun gaVideoResume(context: Context, video: Video,
                          videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }

        @JvmStatic
        fun gaVideoAdStart(context: Context, video: Video,
                           videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }

        @JvmStatic
        fun gaVideoAdSkip(context: Context, video: Video,
                           videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }


        @JvmStatic
        fun gaVideoTerminate(context: Context, video: Video,
                             videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String,
                             completionPercent: String, secondsWatched: Long) {
        }

        @JvmStatic
        fun gaVideoComplete(context: Context, video: Video,
                            videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String, videoMilestone: String) {
        }

        @JvmStatic
        fun gaVideoResize(context: Context, video: Video,
                          videoPlayStatus: String, videoAdName: String, videoType: String, videoSize: String) {
        }


        /**
         * GenericEvents
         */

        @JvmStatic
        fun gaPublicationInteraction(context: Context, publicationAddOrRemove: String, publicationName: String) {
        }

        @JvmStatic
        fun gaTopicInteraction(context: Context, topicButtonLocation: String, topicFollowOrUnfollow: String, topicName: String) {
        }

        @JvmStatic
        fun gaSuggestedTopics(context: Context) {
        }

        @JvmStatic
        fun gaNightModeInteraction(context: Context, nightModeInteraction: String) {
        }

        @JvmStatic
        fun gaNotificationTopic(context: Context, status: String, category: String) {
        }

        @JvmStatic
        fun gaNotificationEditorial(context: Context, status: String, category: String) {
        }

        @JvmStatic
        fun gaNotificationRecomendationImpression(context: Context, channel: String, messageText: String) {
        }

        @JvmStatic
        fun gaNotificationRecomendationOptIn(context: Context, channel: String, messageText: String) {
        }

        @JvmStatic
        fun gaModuleImpression(context: Context, module: String) {
        }

        @JvmStatic
        fun gaModuleDownload(context: Context, module: String) {
        }

        @JvmStatic
        fun gaModuleDismiss(context: Context, module: String) {
        }

        @JvmStatic
        fun gaNewsletterSeeMore(context: Context, clickUrl: String) {
        }

        @JvmStatic
        fun gaCatchUpModule(context: Context) {
        }

        @JvmStatic
        fun gaWeatherLocationModule(context: Context) {
        }

        @JvmStatic
        fun gaNewsletterSignup(context: Context, validation: String, failureReason: String) {
        }

        @JvmStatic
        fun gaRegistration(context: Context, validation: String, failureReason: String?) {
        }

        @JvmStatic
        fun gaScoreOptions(context: Context) {
        }

        @JvmStatic
        fun gaSearch(context: Context, searchTerm: String, label: String) {
        }

        @JvmStatic
        fun gaLogin(context: Context, validation : String, failureReason: String?) {
        }

        @JvmStatic
        fun gaInAppMessage(context: Context, messageText: String) {
        }

        @JvmStatic
        fun setGaSubscriberStatus(context: Context) {
        }

        @JvmStatic
        fun setGaLoggedIn(context: Context, loggedIn: String) {
        }

        @JvmStatic
        fun setGaOffsetHours(context: Context) {
        }

        @JvmStatic
        fun setGaGupId(context: Context, gupId: String) {
        }

        @JvmStatic
        fun gaTransaction(context: Context?, orderId: String, sku: String, brand: String, skuDetails: SkuDetails?) {
        }

        @JvmStatic
        fun gaPromotionImpression(context: Context, sku: String, creativeName: String, creativeSlot: String) {
        }

        @JvmStatic
        fun gaPromotionClick(context: Context, sku: String, creativeName: String, creativeSlot: String) {
        }

        @JvmStatic
        fun gaSubscriptionImpression(context: Context, sku: String, name: String, brand: String) {
        }

        @JvmStatic
        fun gaSubscriptionClick(context: Context, sku: String, name: String, brand: String) {
        }

        @JvmStatic
        fun getLoadMorePosition(id: String): Int {
            // An id with no entry gives position 0, so callers never receive null.
            return loadMorePositionMap[id] ?: 0
        }

        @JvmStatic
        fun trackFrontOembed(context: Context?, frontName: String?, position: Int, oembedId: String?) {
        }

        @JvmStatic
        fun track360Video(video: Video?, frontPosition: Int, prefix: String?, originatingSection: String, publication: String, context: Context?) {

        }

        @JvmStatic
        fun trackGallery(assetGallery: AssetGallery, isVerticalGallery: Boolean, isArticleGallery: Boolean, isInlineFront: Boolean, originatingSection: String, page: Int, frontPosition: Int, prefix: String, publication: String, context: Context?, personalizeModuleAssetPosition: String, isInlineGallery: Boolean) {

        }

        @JvmStatic
        fun trackFrontGallery(gallery: AssetGallery, originatingSection: String, page: Int, frontPosition: Int, prefix: String, context: Context) {

        }

        @JvmStatic
        fun trackGenericEvent(tag: String, attr: LinkedHashMap<String, String>, useVarsForOmniture: Boolean, context: Context?) {

        }

        @JvmStatic
        fun trackAppRatingPrompt(type: Int, context: Context?) {
        }

        @JvmStatic
        fun trackContinuousLoadMore(context: Context, size: Int) {
        }

        @JvmStatic
        fun trackDevelopingBreakingNews(alertMessage: String, context: Context?) {
        }

        @JvmStatic
        fun trackInAppBrowserEvent(section: String, context: Context?) {
        }

        @JvmStatic
        fun trackGallerySwipe(direction: String, context: Context?) {
        }

        @JvmStatic
        fun trackAction(action: String, context: Context?) {
        }

        @JvmStatic
        fun trackAction(action: String, context: Context?, contextData: HashMap<String, String>?) {
        }

        @JvmStatic
        fun trackGenericEvent(tag: String, context: Context?) {
        }

        @JvmStatic
        fun trackAdFreeDialogAction(context: Context?, status: String) {
        }

        @JvmStatic
        fun trackAdFreeModalAction(context: Context?, status: String) {
        }

        @JvmStatic
        fun trackAdFreeToastAction(context: Context?, status: String, contentType: String, count: Int) {
        }

        @JvmStatic
        @Throws(Throwable::class)
        fun bucketVideoDuration(givenDuration: String): String {
            // Returns the input string unchanged; the @Throws annotation exists so that Java
            // callers must still handle Throwable.
            return givenDuration
        }

        /**
         * Declared after the functions that read it. Companion properties are initialised in
         * source order when the companion object is first loaded, so the map already exists before
         * getLoadMorePosition can run.
         */
        private val loadMorePositionMap = mutableMapOf<String, Int>()

    }
}
