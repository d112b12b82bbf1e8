/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. It keeps the flags,
 * tags, quiet time and notification provider it is given; nothing sends them to a server. */
package com.urbanairship.push;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.notifications.AirshipNotificationProvider;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private final AirshipChannel channel;
    private final Set<String> tags = new HashSet<>();
    private boolean userNotificationsEnabled;
    private boolean pushEnabled = true;
    private boolean quietTimeEnabled;
    private Date quietTimeStart;
    private Date quietTimeEnd;
    private AirshipNotificationProvider notificationProvider;

    public PushManager(AirshipChannel channel) {
        this.channel = channel;
    }

    public synchronized boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized boolean isPushEnabled() {
        return pushEnabled;
    }

    public synchronized void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public synchronized void setNotificationProvider(AirshipNotificationProvider provider) {
        notificationProvider = provider;
    }

    public synchronized boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public synchronized void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    /** Always two elements, start and end, either null until set. */
    public synchronized Date[] getQuietTimeInterval() {
        return new Date[] {copy(quietTimeStart), copy(quietTimeEnd)};
    }

    public synchronized void setQuietTimeInterval(Date start, Date end) {
        quietTimeStart = copy(start);
        quietTimeEnd = copy(end);
    }

    public String getChannelId() {
        return channel.getId();
    }

    /** A copy: changing it changes nothing until it is handed to setTags. */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    private static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }
}
