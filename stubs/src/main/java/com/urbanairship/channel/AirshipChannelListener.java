/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.channel;

public interface AirshipChannelListener {
    void onChannelCreated(String channelId);

    void onChannelUpdated(String channelId);
}
