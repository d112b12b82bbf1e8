/*
 * Decides which personalized modules to show by checking each configured module against the user's
 * tracked reading history stored in Realm, and against location. getCurrentPersonalizedModules
 * opens one Realm and finds the latest session id. It then passes each config to getActiveModule,
 * which returns a ready PersonalizeModuleConfig or null. Depending on the module type,
 * getActiveModule asks getBecauseYouReadTopic for the most-read unfollowed tag, asks
 * getNearbyLocalProperties for nearby sites, or counts page views and per-session totals over a
 * trailing window of sessions.
 */
package com.alravik.android.news.personalization

import android.content.Context
import android.location.Location
import com.alravik.android.content.news.articles.ASSETS_BY_SITE
import com.alravik.android.content.news.articles.TAG_SEARCH
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.news.entities.PersonalizedModuleConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.tracking.models.PageView
import com.alravik.android.news.tracking.models.PerSessionTracking
import com.alravik.android.news.tracking.models.Session
import com.alravik.android.news.utils.PreferencesManager
import io.realm.Realm

/**
 * max is only checked for being positive: zero or negative yields an empty list, and a positive
 * value does not limit how many modules are returned.
 */
fun getCurrentPersonalizedModules(context: Context, max: Int): List<PersonalizeModuleConfig> {
    val personalizedModulesList: MutableList<PersonalizeModuleConfig> = mutableListOf()

    if (max > 0) {
        try {
            // use closes the Realm on exit, so the return inside the block hands back the list
            // only after the instance is released.
            Realm.getDefaultInstance().use { realm ->
                val currentSessionId = getCurrentSessionId(realm)
                val appConfig = ApplicationConfiguration.getAppConfig(context)

                // A null config list yields an empty result, and modules keep the order of the app
                // config.
                appConfig.personalizedModuleConfigs?.forEach { moduleConfig ->
                    val activeModule = getActiveModule(context, realm, currentSessionId, moduleConfig)
                    if (activeModule != null) {
                        personalizedModulesList.add(activeModule)
                    }
                }
                return personalizedModulesList
            }
        } catch (ex: IllegalStateException) {
            // Realm could not be opened; return whatever was collected
        }
    }
    return personalizedModulesList
}

/**
 * Returns the id of the last Session in the query's result order, or 0 when no session is stored,
 * so window queries on an empty store start from session 0.
 */
fun getCurrentSessionId(realm: Realm): Int {
    if (!realm.where(Session::class.java).findAll().isEmpty()) {
        val latestSession = realm.where(Session::class.java)
                .findAll()
                .get(realm.where(Session::class.java)
                        .findAll()
                        .toTypedArray().size - 1)
        if (latestSession != null) {
            return latestSession.id.toInt()
        }
    }
    return 0
}

/**
 * Returns null when the module should not be shown. Otherwise it copies title, analyticsTag and
 * contentType from the config and attaches either a url or a search template with parameters.
 */
