/*
 * Lets a caller stop a pending request and later ask whether it was stopped.
 */
package com.alravik.android.content;

/**
 * A pending request that its caller may cancel.
 */
public interface CancelableRequest {
    void cancel();

    boolean isCanceled();
}
