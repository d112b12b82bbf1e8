/*
 * Single callback for a cache lookup, carrying whatever object was found.
 */
package com.alravik.android.content;

/**
 * Receives an object read from the caches; null when none was found.
 */
public interface CacheRetrievalListener<T> {
    void onResponse(T data);
}
