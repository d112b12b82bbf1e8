/*
 * Base fragment for scrollable news lists. It keeps each list's view and scroll state in
 * ActivityNavigation.labelToViewModelMap under the navigation label, so going back to a list
 * reuses the same view instead of inflating a new one. The adapter's ads follow the fragment
 * lifecycle. Taps on content go through NewsListClickListener, which opens an activity chosen by
 * content type. A paywall action is stored by showPaywall and run again by the subscription
 * LiveData observer once access is granted. recyclerView must be set, by instantiateFromOldView or
 * by the subclass's createNewView, before onCreateView restores scroll state.
 */
package com.alravik.android.news.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.getPlayerTypePromo
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.R
import com.alravik.android.news.adapter.NewsListAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist
import com.alravik.android.news.ui.activity.getAugmentedRealityIntent
import com.alravik.android.news.ui.view.ContentDebugInfoView
import com.alravik.android.news.ui.view.PaywallView
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SharingUtility
import com.alravik.android.subscriptions.SubscriptionManager
import java.lang.ref.WeakReference
import java.util.Locale

abstract class NewsListFragment : Fragment(), IconStatusUpdateRegistrationListener, PaywallView.InteractionHandler {

    /**
     * Bundle key for the layout manager's saved state. It is written in onSaveInstanceState and
     * read back in onCreateView.
     */
    val SCROLL_POSITION_KEY = "SCROLL_POSITION_KEY"
    /**
     * The parent passed to onCreateView. displayDebugInfo searches this container's parent for the
     * debug overlay.
     */
    private var container: ViewGroup? = null
    /**
     * Key into labelToViewModelMap. Any two fragments whose labels match share one cached view and
     * one scroll state.
     */
    var fragmentLabel: String? = null
    var fragmentViewModel: ActivityNavigation.FragmentViewModel? = null
    /**
     * Passed to every launch intent except launchPromo's. It is empty unless a subclass sets it.
     */
    protected var cstOriginatingSection = ""
    /**
     * Holds weak references, so icons from views that are gone can be collected. A WeakReference
     * compares by identity, so registering the same icon twice adds two entries.
     */
    private val savedArticleIcons = HashSet<WeakReference<SavedArticleIcon>>()
    /**
     * The action waiting for paywall access. showPaywall sets it, and the access observer clears
     * it after running it.
     */
    protected var action: ACTION_ID? = null
    protected var targetContent: Content? = null
    /**
     * The list position handed to onContentClicked when a CONTENT action is run again. It goes
     * back to 0 afterwards.
     */
    protected var targetPosition: Int = 0
    /**
     * CONTENT reopens the tapped content. SAVE toggles its saved state.
     */
    enum class ACTION_ID {
        CONTENT,
        SAVE
    }

    /**
     * Every scroll method except saveScrollState reads this directly, so it throws if no view has
     * set it yet.
     */
    lateinit var recyclerView: RecyclerView

    /**
     * May be null. Each ad call below uses a safe call, so nothing happens without an adapter.
     */
    abstract val frontAdapter: NewsListAdapter?
    abstract val newsListClickListener: NewsListClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as lifecycle owner, not the view. A single
        // observer therefore survives view recreation and only delivers while the fragment is
        // started.
        initLiveData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        this.container = container
        fragmentLabel = createFragmentLabel()
        // This is null on the first visit to a label, or after another fragment with the same
        // label replaced the entry.
        fragmentViewModel = ActivityNavigation.labelToViewModelMap[fragmentLabel]

        // On the reuse path, recyclerView is bound to the cached view and that same instance is
        // returned, so the adapter and layout survive. Otherwise a new view is inflated.
        val view = if (fragmentViewModel?.view != null) {
            instantiateFromOldView(fragmentViewModel!!.view!!)
            fragmentViewModel!!.view
        } else {
            createNewView(inflater, container)
        }

