/*
 * Draws a circular avatar inside a progress ring in place of the normal ImageView content. The
 * current image, or a default avatar drawable when there is none, is cropped to a centered square,
 * clipped to a circle, scaled down and placed in the middle of a larger square. That square also
 * holds a full ring and a marker bitmap at its bottom, and it is cached. Each draw copies the
 * cached background onto a second reused bitmap and strokes an arc over the ring for mProgress out
 * of mMaxProgress. Changing the image or the stroke width, or setting progress to zero, drops both
 * caches so the next draw rebuilds them.
 */
package com.miui.miuibbs.business.myspace.vip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.PxUtil;
import com.miui.miuibbs.util.StringUtils;

public class VipLevelAvatarImageView extends ImageView {

    /**
     * Canvas over the cached background bitmap, replaced each time the background is rebuilt.
     */
    private Canvas mCanvas;
    private Paint mPaint;
    /**
     * Half the marker bitmap's height. It is the inset of the ring and the progress arc, so both
     * pass through the marker's vertical center at the bottom.
     */
    private int mHalfPointHeight;
    /**
     * Side of the whole square output in pixels, set from a fixed dp size on every draw.
     */
    private int mWidth;
    /**
     * Side of the circular avatar in pixels, smaller than mWidth so the ring fits around it.
     */
    private int mAvatarWidth;
    private Paint mProgressPaint;
    /**
     * Stroke width in pixels for both the ring and the progress arc.
     */
    private float mRoundProgressWidth = 3f;
    private int mRoundProgressColor;
    private int mRoundBackgroundColor;
    private int mProgress;
    private int mMaxProgress;
    /**
     * Avatar, ring and marker, built once and reused until clearCache.
     */
    private Bitmap mProgressBackgroundBitmap;
    /**
     * Reused output bitmap that gets the background plus the current arc on each draw;
     * mProgressCanvas draws into it.
     */
    private Bitmap mProgressBitmap;
    private Canvas mProgressCanvas;

    public VipLevelAvatarImageView(Context context) {
        super(context);
        init();
    }

