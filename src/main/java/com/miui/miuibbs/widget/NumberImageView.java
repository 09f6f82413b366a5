/*
 * Draws a string right-aligned at the top right corner, inside the padding, on top of the image.
 * setNum stores the text and invalidates, so onDraw paints it again on the next pass. The paint is
 * built once in the constructor and reused for every draw.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws a short number, such as a reply count, at its top right corner.
 */
public class NumberImageView extends ImageView {
    /**
     * Size in scale-independent pixels; the constructor multiplies it by scaledDensity, so at a
     * scaledDensity of 3 the text is 30 px tall.
     */
    private static final float TEXT_SIZE_SP = 10f;

    private String mNum;
    private Paint mPaint;

    public NumberImageView(Context context) {
        this(context, null);
    }

    public NumberImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * An empty number draws nothing.
     */
    public void setNum(String num) {
        mNum = num;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mNum)) {
            // With RIGHT alignment x is where the text ends, so it ends at the right padding edge.
            // ascent() is negative, so subtracting it moves the baseline down by the text's height
            // above the baseline, which puts the top of the glyphs at the top padding instead of
            // above the view.
            canvas.drawText(mNum, getWidth() - getPaddingRight(), getPaddingTop() - mPaint.ascent(), mPaint);
        }
    }
}
