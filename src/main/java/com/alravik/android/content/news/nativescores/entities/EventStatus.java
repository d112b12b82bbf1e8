/*
 * Turns a status string into a constant by its name, ignoring case. fromString never returns null:
 * "postevent" gives PostEvent, and null or any unmatched text gives Unknown.
 */
package com.alravik.android.content.news.nativescores.entities;

/**
 * Whether a game is still to come, under way, or over; anything else reads as Unknown.
 */
public enum EventStatus {
    PreEvent,
    MidEvent,
    PostEvent,
    Unknown;

    public static EventStatus fromString(String status) {
        for (EventStatus value : values()) {
            if (value.name().equalsIgnoreCase(status)) {
                return value;
            }
        }
        return Unknown;
    }
}
