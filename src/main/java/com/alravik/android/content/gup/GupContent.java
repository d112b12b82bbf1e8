/*
 * Gives static entry points for user-profile requests: POST calls through a lazily built Retrofit
 * service, uncached raw loads that GupUserDataListener parses into a GupUser, logout through
 * HeaderRetriever, and fire-and-forget event posts. Parsing goes through deserializeGupUser, which
 * loads a GupUserImpl and can attach the raw JSON text to it.
 */
package com.alravik.android.content.gup;

import com.alravik.android.content.CachingRetrofitRequest;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.HeaderRetriever;
import com.alravik.android.content.ResourceRequest;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.gup.impl.GupUserImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class GupContent {

    public static final String TAG = GupContent.class.getCanonicalName();
    private static GupService gupService;

    /**
     * Builds the Retrofit proxy on the first call and returns that same proxy afterwards, so
     * ContentRetriever's Retrofit instance must be ready before the first request.
     */
    private static GupService getGupService() {
        if (gupService == null) {
            gupService = ContentRetriever.getRetrofit().create(GupService.class);
        }
        return gupService;
    }

    /**
     * POSTs to requestUrl with no body. The call, URL and listener go into a
     * CachingRetrofitRequest that is built and submitted at once, and submit() supplies the
     * returned handle.
     */
    public static CancelableRequest gupUserAction(String requestUrl, ContentRetrievalListener<GupUser> listener) {
        Call<GupUser> gupUserCall = getGupService().gupUserAction(requestUrl);
        return new CachingRetrofitRequest.BasicBuilder<>(requestUrl, GupUser.class, gupUserCall)
                .withListener(listener)
                .build()
                .submit();
    }

    public static CancelableRequest updateSubscription(String requestUrl, Map<String, String> queryMap, Object requestBody) {
        String restUrl = requestUrl + "/user/purchase/google";
        // encoded = true means queryMap names and values must already be URL-encoded.
        Call<GupUser> gupUserCall = getGupService().gupParamUserAction(restUrl, queryMap, requestBody);
        // No listener is attached, so the caller gets only the handle and never the parsed user.
        return new CachingRetrofitRequest.BasicBuilder<>(restUrl, GupUser.class, gupUserCall)
                .build()
                .submit();
    }

    public static GupUser deserializeGupUser(InputStream inputStream) {
        ResourceRequest<GupUser> response = new ResourceRequest<>();
        return response.load(inputStream, GupUserImpl.class);
    }

    /**
     * Parses like the one-argument form, then stores rawJson on a non-null result; a null result
     * is returned with nothing set.
     */
    public static GupUser deserializeGupUser(InputStream inputStream, String rawJson) {
        ResourceRequest<GupUser> response = new ResourceRequest<>();
        GupUser result = response.load(inputStream, GupUserImpl.class);
        if (result != null) ((GupUserImpl)result).setRawJson(rawJson);
        return result;
    }

    public static CancelableRequest gupLogout(String requestUrl, ContentRetrievalListener<Map<String, List<String>>> listener) {
        return HeaderRetriever.headRequest(requestUrl, listener);
    }

    public static CancelableRequest gupLogout(String requestUrl) {
        // A null listener means the logout outcome is reported to no one.
        return gupLogout(requestUrl, null);
    }

    public static CancelableRequest gupLogout2(String requestUrl) {
        return HeaderRetriever.headRequest(requestUrl + "user/logout/", null);
    }

    public static void requestUserData(String requestUrl, ContentRetrievalListener<GupUser> listener) {
        GupUserDataListener dataListener = new GupUserDataListener(listener);
        // Caching is off, and the listener wrapper turns the bytes into a GupUser before the
        // caller sees it.
        ContentRetriever.loadRawResult(requestUrl, ContentRetriever.CachePolicy.UNCACHED, dataListener);
    }

    public static void requestUserDataRaw(String requestUrl, ContentRetrievalListener<byte[]> listener) {
        ContentRetriever.loadRawResult(requestUrl, ContentRetriever.CachePolicy.UNCACHED, listener);
    }

    public static void postSubscribeEvent(String requestUrl, String accountName) {
        String restUrl = requestUrl + "event/native_sub";
        Call<Void> subscriptionCall = getGupService().subscribedEvent(restUrl, new SubscribedEvent(accountName));
        // enqueue runs the call asynchronously and both callbacks are empty, so success and
        // failure alike are ignored.
        subscriptionCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    public static void postAccountCreatedEvent(String requestUrl, String accountName) {
        String restUrl = requestUrl + "event/native_reg";
        Call<Void> accountCreatedCall = getGupService().accountCreatedEvent(restUrl, new AccountCreatedEvent(accountName));
        accountCreatedCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    interface GupService {

        @Headers({
                "Cache-Control: public, no-cache, no-store"
        })
        @POST
        Call<GupUser> gupUserAction(@Url String url);

        @Headers({
                "Cache-Control: public, no-cache, no-store"
        })
        @POST
        Call<GupUser> gupParamUserAction(@Url String url, @QueryMap(encoded = true) Map<String, String> options, @Body Object requestBody);

        @Headers({
                "Cache-Control: public, no-cache, no-store"
        })
        @POST
        Call<Void> subscribedEvent(@Url String url, @Body SubscribedEvent event);

        @Headers({
                "Cache-Control: public, no-cache, no-store"
        })
        @POST
        Call<Void> accountCreatedEvent(@Url String url, @Body AccountCreatedEvent event);
    }

    /**
     * Adapts a byte[] listener to a GupUser listener; with a null wrapped listener every result
     * and error is dropped.
     */
    private static class GupUserDataListener implements ContentRetrievalListener<byte[]> {

        private ContentRetrievalListener<GupUser> listener;

        public GupUserDataListener(ContentRetrievalListener<GupUser> listener) {
            this.listener = listener;
        }

        @Override
        public void onResponse(byte[] response) {
            GupUser gupUser;
            try {
                // The same bytes are used twice: decoded as UTF-8 for the raw JSON copy and
                // streamed to the parser.
                String rawBuffer = new String(response, "UTF-8");
                InputStream rtnData = new ByteArrayInputStream(response);
                gupUser = GupContent.deserializeGupUser(rtnData, rawBuffer);
                if (gupUser != null) {
                    if (listener != null) {
                        listener.onResponse(gupUser);
                    }
                } else {
                    // A null parse result becomes an error rather than reaching the listener as
                    // null.
                    onError(new Exception("parse failure"));
                }
            } catch (UnsupportedEncodingException e) {
                onError(e);
            }
        }

        @Override
        public void onError(Exception exception) {
            if (listener != null) {
                listener.onError(exception);
            }
        }
    }
}
