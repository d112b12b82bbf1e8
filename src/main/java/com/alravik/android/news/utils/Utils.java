/*
 * Gathers stateless helpers for the screens: platform settings and intents, HTML and string
 * handling, date and relative-time text, paywall decisions, ad targeting and a few launchers. The
 * paywall checks build on each other: isFireflyEnabled and isArticleMetered gate both
 * isPaywallBlock and isPaywallAppended, which differ only in the free-view flag the caller passes.
 * So for a metered article, while Firefly is on, the reader lacks access and no flow ad opened it,
 * exactly one of the two is true. All the timestamp helpers end in the private format, which
 * prints in the calendar's own time zone.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.news.R;
import com.alravik.android.content.news.articles.impl.ClassificationImpl;
import com.alravik.android.content.news.articles.impl.contentapi.Ssts;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.WebViewActivity;
import com.alravik.android.news.ui.fragment.FragmentAlertDialog;
import com.alravik.android.subscriptions.SubscriptionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the app's screens.
 */
public class Utils {

    private static final String ARTICLE_TIME = "h:mm a MMM d, yyyy";
    private static final String PERSISTENT_GUID_KEY = "Preferences.PERSISTENT_GUID";
    /**
     * Matches an opening, closing or self-closing tag of the listed names in any case, with or
     * without attributes. "<br/>", "<P class=x>" and "</li>" match, while "<brx>" and "a < b" do
     * not.
     */
    private static final Pattern KNOWN_HTML_TAG = Pattern.compile(
            "</?(a|b|i|u|p|em|strong|br|ul|ol|li|h[1-6]|span|div|blockquote|sup|sub)(\\s[^>]*)?/?>",
            Pattern.CASE_INSENSITIVE);

    private Utils() {
        // Throwing here keeps even a reflective call from making an instance.
        throw new AssertionError();
    }

    /**
     * Whether this build is the one for the Amazon Appstore (its flavor names Amazon).
     */
    public static boolean isAmazonBuild() {
        // The flavor is lower-cased in Locale.US before the check, so its case does not matter,
        // and any flavor that merely contains the word counts.
        return BuildConfig.FLAVOR.toLowerCase(Locale.US).contains("amazon");
    }

    /**
     * The night bits of the device's UI mode: Configuration.UI_MODE_NIGHT_YES, _NO or _UNDEFINED.
     */
    public static int getDeviceUiMode(Context context) {
        // The mask drops the other uiMode bits, such as the device type, so the result compares
        // directly against the UI_MODE_NIGHT constants.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * Applies the app's night mode setting, which the app keeps apart from the device's.
     */
    public static void fixNightModeHack(Context context) {
        // Sets the process-wide default from the app's stored preference, so the device's own dark
        // setting is not followed.
        AppCompatDelegate.setDefaultNightMode(PreferencesManager.getNightModeEnabled(context)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * The system screen of this app's notification settings.
     */
    public static Intent getSystemNotificationsIntent(Context context) {
        Intent intent;
        // The per-app notification settings screen exists from API 26. Older versions open the
        // app's details page instead, which is named by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", context.getPackageName(), null));
        }
        return intent;
    }

    /**
     * The feedback survey (FeedbackActivity, named by class name while the screens are held out of
     * the build); an asset id (or any non-null one) marks it as opened from content.
     */
    public static Intent getFeedbackIntent(Context context, String assetId) {
        Intent intent = new Intent().setClassName(context, "com.alravik.android.news.ui.activity.FeedbackActivity");
        // Only whether assetId is null matters; its value is not put in the intent.
        if (assetId != null) {
            intent.putExtra("FEEDBACK_LOCATION", "feedback_article_intent");
        }
        return intent;
    }

    public static String getApplicationVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Spannable getTextFromHtml(String html) {
        return getTextFromHtml(html, null);
    }

    public static Spannable getTextFromHtml(String html, Html.TagHandler tagHandler) {
        if (html == null) {
            // A null string gives an empty but still mutable text rather than null.
            return new SpannableStringBuilder();
        }
        // The result is copied into a SpannableStringBuilder so callers get a mutable Spannable.
        // tagHandler, when given, is handed the tags that Html itself does not handle.
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler));
    }

