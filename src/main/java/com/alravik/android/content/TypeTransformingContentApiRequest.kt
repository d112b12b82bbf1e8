/*
 * Sends the content query as an OkHttp GET with GraphQL, API key and site code headers, fitting it
 * into the base class's cache-then-network flow. The request is built once at construction, while
 * networkRequest creates a new Call and keeps it so cancel can abort it.
 */
package com.alravik.android.content

import com.alravik.android.content.ContentRetriever.CachePolicy
import okhttp3.Call
import okhttp3.Request

/**
 * Implementation of a RootContentApirequest.  Uses a transformer to transform the incoming graphql type into a more application-friendly
 * data object.
 */
public open class TypeTransformingContentApiRequest<IntermediateType, T : Any>(
        key: String? = null,
        cachePolicy: CachePolicy = CachePolicy.UNCACHED,
        cacheLifetime: Long = 0,
        intermediateType: Class<IntermediateType>,
        type: Class<T>,
        siteCode: String,
        apiKey: String,
        url: String,
        query: String,
        listener: ContentRetrievalListener<T>? = null,
        transformer: Transformer<IntermediateType, T>? = null
) : RootContentApiRequest<IntermediateType, T>(key, cachePolicy, cacheLifetime, intermediateType, type, listener, transformer), CancelableRetrofitRequest {

    var call: Call? = null
    /**
     * No separator is added before "query=", so url must already end with one; newlines become
     * spaces and the ends are trimmed, e.g. "{ a\n}\n" becomes "{ a }".
     */
    val request = Request.Builder()
            .url(url + "query=" + query.replace("\n", " ").trim())
            .addHeader("content-type", "application/graphql")
            .addHeader("x-api-key", apiKey)
            .addHeader("x-sitecode", siteCode)
            .get()
            .build()

    override fun cancel() {
        call?.cancel()
        super.cancel()
    }

    override fun networkRequest() {
        call = ContentRetriever.getOkHttpClient().newCall(request)
        // Passing this as the callback routes the outcome to the base class's onResponse or
        // onFailure.
        call?.enqueue(this)
    }

    override fun handleSuccess(data: Any) {
        parseResponse(data)
    }
}
