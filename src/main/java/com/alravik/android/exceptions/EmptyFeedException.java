/*
 * Checked exception for a feed that was fetched but holds no content; a message is optional.
 */
package com.alravik.android.exceptions;

/**
 * A feed came back without any content.
 */
public class EmptyFeedException extends Exception {
    public EmptyFeedException() {
        super();
    }

    public EmptyFeedException(String message) {
        super(message);
    }
}
