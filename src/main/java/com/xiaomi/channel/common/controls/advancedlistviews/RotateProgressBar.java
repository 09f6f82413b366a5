package com.xiaomi.channel.common.controls.advancedlistviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The pull-down header's progress wheel: while the header is pulled it turns with the pull
 * distance (setRotate); while refreshing it spins as an indeterminate progress bar.
 */
public class RotateProgressBar extends ProgressBar {

    private float mRotate = 0;

    public RotateProgressBar(Context context) {
        super(context);
    }

    public RotateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns the wheel by the pulled distance, one degree per pixel; ignored while it spins.
     */
    public void setRotate(float distance) {
        mRotate = distance % 360;
        if (!isIndeterminate()) {
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (isIndeterminate()) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.rotate(mRotate, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
