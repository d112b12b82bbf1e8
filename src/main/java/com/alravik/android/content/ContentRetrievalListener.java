/*
 * Callback side of a content request: the data on success, the exception on failure.
 */
package com.alravik.android.content;

/**
 * Receives the result of a content request, or the reason it failed.
 */
public interface ContentRetrievalListener<T> {
    void onResponse(T data);

    void onError(Exception e);
}
