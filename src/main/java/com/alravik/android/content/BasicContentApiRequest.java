/*
 * Passes the same class as both the parsed type and the result type to
 * TypeTransformingContentApiRequest, so the transformer maps a T to a T. Every other argument goes
 * through unchanged.
 */
package com.alravik.android.content;

/**
 * A content API request whose parsed type is already the result type.
 */
public class BasicContentApiRequest<T> extends TypeTransformingContentApiRequest<T, T> {
    public BasicContentApiRequest(String key, ContentRetriever.CachePolicy cachePolicy, long cacheLifetime,
                                  Class<T> type, String siteCode, String apiKey, String url, String query,
                                  ContentRetrievalListener<T> listener, Transformer<T, T> transformer) {
        super(key, cachePolicy, cacheLifetime, type, type, siteCode, apiKey, url, query, listener, transformer);
    }
}
