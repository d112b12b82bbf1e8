package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.entities.appconfig.AppConfigTasks;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.targeting.TargetingConfiguration;

import java.util.Map;

/**
 * Loads what the app needs before its first screen, all at once: the app configuration always,
 * and, as asked, the local properties, the navigation config and the targeting config. Once the
 * app configuration is in (downloaded, or the stored or bundled one when the download fails), the
 * tasks queued for it run. The listener hears onResponse when every part loaded, onError when one
 * failed or the timeout passed.
 */
public class ConfigLoader extends MultiLoader {

    private ConfigLoader(Builder builder) {
        Context context = builder.context;
        addPart(new AppConfigRetriever(context));
        if (builder.localPropsConfig) {
            addPart(new LocalPropsConfigRetriever(context));
        }
        if (builder.navConfig) {
            addPart(new NavConfigRetriever());
        }
        if (builder.targetingConfig) {
            // a targeting config picked on the targeting QA screen stays in use
            String url = PreferencesManager.getSelectedTargetingURL(context);
            if (url == null || url.isEmpty()) {
                url = UrlProducer.produceTargetingConfigUrl(context);
            }
            addPart(new TargetingConfigRetriever(context, url));
        }
        setTimeout(builder.timeoutMillis);
    }

    public static class Builder {
        private final Context context;
        private boolean localPropsConfig;
        private boolean navConfig;
        private boolean targetingConfig;
        private long timeoutMillis;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder withLocalPropsConfig() {
            localPropsConfig = true;
            return this;
        }

        public Builder withNavConfig() {
            navConfig = true;
            return this;
        }

        public Builder withTargetingConfig() {
            targetingConfig = true;
            return this;
        }

        public Builder withTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public ConfigLoader build() {
            return new ConfigLoader(this);
        }
    }

    private static class AppConfigRetriever implements Part {
        private final Context context;

        AppConfigRetriever(Context context) {
            this.context = context;
        }

        @Override
        public CancelableRequest start(final PartCallback callback) {
            if (BuildConfig.APP_CONFIG_RAW_MODE) {
                // this build reads only the bundled configuration
                runTasks(ApplicationConfiguration.getAppConfig(context));
                callback.onSuccess();
                return null;
            }
            return ApplicationConfiguration.loadAppConfig(context, UrlProducer.produceAppConfigUrl(context),
                    new ContentRetrievalListener<ApplicationConfiguration>() {
                        @Override
                        public void onResponse(ApplicationConfiguration appConfig) {
                            runTasks(appConfig);
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            // the app goes on with the stored or bundled configuration
                            runTasks(ApplicationConfiguration.getAppConfig(context));
                            callback.onFailure(e);
                        }
                    });
        }

        private void runTasks(ApplicationConfiguration appConfig) {
            AppConfigTasks.runTasks(context, appConfig, ApplicationConfiguration.isAppUpdate);
        }
    }

    private static class LocalPropsConfigRetriever implements Part {
        private final Context context;

        LocalPropsConfigRetriever(Context context) {
            this.context = context;
        }

        @Override
        public CancelableRequest start(PartCallback callback) {
            return LocalPropertiesConfiguration.loadLocalPropsConfig(context,
                    UrlProducer.produceLocalPropertiesConfigUrl(context), new PartListener<LocalPropertiesConfiguration>(callback));
        }
    }

    private static class NavConfigRetriever implements Part {
        @Override
        public CancelableRequest start(PartCallback callback) {
            return NewsContent.loadNavConfig(new PartListener<Map<String, Object>>(callback));
        }
    }

    /**
     * Loads a targeting config from the given URL and makes it the app's one.
     */
    public static class TargetingConfigRetriever implements Part {
        private final Context context;
        private final String url;

        public TargetingConfigRetriever(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public CancelableRequest load() {
            return TargetingConfiguration.loadTargetingConfig(context, url, new PartListener<TargetingConfiguration>(null));
        }

        @Override
        public CancelableRequest start(PartCallback callback) {
            return TargetingConfiguration.loadTargetingConfig(context, url, new PartListener<TargetingConfiguration>(callback));
        }
    }

    private static class PartListener<T> implements ContentRetrievalListener<T> {
        private final PartCallback callback;

        PartListener(PartCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(T data) {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onError(Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
