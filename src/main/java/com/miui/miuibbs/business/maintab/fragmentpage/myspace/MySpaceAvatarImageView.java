/*
 * Draws a round avatar with an optional gender badge in its lower right corner. loadBitmap has
 * Glide fetch an image into the view, and each onDraw turns the current drawable, or a default
 * avatar, into a bitmap. It crops that bitmap's centered square into a circle scaled to the view
 * width. When the sex is not UNKNOWN, it then erases a ring and draws a round gender icon there.
 * The setters store badge options and call invalidate so the next draw uses them, and one shared
 * Paint has its transfer mode set and cleared around each compositing draw.
 */
package com.miui.miuibbs.business.maintab.fragmentpage.myspace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miui.miuibbs.R;
import com.miui.miuibbs.util.StringUtils;

public class MySpaceAvatarImageView extends ImageView {

    public static final int UNKNOWN = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    private static final int SEX_ICON_DEFAULT_WIDTH = 5;

    private Paint mPaint;
    /**
     * Badge diameter in pixels; zero or less makes addSexIcon derive the radius from the view
     * width instead.
     */
    private int mSexIconWidth = 0;
    private int mSex = UNKNOWN;
    /**
     * Extra radius erased around the badge, producing a transparent ring between badge and avatar.
     */
    private int mSexIconPadding = 0;

    public MySpaceAvatarImageView(Context context) {
        super(context);
        init();
    }

    public MySpaceAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MySpaceAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MySpaceAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public void loadBitmap(Activity activity, String url) {
        // An empty url does nothing; otherwise the image is decoded at the view size, or the
        // dimenPx182 fallback before layout, and set on this view.
        if (StringUtils.notEmpty(url)) {
            Glide.with(activity)
                    .load(url)
                    .asBitmap()
                    .override(getWidthSafely(), getHeightSafely())
                    .into(this);
        }
    }

    // sex icon width
    public void setSexIconWidth(int width) {
        mSexIconWidth = width;
        invalidate();
    }

    // sex
    public void setSex(int sex) {
        mSex = sex;
        invalidate();
    }

    // sex icon padding
    public void setSexIconPadding(int padding) {
        mSexIconPadding = padding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the drawable appears only through this rebuilt bitmap,
        // drawn at the top-left corner on every draw.
        Bitmap result = getAvatarBitmap();
        canvas.drawBitmap(result, 0, 0, null);
    }

    private Bitmap getAvatarBitmap() {
        Drawable drawable = getDrawable();
        // Before any image is loaded, the default avatar resource is shown.
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.default_avatar);
        }
        Bitmap bm = drawableToBitmap(drawable);
        Bitmap scaledRoundBitmap = generateScaledRoundBitmap(bm, getWidthSafely());
        return addSexIcon(scaledRoundBitmap);
    }

    // crop the center square into a circle and scale it
    private Bitmap generateScaledRoundBitmap(Bitmap bm, int scaledRoundBitmapWidth) {
        int tBitmapWidth = bm.getWidth();
        int tBitmapHeight = bm.getHeight();
        int tStartLeft = 0;
        int tStartTop = 0;
        int tMin;
        // For a 200x300 bitmap, height exceeds width, so tStartTop is 50 and tMin is 200; drawing
        // the bitmap shifted up by 50 keeps its middle 200x200 square.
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
        // The circle is drawn first as a mask, and SRC_IN then keeps bitmap pixels only where that
        // circle is opaque.
        canvas.drawCircle(tHalf, tHalf, tHalf, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, -tStartLeft, -tStartTop, mPaint);
        // mPaint is shared, so the mode must be cleared or later draws would inherit it.
        mPaint.setXfermode(null);

        Bitmap scaledRoundBitmap = Bitmap.createScaledBitmap(roundBitmap, scaledRoundBitmapWidth, scaledRoundBitmapWidth, true);
        // The input bitmap is recycled as well, so callers must not use it afterwards.
        roundBitmap.recycle();
        bm.recycle();
        return scaledRoundBitmap;
    }

    // add sex icon to the bottom right corner
    private Bitmap addSexIcon(Bitmap scaledRoundBitmap) {
        // Any non-zero sex draws a badge, and every value other than MALE gets the girl icon.
        if (mSex != 0) {
            int radius;
            if (mSexIconWidth > 0) {
                radius = mSexIconWidth >> 1;
            } else {
                // With no icon width set and a view 182 pixels wide, the radius is 182 >> 3 = 22,
                // so the badge centre sits at (160, 160).
                radius = getWidthSafely() >> 3;
            }
            int x = getWidthSafely() - radius;
            int y = getHeightSafely() - radius;
            int radiusWithPadding = radius + mSexIconPadding;

            Bitmap result = Bitmap.createBitmap(scaledRoundBitmap.getWidth(), scaledRoundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(scaledRoundBitmap, 0, 0, mPaint);

            // padding erase
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // DST_OUT clears the avatar inside a circle mSexIconPadding wider than the badge.
            canvas.drawCircle(x, y, radiusWithPadding, mPaint);
            mPaint.setXfermode(null);

            int i = (mSex == MALE ? R.drawable.my_space_boy : R.drawable.my_space_girl);
            Bitmap sexBitmap = BitmapFactory.decodeResource(getResources(), i);

            // Passing the icon through the same crop and scale makes it round, sized to the badge
            // diameter, and recycles the decoded sexBitmap.
            Bitmap scaledSexBitmap = generateScaledRoundBitmap(sexBitmap, radius << 1);

            canvas.drawBitmap(scaledSexBitmap, x - radius, y - radius, mPaint);
            // The input avatar is recycled because result now holds its pixels.
            scaledRoundBitmap.recycle();
            scaledSexBitmap.recycle();
            return result;
        }
        return scaledRoundBitmap;
    }

    // drawable to bitmap
    private Bitmap drawableToBitmap(Drawable drawable) {
        // createBitmap rejects zero or negative sizes, which drawables without an intrinsic size
        // report.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public int getWidthSafely() {
        int tWidth = getWidth();
        // Before layout the width is zero, so the dimenPx182 dimension stands in.
        if (tWidth <= 0) {
            tWidth = (int) getContext().getResources().getDimension(R.dimen.dimenPx182);
        }
        return tWidth;
    }

    public int getHeightSafely() {
        // Reads the view width, so the height always equals the width and the avatar is drawn
        // square.
        int tHeight = getWidth();
        if (tHeight <= 0) {
            tHeight = (int) getContext().getResources().getDimension(R.dimen.dimenPx182);
        }
        return tHeight;
    }
}
