/*
 * Builds a MultiLoader from up to four parts. Each part's start begins one download and reports
 * success or failure to its PartCallback. The app-configuration part is always added first, and
 * the others only when the Builder asked for them. The app-configuration part is also registered
 * as the configuration's remote loader, so it can run on its own without a callback. Every path it
 * takes (download, rejected data, failure or raw mode) runs the queued configuration tasks on the
 * main thread. PartListener turns a plain retrieval listener into a part report.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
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
 * app configuration is in (downloaded, or the saved copy or default when the download fails), the
 * tasks queued for it run. The listener hears onResponse when every part loaded, onError when one
 * failed or the timeout passed.
 */
public class ConfigLoader extends MultiLoader {

    private ConfigLoader(Builder builder) {
        Context context = builder.context;
        AppConfigRetriever appConfigRetriever = new AppConfigRetriever(context);
        // screens opened without the loading screen reload the app configuration through it
        ApplicationConfiguration.setRemoteConfigLoader(appConfigRetriever);
        addPart(appConfigRetriever);
        if (builder.localPropsConfig) {
            addPart(new LocalPropsConfigRetriever(context));
        }
        if (builder.navConfig) {
            addPart(new NavConfigRetriever());
        }
        if (builder.targetingConfig) {
            // a targeting config picked on the targeting QA screen stays in use
            String url = PreferencesManager.getSelectedTargetingURL(context);
            // A null or empty saved URL falls back to the produced one.
            if (url == null || url.isEmpty()) {
                url = UrlProducer.produceTargetingConfigUrl(context);
            }
            addPart(new TargetingConfigRetriever(context, url));
        }
        // timeoutMillis stays 0 unless withTimeout was called.
        setTimeout(builder.timeoutMillis);
    }

    public static class Builder {
        private final Context context;
        private boolean localPropsConfig;
        private boolean navConfig;
        private boolean targetingConfig;
        private long timeoutMillis;

        public Builder(Context context) {
            // Only the application context is kept, so neither the loader nor its parts hold an
            // activity.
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

    /**
     * Downloads the app configuration and makes it current; either way the tasks queued for the
     * configuration then run, with the new one or, when the download failed, the saved or default
     * one the app goes on with.
     */
    private static class AppConfigRetriever implements Part, ApplicationConfiguration.RemoteConfigLoader {
        private final Context context;

        AppConfigRetriever(Context context) {
            this.context = context;
        }

        @Override
        public void loadRemoteConfig(Context context) {
            // Without a callback the load only refreshes the configuration and runs the tasks;
            // nobody hears the outcome.
            start(null);
        }

        @Override
        public CancelableRequest start(final PartCallback callback) {
            // Raw mode starts no request and returns null as its cancel handle. The tasks run with
            // the configuration already in place, and the part reports success at once.
            if (BuildConfig.APP_CONFIG_RAW_MODE) {
                // this build keeps to the configuration it has
                runTasks(ApplicationConfiguration.getAppConfig(context));
                if (callback != null) {
                    callback.onSuccess();
                }
                return null;
            }
            return ContentRetriever.loadUntyped(UrlProducer.produceAppConfigUrl(context), null,
                    new ContentRetrievalListener<Map<String, Object>>() {
                        @Override
                        public void onResponse(Map<String, Object> json) {
                            try {
                                // setRemoteConfig makes the downloaded JSON the current
                                // configuration and returns it. When it rejects the data with
                                // IllegalArgumentException, runTasks is never reached here and the
                                // failed-download path is taken instead, so the tasks still run
                                // exactly once, with the configuration the app already has.
                                runTasks(ApplicationConfiguration.setRemoteConfig(context, json));
                            } catch (IllegalArgumentException e) {
                                onError(e);
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Reading the app configuration here gives the one already in place:
                            // the saved copy or the default.
                            runTasks(ApplicationConfiguration.getAppConfig(context));
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                    });
        }

        /** On the main thread (the tasks set up live data and views), ahead of the loader's report. */
        private void runTasks(final ApplicationConfiguration appConfig) {
            // Posting makes the tasks run on a later main-thread turn, even when runTasks is
            // itself called on the main thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> AppConfigTasks.runTasks(context, appConfig, ApplicationConfiguration.isAppUpdate));
        }
    }

    private static class LocalPropsConfigRetriever implements Part {
        private final Context context;

        LocalPropsConfigRetriever(Context context) {
            this.context = context;
        }

        @Override
        public CancelableRequest start(final PartCallback callback) {
            return ContentRetriever.loadUntyped(UrlProducer.produceLocalPropertiesConfigUrl(context), null,
                    new ContentRetrievalListener<Map<String, Object>>() {
                        @Override
                        public void onResponse(Map<String, Object> json) {
                            try {
                                // Data that LocalPropertiesConfiguration rejects counts as a
                                // failed part, just like a failed download.
                                LocalPropertiesConfiguration.setRemoteConfig(context, json);
                            } catch (IllegalArgumentException e) {
                                callback.onFailure(e);
                                return;
                            }
                            callback.onSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            callback.onFailure(e);
                        }
                    });
        }
    }

    private static class NavConfigRetriever implements Part {
        @Override
        public CancelableRequest start(PartCallback callback) {
            // The loaded navigation data is not used here; PartListener only passes on success or
            // failure.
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
            // For loads outside a ConfigLoader: with a null callback, TargetingConfiguration still
            // takes the result, but nobody is told the outcome.
            return TargetingConfiguration.loadTargetingConfig(context, url, new PartListener<TargetingConfiguration>(null));
        }

        @Override
        public CancelableRequest start(PartCallback callback) {
            return TargetingConfiguration.loadTargetingConfig(context, url, new PartListener<TargetingConfiguration>(callback));
        }
    }

    /**
     * Adapts a ContentRetrievalListener to a PartCallback and drops the data. A null callback
     * makes both methods do nothing, which the standalone load relies on.
     */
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
