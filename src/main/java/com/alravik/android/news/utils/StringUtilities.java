/*
 * Holds one static helper that title-cases text for the crossword screens; the private constructor
 * keeps the class from being instantiated.
 */
package com.alravik.android.news.utils;

import java.util.Locale;

/**
 * Text helpers of the crossword screens.
 */
public class StringUtilities {

    private StringUtilities() {
    }

    /**
     * A title as the puzzle lists show it: "DAILY crossword" gives "Daily Crossword". Null stays null.
     */
    public static String capitalizeString(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        // Lower-casing in Locale.US keeps the result the same whatever the device language is.
        // Only whitespace starts a word, so "o'neil-smith" gives "O'neil-smith".
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }
}
