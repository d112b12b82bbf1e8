/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. No server registers a
 * channel here, so the id stays null and no listener is told of one. */
package com.urbanairship.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel {

    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();
    public void addChannelListener(AirshipChannelListener listener) {
        listeners.add(listener);
    }

    /** Null until a channel is registered, which takes the Airship server. */
    public String getId() {
        return null;
    }
}
