/* Stand-in for the Piano Composer SDK (not served here): only the members the app calls. Without the Piano
 * server there is no experience to fetch: init sets up nothing, and an experience request reports the
 * missing server to its exception listener. */
package io.piano.android.composer;

import android.content.Context;

import io.piano.android.composer.listeners.ExceptionListener;
import io.piano.android.composer.listeners.ShowTemplateListener;
import io.piano.android.composer.model.ExperienceRequest;

public final class Composer {

    private static final Composer INSTANCE = new Composer();

    private Composer() {
    }

    /**
     * Does nothing here, so aid and sandbox are ignored, while Piano's init sets up the Composer
     * for them.
     */
    public static void init(Context context, String aid, boolean sandbox) {
    }

    public static Composer getInstance() {
        return INSTANCE;
    }

    public void getExperience(ExperienceRequest request, ShowTemplateListener showTemplateListener,
                              ExceptionListener exceptionListener) {
        if (exceptionListener != null) {
            exceptionListener.onExecuted(new ComposerException("No Piano server for " + request.getUrl()));
        }
    }
}
