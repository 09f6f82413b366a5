/*
 * A horizontal row of medal items, each inflated from a layout and bound to one Medal. setRowData
 * runs initView to create the item views, then updateValues to fill them, then initListener to
 * wire clicks, always in that order, since each step uses the views the one before created. The
 * row must already have layout params, that is, be added to a parent, before setRowData. Public
 * mode, set by setPublicMedal beforehand, changes item spacing, image size and which image is
 * shown.
 */
package com.miui.miuibbs.business.circle.medalwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.miuibbs.R;
import com.miui.miuibbs.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MedalTableRow extends LinearLayout{

    private List<LinearLayout> mMedalViews;
    private List<Medal> mMedals;
    private boolean mIsPublicMedal;
    private OnClickMedalTableItemListener mOnClickMedalTableItemListener;
    /**
     * Number of items in the current row, taken from the data size; the loops below run up to this
     * bound.
     */
    public int mChildNum;

    public MedalTableRow(Context context) {
        super(context);
        mMedalViews = new ArrayList<>();
    }

    public MedalTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMedalViews = new ArrayList<>();
    }

    public void setPublicMedal() {
        mIsPublicMedal = true;
    }

    /**
     * Null or empty data is ignored and the row keeps its current items.
     */
    public void setRowData(List<Medal> data) {
        if (data != null && !data.isEmpty()) {
            this.mMedals = data;
            this.mChildNum = mMedals.size();
            initView();
            updateValues();
            initListener();
        }
    }

    private void initView() {
        // getLayoutParams returns the params the parent assigned; before the row is added to a
        // parent it is null.
        final ViewGroup.LayoutParams tMedalRowLayoutParams = getLayoutParams();
        tMedalRowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tMedalRowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(tMedalRowLayoutParams);
        setGravity(Gravity.LEFT);
        setOrientation(LinearLayout.HORIZONTAL);
        removeAllViews();
        for (int i = 0; i < mChildNum; i++) {
            // Inflating with this as parent but not attached gives the item
            // LinearLayout.LayoutParams from its XML, which is why the casts below work before
            // addView.
            LinearLayout tMedalItem = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_personal_medal_wall, this, false);
            mMedalViews.add(tMedalItem);
            // The first item gets no left margin. In public mode each later item is spaced by
            // dimenPx45; in personal mode they keep the margin from the item layout.
            if (i == 0) {
                LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams)tMedalItem.getLayoutParams();
                tLayoutParams.leftMargin = 0;
                tMedalItem.setLayoutParams(tLayoutParams);
            } else {
                if (mIsPublicMedal) {
                    LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams)tMedalItem.getLayoutParams();
                    tLayoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx45);
                    tMedalItem.setLayoutParams(tLayoutParams);
                }
            }
            addView(tMedalItem);
        }
    }

    private void updateValues() {
        for (int i = 0; i < mChildNum; i++) {
            final Medal tMedal = mMedals.get(i);
            final LinearLayout tMedalView = mMedalViews.get(i);
            FrameLayout flMedalView = (FrameLayout)tMedalView.findViewById(R.id.flMedalView);
            ImageView ivMedal = (ImageView)tMedalView.findViewById(R.id.ivMedalImage);
            TextView tvMedal = (TextView)tMedalView.findViewById(R.id.tvMedalText);
            tvMedal.setText(tMedal.name);
            String tUrl;
            // A rank of 0 shows the gray image and any other rank shows the colored icon. This
            // choice is used only in personal mode.
            if (tMedal.rank == 0) {
                tUrl = tMedal.grayImg;
            } else {
                tUrl = tMedal.icon;
            }

            // Public mode always loads icon with a placeholder, hides the name and fixes the frame
            // at dimenPx125 square. A bigImg medal is centered without padding or background;
            // otherwise it gets dimenPx28 padding, the bg_my_medal background and a center crop.
            if (mIsPublicMedal) {
                ViewGroup.LayoutParams tLayoutParams = flMedalView.getLayoutParams();
                tLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx125);
                tLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx125);
                flMedalView.setLayoutParams(tLayoutParams);
                if (tMedal.bigImg){
                    ivMedal.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    flMedalView.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx28), getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx28), getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx28), getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx28));
                    flMedalView.setBackgroundResource(R.drawable.bg_my_medal);
                    ivMedal.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                tvMedal.setVisibility(GONE);
                ImageUtils.loadImage(ivMedal, tMedal.icon, R.drawable.avatar_placeholder);
            } else {
                ImageUtils.loadImage(ivMedal, tUrl);
            }
            // The tag carries the Medal so the click listener can hand it back without an index.
            tMedalView.setTag(tMedal);
        }
    }

    private void initListener() {
        for(int i = 0; i < mChildNum; i++) {
            mMedalViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickMedalTableItemListener != null) {
                        mOnClickMedalTableItemListener.OnClickMedalTableItem(v, (Medal)v.getTag());
                    }
                }
            });
        }
    }

    public void setOnClickMedalTableItemListener(OnClickMedalTableItemListener onClickMedalTableItemListener) {
        mOnClickMedalTableItemListener = onClickMedalTableItemListener;
    }

    public interface OnClickMedalTableItemListener {
        void OnClickMedalTableItem(View v, Medal item);
    }
}
