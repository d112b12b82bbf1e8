/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.iam;

public class TextInfo {

    private final String text;

    public TextInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
