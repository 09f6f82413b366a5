/*
 * A plain preference whose only addition is its default style: the shorter constructors chain to
 * the three-argument one with exitPreferenceStyle as defStyleAttr.
 */
package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.miui.miuibbs.R;

public class ExitPreference extends Preference {
    public ExitPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExitPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.exitPreferenceStyle);
    }

    public ExitPreference(Context context) {
        this(context, null);
    }
}
