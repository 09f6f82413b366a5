/*
 * UrlImageView that sets CENTER_CROP when it is constructed. The picture is scaled until it covers
 * both sides of the view, and the overflow is cut off evenly.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * UrlImageView that fills its bounds, cropping the picture's overflow.
 */
public class UrlImageViewCrop extends UrlImageView {

    public UrlImageViewCrop(Context context) {
        // Both shorter constructors chain to the three-argument one, so every path sets the crop.
        this(context, null);
    }

    public UrlImageViewCrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlImageViewCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
