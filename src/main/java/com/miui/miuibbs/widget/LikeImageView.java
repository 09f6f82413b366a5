/*
 * A compound like button that inflates an icon, an animated hint text and a count text into
 * itself. The liked state is kept as the icon's activated flag, which the overridden setActivated
 * sets instead of this container's own flag. updateLikeStatus reads that flag, flips it and, on a
 * new like, plays the hint animation.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;

public class LikeImageView extends RelativeLayout {

    private ImageView mLikeIcon;
    private TextView mLikeHint;
    private TextView mLikeCount;

    public LikeImageView(Context context) {
        this(context, null);
    }

    public LikeImageView(Context context, AttributeSet attrs) {
        // The framework image-button style is the default style handed to the layout.
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public LikeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.like_image_view, this);
        mLikeIcon = (ImageView) findViewById(R.id.btn_like);
        mLikeHint = (TextView) findViewById(R.id.btn_like_hint);
        mLikeCount = (TextView) findViewById(R.id.tvLikeCount);
    }

    public void initLikeStatus(boolean isLiked) {
        setActivated(isLiked);
    }

    /**
     * Flips the like state after a toggle; a new like plays the +1 animation.
     */
    public void updateLikeStatus() {
        // Reads the icon, not this container, because setActivated only ever updates the icon.
        boolean liked = !mLikeIcon.isActivated();
        setActivated(liked);
        if (liked) {
            showAnim();
        }
    }

    public void setLikeCount(String likeCount) {
        mLikeCount.setText(likeCount);
        // The count stays hidden until a count is first set.
        mLikeCount.setVisibility(View.VISIBLE);
    }

    public void setLikeCountTextColor(int colorId) {
        // Takes a color resource id and resolves it, not a raw color value.
        mLikeCount.setTextColor(getResources().getColor(colorId));
    }

    public void setAnimTextColor(int colorId) {
        mLikeHint.setTextColor(getResources().getColor(colorId));
    }

    public void setLikeIconBackground(int resId) {
        mLikeIcon.setImageResource(resId);
    }

    public void setOnLikeIconClickListener(View.OnClickListener listener) {
        mLikeIcon.setOnClickListener(listener);
    }

    @Override
    public void setActivated(boolean activated) {
        mLikeIcon.setActivated(activated);
    }

    public void showAnim() {
        mLikeHint.setVisibility(View.VISIBLE);
        mLikeHint.startAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.transpiration));
        // A ViewGroup still draws a child whose animation is running even when it is not VISIBLE,
        // so the hint plays once and stays hidden afterwards.
        mLikeHint.setVisibility(View.INVISIBLE);
    }
}
