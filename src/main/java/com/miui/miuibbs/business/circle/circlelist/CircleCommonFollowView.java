/*
 * Row view for one circle, showing its icon, name, description, a follow button and an optional
 * bottom divider. updateView binds a RecommendInfo, keeps it in mRecommendInfo and installs click
 * listeners. A tap on the row opens SpecificCircleActivity with the circle id and name, while a
 * tap on the follow button only notifies the Callback. The tap does not change the follow state; a
 * caller flips it afterwards with updateFollowView, which toggles the stored flag and restyles the
 * button.
 */
package com.miui.miuibbs.business.circle.circlelist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.business.specificcircle.SpecificCircleActivity;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.CircleTransform;

/**
 * 单条圈子 View，带关注按钮
 */
public class CircleCommonFollowView extends RelativeLayout {

    private Context mContext;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvDescription;
    public TextView tvFollowing;

    private View vBottomLine;

    /**
     * Read only inside updateView, so it must be set before binding to take effect.
     */
    public boolean mHideBottomLine;
    public RecommendInfo mRecommendInfo;

    private Callback mCallback;

    public interface Callback {
        void onClickFollowBtn(CircleCommonFollowView view);
    }

    public CircleCommonFollowView(Context context) {
        super(context);
        initView(context);
    }

    public CircleCommonFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CircleCommonFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        inflate(getContext(), R.layout.item_circle_tree_details, this);
        ivIcon = (ImageView) findViewById(R.id.avatar);
        tvName = (TextView) findViewById(R.id.circle_tree_title);
        tvDescription = (TextView) findViewById(R.id.circle_tree_description);
        tvFollowing = (TextView) findViewById(R.id.circle_tree_following);
        vBottomLine = findViewById(R.id.vBottomLine);
    }

    /**
     * Switches background drawable, label and text color together for the given follow state.
     */
    public void changeColorAndBackground(boolean isFollow, TextView textView) {
        if (isFollow) {
            textView.setBackgroundResource(R.drawable.bg_circle_tree_following);
            textView.setText(R.string.circle_tree_following);
            textView.setTextColor(mContext.getResources().getColor(R.color.circle_tree_following_text_color));
        } else {
            textView.setBackgroundResource(R.drawable.bg_circle_tree_unfollowing);
            textView.setText(R.string.circle_tree_unfollowing);
            textView.setTextColor(mContext.getResources().getColor(R.color.circle_tree_unfollowing_text_color));
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public RecommendInfo getRecommendInfo() {
        return mRecommendInfo;
    }

    public void updateView(final RecommendInfo tInfo) {
        // A null info leaves the view showing its previous binding, with the old listeners still
        // installed.
        if (tInfo == null) return;

        mRecommendInfo = tInfo;

        CircleTransform circleTransform = new CircleTransform(mContext);
        ImageUtils.loadTransformImage(ivIcon, tInfo.getIcon(),
                R.drawable.avatar_placeholder, circleTransform);

        tvName.setText(tInfo.getName());
        tvDescription.setText(tInfo.getDescription());
        tvFollowing.setText(tInfo.getFollowing() ?
                mContext.getResources().getString(R.string.circle_tree_following) :
                mContext.getResources().getString(R.string.circle_tree_unfollowing));
        // Applies the state-specific background and color; updateFollowView reuses the same method
        // after a toggle.
        changeColorAndBackground(tInfo.following, tvFollowing);

        if (mHideBottomLine) {
            vBottomLine.setVisibility(GONE);
        } else {
            vBottomLine.setVisibility(VISIBLE);
        }
        initListener(tInfo);
    }

    /**
     * Flips the cached info's following flag and restyles the button, so two calls restore the
     * original state. With no bound info, nothing changes.
     */
    public void updateFollowView() {
        if (tvFollowing == null) {
            return;
        }
        TextView textView = tvFollowing;
        if (mRecommendInfo != null) {
            // The new state is the inverse of the stored one: following=true becomes false and the
            // button shows the unfollowing look. The info object is changed in place, so any list
            // holding the same instance sees the new flag.
            boolean isFollowing = !mRecommendInfo.getFollowing();
            mRecommendInfo.following = isFollowing;
            changeColorAndBackground(isFollowing, textView);
        }
    }

    /**
     * Called on every bind, replacing the previous listeners so that the row click uses the latest
     * info.
     */
    private void initListener(final RecommendInfo info) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is built from this app's package and the activity's canonical class
                // name; the id and name extras are what the opened screen receives.
                ComponentName tComponentName = new ComponentName(mContext.getPackageName(), SpecificCircleActivity.class.getCanonicalName());
                Intent tIntent = new Intent();
                tIntent.setComponent(tComponentName);

                tIntent.putExtra("id", info.getId());
                tIntent.putExtra("name", info.getName());
                mContext.startActivity(tIntent);
            }
        });
        tvFollowing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    // Passes the view itself, so the callback can read getRecommendInfo() and
                    // later call updateFollowView on the same row.
                    mCallback.onClickFollowBtn(CircleCommonFollowView.this);
                }
            }
        });
    }
}
