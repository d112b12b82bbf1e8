/* Stand-in for the Unity player (a host engine, not here): the view a UnityPlayerActivity shows, and the
 * message call the app makes. With no engine loaded, messages reach no game object. */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
    }
}
