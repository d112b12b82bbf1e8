/*
 * Tells tests when every registered HTTP client has gone quiet. Both methods are synchronized on
 * the class, so registering and polling share one lock over the map.
 */
package com.alravik.android.content;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Debug builds register their HTTP clients here by name, so a test can tell when no request of
 * the content layer is running any more.
 */
public class IdlingResources {
    private static final Map<String, OkHttpClient> clients = new LinkedHashMap<>();

    private IdlingResources() {}

    public static synchronized void registerOkHttp(String name, OkHttpClient client) {
        // A second registration under the same name replaces the first client.
        clients.put(name, client);
    }

    /**
     * Idle means no dispatcher has running or queued calls; with nothing registered, this returns
     * true at once.
     */
    public static synchronized boolean isIdle() {
        for (OkHttpClient client : clients.values()) {
            if (client.dispatcher().runningCallsCount() > 0 || client.dispatcher().queuedCallsCount() > 0) {
                return false;
            }
        }
        return true;
    }
}
