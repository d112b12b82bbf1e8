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

    /**
     * Joins the strings with the separator; a null list gives an empty string.
     */
    public static String serializeStringList(List<String> strings, String separator) {
        if (strings == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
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
        return string == null || string.isEmpty();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Told the device's advertising id, or null when there is none or the reader limits ad tracking. */
    public interface AdIdRetrievalListener {
        void onAdIdRetrieved(String adId);
    }

    /**
     * Looks the advertising id up off the main thread (Play services may block) and answers on the
     * main thread, always once.
     */
    public static void getAdvertisingId(Context context, final AdIdRetrievalListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (info != null && !info.isLimitAdTrackingEnabled()) {
                        id = info.getId();
                    }
                } catch (Exception e) {
                    // No Play services or no id: answered as none.
                }
                final String adId = id;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdIdRetrieved(adId);
                    }
                });
            }
        }, "advertising-id").start();
    }
}
