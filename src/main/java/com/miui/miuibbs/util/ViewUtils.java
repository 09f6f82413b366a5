package com.miui.miuibbs.util;

import android.content.Context;

/**
 * View measurements.
 */
public class ViewUtils {

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
