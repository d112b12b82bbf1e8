/* Stand-in for Firebase App Indexing (not served here): only the members the app calls. It keeps the actions
 * started and not yet ended; nothing is sent to Google. */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {

    private static final FirebaseUserActions instance = new FirebaseUserActions();

    private final List<Action> ongoing = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    /**
     * Returns nothing, where the SDK's start and end each return a Task<Void>.
     */
    public synchronized void start(Action action) {
        ongoing.add(action);
    }

    public synchronized void end(Action action) {
        ongoing.remove(action);
    }
}
