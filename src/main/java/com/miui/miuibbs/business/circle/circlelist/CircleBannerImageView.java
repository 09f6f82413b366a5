/*
 * Compound banner view: an image with a close button, inflated into this FrameLayout by each
 * constructor. A click on close is forwarded to the registered Callback and ignored until
 * setCallback supplies one. The image gets no listener here, so callers load into ivBannerView and
 * handle it themselves.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.miuibbs.R;

public class CircleBannerImageView extends FrameLayout {
    public ImageView ivBannerView;
    public ImageView ivClose;

    private Callback mCallback;

    public interface Callback {
        void onClickCloseBanner();
    }

    public CircleBannerImageView(Context context) {
        super(context);
        init();
    }

    public CircleBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleBannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void init() {
        inflate(getContext(), R.layout.circle_banner_item, this);
        ivBannerView = (ImageView) findViewById(R.id.ivBanner);
        ivClose = (ImageView) findViewById(R.id.ivCloseBanner);
        // The listener reads mCallback at click time, so setCallback may be called before or after
        // inflation.
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onClickCloseBanner();
                }
            }
        });
    }
}
