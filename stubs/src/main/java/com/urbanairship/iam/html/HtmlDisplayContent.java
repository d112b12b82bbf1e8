/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.iam.html;

import com.urbanairship.iam.DisplayContent;

public class HtmlDisplayContent implements DisplayContent {

    private final String url;

    public HtmlDisplayContent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
