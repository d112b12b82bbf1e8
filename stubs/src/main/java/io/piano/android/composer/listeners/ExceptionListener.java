/* Stand-in for the Piano Composer SDK: told when an experience request fails. */
package io.piano.android.composer.listeners;

import io.piano.android.composer.ComposerException;

public interface ExceptionListener {
    void onExecuted(ComposerException exception);
}
