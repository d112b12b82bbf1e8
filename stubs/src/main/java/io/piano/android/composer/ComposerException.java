/* Stand-in for the Piano Composer SDK's request error. */
package io.piano.android.composer;

public class ComposerException extends RuntimeException {
    public ComposerException(String message) {
        super(message);
    }
}
