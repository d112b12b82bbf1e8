/*
 * Adds width, height, fit and quality query parameters to an image URL. The shorter overloads fill
 * in quality 70 and cropping, then pass everything to the five-argument version.
 */
package com.alravik.android.utils;

import android.net.Uri;

/**
 * Builds image-resizer URLs: the image URL with the wanted width, height, quality and fit added as
 * query parameters, so the image host hands back an image of that size.
 */
public class MinimogrifierUtils {
    /**
     * Used by every overload that takes no quality argument.
     */
    private static final int DEFAULT_QUALITY = 70;

    private MinimogrifierUtils() {}

    public static String produceImageResizerUrl(String imageUrl, int width, int height) {
        return produceImageResizerUrl(imageUrl, width, height, DEFAULT_QUALITY, true);
    }

    public static String produceImageResizerUrl(String imageUrl, int width, int height, int quality) {
        return produceImageResizerUrl(imageUrl, width, height, quality, true);
    }

    public static String produceImageResizerUrl(String imageUrl, int width, int height, boolean crop) {
        return produceImageResizerUrl(imageUrl, width, height, DEFAULT_QUALITY, crop);
    }

    /**
     * A null or empty URL, or a size that is not positive, gives the URL back unchanged.
     */
    public static String produceImageResizerUrl(String imageUrl, int width, int height, int quality, boolean crop) {
        // Zero or negative sizes leave the URL as it is, rather than asking the image host for an
        // empty image.
        if (imageUrl == null || imageUrl.isEmpty() || width <= 0 || height <= 0) {
            return imageUrl;
        }
        return Uri.parse(imageUrl).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .appendQueryParameter("fit", crop ? "crop" : "bounds")
                .appendQueryParameter("quality", String.valueOf(quality))
                .build().toString();
    }
}
