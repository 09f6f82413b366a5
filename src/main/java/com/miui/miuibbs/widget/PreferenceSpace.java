package com.miui.miuibbs.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.miui.miuibbs.R;

public class PreferenceSpace extends Preference{

    /**
     * Constructor for PreferenceSpace which takes in a context and a set of
     * attributes.
     *
     * @param context The Context that this Preference is associated with.
     * @param attrs   The attributes of the XML tag that is inflating this
     *                Preference.
     */
    public PreferenceSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * Constructor for PreferenceSpace which takes in a context and a set of
     * attributes.
     *
     * @param context The Context that this Preference is associated with.
     * @param attrs   The attributes of the XML tag that is inflating this
     *                Preference.
     */
    public PreferenceSpace(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceSpaceStyle);
    }

    /**
     * Constructor that uses a default style defined in the theme or style.
     */
    public PreferenceSpace(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.background_holo_light));
    }
}
