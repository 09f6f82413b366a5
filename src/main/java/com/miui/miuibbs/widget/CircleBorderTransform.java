/*
 * Crops with CircleTransform.circleCrop, then draws a light grey ring straight onto the cropped
 * bitmap. The border width is fixed at construction from screen density and is part of getId, so
 * Glide caches one result for each width.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Circle crop with a thin light border around it, as used for mission icons.
 */
public class CircleBorderTransform extends BitmapTransformation {
    private static final float BORDER_DP = 1.5f;

    private final float mBorderWidth;

    public CircleBorderTransform(Context context) {
        super(context);
        // Converts dp to pixels: at density 3.0 the border is 4.5 px.
        mBorderWidth = context.getResources().getDisplayMetrics().density * BORDER_DP;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // circleCrop returns null only for a null source, and then there is nothing to draw on.
        Bitmap result = CircleTransform.circleCrop(pool, toTransform);
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(mBorderWidth);
        float r = result.getWidth() / 2f;
        // A stroke is centred on its path, so the radius is reduced by half the width to keep the
        // ring inside the bitmap: a 100 px bitmap with a 4.5 px border gives radius 47.75.
        canvas.drawCircle(r, r, r - mBorderWidth / 2, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses the id as a cache key, so a different border width must give a different id.
        return getClass().getName() + mBorderWidth;
    }
}
