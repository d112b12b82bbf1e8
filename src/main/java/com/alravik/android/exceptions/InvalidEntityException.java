/*
 * Checked exception for an entity that was parsed but fails validation; readNavigation returns
 * null when a transformer throws it.
 */
package com.alravik.android.exceptions;

/**
 * An entity that failed its own validation after parsing.
 */
public class InvalidEntityException extends Exception {
    public InvalidEntityException() {
        super();
    }

    public InvalidEntityException(String message) {
        super(message);
    }

    public InvalidEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
