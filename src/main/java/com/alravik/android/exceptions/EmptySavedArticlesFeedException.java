/*
 * Checked exception for the reader's saved articles feed when it holds no article; a message is
 * optional.
 */
package com.alravik.android.exceptions;

/**
 * The saved articles feed holds no article.
 */
public class EmptySavedArticlesFeedException extends Exception {
    public EmptySavedArticlesFeedException() {
        super();
    }

    public EmptySavedArticlesFeedException(String message) {
        super(message);
    }
}
