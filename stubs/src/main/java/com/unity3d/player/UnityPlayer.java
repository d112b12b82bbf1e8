/* Stand-in for the Unity player (a host engine, not here): the view a UnityPlayerActivity shows, and the
 * message call the app makes. With no engine loaded, a message reaches no game object: it is kept, in order,
 * where a test can read it. Once on screen the player reports itself ready as the experience's script does,
 * by calling the hosting activity class's static unityReady() when it has one. */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final List<String[]> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::reportReady);
    }

    private void reportReady() {
        try {
            Method ready = getContext().getClass().getMethod("unityReady");
            if (Modifier.isStatic(ready.getModifiers())) {
                ready.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // The host takes no ready call.
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{gameObject, methodName, message});
        }
    }

    /** The messages sent so far, each as {game object, method, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}
