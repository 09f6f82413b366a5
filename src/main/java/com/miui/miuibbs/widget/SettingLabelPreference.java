/*
 * Extends LabelPreference with optional overrides for title and content text color and size and
 * for row height. Each setter stores a resource id and asks for a new bind, and onBindView applies
 * only the ids that have been set, leaving the layout's styles for the rest.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.miui.miuibbs.R;

public class SettingLabelPreference extends LabelPreference {

    /**
     * Each id starts at -1, so onBindView's > 0 checks skip overrides that were never set.
     */
    private int mTitleColorId = -1;
    private int mTitleSizeId = -1;
    private int mContentColorId = -1;
    private int mContentSizeId = -1;
    private int mHeightResId = -1;

    /**
     * Refreshed on every bind to point at the current row's title view.
     */
    public TextView tvTitle;
    private TextView mContent;

    public SettingLabelPreference(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingLabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingLabelPreference(Context context) {
        super(context);
    }

    public void setTitleTextColor(@ColorRes int colorResId){
        mTitleColorId = colorResId;
        notifyChanged();
    }

    public void setTitleTextSize(int resId){
        mTitleSizeId = resId;
        notifyChanged();
    }

    public void setContentTextColor(@ColorRes int colorResId){
        mContentColorId = colorResId;
        notifyChanged();
    }

    public void setContentTextSize(int resId){
        mContentSizeId = resId;
        notifyChanged();
    }

    public void setHeight(int resId){
        mHeightResId = resId;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        tvTitle = (TextView)view.findViewById(android.R.id.title);
        // The bound layout must contain a view with the content id, since a content color or size
        // override uses it without a null check.
        mContent = (TextView)view.findViewById(R.id.content);

        if(mHeightResId > 0){
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view.getLayoutParams();
            lp.height = (int)getContext().getResources().getDimension(mHeightResId);
            view.setLayoutParams(lp);
        }

        if(mTitleSizeId > 0){
            // getDimension returns pixels, so the size is set in PX units to avoid scaling it
            // twice.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(mTitleSizeId));
        }

        if(mTitleColorId > 0){
            tvTitle.setTextColor(getContext().getResources().getColor(mTitleColorId));
        }

        if(mContentColorId > 0){
            mContent.setTextColor(getContext().getResources().getColor(mContentColorId));
        }

        if(mContentSizeId > 0){
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(mContentSizeId));
        }
    }
}
