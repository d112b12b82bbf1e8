/*
 * Displays one article body paragraph converted from HTML, keeping links tappable and holding on
 * to the converted spans. The constructors run init to install link movement, setTextFromHtml
 * parses the HTML and stores the spans, and touch dispatch clears a leftover selection when a new
 * gesture starts.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.alravik.android.news.ui.view.web.ArticleTagHandler;
import com.alravik.android.news.utils.Utils;

public class ArticleBodyParagraphView extends AppCompatTextView {
    /**
     * Holds the spans from the latest setTextFromHtml call; it is null until that call and is not
     * updated by a plain setText.
     */
    private Spannable spannable;

    public ArticleBodyParagraphView(Context context) {
        super(context);

        init();
    }

    public ArticleBodyParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }


    private void init() {
        MovementMethod m = getMovementMethod();
        // Installs the shared link movement method only when none is set, so a LinkMovementMethod
        // that is already present is kept.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            // This is necessary to allow for link following.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    //this calls an HTML tag handler while converting the text
    public void setTextFromHtml(String htmlText) {
        Spannable spannable = Utils.getTextFromHtml(htmlText, new ArticleTagHandler(getContext()));
        setText(spannable);
        this.spannable = spannable;
    }

    public Spannable getSpannable() {
        return spannable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //reset the text to drop an existing selection when a new touch starts
        if (getSelectionStart() != getSelectionEnd()) {
            // With a non-empty selection, a new ACTION_DOWN sets the same text again, which
            // discards the selection before the touch is passed on.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                CharSequence text = getText();
                setText(null);
                setText(text);
            }
        }
        // An IllegalArgumentException from the normal dispatch is caught, and the event is then
        // reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
