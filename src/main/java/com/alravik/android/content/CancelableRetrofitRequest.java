/*
 * Keeps starting apart from canceling: nothing runs until submit(), and the handle it returns
 * cancels the work that started.
 */
package com.alravik.android.content;

/**
 * A request that starts when submitted and can be canceled through what submit returns.
 */
public interface CancelableRetrofitRequest extends CancelableRequest {
    CancelableRequest submit();
}
