/*
 * Checked exception for a request made with no network connection or an unresolvable host; a
 * message is optional.
 */
package com.alravik.android.exceptions;

/**
 * The device has no network connection, or the host could not be resolved.
 */
public class NoNetworkConnectionException extends Exception {
    public NoNetworkConnectionException() {
        super();
    }

    public NoNetworkConnectionException(String message) {
        super(message);
    }
}
