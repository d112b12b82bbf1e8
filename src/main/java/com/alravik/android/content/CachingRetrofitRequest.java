/*
 * Built through BasicBuilder, which defaults to the UNCACHED policy and the default lifetime, then
 * started with submit. submit asks ObjectCache for a result under the key and policy, and
 * otherwise enqueues the Retrofit call, which reports back to onResponse or onFailure on this
 * object. A successful body is cached when the policy writes the cache, then passed on. Error
 * responses and failures are converted by ContentRetriever and sent to onError. cancel stops both
 * the call and any delivery.
 */
package com.alravik.android.content;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a typed Retrofit call behind the memory cache: a usable cached result under the key answers
 * at once, otherwise the call runs and a result the policy lets it write is kept for cacheLifetime.
 */
public class CachingRetrofitRequest<T> implements CancelableRetrofitRequest, Callback<T> {
    private final String key;
    private final Class<T> type;
    private final Call<T> call;
    private final ContentRetriever.CachePolicy policy;
    private final long cacheLifetime;
    private final ContentRetrievalListener<T> listener;
    /**
     * volatile, so a cancel made on one thread is seen by the thread running the callback.
     */
    private volatile boolean canceled;

    private CachingRetrofitRequest(BasicBuilder<T> builder) {
        key = builder.key;
        type = builder.type;
        call = builder.call;
        policy = builder.policy;
        cacheLifetime = builder.cacheLifetime;
        listener = builder.listener;
    }

    @Override
    public CancelableRequest submit() {
        // A null key skips the cache both ways: no lookup here and no write in onResponse.
        T cached = key == null ? null : ObjectCache.getCachedResult(key, policy, type);
        if (cached != null) {
            // A cache hit answers synchronously inside submit and never runs the call.
            if (listener != null) listener.onResponse(cached);
        } else {
            // Runs asynchronously; the result arrives in onResponse or onFailure.
            call.enqueue(this);
        }
        return this;
    }

    @Override
    public void onResponse(Call<T> c, Response<T> response) {
        // A canceled request drops the response without caching it.
        if (canceled) return;
        // A successful status with no body is treated as an error.
        if (response.isSuccessful() && response.body() != null) {
            T body = response.body();
            if (key != null && policy.writeCache()) {
                // The expiry is an absolute time: now plus cacheLifetime milliseconds.
                ObjectCache.putCachedResult(key, body, System.currentTimeMillis() + cacheLifetime);
            }
            if (listener != null) listener.onResponse(body);
        } else if (listener != null) {
            listener.onError(ContentRetriever.convertRetrofitErrorResponse(response));
        }
    }

    @Override
    public void onFailure(Call<T> c, Throwable t) {
        // Retrofit reports a cancelled call as a failure here, and the canceled flag keeps it from
        // reaching the listener.
        if (!canceled && listener != null) listener.onError(ContentRetriever.convertRetrofitThrowable(t));
    }

    @Override
    public void cancel() {
        // The flag is set before cancelling the call, so the failure callback that follows sees
        // it.
        canceled = true;
        call.cancel();
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    public static class BasicBuilder<T> {
        private final String key;
        private final Class<T> type;
        private final Call<T> call;
        /**
         * Without withCachePolicy the request uses UNCACHED with the default lifetime.
         */
        private ContentRetriever.CachePolicy policy = ContentRetriever.CachePolicy.UNCACHED;
        private long cacheLifetime = ContentRetriever.DEFAULT_CACHE_LIFETIME;
        private ContentRetrievalListener<T> listener;

        public BasicBuilder(String key, Class<T> type, Call<T> call) {
            this.key = key;
            this.type = type;
            this.call = call;
        }

        public BasicBuilder<T> withListener(ContentRetrievalListener<T> listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Policy and lifetime are set together, and the lifetime is added to the current time on
         * each cache write.
         */
        public BasicBuilder<T> withCachePolicy(ContentRetriever.CachePolicy policy, long cacheLifetime) {
            this.policy = policy;
            this.cacheLifetime = cacheLifetime;
            return this;
        }

        public CachingRetrofitRequest<T> build() {
            return new CachingRetrofitRequest<>(this);
        }
    }
}
