/*
 * Turns an incoming push message into notification display options. Construction reads the message
 * extras into a payload once. build then sends that payload down one of three paths: followed
 * topics, an associated URL, or article content. Each path reports finished options through
 * onReady. The nested repository loads content and picks image URLs for those paths, and uses its
 * default behaviour unless the caller passes another implementation.
 */
package com.alravik.android.news.utils.notification

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.utils.GeneralUtilities
import com.urbanairship.push.PushMessage

class OptionsBuilder(
    private val message: PushMessage,
    private val configs: UAPayload.Configs,
    // Relies on the interface's default implementations
    private val repository: DataRepository = object : DataRepository {

    }
) {

    // Built once during construction from message and configs, which are already set because
    // constructor properties are initialized before this line.
    val payload: UAPayload = getUAPayload()

    fun build(
        onReady: (DisplayOptions) -> Unit,
        replaceNotification: (Int) -> Unit,
        determineMatchingTopics: (String) -> List<FollowedTopic>
    ) {
        // If the alert is null or empty, build returns without calling any callback, so neither
        // onReady nor replaceNotification runs.
        if (message.alert.isNullOrEmpty())
            return

        // The checks run in order, so a topic-following payload takes the topic path even if it is
        // also an associated URL alert. Only when both flags are false does the content path run,
        // and only that path receives replaceNotification.
        if (payload.isFollowTopics) {
            payload.followTopics(configs, onReady, determineMatchingTopics, repository)
        } else if (payload.isAssociatedUrlAlert) {
            payload.associatedUrl(onReady)
        } else {
            payload.content(configs, onReady, repository, replaceNotification)
        }
    }

    private fun getUAPayload(): UAPayload {
        // id is read without a default, unlike the other extras below, and alertId is also passed
        // through nullToEmpty.
        val id = message.getExtra("id")
        val title = message.alert ?: ""
        val alertId = GeneralUtilities.nullToEmpty(message.getExtra("alertid", ""))
        val desc = message.getExtra("alertDescription", "")
        val promoImageId = message.getExtra("promoImageID", "")
        val rawPromoImageUrl = message.getExtra("promoImageURL", "")
        val promoImageUrl = GeneralUtilities.sanitizeUrlString(rawPromoImageUrl)
        val rawAssociatedUrl = message.getExtra("associatedUrl", "")
        val associatedUrl = GeneralUtilities.sanitizeUrlString(rawAssociatedUrl)
        val tags = message.getExtra("tags", "")
        // Any protectionState other than exactly "premium" becomes the empty string, so "Premium"
        // and "free" both end up as "".
        val protectionState = message.getExtra("protectionState", "").let {
            if (it == "premium") "premium" else ""
        }
        val pushBundle = message.pushBundle
        // contentIsPremium is decided from the raw message and configs before any content is
        // loaded, and apart from the normalized protectionState above.
        val contentIsPremium = UAPayload.hatPreContentLoad(message, configs)

        return UAPayload(
            id, title, alertId, desc, promoImageId, promoImageUrl, associatedUrl,
            tags, protectionState, pushBundle, contentIsPremium
        )
    }

    interface DataRepository {

        /**
         * Wraps the listener-based loader in two lambdas and asks for PREFER_FRESH caching;
         * onResponse forwards to success and onError to error.
         */
        fun loadContent(
            isProd: Boolean,
            contentId: String,
            success: (Content) -> Unit,
            error: (Exception) -> Unit
        ) = com.alravik.android.content.news.articles.loadContent(
            isProd, contentId,
            caching = ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = object : ContentRetrievalListener<Content> {
                override fun onResponse(content: Content) = success(content)
                override fun onError(e: Exception) = error(e)
            }
        )

        fun loadImageUrl(
            options: DisplayOptions,
            configs: UAPayload.Configs,
            complete: (DisplayOptions) -> Unit
        ) {
            // Chooses the image strategy by the concrete options type, and delivers the result
            // through complete instead of a return value.
            when (options) {
                is DisplayOptions.FollowTopics -> followTopicsLoadImageUrl(options, configs, complete)
                is DisplayOptions.ContentDisplayOptions -> contentLoadImageUrl(options, configs, complete)
            }
        }

        /**
         * For topic notifications the asset's promo image wins. Otherwise the URL from
         * CurrentTopicNotification is used if present. If that is null too, the options keep
         * whatever imageUrl they already had.
         */
        private fun followTopicsLoadImageUrl(
            options: DisplayOptions.FollowTopics,
            configs: UAPayload.Configs,
            complete: (DisplayOptions) -> Unit
        ) {
            val asset = options.notificationAsset()
            if (asset != null && asset.promoImage != null) {
                determineAssetImageUrl(asset.promoImage) {
                    options.imageUrl = it
                    complete(options)
                }
            } else {
                CurrentTopicNotification.imageUrl?.let { options.imageUrl = it }
                complete(options)
            }
        }

        /**
         * The explicit promo image URL comes first, then the asset's promo image crop, then no
         * image. Unlike the topic path, this fallback clears imageUrl. For example, promoImageUrl
         * "" with no asset ends with imageUrl null.
         */
        private fun contentLoadImageUrl(
            options: DisplayOptions.ContentDisplayOptions,
            configs: UAPayload.Configs,
            complete: (DisplayOptions) -> Unit
        ) {
            // nullToEmpty sends a null promoImageUrl down the same branch as an empty one.
            if (!GeneralUtilities.nullToEmpty(options.promoImageUrl).isEmpty()) {
                options.imageUrl = options.promoImageUrl
                complete(options)
            } else {
                val asset = options.notificationAsset()
                if (asset != null && asset.promoImage != null) {
                    determineAssetImageUrl(asset.promoImage) {
                        options.imageUrl = it
                        complete(options)
                    }
                } else {
                    options.imageUrl = null
                    complete(options)
                }
            }
        }

        /**
         * Takes the "1_1" crop and passes it back right away through the callback, on the same
         * call.
         */
        private fun determineAssetImageUrl(promoImage: Image, useImageUrl: (String) -> Unit) {
            val imageUrl = promoImage.getCrop("1_1")
            useImageUrl(imageUrl)
        }

    }
}
