package com.alravik.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;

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
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The full text with its last occurrence of linkText underlined in the given colour, like a
     * link; without linkText in it the text is returned plain.
     */
    public static CharSequence getUnderlinedSpannable(Context context, String fullText, String linkText, @ColorRes int color) {
        SpannableString spannable = new SpannableString(fullText);
        int start = linkText == null || linkText.isEmpty() ? -1 : fullText.lastIndexOf(linkText);
        if (start >= 0) {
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
        for (int i = 0; i < fullText.length() - 1; i++) {
            char c = fullText.charAt(i);
            if ((c == '.' || c == '!' || c == '?') && Character.isWhitespace(fullText.charAt(i + 1))) {
                sentenceEnd = i + 1;
                break;
            }
        }
        String linkText = sentenceEnd < 0 ? fullText : fullText.substring(sentenceEnd).trim();
        return getUnderlinedSpannable(context, fullText, linkText, R.color.usat_blue);
    }

    /**
     * Opens the settings at their feedback item, after feedback was sent from an article.
     */
    public static void launchSettingsFromAssetFeedback(Context context) {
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
}
