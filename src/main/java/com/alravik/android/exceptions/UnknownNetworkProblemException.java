/*
 * Checked exception for a network failure that fits none of the other network exception kinds.
 */
package com.alravik.android.exceptions;

/**
 * A network failure of no known kind.
 */
public class UnknownNetworkProblemException extends Exception {
    public UnknownNetworkProblemException() {
        super();
    }

    public UnknownNetworkProblemException(String message) {
        super(message);
    }
}