    public VipLevelAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VipLevelAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VipLevelAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * One fill paint for the circle mask and bitmap drawing, and one stroke paint shared by the
     * ring and the arc, whose color is switched before each use.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setStrokeWidth(mRoundProgressWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);// 抗锯齿
    }

    /**
     * Does nothing for an empty URL. The loaded image arrives through the overridden setters,
     * which drop the cache.
     */
    public void loadBitmap(Activity activity, String url) {
        if (StringUtils.notEmpty(url)) {
            // The request is sized to the view's current size once laid out; before layout the
            // size is taken from the view when it is measured.
            if (getWidth() > 0 && getHeight() > 0) {
                Glide.with(activity).load(url).asBitmap().override(getWidth(), getHeight()).into(this);
            } else {
                Glide.with(activity).load(url).asBitmap().into(this);
            }
        }
    }

    /**
     * The ring is baked into the cached background at the old width, so the cache is dropped to
     * redraw it.
     */
    public void setProgressBarWidth(int width) {
        this.mRoundProgressWidth = width;
        mProgressPaint.setStrokeWidth(mRoundProgressWidth);
        clearCache();
        invalidate();
    }

    /**
     * Non-zero values keep the cached background and only change the arc on the next draw; the
     * value is not clamped to the max.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (mProgress == 0) {
            // 不启动动画，清除缓存的头像bitmap
            clearCache();
        }
        invalidate();
    }

    /**
     * Takes effect on the next draw, since no invalidate is requested; it is the divisor of the
     * arc sweep.
     */
    public void setMaxProgress(int max) {
        mMaxProgress = max;
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    /**
     * Drops the cache before the new image is set, so the next draw builds the avatar from it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        clearCache();
        super.setImageBitmap(bm);
    }

    /**
     * Same as setImageBitmap, for drawables.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        clearCache();
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both sizes are fixed dp values, not the view's bounds. They must be set before
        // getAvatarBitmap because building the cache reads them.
        mWidth = PxUtil.dp2px(getContext().getApplicationContext(), 84.3f);
        mAvatarWidth = PxUtil.dp2px(getContext().getApplicationContext(), 60.7f);

        Bitmap result = getAvatarBitmap();
        // super.onDraw is not called, so only the composed bitmap appears, anchored at the top
        // left.
        canvas.drawBitmap(result, 0, 0, null);
    }

    /**
     * Recycles both cached bitmaps. mProgressCanvas is nulled with its bitmap, so drawProgressBar
     * creates a fresh pair.
     */
    private synchronized void clearCache() {
        if (mProgressBackgroundBitmap != null) {
            mProgressBackgroundBitmap.recycle();
            mProgressBackgroundBitmap = null;
        }
        if (mProgressBitmap != null) {
            mProgressBitmap.recycle();
            mProgressBitmap = null;
            mProgressCanvas = null;
        }
    }

    /**
     * Builds the cached background on first use, with the default avatar when there is no
     * drawable. The cached bitmap and the arc are then drawn onto a separate bitmap, which is
     * returned.
     */
    private Bitmap getAvatarBitmap() {
        if (mProgressBackgroundBitmap == null) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                // 加载默认图片
                drawable = getResources().getDrawable(R.drawable.my_space_default_avatar);
            }
            // drawableToBitmap makes a new bitmap, so the recycle inside generateScaledRoundBitmap
            // never touches the drawable's own bitmap.
            Bitmap bm = drawableToBitmap(drawable);
            Bitmap scaledRoundBitmap = generateScaledRoundBitmap(bm, mAvatarWidth);
            mProgressBackgroundBitmap = drawProgressBg(scaledRoundBitmap);
        }

        return drawProgressBar();
    }

    /**
     * Center-crops bm to a square, masks it to a circle and scales it to the given side. For a
     * 200x300 bitmap, tMin is 200 and tStartTop is 50, so rows 50 to 249 are kept. Both bm and the
     * intermediate square are recycled, so callers must not use bm afterwards.
     */
    private Bitmap generateScaledRoundBitmap(Bitmap bm, int scaledRoundBitmapWidth) {
        int tBitmapWidth = bm.getWidth(), tBitmapHeight = bm.getHeight();
        int tStartLeft = 0, tStartTop = 0;
        int tMin;

        if (tBitmapHeight > tBitmapWidth) {
            tStartTop = (tBitmapHeight - tBitmapWidth) >> 1;
            tMin = tBitmapWidth;
        } else {
            tStartLeft = (tBitmapWidth - tBitmapHeight) >> 1;
            tMin = tBitmapHeight;
        }

        Bitmap roundBitmap = Bitmap.createBitmap(tMin, tMin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        int tHalf = tMin >> 1;
        canvas.drawCircle(tHalf, tHalf, tHalf, mPaint);

        // SRC_IN keeps the avatar's pixels only where the circle just drawn is opaque.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, -tStartLeft, -tStartTop, mPaint);
        // mPaint is shared with later plain bitmap draws, so the mode must be reset here.
        mPaint.setXfermode(null);

        Bitmap scaledRoundBitmap = Bitmap.createScaledBitmap(roundBitmap, scaledRoundBitmapWidth, scaledRoundBitmapWidth, true);
        // 释放外部bitmap
        roundBitmap.recycle();
        bm.recycle();
        return scaledRoundBitmap;
    }

    /**
     * Consumes the given avatar bitmap, which is recycled at the end.
     */
    private Bitmap drawProgressBg(Bitmap bitmap) {
        // mCanvas draws the avatar, ring and marker onto this bitmap.
        mProgressBackgroundBitmap = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mProgressBackgroundBitmap);
        int half = mWidth >> 1;
        Bitmap pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vip_detail_avatar_point);
        int halfPointHeight = pointBitmap.getHeight() >> 1;
        int halfPointWidth = pointBitmap.getWidth() >> 1;
        mHalfPointHeight = halfPointHeight;
        // Offset that centers the avatar; with mWidth 250 and mAvatarWidth 180 it starts at 35.
        int startXY = (mWidth - mAvatarWidth) >> 1;

        mCanvas.drawBitmap(bitmap, startXY, startXY, mPaint);

        mProgressPaint.setColor(getContext().getResources().getColor(R.color.vip_detail_avatar_circle_line_bg_color));
        // A full 360-degree ring, inset by half the marker height, in the background color.
        mCanvas.drawArc(new RectF(halfPointHeight, halfPointHeight, mWidth - halfPointHeight, mWidth - halfPointHeight), 0, 360, false, mProgressPaint);
        // The marker is centered horizontally with its bottom edge on the bitmap's bottom, so it
        // sits on the ring's lowest point.
        mCanvas.drawBitmap(pointBitmap, half - halfPointWidth, mWidth - (halfPointHeight << 1), mPaint);
        pointBitmap.recycle();
        bitmap.recycle();

        return mProgressBackgroundBitmap;
    }

    private Bitmap drawProgressBar() {
        if (mProgressBitmap == null) {
            mProgressBitmap = Bitmap.createBitmap(mWidth, mWidth, Bitmap.Config.ARGB_8888);
            mProgressCanvas = new Canvas(mProgressBitmap);
        }
        // The reused bitmap still holds the last arc, so it is wiped before the background is
        // copied in.
        mProgressCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mProgressCanvas.drawBitmap(mProgressBackgroundBitmap, 0, 0, null);
        mProgressPaint.setColor(getContext().getResources().getColor(R.color.white));
        // Starts at 90 degrees, the bottom where the marker is, and sweeps clockwise in float;
        // progress 3 of max 4 gives 270 degrees.
        mProgressCanvas.drawArc(new RectF(mHalfPointHeight, mHalfPointHeight, mWidth - mHalfPointHeight, mWidth - mHalfPointHeight), 90, 360f * mProgress / mMaxProgress, false, mProgressPaint);

        return mProgressBitmap;
    }

    /**
     * Renders the drawable at its intrinsic size, so the drawable needs a positive intrinsic width
     * and height.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
