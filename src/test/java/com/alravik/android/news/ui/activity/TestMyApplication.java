/*
 * Runs the app's real Application start under Robolectric after first putting process-wide static
 * state back to a new process's values. The order matters. The static resets and the unbindable
 * install-service action come before super.onCreate, so the real start sets those statics up
 * afresh and sees the service as unbindable. The background task is queued and awaited after
 * super.onCreate, so the test body starts only once that task has run.
 */
package com.alravik.android.news.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import com.alravik.android.utils.InitializersKt;

/**
 * The app's real Application under Robolectric (which picks this class for the manifest's
 * MyApplication), on a host without the Play Store: ARCore's install service can't be bound, so its
 * availability check answers "unknown" as on such a device instead of failing on a null binder.
 * Robolectric makes a new Application for each test in one process: the start's background work
 * (loading the shared preferences anew) is let finish before the test runs, and the main screen's
 * static view map, the content API's set-up, the push stand-in, AR support and the subscription store's
 * fail-open LiveData start as in a new process.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // a device's runtime names its HTTP agent; the desktop JVM does not
        if (System.getProperty("http.agent") == null) {
            // Set only when absent, so a value given on the JVM command line is kept.
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // a test's main screen is never destroyed, so its views would stay in this static map and
        // a later test's fronts would show them (with that older screen as their context)
        ActivityNavigation.labelToViewModelMap.clear();
        // the content API is set up once per process (URL, key, site) and keeps a paging cursor, the
        // push stand-in keeps the Airship of the last take off, and AR support is only ever turned on:
        // each test's app starts them anew, so no test sees what an earlier test's app left
        com.alravik.android.content.utils.NavigationUtils.setARSupported(false);
        // Each field is looked up by class name at run time. A missing field throws, and the catch
        // below turns that into an IllegalStateException that fails app creation.
        try {
            staticField("com.alravik.android.content.news.articles.ContentApiKt", "isInitialized").set(null, false);
            staticField("com.alravik.android.content.news.articles.ContentApiKt", "cursor").set(null, "");
            staticField("com.urbanairship.UAirship", "sharedAirship").set(null, null);
            ((java.util.List<?>) staticField("com.urbanairship.UAirship", "pendingCallbacks").get(null)).clear();
            // the store's fail-open flags feed its access LiveData, which an earlier test's (never
            // destroyed) story page still observes: a later test's cold start would rebuild that page
            staticField("com.alravik.android.subscriptions.SubscriptionStore", "gupFailOpenLiveData").set(null, new androidx.lifecycle.MutableLiveData<Boolean>());
            // These are fresh instances rather than cleared values. Observers already attached
            // stay on the old objects and no longer hear this app's updates.
            staticField("com.alravik.android.subscriptions.SubscriptionStore", "iabFailureLiveData").set(null, new androidx.lifecycle.MutableLiveData<Boolean>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        super.onCreate();
        try {
            // Queues a task that does nothing and blocks on its Future until the task has run. Any
            // failure there is rethrown as an IllegalStateException.
            InitializersKt.addBackgroundTask(() -> kotlin.Unit.INSTANCE).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getDeclaredField finds fields declared by that class itself, not inherited ones.
     * setAccessible lets get and set reach private static fields, with null as the target.
     */
    private static java.lang.reflect.Field staticField(String className, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
