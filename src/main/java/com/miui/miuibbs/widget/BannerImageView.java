package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.miuibbs.R;

/**
 * One slide of the banner: the image, an "ad" hint over it, and a coloured placeholder behind it.
 * Callers reach the image and the hint through the public fields or the getters.
 */
public class BannerImageView extends FrameLayout {
    public ImageView imageView;
    public TextView tvAdHint;
    private View mPlaceHolder;

    public BannerImageView(Context context) {
        super(context);
        init();
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.banner_image_view, this);
        imageView = (ImageView) findViewById(R.id.image_view);
        tvAdHint = (TextView) findViewById(R.id.text_hint);
        mPlaceHolder = findViewById(R.id.img_bkg);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getAdHint() {
        return tvAdHint;
    }

    public void setPlaceHolderVisible(boolean visible) {
        mPlaceHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlaceHolderBackground(int color) {
        mPlaceHolder.setBackgroundColor(color);
    }
}
