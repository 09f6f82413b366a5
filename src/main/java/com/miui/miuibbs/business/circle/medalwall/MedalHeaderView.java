/*
 * Header view that shows the user's avatar, medal counts, medal rank and a personal-medal table,
 * all filled from one MedalWall. The child views are looked up in onFinishInflate, so
 * updateMedalTableLayout may only be called after inflation.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;
import com.miui.miuibbs.widget.CircleTransform;

public class MedalHeaderView extends LinearLayout {

    private ImageView ivAvatar;
    private TextView tvPersonalMedalNumbers;
    private TextView tvPersonalMedalTotalNumbers;
    private TextView tvPublicMedalNumbers;
    private TextView tvMedalRank;
    private TextView tvPublicMedalName;
    private MedalTableLayout medalTableLayout;

    public MedalHeaderView(Context context) {
        super(context);
    }

    public MedalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
        tvPersonalMedalNumbers = (TextView)findViewById(R.id.tvPersonalMedalNumbers);
        tvPersonalMedalTotalNumbers = (TextView)findViewById(R.id.tvPersonalMedalTotalNumbers);
        tvPublicMedalNumbers = (TextView)findViewById(R.id.tvPublicMedalNumbers);
        tvMedalRank = (TextView)findViewById(R.id.tvMedalRank);
        tvPublicMedalName= (TextView)findViewById(R.id.tvPublicMedalName);
        medalTableLayout = (MedalTableLayout)findViewById(R.id.medalTableLayout);
        tvPublicMedalName = (TextView)findViewById(R.id.tvPublicMedalName);
    }

    /**
     * Does nothing for a null wall. The table stays in its default mode, so only medals that have
     * both grayImg and icon are shown, three per row unless the layout sets otherwise.
     */
    public void updateMedalTableLayout(MedalWall medalWall) {
        if (medalWall != null) {
            final CircleTransform tCircleTransform = new CircleTransform(getContext());
            // The avatar is cropped to a circle, and the placeholder drawable is given to the
            // loader.
            ImageUtils.loadTransformImage(ivAvatar, medalWall.avatar, R.drawable.avatar_placeholder, tCircleTransform);
            tvPersonalMedalNumbers.setText(String.valueOf(medalWall.pcount));
            // The total comes from the size of the pmedal list, not from a count field, and is
            // formatted into the string resource.
            tvPersonalMedalTotalNumbers.setText(String.format(getResources().getString(R.string.personal_total_medal_numbers), medalWall.pmedal.size()));
            tvPublicMedalNumbers.setText(String.valueOf(medalWall.scount));
            tvPublicMedalName.setText(getResources().getString(R.string.public_medal));
            // A rank of -1 means the user has no rank and shows a fixed string; any other value is
            // formatted into the rank string.
            tvMedalRank.setText( medalWall.rank == -1 ? getResources().getString(R.string.no_medal_rank) : String.format(getResources().getString(R.string.medal_rank), medalWall.rank));
            medalTableLayout.setData(medalWall.pmedal);
        }
    }

}
