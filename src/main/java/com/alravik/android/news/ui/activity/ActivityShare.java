/*
 * Shows a chooser dialog of apps that accept plain-text ACTION_SEND and sends the chosen app a
 * share message in a format that suits it. onCreate reads the shared content and analytics context
 * from the launching Intent into fields. When twitterOnly is set, it narrows the list of handlers
 * to names that pass isTweetish. It then shows the dialog. The item click listener sorts the
 * chosen activity name into email, short-URL or other, and builds the matching text from those
 * fields with the get*Body helpers. The activity lasts only as long as its dialog: picking an
 * item, cancelling or pausing all dismiss it and finish.
 */
package com.alravik.android.news.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ShareIntentListAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.OmnitureCategory;
import com.alravik.android.news.utils.notification.NotificationView;
import com.alravik.android.utils.GeneralUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityShare extends BaseActivity {
    /**
     * Handlers for a text/plain ACTION_SEND, possibly filtered. The adapter is built from this
     * same list, so a clicked row position indexes straight into it.
     */
    private List<ResolveInfo> resInfoList;

    private String publicationName;
    private String shortHeadline;
    private String description;
    private String shortUrl;
    private String typeText;
    /**
     * Never null once onCreate has run, because a missing extra becomes an empty string through
     * nullToEmpty.
     */
    private String assetId = "";
    private boolean twitterOnly;
    private Dialog dialog;
    private ShareFrom shareFrom;

    /**
     * Origin of the share, passed to analytics. PUSH_ALERT also triggers push-alert tracking and
     * dismissal of the notification in onCreate.
     */
    public enum ShareFrom {FRONT, ARTICLE_TOP, ARTICLE_BOTTOM, PUSH_ALERT}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ApplicationConfiguration.ensureRemoteConfigLoaded(this);

        twitterOnly = getIntent().getBooleanExtra(StringTags.TWITTER_ONLY, false);

        typeText = getIntent().getStringExtra("android.intent.extra.TEXT_TYPE");
        // The playlist flag overrides whatever TEXT_TYPE extra was sent, so getContentTypeString
        // and analytics see "playlistvideo".
        if (getIntent().getBooleanExtra(StringTags.VIDEO_PLAYLIST_SHARE, false)) {
            typeText = "playlistvideo";
        }

        shareFrom = (ShareFrom) getIntent().getSerializableExtra(StringTags.SHARE_FROM);
        assetId = GeneralUtilities.nullToEmpty(getIntent().getStringExtra(StringTags.ASSET_ID));

        String alert = getIntent().getStringExtra("com.urbanairship.push.ALERT");
        String alertId = getIntent().getStringExtra(StringTags.ALERT_ID);
        boolean isTopic = getIntent().getBooleanExtra(StringTags.ALERT_IS_TOPICS_TYPE, false);
        final String eventAction = "share";

        if (ShareFrom.PUSH_ALERT.equals(shareFrom)) {
            // Tracking needs both the alert id and the alert text. The notification is dismissed
            // whether or not tracking ran.
            if (alertId != null && alert != null) {
                AnalyticsUtility.trackPushAlertAction( alertId,
                                                       assetId,
                                                       alert,
                                                       isTopic,
                                                       eventAction,
                                                       getApplicationContext(),
                                                       "");
            }
            // If the extra is missing, id 0 is used.
            int id = getIntent().getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0);
            NotificationView.notificationDismissed(this, id);
        }

        publicationName = getIntent().getStringExtra("SHARE_PUBLICATION_NAME");
        shortHeadline = getIntent().getStringExtra("SHARE_SHORT_HEADLINE");
        description = getIntent().getStringExtra("SHARE_DESCRIPTION");
        shortUrl = getIntent().getStringExtra("SHARE_SHORT_URL");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Flags 0 returns every activity that matches, without filtering by default category.
        resInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (twitterOnly) {
            List<ResolveInfo> tempList = new ArrayList<>();

            for (ResolveInfo resInfo : resInfoList) {
                // Lowercasing with Locale.US makes the substring checks case-insensitive in the
                // same way on every device locale. For example, a Turkish locale would otherwise
                // turn "I" into a dotless i.
                String activityName = resInfo.activityInfo.name.toLowerCase(Locale.US);
                if (isTweetish(activityName)) {
                    tempList.add(resInfo);
                }
            }

            resInfoList = tempList;
        }

        ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, resInfoList);

        // Inflated with no parent, because the dialog supplies the container through setView.
        View contentView = getLayoutInflater().inflate(R.layout.share_item_list_view, null);
        ListView lstShareItems = (ListView) contentView.findViewById(R.id.share_item_list_view);
        lstShareItems.setAdapter(adapter);
        lstShareItems.setOnItemClickListener(listViewOnItemClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back or an outside tap cancels the dialog, and finishing here keeps the activity from
        // staying open without its dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setView(contentView);
        builder.setTitle("Share via...");

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause, including the one caused by the chosen app coming to the front, closes the
        // chooser and ends this activity, so it is never resumed later.
        dialog.dismiss();
        finish();
    }

    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ResolveInfo info = resInfoList.get(position);
            // Despite its name, packageName holds the lowercased activity class name, and the
            // classifiers below match on it. shareItemPackageName is the actual package used to
            // target the Intent.
            String packageName = info.activityInfo.name.toLowerCase(Locale.US);
            String shareItemPackageName = info.activityInfo.packageName;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            // Order decides overlaps. A name containing both "mail" and a short-URL substring gets
            // the email format, and anything that matches neither gets the SMS format.
            if (isEmail(packageName)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getEmailSubjectText());
            } else if (isShortUrlPackageName(packageName)) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, getUrlBody());
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, getSMSBody());
            }

            // Delivery is limited to the chosen app's package, not to the exact activity that was
            // listed.
            shareIntent.setPackage(shareItemPackageName);

            AnalyticsUtility.kruxShareEvent(getApplicationContext(),shareItemPackageName);

            // Share analytics are skipped in twitterOnly mode. The kruxShareEvent call above still
            // runs in both modes.
            if (!twitterOnly) {
                AnalyticsUtility.trackShare(shareFrom,
                        GeneralUtilities.nullToEmpty(typeText), shareItemPackageName, assetId, getApplicationContext());
            }

            // Tweetish items are launched in a fresh task
            if (isTweetish(packageName)) {
                // Used together, NEW_TASK and CLEAR_TASK wipe any existing task of the target
                // before the activity starts.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            startActivity(shareIntent);
            dialog.dismiss();
            finish();
        }
    };

    /**
     * Any name containing "mail" anywhere counts as email. For example,
     * "com.example.mailclient.ComposeActivity" matches.
     */
    private boolean isEmail(String shareItemPackageName) {
        return shareItemPackageName.contains("mail");
    }

    private boolean isTweetish(String shareItemPackageName) {
        return shareItemPackageName.contains("tweet") ||
                shareItemPackageName.contains("twitter");
    }

    private boolean isFacebook(String shareItemPackageName) {
        return shareItemPackageName.contains("facebook");
    }

    private boolean isFacebookMessenger(String shareItemPackageName) {
        return shareItemPackageName.contains("facebook.messenger");
    }

    private boolean isLinkedIn(String shareItemPackageName) {
        return shareItemPackageName.contains("linkedin");
    }

    private boolean isYahoo(String shareItemPackageName) {
        return shareItemPackageName.contains("yahoo");
    }

    private boolean isPinterest(String shareItemPackageName) {
        return shareItemPackageName.contains("pinterest");
    }

    /**
     * Apps in this group receive only the bare short URL as EXTRA_TEXT, with no headline.
     */
    private boolean isShortUrlPackageName(String shareItemPackageName) {
        return isFacebook(shareItemPackageName) ||
                isFacebookMessenger(shareItemPackageName) ||
                isLinkedIn(shareItemPackageName) ||
                isYahoo(shareItemPackageName) ||
                isPinterest(shareItemPackageName);
    }

    private String getEmailSubjectText() {
        return getHeader();
    }

    /**
     * For example, typeText "photos" mapped to gallery, header "Gazette: Rain due", description
     * "Storm ahead" and url "u" give "Check out this gallery from Gazette: Rain due", a blank
     * line, "Storm ahead", a blank line, then "u". A null or empty description drops the middle
     * block. %n is the platform line separator.
     */
    private String getEmailBody() {
        if ((description != null) && !description.isEmpty()) {
            return String.format("Check out this %1$s from %2$s%n%n%3$s%n%n%4$s", getContentTypeString(), getHeader(), description, shortUrl);
        }
        return String.format("Check out this %1$s from %2$s%n%n%3$s", getContentTypeString(), getHeader(), shortUrl);
    }

    private String getSMSBody() {
        // Header, a blank line, then the short URL. A null shortUrl is formatted as the text
        // "null".
        return String.format("%1$s%n%n%2$s", getHeader(), shortUrl);
    }

    private String getUrlBody() {
        return shortUrl;
    }

    private String getHeader() {
        // For example, publicationName "Gazette" and shortHeadline "Rain due" give "Gazette: Rain
        // due".
        return String.format("%1$s: %2$s", publicationName, shortHeadline);
    }

    private String getContentTypeString() {
        // Starts as "story", so any typeText that matches none of the categories below keeps that
        // word.
        String contentName = "story";

        if (OmnitureCategory.ARTICLE.getCanonicalName().equals(typeText)) {
            contentName = "story";
        } else if (OmnitureCategory.PHOTOS.getCanonicalName().equals(typeText)) {
            contentName = "gallery";
        } else if (OmnitureCategory.VIDEO.getCanonicalName().equals(typeText) ||
                OmnitureCategory.PLAYLISTVIDEO.getCanonicalName().equals(typeText)) {
            contentName = "video";
        } else if (OmnitureCategory.VIDEO360.getCanonicalName().equals(typeText)) {
            contentName = "VR video";
        } else if (OmnitureCategory.VIDEOPLAYLIST.getCanonicalName().equals(typeText)) {
            contentName = "video playlist";
        }

        return contentName;
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }
    @Override
    protected boolean getSmallNormalPortraitOnly() { return false; }
}
