/*
 * Small helpers for fronts and article pages, plus the per-process choice of which startup prompt
 * a session shows. getFrontModalSessionCode computes that choice once through chooseModalSession
 * and caches it in two static fields. The ad-free toast, coach mark and modal checks all read the
 * cached code, so whichever of them runs first fixes the session's modal. The show methods record
 * their prompt as seen in preferences before displaying it.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.AdFreeToastConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.AdFreePromptConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.FrontSnackBar;
import com.alravik.android.news.ui.view.LocalTrialModalView;
import com.alravik.android.news.ui.view.RootView;
import com.alravik.android.subscriptions.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the fronts and article pages: unit conversions, link-styled text, branded content.
 */
public class FrontUtils {

    /** The screen the settings are shown in; it opens the settings item named by SETTINGS_TARGET. */
    private static final String NAVIGATION_ACTIVITY = "com.alravik.android.news.ui.activity.ActivityNavigation";

    private FrontUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        // Float division, then rounding: 100 px at density 2.625 is about 38.1, so 38 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The full text with its last occurrence of linkText underlined in the given colour, like a
     * link; without linkText in it the text is returned plain.
     */
    public static CharSequence getUnderlinedSpannable(Context context, String fullText, String linkText, @ColorRes int color) {
        SpannableString spannable = new SpannableString(fullText);
        // A null or empty linkText gives -1, so no zero-length span is set; with "tap here or
        // here" and "here", only the last one is styled.
        int start = linkText == null || linkText.isEmpty() ? -1 : fullText.lastIndexOf(linkText);
        if (start >= 0) {
            // Both spans cover exactly start to end, exclusive at both edges.
            int end = start + linkText.length();
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * A feedback line of an article ("Tell us what you think. Share your feedback"): the part after
     * its first sentence is the link.
     */
    public static CharSequence getFeedbackSpannable(Context context, @StringRes int text) {
        String fullText = context.getString(text);
        int sentenceEnd = -1;
        // Stops one short of the end so the next character can be read; a mark at the very end
        // does not end a sentence.
        for (int i = 0; i < fullText.length() - 1; i++) {
            char c = fullText.charAt(i);
            if ((c == '.' || c == '!' || c == '?') && Character.isWhitespace(fullText.charAt(i + 1))) {
                // With "Tell us what you think. Share your feedback" the period is at 22, so the
                // tail starts at 23 and trims to "Share your feedback".
                sentenceEnd = i + 1;
                break;
            }
        }
        // With no sentence break, the whole text becomes the link.
        String linkText = sentenceEnd < 0 ? fullText : fullText.substring(sentenceEnd).trim();
        return getUnderlinedSpannable(context, fullText, linkText, R.color.usat_blue);
    }

    /**
     * Opens the settings at their feedback item, after feedback was sent from an article.
     */
    public static void launchSettingsFromAssetFeedback(Context context) {
        // The activity is addressed by class name. NEW_TASK lets a non-activity context start it,
        // and CLEAR_TOP brings an existing instance forward, closing the activities above it.
        Intent intent = new Intent()
                .setClassName(context, NAVIGATION_ACTIVITY)
                .putExtra("SETTINGS_TARGET", "feedback")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The list without branded (sponsor) stories, in the same order.
     */
    public static List<Content> filterBrandedContent(List<Content> contents) {
        // Always a new list and never null; null input gives an empty one.
        List<Content> filtered = new ArrayList<>();
        if (contents != null) {
            for (Content content : contents) {
                if (!Utils.isBrandedContent(content)) {
                    filtered.add(content);
                }
            }
        }
        return filtered;
    }

    /**
     * The rating prompt's first step in the fronts' snackbar container.
     */
    public static void displayRatingSnackBar(FrameLayout container, FrontSnackBar.SnackbarStateListener listener) {
        FrontSnackBar.displayRatingSnackBar(container, listener);
    }

    /**
     * The rating prompt's second step: rate in the store (playStore) or take the survey.
     */
    public static void createSecondSnackBar(boolean playStore, FrameLayout container, FrontSnackBar.SnackbarStateListener listener) {
        FrontSnackBar.createSecondSnackBar(playStore, container, listener);
    }

    /** The startup modal of this app session: -1 until chosen (see getFrontModalSessionCode). */
    private static int modalSessionCode = -1;
    /**
     * Needed besides the code because -1 is both the unset value and a valid "none" result.
     */
    private static boolean modalSessionChosen = false;

    /**
     * Codes returned by chooseModalSession; its checks run in this order, so the lower code wins
     * when several apply.
     */
    public static final int MODAL_SESSION_AD_FREE = 0;
    public static final int MODAL_SESSION_LOCATION = 1;
    public static final int MODAL_SESSION_CAUGHT_UP = 2;
    public static final int MODAL_SESSION_LOCAL_FREE_TRIAL = 3;

    /**
     * The one startup modal of this app session, chosen on the first call and kept until the
     * process ends: 0 the ad-free offer (ad-free prompts on, the offer never seen since install or
     * the last reset on upgrade, the ad_free SKU purchasable and not bought), 1 the location
     * soft ask (local news in the nav config, never asked, no permission yet), 2 the caught-up
     * modal (never seen), 3 the local free trial (a local paywall, reader without access), or -1
     * none.
     */
    public static int getFrontModalSessionCode(Context context) {
        if (!modalSessionChosen) {
            modalSessionChosen = true;
            // The chooser reads preferences and configs through the application context, and its
            // result is not recomputed when they change later in the session.
            modalSessionCode = chooseModalSession(context.getApplicationContext());
        }
        return modalSessionCode;
    }

    /**
     * Package-private and uncached, so it recomputes on every call, and the first check that holds
     * decides. Example: ad-free not eligible, location already granted, caught-up seen, firefly on
     * and no subscription gives 3.
     */
    static int chooseModalSession(Context context) {
        // PurchasesListener flags the offer to display once this session is chosen for it.
        if (ApplicationConfiguration.getAppConfig(context).getAdFreePromptConfig().arePromptsEnabled()
                && !PreferencesManager.hasAdFreeModalBeenSeen(context)
                && SubscriptionManager.isFeaturePurchaseable(AdFreeDialogView.AD_FREE_FEATURE)
                && !SubscriptionManager.hasFeatureAccess(context, AdFreeDialogView.AD_FREE_FEATURE)) {
            return MODAL_SESSION_AD_FREE;
        }
        // Parses the bundled nav config to see whether any local module exists; a null or empty
        // result means no local news.
        List<NavModule> localModules = NewsContent.getNavigation(context, R.raw.nav_config, new NavigationTransformer())
                .getModulesByType(NavModule.NavType.LOCAL);
        boolean hasLocal = localModules != null && !localModules.isEmpty();
        // Needs both the never-asked flag and a missing permission; if either fails, the soft ask
        // is skipped.
        if (hasLocal && !PreferencesManager.getOnBoardingLocationPermissionRequested(context)
                && !PermissionsUtility.hasLocationPermissions(context)) {
            return MODAL_SESSION_LOCATION;
        }
        // Only the seen flag matters here, so any reader who has not seen it gets it before the
        // free trial is considered.
        if (!PreferencesManager.hasCaughtUpModalBeenSeen(context)) {
            return MODAL_SESSION_CAUGHT_UP;
        }
        FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // The trial also needs local news in the nav config, reusing hasLocal from above.
        if (hasLocal && Utils.isFireflyEnabled(fireflyConfig) && !SubscriptionManager.hasSubscriptionAccess(context)) {
            return MODAL_SESSION_LOCAL_FREE_TRIAL;
        }
        // None: only these sessions can show the ad-free toasts and the sign-in coach mark.
        return -1;
    }

    public static boolean isAdFreeModalSession(Context context) {
        return getFrontModalSessionCode(context) == MODAL_SESSION_AD_FREE;
    }

    /**
     * The first ad-free toast: prompts are on, it was never completed, and no startup modal takes
     * this session.
     */
    public static boolean isPrimaryAdFreeToastSession(Context context) {
        // Short-circuits, so the session code is read, and possibly chosen, only when the first
        // two conditions hold.
        return ApplicationConfiguration.getAppConfig(context).getAdFreePromptConfig().arePromptsEnabled()
                && !PreferencesManager.isPrimaryAdFreeToastComplete(context)
                && getFrontModalSessionCode(context) == -1;
    }

    /**
     * The later ad-free toasts, after the first one: within the config's view and dismissal limits
     * (the targeting's "secondCadence" rule), in a session without a startup modal.
     */
    public static boolean isSecondaryAdFreeToastSession(Context context) {
        AdFreePromptConfig prompts = ApplicationConfiguration.getAppConfig(context).getAdFreePromptConfig();
        AdFreeToastConfig cadence = prompts.getSecondaryAdFreeToastConfig();
        // Example: a view limit of 3 and a dismissal limit of 2 pass with 2 views and 1 dismissal;
        // 3 views or 2 dismissals fail.
        return prompts.arePromptsEnabled()
                && PreferencesManager.isPrimaryAdFreeToastComplete(context)
                && PreferencesManager.getSecondaryAdFreeToastCount(context) < cadence.getToastViewLimit()
                && PreferencesManager.getSecondaryAdFreeToastDismissalCount(context) < cadence.getToastDismissalCount()
                && getFrontModalSessionCode(context) == -1;
    }

    /**
     * The settings gear shows its sign-in dot in a session without a startup modal, to a reader
     * not signed in, when the config has a coach mark text for it.
     */
    public static boolean isSignInCoachMarkSession(Context context) {
        String coachMarkText = ApplicationConfiguration.getAppConfig(context).getSignInPromptConfig().getCoachMarkText();
        // A null or empty coach mark text turns the dot off.
        return getFrontModalSessionCode(context) == -1
                && coachMarkText != null && !coachMarkText.isEmpty()
                && !SubscriptionManager.isLoggedIn(context);
    }

    /**
     * The ad-free offer as a dialog over the screen; shown once, then no longer pending.
     */
    public static void showAdFreeModal(Activity activity, RootView rootView) {
        // Recorded before the dialog shows, so the offer counts as seen however it is closed.
        PreferencesManager.setAdFreeModalSeen(activity, true);
        PreferencesManager.setAdFreeModalToDisplay(activity, false);
        AdFreeDialogView view = new AdFreeDialogView(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.setDialog(dialog);
        dialog.show();
    }

    /**
     * The "get caught up" modal, once. Named, not referenced: the caught-up screens are their own
     * part of the app; the activity showing it implements its listener.
     */
    public static void showCaughtUpModal(Activity activity) {
        // Marked seen first, so it counts as seen whatever happens to the dialog.
        PreferencesManager.setCaughtUpModalSeen(activity, true);
        // Fragment.instantiate builds the class by name and throws if it cannot; the cast requires
        // it to be a DialogFragment.
        android.app.DialogFragment modal = (android.app.DialogFragment) android.app.Fragment.instantiate(
                activity, "com.alravik.android.news.ui.fragment.CaughtUpModalFragment");
        // Shown under a fixed tag, so the fragment manager can find it again.
        modal.show(activity.getFragmentManager(), CAUGHT_UP_MODAL_TAG);
    }

    /**
     * The local free trial offer laid over the whole screen (its texts from the firefly config);
     * the listener starts the trial. Its showing is tracked as served.
     */
    public static void showLocalFreeTrialModal(Activity activity, RootView rootView,
                                               LocalTrialModalView.FreeTrialClickListener listener) {
        LocalTrialModalView modal = new LocalTrialModalView(activity);
        modal.updateText(ApplicationConfiguration.getAppConfig(activity).getFireFlyConfig());
        modal.setListener(listener);
        // Appended last to the root view and sized to fill it.
        rootView.addView(modal, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Tracked as soon as it is added, along with the reader's retarget eligibility as
        // SubscriptionManager reports it.
        AnalyticsUtility.trackLocalFreeTrialModalAction(activity, LocalTrialModalView.ANALYTICS_SERVED_STATUS,
                SubscriptionManager.isEligibleForRetarget(activity));
    }

    private static final String CAUGHT_UP_MODAL_TAG = "FrontUtils.CAUGHT_UP_MODAL";
}
