/*
 * Fetches raw response bytes and reports them to a byte listener, with one optional fallback call.
 * submit() enqueues the main call; any failure goes through failed(), which either enqueues the
 * stale call or reports the error, and a success from either call goes through deliver(). The
 * canceled flag is checked right before each report, so nothing is reported once it is set.
 */
package com.alravik.android.content;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a call for raw bytes. When it fails and the policy allows a stale read on error, the second
 * call (which asks the HTTP cache for any copy) is tried before the error is reported.
 */
public class RawRetrofitRequest implements CancelableRetrofitRequest {
    private final Call<ResponseBody> call;
    private final ContentRetriever.CachePolicy policy;
    private final Call<ResponseBody> staleCall;
    private final ContentRetrievalListener<byte[]> listener;
    /**
     * Volatile because cancel() may run on a different thread from the callbacks that read it.
     */
    private volatile boolean canceled;

    public RawRetrofitRequest(Call<ResponseBody> call, ContentRetriever.CachePolicy policy,
                              Call<ResponseBody> staleCall, ContentRetrievalListener<byte[]> listener) {
        this.call = call;
        this.policy = policy;
        this.staleCall = staleCall;
        this.listener = listener;
    }

    @Override
    public CancelableRequest submit() {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                // A non-2xx status counts as a failure and gets the same fallback as a network
                // error.
                if (response.isSuccessful() && response.body() != null) {
                    deliver(response.body());
                } else {
                    failed(ContentRetriever.convertRetrofitErrorResponse(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                failed(ContentRetriever.convertRetrofitThrowable(t));
            }
        });
        // The request is its own cancel handle.
        return this;
    }

    private void failed(final Exception error) {
        if (canceled) {
            return;
        }
        // The fallback runs only after the main call has failed, never alongside it.
        if (policy.staleReadOnError() && staleCall != null) {
            staleCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        deliver(response.body());
                    } else {
                        // A failed fallback reports the main call's error, not its own.
                        error(error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> c, Throwable t) {
                    error(error);
                }
            });
        } else {
            error(error);
        }
    }

    private void deliver(ResponseBody body) {
        byte[] bytes;
        try {
            // Reads the whole body into memory; a read failure is reported directly, without
            // trying the stale call.
            bytes = body.bytes();
        } catch (IOException e) {
            error(e);
            return;
        }
        if (!canceled && listener != null) {
            listener.onResponse(bytes);
        }
    }

    private void error(Exception e) {
        if (!canceled && listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void cancel() {
        // The flag is set first so that callbacks already running see it; both calls are canceled
        // because either one may be in flight.
        canceled = true;
        call.cancel();
        if (staleCall != null) {
            staleCall.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        // True only after cancel(), whatever state the calls are in.
        return canceled;
    }
}
