/*
 * Shortens a caption to three lines ending in a clickable "... more" that can expand it again.
 * Text set from outside is recorded in onTextChanged as fullCaption and marked stale. The next
 * onDraw swaps in the shortened version, with programmaticChange keeping that internal setText
 * from overwriting fullCaption. Shortening measures the text with a StaticLayout at the view's
 * current width. A plain caption is cut by characters, while a rich caption given through
 * setRichCaption is cut back to the start of any link the cut would split. An optional count
 * prefix is drawn in a secondary colour. Tapping "more" sets showFullCaption, optionally restores
 * the full text and notifies the listener.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;

public class AssetCaptionTextView extends AppCompatTextView {

    private static final int MAX_LINES = 3;
    private static final String MORE = "... more";

    private String fullCaption;
    private Spanned htmlCaption;
    private boolean showFullCaption;
    /**
     * Set when the text is changed from outside and cleared in resetText. It limits reshortening
     * to the first draw after each change.
     */
    private boolean isStale;
    /**
     * True only while resetText applies the shortened text, so onTextChanged neither records it as
     * the full caption nor marks it stale again.
     */
    private boolean programmaticChange;
    /**
     * When false, tapping "more" only sets showFullCaption and notifies the listener. The short
     * text stays on screen.
     */
    private boolean expand = true;
    private AdapterNotifiyingListener listener;
    /**
     * Prefix placed before the caption text and counted in the line measurement.
     */
    private String count = "";

    public AssetCaptionTextView(Context context) {
        this(context, null);
    }

    public AssetCaptionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetCaptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        setMovementMethod(LinkMovementMethod.getInstance());
        showFullCaption = false;

    }

    public void setShowFullCaption(boolean showFullCaption) {
        this.showFullCaption = showFullCaption;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recompute the shortened caption after the text has changed.
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * With showFullCaption true, the text is left exactly as it was set.
     */
    private void resetText() {
        if (!showFullCaption) {
            CharSequence newText = getShortCaption();
            if (!newText.equals(fullCaption)) {
                programmaticChange = true;
                // The finally block resets programmaticChange even if setText throws, so later
                // outside changes are still recorded.
                try {
                    setText(newText);
                } finally {
                    programmaticChange = false;
                }
            }
        }
        isStale = false;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!programmaticChange) {
            fullCaption = text.toString();
            isStale = true;
        }
    }

    /**
     * Uses the view's own paint, inner width and line spacing, so the measured line count matches
     * what the view will draw.
     */
    private Layout createWorkingLayout(String workingText) {

        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(),
                getLineSpacingExtra(), false);
    }

    private CharSequence getShortCaption() {
        //Story Text
        String storyText = fullCaption;
        // A rich caption takes precedence over the plain fullCaption whenever one is set.
        if (htmlCaption != null) {
            return getShortRichCaption();
        }
        Layout workingLayout;
        if (count != null && !count.isEmpty()) {
            storyText = count + storyText;
        }

        workingLayout = createWorkingLayout(storyText);

        boolean hasMore = false;
        if (workingLayout.getLineCount() > MAX_LINES) {
            // inserting "... more" will shift the words forward, so check there will still be 2 line breaks and trim accordingly
            String trimmedText = storyText.substring(0, workingLayout.getLineEnd(MAX_LINES - 1)); //(MAX_LINES-1) avoids 'magic number' error
            trimmedText = trimmedText.trim();
            int extraLength = 1;
            workingLayout = createWorkingLayout(trimmedText + MORE);

            if (workingLayout.getLineCount() > MAX_LINES) {
                // trim off enough text to make room for "... more"
                trimmedText = trimmedText.substring(0, trimmedText.length() - (MORE.length() + extraLength));
                trimmedText = trimmedText.trim();
                storyText = trimmedText + MORE;
            } else {
                // No need to trim more, we can hit the toggle!
                storyText = trimmedText + MORE;
            }
            hasMore = true;
        }
        // Add spannable story text
        SpannableStringBuilder ssb = new SpannableStringBuilder(storyText);
        // The count was prepended above, so this span covers exactly the prefix at the start of
        // the text.
        if (count != null && !count.isEmpty()) {
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.standard_secondary_text_color)),
                    0, count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // The last 4 characters are the word "more", so only that word is coloured and clickable,
        // not the leading dots.
        if (hasMore) {
            // Add clickable expander text
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.series_title_blue)),
                    ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new ExpandCaptionClickableSpan(), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return ssb;

    }

    private CharSequence getShortRichCaption() {
        //Story Text
        SpannableStringBuilder callbackBuilder = new SpannableStringBuilder();
        Layout workingLayout;

        callbackBuilder.append(htmlCaption);

        //Count Callback
        SpannableStringBuilder countBuilder = new SpannableStringBuilder();
        if (count != null && !count.isEmpty()) {
            countBuilder.append(count);
            countBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.standard_secondary_text_color)),
                    0, count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // A null count becomes "", so the count.length() calls and the concatenation below
            // work.
            count = "";
        }

        //Determine if trimming is needed
        boolean hasMore = false;
        workingLayout = createWorkingLayout(count + callbackBuilder.toString());
        if (workingLayout.getLineCount() > MAX_LINES) {
            // inserting "... more" will shift the words forward, so check there will still be 2 line breaks and trim accordingly
            URLSpan[] urlSpans = callbackBuilder
                    .getSpans(workingLayout.getLineEnd(MAX_LINES - 1) - count.length(), callbackBuilder.length(), URLSpan.class);
            // If a link starts before the cut point and runs past it, the whole link is dropped
            // from its start, so no link is left split.
            if (urlSpans.length > 0 && callbackBuilder.getSpanStart(urlSpans[0]) < workingLayout.getLineEnd(MAX_LINES - 1) - count.length()) {
                callbackBuilder.delete(callbackBuilder.getSpanStart(urlSpans[0]), callbackBuilder.length());
            } else {
                callbackBuilder.delete(workingLayout.getLineEnd(MAX_LINES - 1) - count.length(), callbackBuilder.length());
            }

            workingLayout = createWorkingLayout(count + callbackBuilder + MORE);
            // Second pass: 9 more characters are removed to make room for MORE, again backing up
            // to a link's start if one straddles the cut.
            if (workingLayout.getLineCount() > MAX_LINES) {
                urlSpans = callbackBuilder.getSpans(callbackBuilder.length() - (MORE.length() + 1),
                        callbackBuilder.length(), URLSpan.class);
                if (urlSpans.length > 0 && callbackBuilder.getSpanStart(urlSpans[0]) < callbackBuilder.length() - (MORE.length() + 1)) {
                    callbackBuilder.delete(callbackBuilder.getSpanStart(urlSpans[0]), callbackBuilder.length());
                } else {
                    callbackBuilder.delete(callbackBuilder.length() - (MORE.length() + 1), callbackBuilder.length());
                }
            }
            hasMore = true;
        }
        // Add spannable story text

        if (hasMore) {
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.series_title_blue));
            SpannableStringBuilder expanderBuilder = new SpannableStringBuilder(MORE);
            expanderBuilder.setSpan(foregroundColorSpan, 0, expanderBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            expanderBuilder.setSpan(new ExpandCaptionClickableSpan(), 0, expanderBuilder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // TextUtils.concat keeps the spans of each part, so the count colour, links and
            // expander survive.
            return TextUtils.concat(countBuilder, callbackBuilder, expanderBuilder);
        }
        return TextUtils.concat(countBuilder, callbackBuilder);
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * showFullCaption is set before setText. The resulting onTextChanged marks the text stale, but
     * resetText then leaves the full caption in place instead of shortening it again.
     */
    private class ExpandCaptionClickableSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            showFullCaption = true;
            if (expand) {
                setText(htmlCaption != null ? htmlCaption : fullCaption);
            }
            if (listener != null) {
                listener.onMoreClicked();
            }
        }

        /**
         * The expander's colour comes from the ForegroundColorSpan applied with it.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Keep the default text drawing; no link styling
        }
    }

    /**
     * Takes effect only at the next shortening, which runs after a text change.
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Does not mark the caption stale. Shortening uses the rich caption on the first draw after
     * the next text change.
     */
    public void setRichCaption(Spanned htmlCaption) {
        this.htmlCaption = htmlCaption;
        fullCaption = htmlCaption.toString();
    }

    public void setAdapterNotifyingListener(AdapterNotifiyingListener listener) {
        this.listener = listener;
    }

    /**
     * Called on each tap of "more", whether or not expand is set.
     */
    public interface AdapterNotifiyingListener {
        void onMoreClicked();
    }
}
