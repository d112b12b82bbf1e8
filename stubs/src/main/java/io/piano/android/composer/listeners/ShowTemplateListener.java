/* Stand-in for the Piano Composer SDK: told the address of a template the experience shows. */
package io.piano.android.composer.listeners;

public interface ShowTemplateListener {
    void onExecuted(String templateUrl);
}
