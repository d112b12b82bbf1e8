/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. track() records the
 * event here instead of sending it to the Airship server. */
package com.urbanairship.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomEvent {

    private static final List<CustomEvent> trackedEvents = Collections.synchronizedList(new ArrayList<CustomEvent>());

    private final String eventName;
    private final Map<String, Object> properties;

    private CustomEvent(Builder builder) {
        eventName = builder.eventName;
        properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    /** The events tracked so far in this process, oldest first. */
    public static List<CustomEvent> getTrackedEvents() {
        // The copy is taken under the list's own lock, as iterating a synchronized list needs; the
        // library keeps no such record of tracked events.
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void track() {
        trackedEvents.add(this);
    }

    public static class Builder {
        private final String eventName;
        private final Map<String, Object> properties = new LinkedHashMap<>();

        public Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder addProperty(String name, String value) {
            properties.put(name, value);
            return this;
        }

        public Builder addProperty(String name, int value) {
            properties.put(name, value);
            return this;
        }

        public Builder addProperty(String name, long value) {
            properties.put(name, value);
            return this;
        }

        public Builder addProperty(String name, boolean value) {
            properties.put(name, value);
            return this;
        }

        public CustomEvent build() {
            return new CustomEvent(this);
        }
    }
}
