/* Stand-in for the Parse.ly Android SDK (not served here): only the members the app calls. Events are queued
 * in memory and flushing drops them; nothing goes to a server. */
package com.parselyandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParselyTracker {

    private static ParselyTracker instance;

    private final String siteId;
    private final List<String> eventQueue = new ArrayList<>();
    private String engagedUrl;

    private ParselyTracker(String siteId) {
        this.siteId = siteId;
    }

    public static synchronized ParselyTracker sharedInstance() {
        return instance;
    }

    public static synchronized ParselyTracker sharedInstance(String siteId, Context context) {
        if (instance == null) {
            instance = new ParselyTracker(siteId);
        }
        return instance;
    }

    /**
     * Keeps only the URL and ignores the rest, which the library sends with the pageview.
     */
    public synchronized void trackPageview(String url, String urlRef, ParselyMetadata urlMetadata, Map<String, Object> extraData) {
        eventQueue.add("pageview " + url);
    }

    /**
     * Only notes the URL; the library also starts engagement heartbeats.
     */
    public synchronized void startEngagement(String url, String urlRef) {
        engagedUrl = url;
    }

    public synchronized void stopEngagement() {
        engagedUrl = null;
    }

    public synchronized void trackPlay(String url, String urlRef, ParselyVideoMetadata videoMetadata, Map<String, Object> extraData) {
        eventQueue.add("videostart " + url);
    }

    public synchronized void trackPause() {
        eventQueue.add("videopause");
    }

    public synchronized void flushEventQueue() {
        eventQueue.clear();
    }
}
