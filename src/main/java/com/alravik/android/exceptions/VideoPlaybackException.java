/*
 * Checked exception for a video that could not be played; a message is optional.
 */
package com.alravik.android.exceptions;

/**
 * A video could not be played.
 */
public class VideoPlaybackException extends Exception {
    public VideoPlaybackException() {
        super();
    }

    public VideoPlaybackException(String message) {
        super(message);
    }
}
