/* Stand-in for the Teads SDK (not served here): only the members the app calls. */
package tv.teads.sdk.android;

public class AdSettings {

    final String pageUrl;
    final boolean lightEndscreen;
    final String usPrivacy;

    private AdSettings(Builder builder) {
        pageUrl = builder.pageUrl;
        lightEndscreen = builder.lightEndscreen;
        usPrivacy = builder.usPrivacy;
    }

    public static class Builder {
        private String pageUrl;
        private boolean lightEndscreen;
        private String usPrivacy;

        public Builder pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Builder useLightEndscreen() {
            lightEndscreen = true;
            return this;
        }

        public Builder setUsPrivacy(String usPrivacy) {
            this.usPrivacy = usPrivacy;
            return this;
        }

        public AdSettings build() {
            return new AdSettings(this);
        }
    }
}
