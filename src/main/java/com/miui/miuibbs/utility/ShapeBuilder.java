/*
 * Loads a shape drawable and applies colours to it through chained setters, then hands back the
 * drawable from create(). The drawable is mutated first, so the new colours stay off the state
 * shared by other drawables loaded from the same resource. create() returns the same instance, so
 * setter calls made afterwards still change it.
 */
package com.miui.miuibbs.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Copies a shape drawable and recolours it: new ShapeBuilder(c, R.drawable.x)
 * .setSolidColor(color).create(). Colours are colour resource ids.
 */
public class ShapeBuilder {
    private Context mContext;
    private GradientDrawable mDrawable;

    public ShapeBuilder(Context context, int drawableRes) {
        mContext = context;
        // The cast throws ClassCastException unless the resource inflates to a GradientDrawable.
        mDrawable = (GradientDrawable) ContextCompat.getDrawable(context, drawableRes).mutate();
    }

    public ShapeBuilder setSolidColor(int colorRes) {
        mDrawable.setColor(ContextCompat.getColor(mContext, colorRes));
        return this;
    }

    /**
     * Width goes straight to setStroke, so it is in pixels.
     */
    public ShapeBuilder setStrokeColor(int width, int colorRes) {
        mDrawable.setStroke(width, ContextCompat.getColor(mContext, colorRes));
        return this;
    }

    public Drawable create() {
        return mDrawable;
    }
}
