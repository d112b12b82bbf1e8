/*
 * Renders one article card. It inflates a layout, R.layout.front_article unless another id is
 * given, and caches its child views once. Every setData overload forwards to the five-argument
 * form. That form colours the text by viewed state and fills the headline, tablet chatter, time
 * and top info. It then shows either an image or a numbered position circle, and sets the save,
 * share and content-type icons and the gradient. The chatter, content-type view and gradient are
 * null-checked, so layouts without them still work. setUseTopicHat takes effect only on the next
 * setData.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.ui.view.natives.FrontArticleTopInfoView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.Utils;

public class FrontArticle extends FrameLayout {
    private FrontArticleHeadlineTextView mainText;
    private FrontArticleTopInfoView topInfo;
    private TextView chatter;
    protected TextView timeBottom;
    private IconButton contentTypeImageView;
    private FlexGlideImageView imageView;
    private View gradient;
    private TextView sectionModulePositionTextView;
    private ImageView sectionModuleImageView;
    /**
     * The constructor taking a layout id replaces this default before init runs, because init
     * inflates whatever id is stored here.
     */
    private int layoutResId = R.layout.front_article;
    /**
     * Read by setData when filling topInfo; set it through setUseTopicHat before calling setData.
     */
    private boolean useTopicHat;

    protected SavedArticleIcon save;
    protected ImageView share;

    public FrontArticle(final Context context) {
        super(context);
        init();
    }

    public FrontArticle(final Context context, int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
        init();
    }

    public FrontArticle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontArticle(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), layoutResId, this);
        useTopicHat = false;
        mainText = (FrontArticleHeadlineTextView) findViewById(R.id.main_text);
        topInfo = (FrontArticleTopInfoView) findViewById(R.id.top_info);
        chatter = (TextView) findViewById(R.id.chatter);
        timeBottom = (TextView) findViewById(R.id.time2);
        imageView = (FlexGlideImageView) findViewById(R.id.image);
        gradient = findViewById(R.id.gradient);
        sectionModulePositionTextView = findViewById(R.id.section_module_position_view);
        sectionModuleImageView = findViewById(R.id.section_module_image);
        save = (SavedArticleIcon) findViewById(R.id.icon_1);
        share = (ImageView) findViewById(R.id.icon_2);
        contentTypeImageView = findViewById(R.id.content_type_image);
    }

    public void setData(final FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener, boolean viewedState) {
        setData(data, iconStatusUpdateRegistrationListener, viewedState, null, false);
    }

    public void setData(final FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener, boolean viewedState, boolean suppressChatter) {
        setData(data, iconStatusUpdateRegistrationListener, viewedState, null, suppressChatter);
    }

    public void setData(final FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener, boolean viewedState, String multicontentImageKey) {
        setData(data, iconStatusUpdateRegistrationListener, viewedState, multicontentImageKey, false);
    }

    /**
     * Both branches set every colour and the position circle drawable, so a reused view never
     * keeps the previous article's viewed styling. Grey is used only when viewedState is true and
     * RealmDb.identifyViewedContentEnabled is on.
     */
    public void setData(final FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener, boolean viewedState, String multicontentImageKey, boolean suppressChatter) {
        if (viewedState && RealmDb.identifyViewedContentEnabled) {
            mainText.setTextColor(ContextCompat.getColor(getContext(), R.color.viewed_content_grey));
            if (chatter != null) {
                chatter.setTextColor(ContextCompat.getColor(getContext(), R.color.viewed_content_grey));
            }
            sectionModuleImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.article_position_circle_viewed));
        }
        else {
            mainText.setTextColor(ContextCompat.getColor(getContext(), R.color.standard_prominent_text_color));
            if (chatter != null) {
                chatter.setTextColor(ContextCompat.getColor(getContext(), R.color.front_article_chatter_text_color));
            }
            sectionModuleImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.article_position_circle));
        }
        mainText.setPromoContent(data.isPromoContent);
        mainText.setText(data.title);
        boolean tablet = getContext().getResources().getBoolean(R.bool.isTablet);
        // Chatter shows only on tablets and only when not suppressed; on phones it is always
        // hidden.
        if (tablet && !suppressChatter) {
            if (null != chatter) {
                chatter.setVisibility(VISIBLE);
                chatter.setText(data.getLongDescription());
            }
        } else {
            if (null != chatter) {
                chatter.setVisibility(GONE);
            }
        }
        if (data.time != null) {
            timeBottom.setVisibility(VISIBLE);
            timeBottom.setText(data.time);
            // Talkback reads a spoken form of the time built by Utils.getTalkbackTime rather than
            // the raw text.
            timeBottom.setContentDescription(Utils.getTalkbackTime(data.time));
        } else {
            timeBottom.setVisibility(GONE);
        }

        topInfo.setData(data, useTopicHat, true);

        // A positive sectionModulePosition replaces the image with a numbered circle, so a value
        // of 3 shows "3". Zero or less shows the image: an Image with a key first, then an Image
        // alone, then the plain imageUrl.
        if (data.sectionModulePosition > 0) {
            replaceImageWithPosition(data.sectionModulePosition);
        } else {
            imageView.setVisibility(VISIBLE);
            sectionModuleImageView.setVisibility(GONE);
            sectionModulePositionTextView.setVisibility(GONE);
            if (data.image != null) {
                if (multicontentImageKey != null) {
                    setImage(data.image, multicontentImageKey);

                }
                else {
                    setImage(data.image);
                }
            } else {
                setImage(data.imageUrl);
            }
        }

        // -10 marks a missing icon
        if (data.saveIcon == -10) {
            save.setVisibility(GONE);
        }
        else {
            save.setVisibility(VISIBLE);
            // Sets the saved-on and saved-off drawables for this article id and title.
            // Registration lets the listener update the icon when saved state changes elsewhere.
            save.init(data.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, data.title);
            if (iconStatusUpdateRegistrationListener != null) {
                iconStatusUpdateRegistrationListener.registerForSavedArticleUpdates(save);
            }
        }
        share.setImageResource(data.shareIcon);
        if (contentTypeImageView != null) {
            if (data.contentTypeIcon == FrontContentViewModel.NO_ICON) {
                contentTypeImageView.setVisibility(GONE);
            } else {
                contentTypeImageView.setVisibility(VISIBLE);
                contentTypeImageView.setImageResource(data.contentTypeIcon);
            }
        }
        if (null != gradient) {
            // The gradient shows only on a phone layout whose content-type icon is visible. A
            // tablet, a missing content-type view or a NO_ICON content type all hide it.
            gradient.setVisibility((tablet || contentTypeImageView == null || contentTypeImageView.getVisibility() != VISIBLE) ? GONE : VISIBLE);
        }
    }

    public void setUseTopicHat(boolean useTopicHat) {
        this.useTopicHat = useTopicHat;
    }

    public void setContentClickListener(final OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public void setShareClickListener(final OnClickListener onClickListener) {
        share.setOnClickListener(onClickListener);
    }

    public void setSaveClickListener(final OnClickListener onClickListener) {
        save.setOnClickListener(onClickListener);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
    }

    /**
     * A null, empty or whitespace-only url hides the whole image container instead of loading.
     */
    public void setImage(String url) {
        if (url == null || url.trim().equals("")) {
            findViewById(R.id.image_container).setVisibility(GONE);
        } else {
            findViewById(R.id.image_container).setVisibility(VISIBLE);
            imageView.setImageUrl(url);
        }
    }

    /**
     * A null image hides the image container; otherwise the container is shown and the image is
     * handed to the FlexGlideImageView.
     */
    public void setImage(Image image) {
        if (image == null) {
            findViewById(R.id.image_container).setVisibility(GONE);
        } else {
            findViewById(R.id.image_container).setVisibility(VISIBLE);
            imageView.setImage(image);
        }
    }

    /**
     * Same as setImage(Image), but passes the multicontent key through to the image view.
     */
    public void setImage(Image image, String multicontentImageKey) {
        if (image == null) {
            findViewById(R.id.image_container).setVisibility(GONE);
        } else {
            findViewById(R.id.image_container).setVisibility(VISIBLE);
            imageView.setImage(image, false, multicontentImageKey);
        }
    }

    /**
     * setData shows chatter again on tablets, so call this after setData to keep it hidden.
     */
    public void hideChatter() {
        if (chatter != null) {
            chatter.setVisibility(GONE);
        }
    }


    /**
     * Only the image view is hidden here; the image container's visibility is left as it was.
     */
    public void replaceImageWithPosition(int position) {
        imageView.setVisibility(GONE);
        sectionModuleImageView.setVisibility(VISIBLE);
        sectionModulePositionTextView.setVisibility(VISIBLE);

        sectionModulePositionTextView.setText(String.valueOf(position));
    }

    /**
     * The size comes from getDimensionPixelSize, which is already in pixels, so COMPLEX_UNIT_PX is
     * used to avoid scaling it a second time. The line limit comes from an integer resource.
     */
    public void setIsShortCard() {
        if (mainText != null) {
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.front_article_headline_short_text_size));
            mainText.setMaxLines(getResources().getInteger(R.integer.front_article_headline_short_text_max_lines));
        }
    }
}
