/*
 * Builds one retriever for each feed a front needs and runs them together as parts of a
 * MultiLoader. Builder.build picks the feeds from three inputs: the module's type, the local site
 * code and the front's config. The constructor then registers the main retriever and every
 * secondary one as parts. load sets one cache policy on all parts and wraps the caller's listener,
 * so isChanged is recomputed from the main feed before the caller hears the result.
 * loadSecondaryFeed refreshes a single secondary retriever through a loader of its own.
 */
package com.alravik.android.news.utils

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import android.content.Context
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType

/**
 * Loads what a section front shows at once: the module's own feed and, when a local publication
 * is picked, that publication's feed for the front's local section. A local module's own feed is
 * the publication's. isChanged tells whether the last load brought other stories than the one
 * before.
 */
class NavModuleContentLoader private constructor(
        private val main: SectionFeedRetriever,
        private val secondary: Map<SectionType, SectionFeedRetriever>
) : MultiLoader() {

    class Builder(context: Context?, private val navModule: NavModule, private val localSiteCode: String?) {
        /**
         * requireNotNull throws IllegalArgumentException with "no context" for a null context.
         * Only the application context is kept, not the one passed in.
         */
        private val context: Context = requireNotNull(context) { "no context" }.applicationContext

        fun build(): NavModuleContentLoader {
            val isProd = ApiEnvironmentManager.isProduction(context)
            val frontName = UrlProducer.getModuleId(context, navModule)
            val isLocalModule = navModule.navigationType == NavModule.NavType.LOCAL
            // A local module's main feed is the publication's, so it gets the site code; for any
            // other module the main feed gets none.
            val main = SectionFeedRetriever(SectionType.STANDARD, isProd, frontName,
                    if (isLocalModule) localSiteCode else null)
            val secondary = HashMap<SectionType, SectionFeedRetriever>()
            // Example: a national module with site "abc" gets a LOCAL secondary for "abc". A local
            // module gets none, because its main feed is already local. A null or empty site also
            // gets none.
            if (!isLocalModule && !localSiteCode.isNullOrEmpty()) {
                secondary[SectionType.LOCAL] = SectionFeedRetriever(SectionType.LOCAL, isProd, frontName, localSiteCode)
            }
            // the front's section modules (popular, editors' picks, caught up) load their own feeds
            ApplicationConfiguration.getAppConfig(context).getFrontConfig(navModule.name)?.moduleConfigs?.forEach { config ->
                val type = config.type.toSectionType()
                val feedName = config.contentUrlSuffix
                // STANDARD and LOCAL configs are skipped so they never replace the feeds chosen
                // above, and configs without a feed suffix are skipped too. A later config whose
                // type is already in the map replaces the earlier one.
                if (type != SectionType.STANDARD && type != SectionType.LOCAL && !feedName.isNullOrEmpty()) {
                    secondary[type] = if (type == SectionType.CAUGHTUP)
                        // Only caught-up feeds take an item count and frozen minutes.
                        SectionFeedRetriever.CaughtUpContentRetriever(isProd, feedName, config.siteCode, config.itemCount, config.frozenMinutes)
                    else SectionFeedRetriever(type, isProd, feedName, config.siteCode)
                }
            }
            return NavModuleContentLoader(main, secondary)
        }
    }

    private var previousIds: List<String>? = null

    /** Whether the main feed's stories differ from those of the load before (true on a first load). */
    var isChanged = false
        private set

    val mainFeed: ContentFeed?
        get() = main.feed

    init {
        // The main retriever is added first; the secondaries follow in HashMap iteration order,
        // which is not defined.
        addPart(main)
        secondary.values.forEach { addPart(it) }
    }

    fun load(caching: ContentRetriever.CachePolicy, listener: MultiLoaderListener) {
        // Policies are set before super.load, so every part loads with the one given.
        main.caching = caching
        secondary.values.forEach { it.caching = caching }
        super.load(object : MultiLoaderListener {
            override fun onResponse(loader: MultiLoader) {
                // isChanged is updated before forwarding, on errors as well, so the caller's
                // listener always reads the value for this load.
                updateChanged()
                listener.onResponse(loader)
            }

            override fun onError(loader: MultiLoader, e: Exception) {
                updateChanged()
                listener.onError(loader, e)
            }
        })
    }

    /**
     * Loads that secondary feed again on its own; the listener hears of it alone.
     */
    fun loadSecondaryFeed(type: SectionType, caching: ContentRetriever.CachePolicy, listener: MultiLoaderListener) {
        val retriever = secondary[type]
        // A separate single-part loader, so this refresh neither waits on the other feeds nor
        // touches isChanged.
        val single = object : MultiLoader() {
            init {
                if (retriever != null) addPart(retriever)
            }
        }
        // Set after the loader is built but before it loads.
        retriever?.caching = caching
        single.load(listener)
    }

    /** The main feed as last loaded, or null. */
    fun get(): ContentFeed? = mainFeed

    fun getSecondaryFeed(type: SectionType): ContentFeed? = secondary[type]?.feed

    /**
     * 0 when the type has no retriever, its feed has not loaded, or the feed has no contents.
     */
    fun getSecondaryFeedSize(type: SectionType): Int = getSecondaryFeed(type)?.contents?.size ?: 0

    fun getSecondaryFeedRetriever(type: SectionType): SectionFeedRetriever? = secondary[type]

    private fun updateChanged() {
        // Ids in feed order, or null when the main feed or its contents are missing.
        val ids = mainFeed?.contents?.map { it.id }
        // Example: previous [a,b] and now [a,b] gives false, while [b,a] or [a,b,c] gives true,
        // since List equality compares order. On the first load previousIds is null, so any list
        // gives true; a load with no ids gives false.
        isChanged = ids != null && ids != previousIds
        // A load without ids keeps the earlier ones, so the next loaded feed is compared with the
        // last real one.
        if (ids != null) previousIds = ids
    }
}