    public static boolean containsKnownHtmlTags(String text) {
        // find searches anywhere in the text, so one known tag among plain text is enough; null
        // gives false.
        return text != null && KNOWN_HTML_TAG.matcher(text).find();
    }

    /**
     * Whether two publication selections differ, order aside.
     */
    public static boolean hasPublicationsListChanged(List<String> before, List<String> after) {
        if (before == null || after == null) {
            // Both null counts as unchanged, and only one null counts as changed.
            return before != after;
        }
        // The lists are compared as sets, so order and repeats do not count: [a, b, a] and [b, a]
        // are the same.
        return !new HashSet<>(before).equals(new HashSet<>(after));
    }

    /**
     * Keeps letters, digits and whitespace.
     */
    public static String removeSpecialCharacters(String text) {
        // \p{L} and \p{N} are Unicode letters and digits, so accented letters and non-Latin
        // scripts stay, while punctuation and symbols go.
        return text == null ? null : text.replaceAll("[^\\p{L}\\p{N}\\s]", "");
    }

    /**
     * "breaking news" gives "Breaking News".
     */
    public static String capitalizeFirstLetters(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        // Unlike StringUtilities.capitalizeString, the rest of each word keeps its case: "aBC dEF"
        // gives "ABC DEF".
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * The configured count when there is one above zero, else the fallback.
     */
    public static int bestCount(Integer count, int fallback) {
        // Zero and negative counts also give the fallback, so bestCount(0, 5) and bestCount(null,
        // 5) both give 5.
        return count != null && count > 0 ? count : fallback;
    }

    /**
     * "yyyy-MM-dd", or "" without a date.
     */
    public static String formatDate(Calendar date) {
        return format(date, "yyyy-MM-dd");
    }

    /**
     * "HH:mm", or "" without a date.
     */
    public static String formatTime(Calendar date) {
        return format(date, "HH:mm");
    }

    private static String format(Calendar date, String pattern) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so one is made per call. Locale.US keeps month
        // names and AM/PM in English. Setting the calendar's own zone prints the time the calendar
        // holds rather than device-local time.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(date.getTimeZone());
        return format.format(date.getTime());
    }

    /**
     * An id made once per install and kept from then on.
     */
    public static synchronized String getPersistentGuid(Context context) {
        // The method is synchronized, so two threads that arrive before the id exists cannot each
        // store a different one.
        String guid = PreferencesSynchKeeper.getStringPreference(context, PERSISTENT_GUID_KEY, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            PreferencesSynchKeeper.setStringPreference(context, PERSISTENT_GUID_KEY, guid);
        }
        return guid;
    }

    public static LocalProperty getLocalPropertById(Context context, String siteCode) {
        // A null or empty site code gives null without reading the local properties config.
        if (siteCode == null || siteCode.isEmpty()) {
            return null;
        }
        return LocalPropertiesConfiguration.getLocalPropsConfig(context).getLocalPropertyBySiteCode(siteCode);
    }

    /**
     * The local publication the reader picked, or null when none is picked or it is no longer in
     * the local properties config.
     */
    public static LocalProperty getCurrentlySelectedLocalProperty(Context context) {
        return getLocalPropertById(context, PreferencesManager.getPublicationSelectedSiteCode(context));
    }

    public static String getCurrentlySelectedPublicationName(Context context) {
        LocalProperty property = getCurrentlySelectedLocalProperty(context);
        return property != null ? property.getPublicationName() : null;
    }

    public static boolean isFollowTopicsEnabled(Context context) {
        return ApplicationConfiguration.getAppConfig(context).isFollowTopicsEnabled();
    }

    public static boolean isFireflyEnabled(FireflyConfig fireflyConfig) {
        // A missing Firefly config counts as off.
        return fireflyConfig != null && !fireflyConfig.isFireflyDisabled();
    }

