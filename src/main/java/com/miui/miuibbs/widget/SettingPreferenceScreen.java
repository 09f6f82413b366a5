/*
 * Turns a checkbox setting row into a navigation row. After the standard CheckBoxPreference
 * binding, each bound row gets a white background, left and right padding from a dimension
 * resource, a visible right arrow and a hidden checkbox.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.miui.miuibbs.R;

public class SettingPreferenceScreen extends CheckBoxPreference {

    public SettingPreferenceScreen(Context context) {
        super(context);
    }

    public SettingPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPreferenceScreen(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        int padding = (int) getContext().getResources().getDimension(R.dimen.dimenPx40);
        view.setPadding(padding, 0, padding, 0);
        // The row layout must contain both an arrow_right view and a checkbox view; otherwise
        // findViewById returns null and these calls throw.
        view.findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
        CompoundButton checkboxView = (CompoundButton) view.findViewById(android.R.id.checkbox);
        checkboxView.setVisibility(View.GONE);
    }

}
