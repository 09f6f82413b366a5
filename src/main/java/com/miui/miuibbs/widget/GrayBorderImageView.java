/*
 * Draws an image inside a gray rounded border: the frame takes the border drawable as its
 * background, and a child ImageView filling the whole frame shows the bitmap passed to
 * setImageBitmap.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.miuibbs.R;

public class GrayBorderImageView extends FrameLayout {
    private ImageView ivImage;

    public GrayBorderImageView(Context context) {
        super(context);
        initView();
    }

    public GrayBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GrayBorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setBackgroundResource(R.drawable.round_gray_border_image_view_bg);

        ivImage = new ImageView(getContext());
        // The child gets the avatar id so lookups by that id find the inner image view.
        ivImage.setId(R.id.avatar);
        // The inner image is left out of accessibility traversal.
        ivImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        FrameLayout.LayoutParams tLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(ivImage, tLayoutParams);
    }

    public void setImageBitmap(Bitmap bitmap) {
        ivImage.setImageBitmap(bitmap);
    }
}