fun getActiveModule(context: Context,
                    realm: Realm,
                    currentSessionId: Int,
                    moduleConfig: PersonalizedModuleConfig): PersonalizeModuleConfig? {

    if (moduleConfig.type == "adFreeInline") {
        return null
    }

    if (!moduleConfig.enabled) { // If Config file is disabled return
        return null
    }
    var active = false
    var url: String? = null
    var searchTemplate: String? = null
    var searchParameters: SearchParameters? = null
    var topic: FollowedTopic? = null

    // Active only when a qualifying unfollowed tag exists; the module then searches that tag's
    // text content, 20 items per page, on the default site.
    if (moduleConfig.type == "becauseYouRead") {
        topic = getBecauseYouReadTopic(context, realm, currentSessionId, moduleConfig)

        active = topic != null

        if (active) {
            val tag = topic?.id ?: ""
            val tagList: List<String> = listOf(tag)
            val pageSize = 20
            val contentType = Content.ContentType.TEXT.canonicalName
            val siteCode = getDefaultSiteCode()

            searchTemplate = TAG_SEARCH
            searchParameters = SearchParameters(contentType, null, null, tagList, pageSize, siteCode, null, null, null, null, null, null, null, null, null, null, null, null, emptyList())
        }

    } else if (moduleConfig.type == "newsNearYou") {
        val localProperty = if (moduleConfig.enabled) {
            getNearbyLocalProperties(context)
        } else {
            emptyList()
        }
        val pageSize = 20
        val contentType = Content.ContentType.TEXT.canonicalName

        val siteCodeList = localProperty.map { it.siteCode }

        searchTemplate = ASSETS_BY_SITE
        searchParameters = SearchParameters(contentType, null, null, null, pageSize, null, siteCodeList, null, null, null, null, null, null, null, null, null, null, null, null)
        active = localProperty.isNotEmpty()
    } else {
        // With currentSessionId 10 and sessionCount 3, Realm's inclusive between covers sessions 7
        // through 10, and the module is active when at least count consumed views of pageViewType
        // fall in that range.
        if (moduleConfig.pageViewType != null) {
            val minSessionId = currentSessionId - moduleConfig.sessionCount
            active = realm.where(PageView::class.java)
                    .between("session", minSessionId, currentSessionId)
                    .equalTo("contentType", moduleConfig.pageViewType!!)
                    .equalTo("consumed", true)
                    .count() >= moduleConfig.count
        }

        // Runs after the page-view check and overwrites its result, so when both attributes are
        // set only the per-session sum decides.
        if (moduleConfig.perSessionAttribute != null) {
            val minSessionId = currentSessionId - moduleConfig.sessionCount
            active = (realm.where(PerSessionTracking::class.java)
                    .between("session", minSessionId, currentSessionId)
                    .sum(moduleConfig.perSessionAttribute!!).toInt() >= moduleConfig.count)
        }

        if (moduleConfig.contentType == Content.ContentType.VIDEO) {
            PreferencesManager.getPersonalizeVideo(context)
        }

        if (moduleConfig.contentType == Content.ContentType.PHOTOS) {
            PreferencesManager.getPersonalizePhoto(context)
        }
        // An empty but non-null url lets these generic modules pass the check below without any
        // search template.
        url = ""
    }

    // Searched modules (null url) need both a template and parameters, and an inactive module is
    // always dropped.
    if (!active || (url == null && (searchTemplate == null || searchParameters == null))) {
        return null
    }

    return PersonalizeModuleConfig(moduleConfig.title, url, true, moduleConfig.analyticsTag, topic, searchTemplate, searchParameters, moduleConfig.contentType)
}

/**
 * Get most frequently visited unfollowed tag
 */
fun getBecauseYouReadTopic(context: Context, realm: Realm, currentSessionId: Int, moduleConfig: PersonalizedModuleConfig): FollowedTopic? {
    // Uses the same inclusive session window as the generic check in getActiveModule.
    val minSessionId = currentSessionId - moduleConfig.sessionCount

    val pageViewList = realm.where(PageView::class.java)
            .between("session", minSessionId, currentSessionId)
            .equalTo("contentType", moduleConfig.pageViewType)
            .equalTo("consumed", true)
            .findAll()

    // One page view is kept per primaryTagId, giving the candidate tags; each followed topic is
    // then filtered out in turn.
    var distinctPageViewList = pageViewList.where()
            .distinct("primaryTagId")
            .findAll()

    val followedTopics = PreferencesManager.getFollowedTopicsList(context)
    for (topic in followedTopics) {
        distinctPageViewList = distinctPageViewList.where()
                .notEqualTo("primaryTagId", topic.id)
                .findAll()
    }

    var maxTagCount = 0
    var maxTag: FollowedTopic? = null
    // Each candidate is scored by its number of views in the full window list. The strict
    // comparison keeps the earlier tag on ties, so with scores 4, 4, 2 the first tag wins.
    for (pageView in distinctPageViewList) {
        if (pageViewList.where().equalTo("primaryTagId", pageView.primaryTagId).findAll().size > maxTagCount) {
            maxTagCount = pageViewList.where().equalTo("primaryTagId", pageView.primaryTagId).findAll().size
            maxTag = FollowedTopic(pageView.primaryTagId, pageView.primaryTagName, 0)
        }
    }

    PreferencesManager.getPersonalizeText(context)

    // The top tag is returned only if its view count reaches the configured threshold.
    return if (maxTagCount >= moduleConfig.count) {
        maxTag
    } else {
        null
    }
}

