/*
 * Static helpers that join and split string lists, tidy URL text, test strings for null, empty or
 * email form, and fetch the advertising id. The advertising id lookup runs on its own thread and
 * reports back on the main thread through AdIdRetrievalListener. serializeStringList and
 * deserializeStringList are meant to be used as a pair with the same separator. isNull is the
 * empty check that deserializeStringList relies on, so a null or empty input gives an empty list.
 */
package com.alravik.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Small string helpers shared by the content layer and the screens.
 */
public class GeneralUtilities {

    private GeneralUtilities() {}

    /** Receives the device's advertising id (null when unknown or the user limits ad tracking). */
    public interface AdIdRetrievalListener {
        void onAdIdRetrieved(String adId);
    }

    /**
     * Looks up the advertising id off the main thread (Play services may block) and hands it to
     * the listener on the main thread.
     */
    public static void getAdvertisingId(Context context, AdIdRetrievalListener listener) {
        // Only the application context reaches the background lookup.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            String adId = null;
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                // When ad tracking is limited, the id is left null, just as when Play services is
                // not present.
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    adId = info.getId();
                }
            } catch (Exception | NoClassDefFoundError e) {
                // no advertising id on this device
            }
            // A final copy is needed because adId is reassigned above, so the lambda below cannot
            // capture it.
            final String result = adId;
            // The listener is always called once, on the main thread, even after a failed lookup.
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdIdRetrieved(result));
        }).start();
    }

    /**
     * Joins the strings with the separator; a null list gives an empty string.
     */
    public static String serializeStringList(List<String> strings, String separator) {
        if (strings == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            // The separator goes only between items, so ["a", "b"] with "," gives "a,b", and an
            // empty list gives "".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.toString();
    }

    /**
     * Splits a string made by serializeStringList; null or empty gives an empty list.
     */
    public static List<String> deserializeStringList(String serialized, String separator) {
        List<String> strings = new ArrayList<>();
        if (!isNull(serialized)) {
            // Pattern.quote makes a separator such as "|" or "." match literally instead of as a
            // regex; split drops trailing empty strings, so "a,b," gives ["a", "b"].
            for (String string : serialized.split(java.util.regex.Pattern.quote(separator))) {
                strings.add(string);
            }
        }
        return strings;
    }

    /**
     * Makes a URL received as text (a push payload) usable: trimmed, JSON-escaped slashes undone,
     * spaces encoded. Null stays null.
     */
    public static String sanitizeUrlString(String url) {
        if (url == null) {
            return null;
        }
        return url.trim().replace("\\/", "/").replace(" ", "%20");
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * True for a null or empty string.
     */
    public static boolean isNull(String string) {
        // Empty counts as null, so callers cannot tell the two apart.
        return string == null || string.isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        // Null is false rather than an exception.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
