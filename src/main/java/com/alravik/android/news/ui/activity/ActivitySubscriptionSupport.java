/*
 * Shows a subscription support page fetched as raw HTML, with placeholders filled in from app
 * configuration. The retrieval listener holds the activity only weakly, so a late response after
 * the activity is gone is dropped. The request is started in onCreate and cancelled and cleared in
 * onStop. onStart restarts it only while no request is pending and the page has not yet been
 * shown. On a response, requestSupportHtml fills the placeholders, loads the result into the
 * WebView and sets supportPageLoaded, which stops any further fetches.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.List;

public class ActivitySubscriptionSupport extends ActivityLawyerese {

    /**
     * Non-null while a fetch may be in flight. onStop cancels it and sets it to null, and onStart
     * checks for null to decide whether to fetch again.
     */
    protected CancelableRequest activeRequest;
    protected ContentRetrievalListener<byte[]> listener;
    /**
     * Set once the HTML reaches the WebView and never cleared, so returning to the screen does not
     * download the page again.
     */
    private boolean supportPageLoaded;

    /**
     * Static, so it holds no implicit reference to the activity.
     */
    private static class SubscriptionSupportPageRetrievalListener implements ContentRetrievalListener<byte[]>{
        private WeakReference<ActivitySubscriptionSupport> activityRef;

        SubscriptionSupportPageRetrievalListener(ActivitySubscriptionSupport activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(byte[] bytes) {
            // Bytes are decoded with the platform default charset, not a charset declared by the
            // response.
            String html = new String(bytes, Charset.defaultCharset());
            ActivitySubscriptionSupport activity = activityRef.get();

            if (activity != null) {
                activity.requestSupportHtml(html);
            }
        }

        @Override
        public void onError(Exception error) { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcription_support);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        setToolbarTitleDefault();

        listener = new SubscriptionSupportPageRetrievalListener(this);

        // STRICT_FRESHNESS is used here and in onStart. After onCreate, the onStart that follows
        // finds this request pending and does not start a second one.
        activeRequest = ContentRetriever.loadRawResult(
                UrlProducer.produceSubscriptionSupportUrl(this),
                ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activeRequest == null && !supportPageLoaded) {
            activeRequest = ContentRetriever.loadRawResult(
                    UrlProducer.produceSubscriptionSupportUrl(this),
                    ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                    listener);
        }
    }

    @Override
    protected void onStop() {
        // Cancelling when the screen stops, and setting the field to null, is what allows onStart
        // to fetch again if the page never loaded.
        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
        }

        super.onStop();
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    private void requestSupportHtml(String html) {
        List<? extends LocalProperty> localProperties = LocalPropertiesConfiguration.getLocalPropsConfig(getApplicationContext()).getLocalProperties();

        final String siteCode = ApplicationConfiguration.getAppConfig(getApplicationContext()).getSiteCode();
        // Stays empty when no local property has a matching site code.
        String publication = "";

        // One site code gets a fixed publication name. Any other code is looked up in the local
        // properties, and if several entries match, the last one wins because the loop does not
        // stop early.
        if (siteCode.equalsIgnoreCase("USAT")) {
            publication = "Sample Daily";
        } else {
            for (int i = 0; i < localProperties.size(); i++) {
                if (localProperties.get(i).getSiteCode().equals(siteCode)) {
                    publication = localProperties.get(i).getPublicationName();
                }
            }
        }

        FireflyConfig fireFly = ApplicationConfiguration.getAppConfig(getApplicationContext()).getFireFlyConfig();

        // String.replace swaps every occurrence of each placeholder, not just the first.
        html = html.replace("[PUBLICATION]", publication);
        html = html.replace("[SUPPORT_EMAIL]", fireFly.getSupportEmail());
        html = html.replace("[SUPPORT_PHONE]", fireFly.getSupportPhone());
        html = html.replace("[PRICE]", fireFly.getSubscriptionPrice());

        WebView supportText = (WebView) findViewById(R.id.subscriptionSupportText);
        supportText.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
        supportPageLoaded = true;
    }
}