    public static boolean isAssetPaywallEnabled(FireflyConfig fireflyConfig) {
        // Only the ASSET paywall type counts; this check does not look at whether Firefly is
        // disabled.
        return fireflyConfig != null && fireflyConfig.getPaywallType() == FireflyConfig.PayWallType.ASSET;
    }

    /**
     * Whether paid section fronts sit behind the paywall: the asset paywall of an enabled Firefly.
     */
    public static boolean isFrontPaywallEnabled(Context context) {
        FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        return isFireflyEnabled(fireflyConfig) && isAssetPaywallEnabled(fireflyConfig);
    }

    /**
     * Whether the article counts against the monthly meter.
     */
    public static boolean isArticleMetered(Article article) {
        return article != null && article.isMeteredContent();
    }

    /**
     * Whether the meter still has a free view for this content.
     */
    public static boolean isPaywallDisabledByMeter(Context context, Content content) {
        // The count is read for the current login state, and any positive number lets the content
        // through.
        return PreferencesManager.getRemainingMeteredContentViews(context, SubscriptionManager.isLoggedIn(context)) > 0;
    }

    /**
     * Whether this content was already counted against this month's meter, so it reads again
     * for free.
     */
    public static boolean isPaywallDisabledByPreviousView(Context context, Content content) {
        return content != null && PreferencesManager.isCountedMeteredContent(context, content.getId());
    }

    /**
     * Whether the reader has used up even the larger allowance of a registered reader.
     */
    public static boolean hasUsedRegistrationViews(Context context) {
        // The true argument asks for the registered allowance, so a reader who is past only a
        // smaller allowance is not counted here yet.
        return PreferencesManager.getUsedMeteredContentViews(context) >= PreferencesManager.getMaxMeteredContentViews(context, true);
    }

    /**
     * A metered article is cut off for a reader without access, unless the meter or an earlier
     * view lets it through or it was opened from a flow ad.
     */
    public static boolean isPaywallBlock(Context context, FireflyConfig fireflyConfig, Article article,
                                         boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        // The conditions are checked in order and the first false one ends the check, so hasAccess
        // is asked only for metered articles while Firefly is on.
        return isFireflyEnabled(fireflyConfig) && isArticleMetered(article) && !SubscriptionManager.hasAccess(context)
                && !paywallDisabledByMeterOrPreviousView && !loadedViaFlowAd;
    }

    /**
     * A metered article read on a free view gets the subscribe card appended.
     */
    public static boolean isPaywallAppended(Context context, FireflyConfig fireflyConfig, Article article,
                                            boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        // These are the same conditions as isPaywallBlock except the free-view flag, which must be
        // true here, so the two are never both true.
        return isFireflyEnabled(fireflyConfig) && isArticleMetered(article) && !SubscriptionManager.hasAccess(context)
                && paywallDisabledByMeterOrPreviousView && !loadedViaFlowAd;
    }

    /**
     * Whether content is marked premium while the premium paywall is on.
     */
    public static boolean usePremiumLabel(Context context, Content content) {
        FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // isFireflyEnabled first makes sure the config is not null before isPremiumPaywallEnabled
        // is called on it.
        return isFireflyEnabled(fireflyConfig) && fireflyConfig.isPremiumPaywallEnabled()
                && content != null && content.isPremiumContent();
    }

    /**
     * Premium content is cut off for a reader without access; the meter does not apply.
     */
    public static boolean isPremiumPaywallBlock(Context context, Article article) {
        // The article is checked as content, so the block applies exactly when the premium label
        // would show and the reader has no access.
        return usePremiumLabel(context, article) && !SubscriptionManager.hasAccess(context);
    }

    /**
     * The colour of sponsor (branded content) labels and accents.
     */
    public static int getBrandedContentColor(Context context) {
        return ContextCompat.getColor(context, R.color.branded_content_color);
    }