        // Only runs on recreation. The state onStop stored in the cached model is used before the
        // Bundle copy.
        if (savedInstanceState != null) {
            val state = fragmentViewModel?.scroll
                ?: savedInstanceState.getParcelable(SCROLL_POSITION_KEY)
            restoreScrollState(state)
        }

        // A reused view may still be attached to its previous parent; detach it first.
        if (view!!.parent != null) {
            (view!!.parent as ViewGroup).removeView(view)
        }

        // Caching the view here lets the next onCreateView with this label take the reuse path.
        ActivityNavigation.labelToViewModelMap[fragmentLabel] = ActivityNavigation.FragmentViewModel(view)

        return view
    }

    abstract fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View
    abstract fun findRecyclerView(view: View): RecyclerView

    /**
     * Only a true emission acts. After running, the pending fields are cleared so a later emission
     * does not repeat it. For example, a locked tap at position 3 stores CONTENT and 3;
     * subscribing emits true, and onContentClicked(content, null, 3) runs with sectionType null.
     */
    private fun initLiveData() {
        SubscriptionManager.hasAccessLiveData.observe(this, Observer { hasAccess ->
            if (hasAccess) {
                when (action) {
                    ACTION_ID.CONTENT -> {
                        targetContent?.let { newsListClickListener.onContentClicked(it, null, targetPosition) }
                    }
                    ACTION_ID.SAVE -> targetContent?.let { newsListClickListener.updateSaveIconAfterSubscribe(it) }
                    null -> {}
                }
                action = null
                targetContent = null
                targetPosition = 0
            }
        })
    }

    /**
     * Ads are refreshed before they resume. The icon set is refreshed so that saves changed on
     * other screens show on this list.
     */
    override fun onResume() {
        super.onResume()
        frontAdapter?.refreshAds()
        frontAdapter?.resumeAds()
        SavedContent.refreshIconSet(savedArticleIcons)
    }

    override fun onPause() {
        // Ads are paused before super.onPause, while the adapter is still live.
        frontAdapter?.pauseAds()
        super.onPause()
    }

    override fun onStop() {
        frontAdapter?.stopAds()
        // The scroll state is written into the cached model so that a reused view can restore it.
        // Nothing is written if there is no entry for the label.
        ActivityNavigation.labelToViewModelMap[fragmentLabel]?.let {
            it.scroll = saveScrollState()
        }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The Bundle copy covers recreation when the cached model has no scroll.
        outState.putParcelable(SCROLL_POSITION_KEY, saveScrollState())
    }

    /**
     * Returns null when recyclerView is unset or has no layout manager.
     */
    fun saveScrollState(): Parcelable? {
        // The recycler view is not set until a view has been created or reused.
        return if (this::recyclerView.isInitialized) recyclerView.layoutManager?.onSaveInstanceState() else null
    }

    /**
     * A null state does nothing. If the layout manager has no children yet, restoring now would
     * have nothing to apply to, so it is deferred. With no layout manager, nothing happens.
     */
    fun restoreScrollState(scrollPosition: Parcelable?) {
        scrollPosition?.let { scrollPos ->
            val layoutManager = recyclerView.layoutManager
            if (layoutManager != null && layoutManager.childCount == 0) {
                restoreScrollStateWhenReady(scrollState = scrollPos)
            } else {
                recyclerView.layoutManager?.onRestoreInstanceState(scrollPos)
            }
        }
    }

    // Applies the saved state once the list has laid out its first child.
    private fun restoreScrollStateWhenReady(scrollState: Parcelable?) {
        // The listener removes itself on the first child attach, so the restore runs once. It is
        // posted to the view's handler so that it runs after the current layout pass. If the
        // fragment's view or handler is null, the state is dropped.
        scrollState?.let {
            recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewDetachedFromWindow(view: View) {}
                override fun onChildViewAttachedToWindow(view: View) {
                    recyclerView.removeOnChildAttachStateChangeListener(this)
                    this@NewsListFragment.view?.handler?.apply {
                        post(object : Runnable {
                            override fun run() {
                                recyclerView.layoutManager?.onRestoreInstanceState(scrollState)
                            }
                        })
                    }
                }
            })
        }
    }

    open fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    open fun instantiateFromOldView(view: View) {
        recyclerView = findRecyclerView(view)
    }

    /**
     * Uses the same deferral as restoreScrollState when no children are attached yet. Without a
     * layout manager it scrolls straight away.
     */
    fun scrollToPosition(position: Int) {
        recyclerView.layoutManager?.also {
            if (it.childCount == 0) {
                scrollToPositionWhenReady(position = position)
            } else {
                recyclerView.scrollToPosition(position)
            }
        } ?: recyclerView.scrollToPosition(position)
    }

    /**
     * A one-shot listener. Unlike the scroll restore, it scrolls synchronously inside the attach
     * callback.
     */
    private fun scrollToPositionWhenReady(position: Int) {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                recyclerView.removeOnChildAttachStateChangeListener(this)
                recyclerView.scrollToPosition(position)
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    override fun registerForSavedArticleUpdates(view: SavedArticleIcon) {
        savedArticleIcons.add(WeakReference(view))
    }
    /**
     * The label is converted with toString on a nullable value. A missing destination or label
     * gives the text "null", and all such fragments then share one cache entry.
     */
    open fun createFragmentLabel(): String {
        val navController = NavHostFragment.findNavController(this)
        return navController.currentDestination?.label.toString()
    }

    /**
     * Declared as an inner class so it can reach the fragment's context, container and
     * cstOriginatingSection.
     */
    open inner class NewsListClickListener {

        /**
         * Consumed and cleared by updateSaveIconAfterSubscribe.
         */
        var iconToUpdate: SavedArticleIcon? = null

        /**
         * JvmOverloads generates Java overloads for the two trailing default parameters.
         */
        @JvmOverloads
        open fun onContentClicked(content: Content, view: View?, position: Int,
                                  sectionType: SectionType? = null, sectionName: String? = null) {
            // Augmented reality takes priority over every content type. Whenever an intent exists,
            // this returns early, even when context is null and nothing is launched.
            getAugmentedRealityIntent(context, content)?.also { intent ->
                context?.let {
                    AnalyticsUtility.trackGenericEvent(
                        "$sectionName|view|${content.id}|$position|experienceId=${content.augmentedRealityId}",
                        it.applicationContext
                    )
                    startActivity(intent)
                }
                return
            }

            if (sectionType == SectionType.LOCAL) {
                context?.let { AnalyticsUtility.gaModuleArticleTap(it, "localnews", content) }
            }

            // Branches are tested in order and the first match wins, so a VrVideo goes to
            // launchVrVideo, which does nothing here, and never to launchVideo. A position of -1
            // picks the standalone or inline launch. Content matching no branch is ignored.
            when (content) {
                is VrVideo -> launchVrVideo(content as Video, position)
                is Video -> launchVideo(content, position)
                is AssetGallery -> if (position == -1) {
                    launchGallery(content)
                } else {
                    launchGallery(content, position, sectionType)
                }
                is VideoPlaylist -> launchVideoPlaylist(content, position)
                is Article -> if (position == -1) {
                    if (content.isPromo()) {
                        launchStandalonePromo(content)
                    } else {
                        launchStandaloneArticle(content)
                    }
                } else {
                    if (content.isPromo()) {
                        launchPromo(content, sectionType)
                    } else {
                        launchArticle(content, sectionType)
                    }
                }
            }
        }

        open fun onSaveClicked(content: Content, iconView: View?) {
            // Toggles the saved state. Analytics fire only when the item is saved, not when it is
            // removed.
            if (SavedContent.containsKey(content.id)) {
                SavedContent.remove(content.id)
            } else {
                AnalyticsUtility.trackGenericEvent("Saved Article | Section Front", context)
                context?.let { AnalyticsUtility.gaArticleSave(it, content) }
                SavedContent.put(content.id)
            }
            (iconView as? SavedArticleIcon)?.updateImage()
        }

        fun onShareClicked(content: Content?, shareView: View?) {
            // Nothing starts if SharingUtility returns no intent.
            val intent = SharingUtility.createShareContentIntent(context?.applicationContext, content, ActivityShare.ShareFrom.FRONT)
            if (intent != null) {
                context?.startActivity(intent)
            }
        }
        /**
         * Debug info needs content, a view and the debug preference all present.
         */
        fun onLongClicked(content: Content?, v: View?, pos: Int) {
            content?.let {
                v?.let { view ->
                    val debugEnabled = PreferencesManager.getContentDebugInfoEnabled(view.context)
                    if (debugEnabled) {
                        displayDebugInfo(it)
                    }
                } }
        }

        open fun launchVideo(video: Video, position: Int) {
            val module = ActivityNavigation.getCurrentModule()
            // requireContext throws if the fragment is detached, even though the launch below uses
            // a safe call.
            val placeholderViewHandler = getPlayerTypePromo(requireContext())
            // Media index modules get the index intent, which has no publication name or
            // originating section. All other modules get the front intent.
            val intent: Intent = when (module.navigationType) {
                NavModule.NavType.PHOTOGALLERYINDEX, NavModule.NavType.TAGGALLERYINDEX, NavModule.NavType.VIDEOINDEX -> {
                    ActivityVideo.getExternalIntentForMediaIndex(context, video,
                            ActivityNavigation.getCurrentModule().analyticsTrackingName,
                            position, placeholderViewHandler)
                }
                else -> ActivityVideo.getExternalIntentForFront(context, video,
                    module.analyticsTrackingName, position, getPublicationNameIfInLocalContext(position),
                    cstOriginatingSection, placeholderViewHandler)
            }
            context?.startActivity(intent)
        }

        open fun launchVrVideo(vrVideo: Video, position: Int) {}

        open fun launchVideoPlaylist(videoPlaylist: VideoPlaylist, position: Int) {
            val intent =
                ActivityVideoPlaylist.getExternalIntentForFront(
                    context,
                    videoPlaylist,
                    ActivityNavigation.getCurrentModule().analyticsTrackingName,
                    position,
                    getPublicationNameIfInLocalContext(position),
                    cstOriginatingSection
                )
            context?.startActivity(intent)
        }

        /**
         * The article intent is built first. On tablets it is replaced by the gallery intent, so
         * phones open the gallery through the article screen.
         */
        open fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType? = null) {
            context?.let {
                var intent = ActivityArticle.getLaunchIntent(context, gallery.id, ActivityNavigation.getCurrentSection().name,
                        ActivityNavigation.getCurrentModule().name, null,
                        sectionType, cstOriginatingSection)

                intent = if (it.resources.getBoolean(R.bool.isTablet)) {
                    ActivityGallery.getLaunchIntentForFrontAssetGallery(
                        context,
                        gallery,
                        position,
                        getPublicationNameIfInLocalContext(position),
                        cstOriginatingSection
                    )

                } else {
                    intent
                }

                it.startActivity(intent)
            }
        }

        /**
         * Used when the position is -1 and opens the vertical inline gallery.
         */
        open fun launchGallery(gallery: AssetGallery) {
            context?.let {
                val intent = ActivityVerticalGallery.createInlineGalleryIntent(it, gallery, cstOriginatingSection)
                it.startActivity(intent)
            }
        }

        open fun launchArticle(article: Article, sectionType: SectionType? = null) {
            val intent = ActivityArticle.getLaunchIntent(context,
                    article.id, ActivityNavigation.getCurrentSection().name,
                    ActivityNavigation.getCurrentModule().name, null, sectionType,
                    cstOriginatingSection)
            context?.startActivity(intent)
        }

        /**
         * Locale.US keeps the uppercase section name the same whatever the device locale is.
         */
        private fun launchStandaloneArticle(article: Article) {
            val launchIntent = ActivityStandaloneNews.getFrontClickLaunchIntent(context, article.id,
                    article.siteCode, ActivityNavigation.getCurrentSection().name.uppercase(Locale.US),
                    cstOriginatingSection)
            context?.startActivity(launchIntent)
        }

        /**
         * Like launchArticle, but cstOriginatingSection is not passed.
         */
        open fun launchPromo(promo: Article, sectionType: SectionType?) {
            val intent = ActivityArticle.getLaunchIntent(context, promo.id,
                    ActivityNavigation.getCurrentSection().name,
                    ActivityNavigation.getCurrentModule().name, null, sectionType)
            context?.startActivity(intent)
        }

        private fun launchStandalonePromo(promo: Article) {
            val promoArticleIntent = ActivityPromo.getPromoArticleIntent(
                context, promo,
                ActivityNavigation
                    .getCurrentSection().name)
            context?.startActivity(promoArticleIntent)
        }

        fun onNativeAdClicked(useNative: Boolean, contentId: String, url: String?) {}

        /**
         * A hook for subclasses. By default there is no publication name for any position.
         */
        open fun getPublicationNameIfInLocalContext(position: Int): String? {
            return null
        }

        /**
         * Uses the same toggle as onSaveClicked, but updates the stored iconToUpdate instead of a
         * passed view. It then clears the stored icon so a later emission cannot update it again.
         */
        fun updateSaveIconAfterSubscribe(content: Content) {
            if (SavedContent.containsKey(content.id)) {
                SavedContent.remove(content.id)
            } else {
                AnalyticsUtility.trackGenericEvent("Saved Article | Section Front", context)
                SavedContent.put(content.id)
                context?.let { AnalyticsUtility.gaArticleSave(it, content) }
            }
            iconToUpdate?.let {
                it.updateImage()
                iconToUpdate = null
            }
        }

        private fun displayDebugInfo(content: Content) {
            // Does nothing if the container is null, its parent is not a ViewGroup, or no debug
            // view is found.
            val debugView: ContentDebugInfoView? = container?.getParent()?.let {
                it as? ViewGroup
            }?.findViewById(
                R.id.view_debug_info)
            debugView?.also { view ->
                view.visibility = View.VISIBLE
                view.displayDebugInfo(content)
            }
        }
    }

    /**
     * The pending action is stored before the dialog is shown so the access observer can run it.
     * If fragmentManager is null, the action is still stored but no dialog appears.
     */
    fun showPaywall(content: Content, position: Int, navModule: NavModule, actionId: ACTION_ID) {
        action = actionId
        targetContent = content
        targetPosition = position
        fragmentManager?.let {
            val fragment = PaywallBlockerDialogFragment()
            // Makes this fragment the dialog's target with request code 1.
            fragment.setTargetFragment(this, 1)
            fragment.show(it, "paywall_dialog")
        }
    }

    override fun onSubscribeClicked(analyticsKey: String?, isPopupNeeded: Boolean, screenName: String) {
        // Needs a host activity. A non-empty screen name is recorded before the subscription flow
        // starts.
        activity?.also {
            if (screenName.isNotEmpty()) {
                AnalyticsUtility.setScreenName(screenName)
            }
            SubscriptionManager.subscribe(it)
        }
    }

    override fun onSignInClicked(analyticsKey: String?, screenName: String) {
        // A non-empty screen name is recorded before login starts. Nothing happens without a
        // context.
        context?.also {
            if (screenName.isNotEmpty()) {
                AnalyticsUtility.setScreenName(screenName)
            }
            SubscriptionManager.launchLogin(it)
        }
    }

    override fun onCreateAccountClicked(analyticsKey: String?, trackingQsps: String?, screenName: String) {
        // Same as sign-in, but passes trackingQsps on to account creation.
        context?.also {
            if (screenName.isNotEmpty()) {
                AnalyticsUtility.setScreenName(screenName)
            }
            SubscriptionManager.launchCreateAccount(it, trackingQsps)
        }
    }
}