/**
 * Returns either every eligible property within the expanded radius or, when none is that close,
 * at most one fallback property inside the max radius.
 */
fun getNearbyLocalProperties(context: Context): List<LocalProperty> {
    val nearbyAlertLocationRangeMetersToMaxSource = 1609.344
    val nearbyAlertLocationRangeMetersToExpandSource = 1609.344

    val matchedProperties: MutableList<LocalProperty> = mutableListOf()
    val localPropertiesConfig = LocalPropertiesConfiguration.getLocalPropsConfig(context)
    val applicationConfig = ApplicationConfiguration.getAppConfig(context)
    val lastKnownLatLng = PreferencesManager.getLastKnownLatLongDecoded(context)
    val blackList = PreferencesManager.getSelectedPublicationsList(context)

    val appConfig = ApplicationConfiguration.getAppConfig(context.applicationContext)
    val appSiteCode = appConfig.siteCode

    // Without a stored two-element latitude/longitude pair, nothing is matched.
    if (lastKnownLatLng != null && lastKnownLatLng.size == 2) {

        val currentLocation = Location("")
        val sourceLocation = Location("")
        currentLocation.latitude = lastKnownLatLng[0]
        currentLocation.longitude = lastKnownLatLng[1]
        var foundInLocalPropertiesConfig = false
        var leastInfluenceFactor = Float.MIN_VALUE
        // Both radii from app config are scaled by the same factor. For example, a
        // maxLocalContentRadius of 10 gives 16093.44, compared against distanceTo results.
        val maxNearbySourceLocationRange = applicationConfig.maxLocalContentRadius * nearbyAlertLocationRangeMetersToMaxSource
        val expandedNearbySourceLocationRange = applicationConfig.localContentRadius * nearbyAlertLocationRangeMetersToExpandSource

        for (sourceConfig in localPropertiesConfig.localProperties) {
            sourceLocation.latitude = sourceConfig.latitude
            sourceLocation.longitude = sourceConfig.longitude
            val distance = currentLocation.distanceTo(sourceLocation).toDouble()
            // A property is skipped when it is too far, when its site code is in the selected
            // publications list or matches the app's own site, or when the config cannot resolve
            // it by site code.
            if (distance > maxNearbySourceLocationRange) continue
            val sourceBlacklisted = blackList.any { it.equals(sourceConfig.siteCode, ignoreCase = true) }
            if (sourceBlacklisted || appSiteCode.equals(sourceConfig.siteCode, ignoreCase = true)) continue
            if (localPropertiesConfig.getLocalPropertyBySiteCode(sourceConfig.siteCode) == null) continue

            if (distance < expandedNearbySourceLocationRange) {
                // The first property found inside the expanded radius discards any fallback chosen
                // earlier. After that, every later close property is appended.
                if (!foundInLocalPropertiesConfig) {
                    matchedProperties.clear()
                }
                foundInLocalPropertiesConfig = true
                matchedProperties.add(sourceConfig)
            } else if (!foundInLocalPropertiesConfig) {
                // Keep only the single property with the highest influence over the remaining range
                val remainingRange = maxNearbySourceLocationRange - distance
                // The fallback score is influence times remaining range. At distance 6093.44
                // within a 16093.44 max, the remaining range is 10000, so influence 0.5 scores
                // 5000. A higher score with reach above 2 replaces the current pick.
                if (sourceConfig.influence * remainingRange > leastInfluenceFactor && sourceConfig.reach > 2) {
                    leastInfluenceFactor = (remainingRange * sourceConfig.influence).toFloat()
                    matchedProperties.clear()
                    matchedProperties.add(sourceConfig)
                }
            }
        }
    }
    return matchedProperties
}

/**
 * Always false, whatever the context.
 */
fun isAdFreeInlineModuleActive(context: Context): Boolean {
    return false
}

/**
 * Always true, whatever the context.
 */
fun isEnhancedFeedbackInline(context: Context): Boolean {
    return true
}
