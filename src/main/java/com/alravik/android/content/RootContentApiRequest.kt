/*
 * Resolves a content request by trying the in-memory object cache, then the disk cache, and only
 * then the network, and passes a result or error to an optional listener. Subclasses supply
 * networkRequest, whose OkHttp call reports back through this class's onResponse and onFailure,
 * and handleSuccess, which receives the extracted response payload. Payloads are converted to the
 * intermediate type on the shared parser executor and then passed through determineResult with the
 * transformer. Failures can fall back to cached data when the cache policy allows stale reads.
 */
package com.alravik.android.content

import com.fasterxml.jackson.databind.ObjectMapper
import com.alravik.android.content.ContentRetriever.CachePolicy
import java.io.IOException
import java.util.concurrent.ExecutorService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Template class for executing content API requests.
 */
public abstract class RootContentApiRequest<IntermediateType, T : Any>(
        val key: String? = null,
        val cachePolicy: CachePolicy = CachePolicy.UNCACHED,
        private val cacheLifetime: Long = 0,
        private val intermediateType: Class<IntermediateType>,
        val type: Class<T>,
        val listener: ContentRetrievalListener<T>? = null,
        val transformer: Transformer<IntermediateType, T>? = null) : CancelableRetrofitRequest, Callback {

    /**
     * Set by cancel and checked before each asynchronous delivery, so results that arrive later
     * are dropped.
     */
    var canceled = false

    val mapper: ObjectMapper = Parser.getObjectMapper()
    val executor: ExecutorService = Parser.getParserExecutor()

    override fun cancel() {
        (listener as? CancelableRequest)?.cancel()
        canceled = true
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    @Suppress("UnsafeCast")
    override fun submit(): CancelableRequest {
        // A memory-cache hit is delivered synchronously, before submit returns.
        var data: T? = key?.let { ObjectCache.getCachedResult(it, cachePolicy, type) }
        when {
            data != null -> {
                listener?.onResponse(data as T)
            }
            // The disk entry is read through a callback; a missing entry, or one that
            // determineResult turns into null, falls through to the network.
            key != null && cachePolicy.readCache() && hasEntry(ContentRetriever.getContentDiskCache(), key) -> {
                getEntry(ContentRetriever.getContentDiskCache(), key, cachePolicy, intermediateType) { entry ->
                    if (!canceled) {
                        data = entry?.let {determineResult(it.data, key, cachePolicy, cacheLifetime, it.expiration, type, transformer, null)}
                        if (data != null) {
                            listener?.onResponse(data as T)
                        } else {
                            networkRequest()
                        }
                    }
                }
            }
            else -> networkRequest()
        }
        // Returns itself so the caller can later cancel the request.
        return this
    }

    @Suppress("UnsafeCast")
    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return after cancellation.
        response.use { resp ->
            if (canceled) {
                return
            }

            if (!resp.isSuccessful) {
                handleFailure(IOException(resp.message()))
            } else {
                // An unparseable body or a missing data.response both end up null and are reported
                // as a "404 - not found" failure.
                resp.body()?.let {
                    try {
                        mapper.readValue(it.charStream(), ContentApiResponse::class.java)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }
                }?.data?.response.let {
                    it?.let { handleSuccess(it) } ?: handleFailure(IOException("404 - not found"))
                }
            }
        }
    }

    fun parseResponse(data: Any) {
        executor.submit(Runnable {
            // Generic fallback error, replaced by the conversion exception when one is thrown.
            var error: Throwable = Exception()
            @Suppress("UnsafeCast")
            val response: IntermediateType? = try {
                mapper.convertValue(data, intermediateType)
            } catch (e: Exception) {
                error = e
                null
            }

            // Checked after conversion because cancel may happen while the executor thread is
            // converting.
            if (!canceled) {
                if (response != null) {
                    // Unlike the disk-cache paths, this passes no expiration and hands over the
                    // raw payload.
                    listener?.onResponse(determineResult(response, key, cachePolicy, cacheLifetime, null, type, transformer, data))
                } else {
                    handleFailure(error)
                }
            }
        })

    }

    fun handleFailure(t: Throwable) {
        if (canceled) {
            return
        }
        // Converted once, so every fallback branch and the final onError report the same error.
        var error = ContentRetriever.convertRetrofitThrowable(t)
        if (cachePolicy.staleReadOnError()) {
            @Suppress("UnsafeCast")
            var data = key?.let { ObjectCache.getCachedResult(key, null, type) }
            if (data != null) {
                listener?.onResponse(data as T)
                return
            }
            if (key != null && cachePolicy.readCache() && hasEntry(ContentRetriever.getContentDiskCache(), key)) {
                getEntry(ContentRetriever.getContentDiskCache(), key, null, intermediateType) { entry ->
                    if (!canceled) {
                        data = entry?.let {determineResult(it.data, key, cachePolicy, cacheLifetime, it.expiration, type, transformer, null)}
                        if (data != null) {
                            listener?.onResponse(data as T)
                        } else {
                            listener?.onError(error)
                        }
                    }
                }
                // Returning leaves the choice between data and error to the callback; falling
                // through would report the error right away.
                return
            }
        }
        listener?.onError(error)
    }

    /**
     * Transport failures from OkHttp go through the same stale-cache fallback as failed responses.
     */
    override fun onFailure(call: Call, e: IOException) {
        handleFailure(e)
    }

    abstract fun handleSuccess(data: Any)

    abstract fun networkRequest()

}
