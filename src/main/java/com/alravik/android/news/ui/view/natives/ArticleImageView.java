/*
 * Shows one article image with its caption and credit, picking the portrait or landscape image
 * view from the image's orientation. init inflates the layout and caches the views, and setData
 * then loads the image and texts. Callers may afterwards attach a click listener, hide the caption
 * or reveal the credit.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.Utils;

public class ArticleImageView extends FrameLayout {
    private FlexGlideImageView ivPortrait;
    private FlexGlideImageView ivLandscape;
    private AssetCaptionTextView txtCaption;
    private RelativeLayout captionLayout;
    private TextView imageCredit;

    public ArticleImageView(Context context) {
        super(context);

        init();
    }

    public ArticleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public ArticleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }


    private void init() {
        inflate(getContext(), R.layout.nativearticle_image, this);
        ivPortrait = (FlexGlideImageView)findViewById(R.id.img_nativearticle_portrait_image);
        ivLandscape = (FlexGlideImageView)findViewById(R.id.img_nativearticle_landscape_image);
        txtCaption = (AssetCaptionTextView)findViewById(R.id.txt_nativearticle_imagecaption);
        captionLayout = (RelativeLayout)findViewById(R.id.image_caption_layout);
        imageCredit = (TextView) findViewById(R.id.image_credit);

        // Lets links inside the rich caption respond to taps.
        txtCaption.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setData(Image image) {
        // Any orientation other than HORIZONTAL, including null, takes the portrait view.
        boolean isPortrait = image.getOrientation() != Image.Orientation.HORIZONTAL;

        if (!isPortrait) {
            // Only the chosen view gets the image, and the other is hidden, so exactly one image
            // view shows.
            ivLandscape.setImage(image, true);
            ivLandscape.setDegradation(.8f);
            ivLandscape.setSoundEffectsEnabled(false);
            ivLandscape.setVisibility(VISIBLE);
            ivPortrait.setVisibility(GONE);
        } else {
            ivPortrait.setImage(image, true);
            ivPortrait.setDegradation(.8f);
            ivPortrait.setSoundEffectsEnabled(false);
            ivPortrait.setVisibility(VISIBLE);
            ivLandscape.setVisibility(GONE);
        }

        // The caption is converted from HTML before display. The credit text is set here, but this
        // class makes its view visible only in displayImageCredit.
        txtCaption.setRichCaption(Utils.getTextFromHtml(image.getCaption()));
        imageCredit.setText("Photo: " + image.getCredit());
    }

    /**
     * Both image views get the listener, so it works whichever one setData left visible.
     */
    public void setImageClickListener(View.OnClickListener onClickListener) {
        ivPortrait.setOnClickListener(onClickListener);
        ivLandscape.setOnClickListener(onClickListener);
    }

    public void hideCaption() {
        captionLayout.setVisibility(GONE);
    }

    public void displayImageCredit() {
        imageCredit.setVisibility(VISIBLE);
    }

}
