/*
 * A value preference that shows a user's avatar in its right-hand image view. loadAvatar stores
 * the uid and loads at once if the view is already bound; otherwise onBindView loads it when the
 * row is bound, and each rebind loads it again with immediate false. cancelLoadAvatar does nothing
 * before the first bind.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.UiUtil;

import miui.widget.ValuePreference;

public class ImageValuePreference extends ValuePreference {
    private ImageView mImageView;
    private String mUid;

    public ImageValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ImageValuePreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageValuePreferenceStyle);
    }

    public ImageValuePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mImageView = (ImageView) view.findViewById(R.id.Image_right);
        if (mUid != null) {
            loadAvatar(mUid, false);
        }
    }

    public void loadAvatar(String uid, boolean immediate) {
        mUid = uid;
        if (mImageView != null) {
            UiUtil.loadUserAvater(mImageView, uid, immediate);
        }
    }

    public void cancelLoadAvatar() {
        if (mImageView != null) {
            UiUtil.cancelImageLoad(mImageView);
        }
    }
}
