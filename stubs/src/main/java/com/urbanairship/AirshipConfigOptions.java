/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship;

/** The app key, secret and FCM sender of the production or the development app, by inProduction. */
public class AirshipConfigOptions {

    public final String appKey;
    public final String appSecret;
    public final String fcmSenderId;
    public final boolean inProduction;
    public final String notificationChannel;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        // Chooses only between the two per-environment values, so an unset one gives null; the
        // library can fall back on a key given by setAppKey.
        appKey = inProduction ? builder.productionAppKey : builder.developmentAppKey;
        appSecret = inProduction ? builder.productionAppSecret : builder.developmentAppSecret;
        fcmSenderId = inProduction ? builder.productionFcmSenderId : builder.developmentFcmSenderId;
        notificationChannel = builder.notificationChannel;
    }

    public static final class Builder {
        private boolean inProduction;
        private String productionAppKey;
        private String productionAppSecret;
        private String productionFcmSenderId;
        private String developmentAppKey;
        private String developmentAppSecret;
        private String developmentFcmSenderId;
        private String notificationChannel;

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setProductionAppKey(String appKey) {
            productionAppKey = appKey;
            return this;
        }

        public Builder setProductionAppSecret(String appSecret) {
            productionAppSecret = appSecret;
            return this;
        }

        public Builder setProductionFcmSenderId(String senderId) {
            productionFcmSenderId = senderId;
            return this;
        }

        public Builder setDevelopmentAppKey(String appKey) {
            developmentAppKey = appKey;
            return this;
        }

        public Builder setDevelopmentAppSecret(String appSecret) {
            developmentAppSecret = appSecret;
            return this;
        }

        public Builder setDevelopmentFcmSenderId(String senderId) {
            developmentFcmSenderId = senderId;
            return this;
        }

        public Builder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
