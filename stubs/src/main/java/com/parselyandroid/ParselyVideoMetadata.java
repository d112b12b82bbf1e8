/* Stand-in for the Parse.ly Android SDK (not served here): only the members the app calls. */
package com.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

public class ParselyVideoMetadata extends ParselyMetadata {

    final int durationSeconds;

    public ParselyVideoMetadata(ArrayList<String> authors, String videoId, String section, ArrayList<String> tags,
                                String thumbUrl, String title, Calendar pubDate, int durationSeconds) {
        super(authors, videoId, section, tags, thumbUrl, title, pubDate);
        this.durationSeconds = durationSeconds;
    }
}
