/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.iam;

/** A message of one type ("banner", "modal", "fullscreen", "html", ...) with its display content. */
public class InAppMessage {

    private final String type;
    private final DisplayContent displayContent;

    public InAppMessage(String type, DisplayContent displayContent) {
        this.type = type;
        this.displayContent = displayContent;
    }

    public String getType() {
        return type;
    }

    public DisplayContent getDisplayContent() {
        return displayContent;
    }
}
