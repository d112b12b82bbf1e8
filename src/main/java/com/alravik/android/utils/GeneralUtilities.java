package com.alravik.android.utils;

import android.util.Patterns;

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
}