    /**
     * Whether the article's section path starts with one of the sections that get no third-party
     * recommendations.
     */
    public static boolean sstsStartsWith(Article article, Context context) {
        Classification classification = article != null ? article.getClassification() : null;
        String section = classification != null ? classification.getSection() : null;
        if (section == null) {
            return false;
        }
        // Only the section is lower-cased, so entries of recommendations_excluded_ssts must be
        // lower-case to match. The match is a prefix: an entry "sports" matches "sports/local".
        String path = section.toLowerCase(Locale.US);
        for (String excluded : context.getResources().getStringArray(R.array.recommendations_excluded_ssts)) {
            if (path.startsWith(excluded)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ad targeting of an article page: the story, its section and topic, the reader's text size
     * and night mode; adCount numbers the slot within the page.
     */
    public static AdParams buildAdParamsForArticle(Context context, Article article, int adCount, String frontAssignment) {
        // article must not be null. The topic sent is the primary tag's display name, while the
        // landing-page ads below send the tag's name instead.
        Topic topic = article.getPrimaryTag();
        return new AdParams.MutableBuilder(context)
                .setPageType(AdUtility.PageType.STORY)
                .setContentId(article.getId())
                .setTopic(topic != null ? topic.getDisplayName() : null)
                .setContentUrl(article.getUrl())
                .setCst(article.getCst())
                .setSsts(article.getClassification())
                .setFrontAssignment(frontAssignment)
                .setAdCount(adCount)
                .setIsNightMode(PreferencesManager.getNightModeEnabled(context))
                .build();
    }

    public static AdParams buildAdParamsForArticle(Context context, Article article, int adCount) {
        return buildAdParamsForArticle(context, article, adCount, null);
    }

    /**
     * The section levels of an SSTS path such as "news/politics".
     */
    public static Classification getCategory(String ssts) {
        // The path goes in as an Ssts, the form ClassificationImpl is built from.
        Ssts path = new Ssts();
        path.setPath(ssts);
        return new ClassificationImpl(path);
    }

    /**
     * The status bar colour of the nearest section, the module itself or one above it, that has a
     * style of its own; else the default one.
     */
    public static int getStatusBarColorForSection(Activity activity, NavModule module) {
        Context context = activity.getApplicationContext();
        // The style found for an empty name stands for a section with no style of its own.
        SectionEnum fallback = SectionEnum.toUpperCaseValueOf("", context);
        // Walks up through the parents. A module without a name is treated as having the default
        // style, and the walk goes on.
        for (NavModule section = module; section != null; section = section.getParent()) {
            SectionEnum style = section.getName() != null ? SectionEnum.toUpperCaseValueOf(section.getName(), context) : fallback;
            // The first module whose style differs from the default wins, counting the module
            // itself. A chain in which none differs gives the default colour, and so does a null
            // module.
            if (style != fallback) {
                return style.getStatusBarColor();
            }
        }
        return fallback.getStatusBarColor();
    }

    /**
     * A front's time: "Just now", "12m ago", "3h ago", then the date ("Mar 4"); "" without one.
     */
    public static String getFrontTimeStamp(Calendar date) {
        // With a span of 1 day the days branch never applies: from 24 hours on, the date is shown.
        return relativeTime(date, 1, "MMM d");
    }

    /**
     * As on fronts, with days ("2d ago") for a week, then the date with its year.
     */
    public static String getTopicFrontTimeStamp(Calendar date) {
        // Days are shown for up to a week: 3000 minutes gives "2d ago", and 10080 minutes or more
        // gives the date.
        return relativeTime(date, 7, "MMM d, yyyy");
    }

    public static String getSavedStoriesTimestamp(Calendar date) {
        return format(date, "MMM d, yyyy");
    }

    private static String relativeTime(Calendar date, int relativeDays, String datePattern) {
        if (date == null) {
            return "";
        }
        // Counts whole minutes, rounded down. A date in the future counts as 0 and reads "Just
        // now".
        long minutes = Math.max(0, (System.currentTimeMillis() - date.getTimeInMillis()) / 60000L);
        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + "m ago";
        } else if (minutes < 24 * 60) {
            // Hours are rounded down, so 90 minutes gives "1h ago".
            return minutes / 60 + "h ago";
        } else if (minutes < relativeDays * 24 * 60L) {
            return minutes / (24 * 60) + "d ago";
        }
        return format(date, datePattern);
    }

    /**
     * "Updated 3:05 PM Mar 4, 2026" for a story changed since it was published, else
     * "Published ...".
     */
    public static String getArticleTimestampTop(Calendar created, Calendar modified) {
        if (isUpdated(created, modified)) {
            // modified is non-null here because isUpdated checked it.
            return "Updated " + format(modified, ARTICLE_TIME);
        }
        // Without an update, created is used if present, else modified. With both null the text is
        // just "Published ".
        return "Published " + format(created != null ? created : modified, ARTICLE_TIME);
    }

    /**
     * The published time, and the updated time or "" when the story was not changed.
     */
    public static String[] getArticleTimestampBottom(Calendar created, Calendar modified) {
        // created is used as it is, so without it the first entry reads "Published ".
        return new String[]{"Published " + format(created, ARTICLE_TIME),
                isUpdated(created, modified) ? "Updated " + format(modified, ARTICLE_TIME) : ""};
    }

    private static boolean isUpdated(Calendar created, Calendar modified) {
        // Changes made less than a minute after publishing do not count as updates.
        return created != null && modified != null && modified.getTimeInMillis() - created.getTimeInMillis() >= 60000L;
    }

    /**
     * A timestamp as a screen reader should say it: "12m ago" becomes "12 minutes ago".
     */
    public static String getTalkbackTime(String time) {
        if (time == null) {
            return null;
        }
        // The singular forms are replaced first, and \b keeps them from catching a longer number.
        // "11m ago" has no word boundary before its second 1 and becomes "11 minutes ago", while
        // "1m ago" becomes "1 minute ago".
        return time.replaceAll("\\b1m ago", "1 minute ago").replaceAll("(\\d+)m ago", "$1 minutes ago")
                .replaceAll("\\b1h ago", "1 hour ago").replaceAll("(\\d+)h ago", "$1 hours ago")
                .replaceAll("\\b1d ago", "1 day ago").replaceAll("(\\d+)d ago", "$1 days ago");
    }

    /**
     * A video's length in seconds as spoken: "3 minutes 5 seconds".
     */
    public static String getTalkbackTime(int seconds) {
        int minutes = seconds / 60;
        int rest = seconds % 60;
        StringBuilder spoken = new StringBuilder();
        if (minutes > 0) {
            spoken.append(minutes).append(minutes == 1 ? " minute" : " minutes");
        }
        // Seconds are left out on whole minutes but always shown under a minute: 185 gives "3
        // minutes 5 seconds", 60 gives "1 minute" and 0 gives "0 seconds".
        if (rest > 0 || minutes == 0) {
            spoken.append(spoken.length() > 0 ? " " : "").append(rest).append(rest == 1 ? " second" : " seconds");
        }
        return spoken.toString();
    }

    /**
     * A video's length in seconds as "3:05" or "1:02:09".
     */
    public static String formatVideoLength(int seconds) {
        int hours = seconds / 3600;
        // Minutes are taken modulo 60 so they fit under the hours. For example, 3729 seconds is 1
        // hour, 2 minutes and 9 seconds, printed "1:02:09", and 185 gives "3:05".
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * An HTML fragment as a page for a web view, in the app's day or night colours.
     */
    public static String wrapContentWithHtmlTag(String content, boolean nightMode) {
        // Builds a body with fixed white-on-black or black-on-white colours and no margin; the
        // viewport meta scales the page to the device width. A null fragment gives an empty body.
        String colors = nightMode ? "color:#FFFFFF;background-color:#000000" : "color:#000000;background-color:#FFFFFF";
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:0;" + colors + "}</style></head><body>"
                + (content != null ? content : "") + "</body></html>";
    }

    /**
     * Branded (sponsor) content is filed under the "sponsor-story" section, as fronts label it.
     */
    public static boolean isBrandedContent(Content content) {
        Classification classification = content != null ? content.getClassification() : null;
        // A null content or classification, or any other section, is not branded, and the match
        // ignores case.
        return classification != null && "sponsor-story".equalsIgnoreCase(classification.getSection());
    }

    /**
     * The sponsor line of branded content, worded as on fronts.
     */
    public static String getBrandedContentAttributionText(Classification classification) {
        // A null classification gives an empty string rather than a label.
        return classification != null ? "STORY FROM " + classification.getDisplayName() : "";
    }
    /** The banner ad of a gallery's landing page. */
    public static com.alravik.android.ads.AdParams buildAdParamsForGallery(Context context,
            com.alravik.android.content.news.articles.entities.AssetGallery gallery) {
        // Galleries use the horizontal gallery page type, while the video and playlist helpers
        // below use the story type.
        return buildAssetAdParams(context, gallery, com.alravik.android.ads.AdUtility.PageType.GALLERY_HORIZONTAL);
    }

    /** The banner ad of a video's landing page. */
    public static com.alravik.android.ads.AdParams buildAdParamsForVideo(Context context,
            com.alravik.android.content.news.articles.entities.Video video) {
        return buildAssetAdParams(context, video, com.alravik.android.ads.AdUtility.PageType.STORY);
    }

    /** The banner ad of a playlist's landing page. */
    public static com.alravik.android.ads.AdParams buildAdParamsForVideoPlaylist(Context context,
            com.alravik.android.content.news.articles.entities.VideoPlaylist playlist) {
        return buildAssetAdParams(context, playlist, com.alravik.android.ads.AdUtility.PageType.STORY);
    }

    private static com.alravik.android.ads.AdParams buildAssetAdParams(Context context, Content content,
            com.alravik.android.ads.AdUtility.PageType pageType) {
        // content must not be null. Unlike the article version, no ad count, front assignment or
        // night mode is set, and the topic is the primary tag's name.
        return new com.alravik.android.ads.AdParams.MutableBuilder(context)
                .setContentId(content.getId())
                .setPageType(pageType)
                .setTopic(content.getPrimaryTag() != null ? content.getPrimaryTag().getName() : null)
                .setContentUrl(content.getUrl())
                .setCst(content.getCst())
                .setSsts(content.getClassification())
                .build();
    }

    /**
     * Opens a branded story tapped in an ad: natively on the story page (by its content id) when the
     * ad asks for it, else its url in the in-app browser. Nothing opens without an id or url to show.
     */
    public static void launchBrandedContent(Context context, boolean useNative, String contentId, String url) {
        // An empty content id counts as none. The native page is tried only when asked for;
        // otherwise, or without an id, the url is opened if there is one.
        if (useNative && contentId != null && !contentId.isEmpty()) {
            context.startActivity(ActivityStandaloneNews.getFrontClickLaunchIntent(context, contentId, "branded content", null));
        } else if (url != null && !url.isEmpty()) {
            context.startActivity(WebViewActivity.getWebIntent(context, null, url));
        }
    }

    /**
     * Asks first, then subscribes: an alert offering the subscription (tagged with fragmentTag),
     * whose positive button starts the purchase flow.
     */
    public static void startAlertedSubscriptionFlow(Activity activity, String fragmentTag) {
        // The dialog goes to the activity's framework fragment manager under fragmentTag, and
        // onNegativeClicked does nothing here.
        FragmentAlertDialog.newInstance(true, "Subscribe for unlimited access to all stories.",
                true, "Subscribe", true, "Not now", new FragmentAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClicked(Activity clickActivity) {
                        // The activity handed to the click is used rather than the one the dialog
                        // was shown from, and a null one starts nothing.
                        if (clickActivity != null) {
                            SubscriptionManager.subscribe(clickActivity);
                        }
                    }

                    @Override
                    public void onNegativeClicked(Activity clickActivity) {
                    }
                }).show(activity.getFragmentManager(), fragmentTag);
    }
}
