/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.iam.banner;

import com.urbanairship.iam.DisplayContent;
import com.urbanairship.iam.TextInfo;

public class BannerDisplayContent implements DisplayContent {

    private final TextInfo body;

    public BannerDisplayContent(TextInfo body) {
        this.body = body;
    }

    public TextInfo getBody() {
        return body;
    }
}
