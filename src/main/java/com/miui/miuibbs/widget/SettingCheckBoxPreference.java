/*
 * Shows a settings checkbox row with a white background, horizontal padding, an optional fixed
 * height and a hidden arrow. The checkbox's own change listener toggles the preference through
 * onClick and then notifies an optional OnCheckBoxClickListener.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;

import com.miui.miuibbs.R;

public class SettingCheckBoxPreference extends CheckBoxPreference implements CompoundButton.OnCheckedChangeListener{

    /**
     * -1 means no height override; the row keeps its layout height.
     */
    private int mHeightResId = -1;
    private OnCheckBoxClickListener mListener;

    public SettingCheckBoxPreference(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        ((CompoundButton)view.findViewById(android.R.id.checkbox)).setOnCheckedChangeListener(null);
        // The listener is removed before super.onBindView sets the checkbox from the stored value,
        // so binding does not fire onCheckedChanged and toggle the preference a second time.
        super.onBindView(view);

        if(mHeightResId > 0){
            // The row is assumed to sit in a list, so its layout params are cast to
            // AbsListView.LayoutParams.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view.getLayoutParams();
            lp.height = (int)getContext().getResources().getDimension(mHeightResId);
            view.setLayoutParams(lp);
        }

        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        int padding = (int)getContext().getResources().getDimension(R.dimen.dimenPx40);
        view.setPadding(padding, 0, padding, 0);

        View icon = view.findViewById(R.id.arrow_right);
        // The bound layout must contain arrow_right, since the result of the lookup is used
        // without a null check.
        icon.setVisibility(View.GONE);
        CompoundButton suCheckBox = (CompoundButton)view.findViewById(android.R.id.checkbox);
        suCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // onClick toggles and saves the checked state before the listener is told.
        onClick();
        if(mListener != null) {
            mListener.onClick(this);
        }
    }

    /** Set the height of preference.
     * @param resId dimension resource of the height
     */
    public void setHeight(int resId){
        mHeightResId = resId;
        // notifyChanged makes the row bind again, so the new height is applied.
        notifyChanged();
    }
    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.mListener = listener;
    }
    public interface OnCheckBoxClickListener {
        void onClick(Preference preference);
    }
}
