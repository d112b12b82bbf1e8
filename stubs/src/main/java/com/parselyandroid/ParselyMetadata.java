/* Stand-in for the Parse.ly Android SDK (not served here): only the members the app calls. */
package com.parselyandroid;

import java.util.ArrayList;
import java.util.Calendar;

public class ParselyMetadata {

    final ArrayList<String> authors;
    final String link;
    final String section;
    final ArrayList<String> tags;
    final String thumbUrl;
    final String title;
    final Calendar pubDate;

    public ParselyMetadata(ArrayList<String> authors, String link, String section, ArrayList<String> tags,
                           String thumbUrl, String title, Calendar pubDate) {
        this.authors = authors;
        this.link = link;
        this.section = section;
        this.tags = tags;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.pubDate = pubDate;
    }
}
