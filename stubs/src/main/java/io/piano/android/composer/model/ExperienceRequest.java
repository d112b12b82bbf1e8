/* Stand-in for the Piano Composer SDK's experience request: the page url and tags it is made for. */
package io.piano.android.composer.model;

import java.util.ArrayList;
import java.util.List;

public final class ExperienceRequest {

    private final String url;
    private final List<String> tags;

    private ExperienceRequest(String url, List<String> tags) {
        this.url = url;
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getTags() {
        return tags;
    }

    public static final class Builder {
        private String url;
        private final List<String> tags = new ArrayList<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(String tag) {
            tags.add(tag);
            return this;
        }

        public ExperienceRequest build() {
            return new ExperienceRequest(url, new ArrayList<>(tags));
        }
    }
}
