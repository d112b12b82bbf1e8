/*
 * Fetches only the response headers of a URL and hands them to a listener as a map from header
 * name to its values. The Retrofit service is built on first use and then reused; each request is
 * enqueued at once, and the returned handle cancels that call.
 */
package com.alravik.android.content;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Url;

/**
 * HEAD requests through the client that does not follow redirects; the listener gets the headers
 * of whatever answer came back, redirects included.
 */
public class HeaderRetriever {
    interface HeadService {
        @HEAD
        Call<Void> head(@Url String url);
    }

    /**
     * Created by the first headRequest and then kept for the life of the process.
     */
    private static HeadService headService;

    private HeaderRetriever() {}

    private static HeadService getHeadService() {
        if (headService == null) {
            // Called only for its effect: the returned Retrofit is discarded, and this call always
            // comes before getHeadRetrofit().
            ContentRetriever.getRetrofit();
            headService = ContentRetriever.getHeadRetrofit().create(HeadService.class);
        }
        return headService;
    }

    public static CancelableRequest headRequest(String url, final ContentRetrievalListener<Map<String, List<String>>> listener) {
        final Call<Void> call = getHeadService().head(url);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> c, Response<Void> response) {
                // Every HTTP status lands here, error statuses and redirects alike; toMultimap
                // keeps every value of a repeated header.
                if (listener != null) listener.onResponse(response.headers().toMultimap());
            }

            @Override
            public void onFailure(Call<Void> c, Throwable t) {
                // Only transport failures come here; a failure that follows cancel() is dropped
                // rather than reported.
                if (listener != null && !c.isCanceled()) listener.onError(ContentRetriever.convertRetrofitThrowable(t));
            }
        });
        return new CancelableRequest() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }
        };
    }
}
