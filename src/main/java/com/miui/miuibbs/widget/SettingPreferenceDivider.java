/*
 * Shows a divider row between settings: it binds as a row one dimenPx1 tall with the divider
 * drawable as its background.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miui.miuibbs.R;

public class SettingPreferenceDivider extends Preference {

    public SettingPreferenceDivider(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingPreferenceDivider(Context context, AttributeSet attrs) {
        // Uses preferenceSpaceStyle as the default style attribute, and the one-argument
        // constructor passes null attributes through here.
        this(context, attrs, R.attr.preferenceSpaceStyle);
    }

    public SettingPreferenceDivider(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackground(view.getContext().getResources().getDrawable(R.drawable.setting_list_divider));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // getDimensionPixelSize gives whole pixels, and the height set here replaces whatever
        // height the layout gave the row.
        lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.dimenPx1);
        view.setLayoutParams(lp);
    }
}
