package com.alravik.android.content.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alravik.android.contenttypesnews.R;
import com.alravik.android.utils.MinimogrifierUtils;

public class GlideImageView extends AppCompatImageView
{
    protected Drawable defaultImage;
    protected Drawable errorImage;
    protected boolean fadeIn = true;
    private Context appContext;

    public GlideImageView(Context context)
    {
        super(context);
        // The application context is kept for resource lookups so that drawables do not hold the
        // Activity.
        appContext = context.getApplicationContext();
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        getAttributes(attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        getAttributes(attrs);
    }

    protected void getAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GlideImageView);

        fadeIn = a.getBoolean(R.styleable.GlideImageView_fadeIn, true);

        defaultImage = a.getDrawable(R.styleable.GlideImageView_defaultImage);
        errorImage = a.getDrawable(R.styleable.GlideImageView_errorImage);

        a.recycle();
    }

    /**
     * Set the default image for this GlideImageView to initially show as a loading indicator while the Bitmaps are
     * loading.
     *
     * @param defaultImage the default image.
     */
    public void setDefaultImage(int defaultImage)
    {
        if (defaultImage == 0)
        {
            this.defaultImage = null;
        }
        else
        {
            this.defaultImage = appContext.getResources().getDrawable(defaultImage);
        }
    }

    /**
     * Set the default image for this GlideImageView to initially show as a loading indicator while the Bitmaps are
     * loading.
     *
     * @param defaultImage the default image.
     */
    public void setDefaultImage(Drawable defaultImage)
    {
        this.defaultImage = defaultImage;
    }

    /**
     * Set the error image for this GlideImageView to display when the Bitmap URL causes an error.
     *
     * @param errorImage the error image.
     */
    public void setErrorImage(int errorImage)
    {
        if (errorImage == 0)
        {
            this.errorImage = null;
        }
        else
        {
            this.errorImage = appContext.getResources().getDrawable(errorImage);
        }
    }

    /**
     * Set the error image for this GlideImageView to display when the Bitmap URL causes an error.
     *
     * @param errorImage the error image.
     */
    public void setErrorImage(Drawable errorImage)
    {
        this.errorImage = errorImage;
    }

    /**
     * Set the image URL that we want to load for this ImageView using Glide for image caching/loading.  This will not
     * resize the image automatically so it is up to client to determine and use the image sizing that is necessary.
     *
     * @param imageUrl the URL to load (a URL should be an image sizer URL if possible).
     */
    public void setImageUrl(String imageUrl)
    {
        setImageUrl(imageUrl, null);
    }

    /**
     * Set the image URL that we want to load for this ImageView using Glide for image caching/loading.  This will not
     * resize the image automatically so it is up to client to determine and use the image sizing that is necessary.
     *
     * <p>This will allow for a Multi Transformation to be applied to the image to be shown based on the provided
     * MultiTransformation.</p>
     *
     * @param imageUrl the URL to load (a URL should be an image sizer URL if possible).
     * @param multiTransformation the MultiTransformation to apply.
     */
    public void setImageUrl(String imageUrl, MultiTransformation<Bitmap> multiTransformation)
    {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setImageUrl(imageUrl, multiTransformation));
            return;
        }
        // check if we have an activity
        Activity activity = getActivity();
        // Glide throws if asked to load into a destroyed Activity, so such loads are skipped
        // silently.
        if(activity == null || activity.isDestroyed()) {
            return;
        }

        RequestOptions options = getScaleType(new RequestOptions()
                .placeholder(defaultImage)
                .error(errorImage)
        );

        DrawableTransitionOptions transitionOptions;
        // crossFade animates from the placeholder; dontTransition swaps the image in at once.
        if (fadeIn)
        {
            transitionOptions = new DrawableTransitionOptions().crossFade();
        }
        else
        {
            transitionOptions = new DrawableTransitionOptions().dontTransition();
        }

        if(multiTransformation != null)
        {
            RequestBuilder<Drawable> glideRequest = Glide.with(this)
                    .load(imageUrl)
                    .apply(options)
                    .transform(multiTransformation);

            glideRequest
                    .transition(transitionOptions)
                    .into(this);
        }
        else
        {
            Glide.with(this)
                    .load(imageUrl)
                    .apply(options)
                    .transition(transitionOptions)
                    .into(this);

        }
    }

    /**
     * Select the type of scaling that we'll use based on the current settings of the Imageview.  This is used for the
     * Glide requests and transformations.
     *
     * @param options the current options based on the view.
     * @return the base request options.
     */
    private RequestOptions getScaleType(RequestOptions options)
    {
        // Only FIT_CENTER and CENTER_CROP map to Glide transforms; every other scale type loads
        // untransformed.
        switch (getScaleType())
        {
            case FIT_CENTER:
                return options.fitCenter();
            case CENTER_CROP:
                return options.centerCrop();
            default:
                return options.dontTransform();
        }

    }

    public void setImageUrl(String imageUrl, int width, int height)
    {
        setImageUrl(MinimogrifierUtils.produceImageResizerUrl(imageUrl, width, height));
    }

    public void setImageUrl(String imageUrl, int width, int height, int quality)
    {
        setImageUrl(MinimogrifierUtils.produceImageResizerUrl(imageUrl, width, height,quality));
    }

    /**
     * Enabled crossfading of Bitmaps to GlideImageView.
     *
     * @param enabled <code>true</code> if enabled or <code>false</code> if disabled.
     */
    public void setFadeInEnabled(boolean enabled)
    {
        this.fadeIn = enabled;

    }

    /**
     * Get the Activity associated with this image view.
     *
     * @return the Activity or <code>null</code> if not associated with an Activity.
     */
    private Activity getActivity() {
        Context context = getContext();
        // Walks the wrapper chain, since the view's context may wrap the Activity, for example in
        // a theme wrapper.
        while(context instanceof ContextWrapper){
            if(context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void clear() {
        // check if we have an activity
        Activity activity = getActivity();
        if(activity == null || activity.isDestroyed()) {
            return;
        }

        // Uses the same destroyed-Activity guard as loading, since Glide rejects destroyed
        // Activities.
        Glide.with(getActivity()).clear(this);
    }
}
