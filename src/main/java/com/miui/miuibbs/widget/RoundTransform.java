/*
 * Glide transformation that copies a bitmap into a same-size ARGB_8888 bitmap with rounded
 * corners. transform takes a bitmap from Glide's pool when one is free, creates one otherwise, and
 * fills a round rect with the source through a shader. getId gives Glide the cache key, and that
 * key includes the radius.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a bitmap, as used for ad images.
 */
public class RoundTransform extends BitmapTransformation {
    /**
     * Radius in dp; the constructor turns it into pixels, e.g. 8 px at density 2.
     */
    private static final float RADIUS_DP = 4f;

    private final float mRadius;

    public RoundTransform(Context context) {
        super(context);
        mRadius = context.getResources().getDisplayMetrics().density * RADIUS_DP;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; outWidth and outHeight are not used here.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source's own pixels wherever the rect is filled. The rect matches
        // the bitmap exactly, so CLAMP never stretches edge pixels.
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), mRadius, mRadius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The pixel radius is part of the id, so results made with different densities get
        // different cache keys.
        return getClass().getName() + mRadius;
    }
}
