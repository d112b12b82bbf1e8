/*
 * Adapts a transformer over ContentFeed to one over ContentFeedImpl, returning null when no
 * transformer is set or when its result is not a ContentFeedImpl, because of the safe cast.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import com.alravik.android.exceptions.InvalidEntityException

internal class TransformerWrapper(val transformer: Transformer<ContentFeed, ContentFeed>?): Transformer<ContentFeedImpl, ContentFeedImpl> {
    @Throws(InvalidEntityException::class)
    override fun transform(input: ContentFeedImpl): ContentFeedImpl? {
        return transformer?.transform(input) as? ContentFeedImpl
    }
}
