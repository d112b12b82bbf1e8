package com.alravik.android.content.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.contenttypesnews.R;

/**
 * Flexible ImageView derived from the GlideImageView that allows an image to load via Glide and scale proportionally to
 * the space allowed in its parent view or the aspect ratio of the image.
 */
public class FlexGlideImageView extends GlideImageView {
    private boolean scaleImage;
    private int widthRatio;
    private int heightRatio;
    private Image image;
    private boolean acceptableCrop;
    private String layoutDefaultFormat = "4_3";

    private float degradation;

    // indicates if the image has been loaded or not if enabled for scaling.
    private boolean isImageLoaded = false;

    public FlexGlideImageView(Context context) {
        super(context);
    }

    public FlexGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexGlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void getAttributes(AttributeSet attrs) {
        super.getAttributes(attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FlexGlideImageView);

        scaleImage = a.getBoolean(R.styleable.FlexGlideImageView_scaleImage, true);
        widthRatio = a.getInt(R.styleable.FlexGlideImageView_widthRatio, 0);
        heightRatio = a.getInt(R.styleable.FlexGlideImageView_heightRatio, 0);
        degradation = a.getFloat(R.styleable.FlexGlideImageView_degradation, 0.7f);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;

        // A fixed aspect ratio only takes effect when both ratio attributes are set; the height is
        // then forced from the width minus padding. Example: width 300 with a ratio of 4:3 gives
        // 225.
        if (widthRatio != 0 && heightRatio != 0) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            widthSize -= getPaddingLeft();
            widthSize -= getPaddingRight();

            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(widthSize * heightRatio / widthRatio, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // Scaled loads need a measured size, so a deferred image is loaded on the first layout,
        // and only once until clear.
        if (image != null && scaleImage && !isImageLoaded) {
            isImageLoaded = true;
            setImage(image, acceptableCrop, layoutDefaultFormat);
        }

        super.onLayout(isChanged, left, top, right, bottom);
    }

    /**
     * Set the height ratio for the width/height to use in the aspect ratio for selecting the crop to use when no
     * explicit width is set.
     *
     * @param heightRatio the height ratio
     */
    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    /**
     * Set the width ratio for the width/height to use in the aspect ratio for selecting the crop to use when no
     * explicit width is set.
     *
     * @param widthRatio the width ratio
     */
    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    /**
     * Set the image as the crop that best fits the view without using the best crop of the image.
     * 
     * @param image
     *            the image of the Article, containing the crops
     */
    public void setImage(Image image) {
        this.setImage(image, false);
    }

    /**
     * Set the image as the crop that best fits the view.  This will ensure the the image fits at least one dimension
     * without crop failures if possible.
     *
     * @param image           the image of the Article, containing the crops
     * @param isAcceptableCrop indicates if the best crop can be used for this image.
     */
    public void setImage(Image image, boolean isAcceptableCrop) {
        this.image = image;
        this.acceptableCrop = isAcceptableCrop;
        this.layoutDefaultFormat = "4_3";

        String imageUrl = getBestCrop(image, isAcceptableCrop);
        if (scaleImage) {
            // Only when scaling is on; the crop's own size is used only when the bestCrop exists
            // and was allowed.
            scaleImageUrl(imageUrl, isAcceptableCrop && (image.getCrop("bestCrop") != null));
        } else {
            isImageLoaded = true;
            super.setImageUrl(imageUrl);
        }
    }

    /**
     * Set the image as the crop that best fits the view.  This will ensure the the image fits at least one dimension
     * without crop failures if possible.
     *
     * @param image           the image of the Article, containing the crops
     * @param isAcceptableCrop indicates if the best crop can be used for this image.
     * @param defaultFormat the default image format id String to use if no width or height is set and the best crop is
     *                      not desired using values of: 1_1,4_3,16_9.
     */
    public void setImage(Image image, boolean isAcceptableCrop, String defaultFormat) {
        this.image = image;
        this.acceptableCrop = isAcceptableCrop;
        this.layoutDefaultFormat = defaultFormat;

        String imageUrl = getBestCrop(image, isAcceptableCrop, defaultFormat);
        if (scaleImage) {
            scaleImageUrl(imageUrl, isAcceptableCrop && (image.getCrop("bestCrop") != null));
        } else {
            isImageLoaded = true;
            super.setImageUrl(imageUrl);
        }
    }

    /**
     * Scale the bitmap URI for this image to fit within the current view size.
     *
     * @param imageUrl the image URL
     * @param isAcceptableCrop indicates if we can accept the image size for this specific endpoint without regard to
     *                    dimensions.
     */
    private void scaleImageUrl(String imageUrl, boolean isAcceptableCrop) {
        // Before layout the size is zero, so nothing loads here; onLayout retries with the stored
        // image.
        if (getWidth() != 0 && getHeight() != 0) {
            // Example: a degradation of 0.7 gives a resizer quality of 70.
            int imageQuality = (int) (100.0f * degradation);
            if (isAcceptableCrop && image.hasSize()) {
                super.setImageUrl(imageUrl, image.getWidth() - getPaddingLeft() - getPaddingRight(), image.getHeight() - getPaddingTop() - getPaddingBottom(), imageQuality);
            } else {
                super.setImageUrl(imageUrl, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom(), imageQuality);
            }
        }
    }

    /**
     * Set the degradation value to use for the loaded image as a value from 0 to 1.0.  If no degradation is desired,
     * then just pass 1.0.
     *
     * @param degradation the degradation value.
     */
    public void setDegradation(float degradation) {
        this.degradation = degradation;
    }

    /**
     * Clear the view so that it's ready for the next set of images/data by clearing views and clearing the image the
     * current image so that we don't update it incorrectly.
     */
    @Override
    public void clear() {
        Glide.with(getContext()).clear(this);
        this.image = null;
        // Resetting this flag lets the next setImage load again on layout.
        this.isImageLoaded = false;
    }

    /**
     * Get the best crop for the image we're using.
     *
     * @param image the image to find the best crop for.
     * @return the best matching crop as a URL.
     */
    private String getBestCrop(Image image, boolean checkBestCrop) {
        return getBestCrop(image, checkBestCrop, "4_3");
    }

    /**
     * Get the best crop for the image we're using.
     *
     * @param image the image to find the best crop for.
     * @param checkBestCrop indicates if we can try the best crop.
     * @param defaultFormat the default format to use as the complex check size if we have no width or height set and we
     *                      are not checking for the best crop.
     * @return the best matching crop as a URL.
     */
    private String getBestCrop(Image image, boolean checkBestCrop, String defaultFormat) {
        float currentRatio = 0.0f;

        // When the view is not measured yet, the configured ratio stands in for the view's shape,
        // if both parts are set.
        if (getWidth() == 0 || getHeight() == 0) {
            // it is difficult to determine which size we want at this point
            if (widthRatio > 0 && heightRatio > 0) {
                currentRatio = (float) widthRatio / (float) heightRatio;
            }
        } else {
            currentRatio = (float) getWidth() / (float) getHeight();
        }

        if (checkBestCrop && image.getCrop("bestCrop") != null) {
            return image.getCrop("bestCrop");
        } else if (currentRatio != 0.0f) {
            // Each threshold lies midway between neighbouring ratios: 1.5556 between 16:9 and 4:3,
            // 1.1111 between 4:3 and 1:1, 0.8889 between 1:1 and 3:4, 0.6429 between 3:4 and 9:16.
            // Missing crops fall through to the next smaller one.
            if (currentRatio >= 1.5555556f && image.getCrop("16_9") != null) {
                return image.getCrop("16_9");
            } else if (currentRatio >= 1.1111112f && image.getCrop("4_3") != null) {
                return image.getCrop("4_3");
            } else if (currentRatio >= 0.8888889f && image.getCrop("1_1") != null) {
                return image.getCrop("1_1");
            } else if (currentRatio >= 0.64285713f && image.getCrop("3_4") != null) {
                return image.getCrop("3_4");
            } else if (image.getCrop("9_16") != null) {
                return image.getCrop("9_16");
            } else {
                // May return null if the image has no 4_3 crop.
                return image.getCrop("4_3");
            }
        } else {
            // fall back to the given default format
            return image.getCrop(defaultFormat);
        }
    }
}
